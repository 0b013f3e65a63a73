/*
 * Runs one HTTP request on an executor thread and reports the outcome to its response handler and
 * to any related tasks that share the request. run checks the request and handler, calls
 * performRequest, then fires onFinish and returns the task through ExecutorWrapper.finishTask.
 * performRequest loops over attempts. In each attempt sendRequest follows 301/302 redirects, the
 * body is gunzipped if needed and parsed by the handler, and the status chooses the success or
 * failure callbacks; timeouts and connection errors go to the request's retry policy. Cancellation
 * is a volatile flag read through isCancelled, which also fires onCancel once, and compareTo
 * orders queued tasks by priority, then sequence.
 */
package com.fenvolin.lib.analysis.net;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.log.LoggerFactory;
import com.fenvolin.lib.analysis.net.excepiton.NetworkError;
import com.fenvolin.lib.analysis.net.excepiton.NoConnectionError;
import com.fenvolin.lib.analysis.net.excepiton.RequestError;
import com.fenvolin.lib.analysis.net.excepiton.ServerError;
import com.fenvolin.lib.analysis.net.excepiton.TimeoutError;
import com.fenvolin.lib.analysis.net.handler.DefaultRedirectHandler;
import com.fenvolin.lib.analysis.net.handler.IRedirectHandler;
import com.fenvolin.lib.analysis.net.handler.IResponseHandler;
import com.fenvolin.lib.analysis.net.request.IRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HTTP;

class HttpRequestTask<T> implements Comparable<HttpRequestTask>, Runnable {
	
	//A threshold value for too long-time requests,the unit is ms
	private static int SLOW_REQUEST_THRESHOLD_MS = 5000;
	
	//Maximum number of retries before giving up
	private static int MAX_RETRY_COUNT = 5;

	protected Logger logger = LoggerFactory.getDefaultLogger();

	//http requestor implementation
	private IHttpRequestor mHttpRequestor;
	
	//an object that contains all the request information
	private IRequest mRequest;
	
	//response message handler
	private IResponseHandler<T> mResponseHandler;
	
	//Tag the task was cancelled
	private volatile boolean isCancelled = false;
	
	//Tag the task has notified the task was cancelled
	private volatile boolean cancelIsNotified = false;
	
	//Tag the task was done
	private volatile boolean isFinished = false;
	
	/**
	 * Counts followed redirects for this task; it is not reset between retries, so the redirect
	 * limit covers all attempts together.
	 */
	private int mRedirectCount = 0;
	
	//tasks for the same request that are not executed themselves
	//but receive the callbacks of this task
	private final List<HttpRequestTask> mRelatedTaskList = new LinkedList<HttpRequestTask>();

	//Constructor
	public HttpRequestTask(IRequest request, IResponseHandler<T> responseHandler) {
		mRequest = request;
		mResponseHandler = responseHandler;
	}

	@Override
	public void run() {
		logger.v("Ready to perform a task："+(mRequest == null ? null : mRequest.getUrl()));
		// A task without a request ends at once, with no handler callbacks.
		if (mRequest == null) {
			ExecutorWrapper.finishTask(this);
			return;
		}
		if (mResponseHandler == null) {
			throw new RuntimeException("You must set the response handler");
		}
		
		performRequest();
		
		// Skipped when cancelled, so onFinish never follows onCancel; the task is then not marked
		// finished, and isDone stays true through the cancel flag.
		if (!isCancelled()) {
			this.sendOnFinishMessage();
			isFinished = true;
		}
		
		ExecutorWrapper.finishTask(this);

	}

	public boolean performRequest() {
		if (isCancelled()) {
			return false;
		}

		sendOnStartMessage();

		HttpResponse response = null;
		HttpEntity responseEntity = null;
		InputStream instream = null;
		// -1 is the status reported to onFailure when no status line was read.
		int status = -1;
		RequestError requestError = null;
		// Kept in a field so that cancel, called from another thread, can abort the running
		// connection.
		mHttpRequestor = HttpExecManager.createdDefaultHttpRequestor();

		long startTime = SystemClock.uptimeMillis();
		// set retry count
		int executionCount = 0;
		try {
			while (true) {

				try {

					if (executionCount > MAX_RETRY_COUNT) {
						throw new RuntimeException("Retry too many times to give up");
					}

					logger.v("start loading this url：[" + mRequest.getUrl()+"]");

					// Redirects are resolved inside sendRequest, so the status below belongs to
					// the final response.
					response = sendRequest(mRequest, mResponseHandler.getRedirectHandler());

					StatusLine statusLine = response.getStatusLine();
					status = statusLine.getStatusCode();

					responseEntity = response.getEntity();
					instream = responseEntity.getContent();

					// Wrapped before parsing, so the handler gets decoded bytes.
					if (isGZIP(response.getAllHeaders())) {
						instream = new GZIPInputStream(instream);
					}

					// getContentLength is cast to int, so an unknown length (-1) reaches the
					// handler unchanged.
					T responseBody = mResponseHandler.parseResponse(mRequest,
							response.getAllHeaders(), instream,
							(int) responseEntity.getContentLength(), new RequestEntity(this));

					// A cancel during parsing drops the result: no success or failure callback is
					// sent, and isCancelled has already fired onCancel.
					if (isCancelled()) {
						ExecutorWrapper.finishTask(this);
						logger.d("task had canced，url[" + mRequest.getUrl() + "]");
						return false;
					}

					long consumingTime = SystemClock.uptimeMillis() - startTime;
					if (consumingTime > SLOW_REQUEST_THRESHOLD_MS) {
						logger.d("request url[" + mRequest.getUrl()
										+ "] consumed too much time，time："
										+ consumingTime);
					} else {
						logger.v("request url[" + mRequest.getUrl()
										+ "] consumed time：" + consumingTime);
					}

					// Any status of 300 or more is reported as a failure with the parsed body,
					// including a 301/302 that was kept because the redirect limit was reached.
					if (status >= 300) {
						sendOnFailureMessage(status, response.getAllHeaders(),
								responseBody, new HttpResponseException(
										statusLine.getStatusCode(),
										statusLine.getReasonPhrase()));
					} else {
						sendOnSuccessMessage(status, response.getAllHeaders(),
								responseBody);
					}

					// The retry policy hears of success only when at least one earlier attempt
					// failed.
					if (executionCount > 0) {
						IRetryPolicy retryPolicy = mRequest.getRetryPolicy();
						if (retryPolicy != null) {
							retryPolicy.onRetrySuccess(mRequest);
						}
					}

					logger.v("complete loading this url：[" + mRequest.getUrl()+"]");

					return true;

				} catch (SocketTimeoutException e) {
					attemptRetryOnException(mRequest, new TimeoutError(e));
				} catch (ConnectTimeoutException e) {
					attemptRetryOnException(mRequest, new TimeoutError(e));
				} catch (UnknownHostException e) {
					attemptRetryOnException(mRequest, new NetworkError(e));
				} catch (MalformedURLException e) {
					// A bad URL is not retried; the RuntimeException reaches the generic catch
					// below and becomes a failure callback.
					throw new RuntimeException("Bad URL " + mRequest.getUrl(), e);
				} catch (ConnectException e) {
					attemptRetryOnException(mRequest, new NetworkError(e));
				} catch (IOException e) {
					// Other I/O errors end the loop without a retry, and the error type shows how
					// far the request got: no response means NoConnectionError, a status of 500 or
					// more means ServerError, and anything else means NetworkError.
					if (response == null) {
						throw new NoConnectionError(e);
					} else {
						if (status >= 500) {
							throw new ServerError(e);
						} else {
							throw new NetworkError(e);
						}
					}
				} finally {
					// Runs after every attempt, including retried ones, so each attempt releases
					// its stream and entity before the next send.
					if (instream != null) {
						try {
							instream.close();
						} catch (Exception e) {
						}
					}
					if (responseEntity != null) {
						responseEntity.consumeContent();
					}
					if (mHttpRequestor != null) {
						mHttpRequestor.close();
					}
				}

				// Reached only after a retried exception, because success returns and every other
				// path throws.
				executionCount++;
			}
		} catch (RequestError e) {
			requestError = e;
		} catch (Exception e) {
			sendOnFailureMessage(status, null, null, e);
			logger.d("catch unknown exception", e);
			return false;
		}

		// Only the RequestError path gets here; the other failure paths have already reported and
		// returned.
		sendOnFailureMessage(status, null, null, requestError);
		return false;

	}

	private HttpResponse sendRequest(IRequest request,
			IRedirectHandler redirectHandler) throws Exception {
		HttpResponse response = mHttpRequestor.doRequest(request);
		if (response == null) {
			return null;
		}
		int statusCode = response.getStatusLine().getStatusCode();
		// Example with a limit of 3: the first three 301/302 replies raise the count to 1, 2 and 3
		// and are followed recursively, and the fourth raises it to 4, so that redirect response
		// itself is returned.
		if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY
				|| statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
			if (redirectHandler == null) {
				redirectHandler = new DefaultRedirectHandler();
			}
			mRedirectCount = mRedirectCount +1;
			if(mRedirectCount <= redirectHandler.getMaxRedirectCount()) {
				// If the handler gives no new request, the redirect response is returned as it is.
				IRequest directRequest = redirectHandler.getDirectRequest(response);
				if (directRequest != null) {
					// A cookie set by the answer goes on only to the same host.
					String host = Uri.parse(directRequest.getUrl()).getHost();
					if (host != null && !host.equalsIgnoreCase(Uri.parse(request.getUrl()).getHost())
							&& directRequest.getHeaders() != null) {
						directRequest.getHeaders().remove("Cookie");
					}
					response = sendRequest(directRequest, redirectHandler);
				}
			}
		}
		return response;
	}

	private boolean isGZIP(Header[] headers) {

		// Example: a Content-Encoding value of "GZIP, br" is lowercased to "gzip, br", contains
		// "gzip", and returns true.
		if (headers == null || headers.length == 0) {
			return false;
		}

		for (int i = 0; i < headers.length; i++) {
			String name = headers[i].getName();
			String value = headers[i].getValue();

			if (HTTP.CONTENT_ENCODING.equalsIgnoreCase(name)
					&& !TextUtils.isEmpty(value)) {
				value = value.toLowerCase(Locale.getDefault());
				if (value.indexOf("gzip") != -1) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Returns true if this task completed, threw an exception, was cancelled
	 * 
	 * @return boolean
	 */
	public boolean isDone() {
		return isCancelled() || isFinished;
	}
	
	/**
	 * Returns true if this task was cancelled before it completed normally.
	 * @return boolean
	 */
	public boolean isCancelled() {
		// Reading the flag also fires the cancel notification, so the first guard that sees a
		// cancel sends onCancel, and later checks send nothing more.
		if (isCancelled) {
			sendCancelNotification();
		} 
		return isCancelled;
	}
	
	/**
	 * 
	 * Marks this task as cancelled and aborts the running http request.
	 * 
	 * @return boolean
	 */
	public boolean cancel() {
		// The flag is set before the abort, so an attempt that then fails with an I/O error is
		// reported through isCancelled as cancelled, not as a failure.
		isCancelled = true;

		// close connector to interrupt executing task
		if(mHttpRequestor != null)
			mHttpRequestor.abort();

		// Returns true, and fires onCancel now unless the task has already finished.
		return isCancelled();
	}
	
	public IRequest getRequest() {
		return mRequest;
	}
	
	public IResponseHandler getResponseHandler() {
		return mResponseHandler;
	}

	
	@Override
	public int compareTo(HttpRequestTask other) {
		IRequest request = getRequest();
		if (request == null) {
			return -1;
		}
		// Example: priorities 5 and 3 give 3 - 5 = -2, so the higher priority sorts first; with
		// equal priorities, sequences 4 and 7 give -3, so the earlier sequence sorts first.
		if(request.getPrior() == other.getRequest().getPrior()) {
			return request.getSequence() - other.getRequest().getSequence();
		} else {
			return other.getRequest().getPrior() - request.getPrior();
		}
	}
	
	/**
	 * Synchronized on the task, like the callback loops that read this list, so a task can be
	 * added while callbacks are being sent.
	 */
	public synchronized void addRelateTask(HttpRequestTask task) {
		this.mRelatedTaskList.add(task);
	}
	
	private void sendCancelNotification() {
		// Fires only once, and never after the task is marked finished.
		if (!isFinished && isCancelled && !cancelIsNotified) {
			cancelIsNotified = true;
			sendOnCancelMessage();
		}
	}
	
	/**
	 * The policy decides whether to retry: if it returns, onRetry is sent and the loop repeats; if
	 * it throws, that error ends performRequest. A request with no policy fails on the first such
	 * error.
	 */
	private void attemptRetryOnException(IRequest request, RequestError ex) throws RequestError {
		final IRetryPolicy retryPolicy = mRequest.getRetryPolicy();
		if (retryPolicy == null) {
			throw ex;
		}
		try {
			retryPolicy.retry(request, ex);
			sendOnRetryMessage(ex);
		} catch (RequestError e) {
			throw e;
		}
	}
	
	private void sendOnStartMessage() {
		if (mResponseHandler != null && !isCancelled()) {
			this.mResponseHandler.onStart();
		}
	}

	private void sendOnFinishMessage() {
		if (mResponseHandler != null && !isCancelled()) {
			mResponseHandler.onFinish();
		}
	}
	
	private void sendOnCancelMessage() {
		if (mResponseHandler != null) {
			mResponseHandler.onCancel();
		} 

		synchronized(this) {
			if (mRelatedTaskList != null && mRelatedTaskList.size() != 0) {
				for (int i = 0; i < mRelatedTaskList.size(); i++) {
					// Related tasks share this task's outcome, so each of their handlers is told
					// of the cancel too.
					IResponseHandler responseHandler = mRelatedTaskList.get(i).getResponseHandler();
					if (responseHandler != null) {
						responseHandler.onCancel();
					}
				}
			}
		}
	}
	
	private void sendOnSuccessMessage(int status, Header[] headers, T body) {
		if (!isCancelled()) {
			if (mResponseHandler != null) {
				mResponseHandler.onSuccess(getRequest(), status, headers, body);
			} 
			synchronized(this) {
				if (mRelatedTaskList != null && mRelatedTaskList.size() != 0) {
					for (int i = 0; i < mRelatedTaskList.size(); i++) {
						// Related tasks never run, so each of their handlers gets the full
						// sequence of start, 100% progress, success and finish.
						IResponseHandler<T> responseHandler = mRelatedTaskList.get(i).getResponseHandler();
						if (responseHandler != null) {
							responseHandler.onStart();
							responseHandler.publishProgress(100);
							responseHandler.onSuccess(getRequest(), status, headers, body);
							responseHandler.onFinish();
						}
					}
				}
			}
		}
	}

	private void sendOnFailureMessage(int status, Header[] headers,
			T errBody, Throwable ex) {
		if (!isCancelled()) {
			if (mResponseHandler != null) {
				mResponseHandler.onFailure(getRequest(), status, headers, errBody, ex);
			} 
			synchronized(this) {
				if (mRelatedTaskList != null && mRelatedTaskList.size() != 0) {
					for (int i = 0; i < mRelatedTaskList.size(); i++) {
						// Each related handler gets start, failure and finish, with no progress.
						IResponseHandler<T> responseHandler = mRelatedTaskList.get(i).getResponseHandler();
						if (responseHandler != null) {
							responseHandler.onStart();
							responseHandler.onFailure(getRequest(), status, headers, errBody, ex);
							responseHandler.onFinish();
						}
					}
				}
			}
		}
	}
	
	private void sendOnRetryMessage(RequestError ex) {
		if (mResponseHandler != null && !isCancelled()) {
			mResponseHandler.onRetry(ex);
		}
	}

}
