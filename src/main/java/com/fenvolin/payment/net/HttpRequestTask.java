/*
 * Runs one HTTP request on a worker thread and reports its life cycle to a ResponseHandler and to
 * the handlers of any attached sub-tasks. run calls doLoad, which sends the request through
 * sendWithRedirects and sendRequest on one static HttpClient, unzips gzip bodies, has the handler
 * parse the body, and retries timeouts and connection failures when the request has a
 * RetryHandler. Cancellation is a volatile flag: cancel sets it and aborts the call in flight by
 * its tag, and isCanceled fires the single onCancel dispatch the first time it sees the flag
 * before the task finishes. Tasks order themselves by request priority, then sequence.
 */
package com.fenvolin.payment.net;

import android.os.SystemClock;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.payment.net.excepiton.NetworkError;
import com.fenvolin.payment.net.excepiton.NoConnectionError;
import com.fenvolin.payment.net.excepiton.RequestError;
import com.fenvolin.payment.net.excepiton.ServerError;
import com.fenvolin.payment.net.excepiton.TimeoutError;
import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.HttpClientFactory;
import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.Response;
import melrelor.net2.DefaultRedirectHandler;
import melrelor.net2.RedirectHandler;
import melrelor.net2.ResponseHandler;
import melrelor.request.Request2;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class HttpRequestTask<T> implements java.lang.Comparable, Runnable{

    protected Logger logger = NetUtils.getLogger();

    private Request2 request;
    private ResponseHandler<T> responseHandler;
    /**
     * Set by cancel and never cleared; the worker thread reads it between the steps of doLoad.
     */
    private volatile boolean canceled = false;
        /**
         * Lets dispatchCancel deliver onCancel at most once, however often isCanceled is polled.
         */
        private volatile boolean cancelNotified = false;
    /**
     * Set by run after onFinish; once true, a later cancel no longer dispatches onCancel.
     */
    private volatile boolean finished = false;
    /**
     * Replaced on every send, including each redirect and retry, so cancel aborts only the call in
     * flight.
     */
    private volatile String currentTag;
    private static int slowRequestMillis;
    /**
     * The loop runs while retries <= maxRetries, so with 5 a request is tried at most 6 times.
     */
    private static int maxRetries;
    /**
     * A field rather than a local, so the count carries over between retries of the same task.
     */
    private int redirectCount = 0;
    /**
     * Tasks whose handlers get a replay of this task's outcome; guarded by this task's monitor in
     * addSubTask and the notify methods.
     */
    private final List<HttpRequestTask> subTasks = new LinkedList<HttpRequestTask>();
    private static HttpClient httpClient;

    static {
        // Uses the first factory that loads: Cronet, then OkHttp, then HttpURLConnection. Any
        // Throwable, such as a missing class, moves on to the next; a failure of the last escapes
        // the static initializer.
        HttpClientFactory httpClientFactory = null;
        try {
            httpClientFactory = HttpClientFactory.PROVIDER
                    .getHttpClientFactory("com.jalnelix.android.lib.client.cronet.CronetClientFactory", null);
            httpClient = httpClientFactory.getHttpClient();
        } catch (Throwable e0) {
            try {
                httpClientFactory = HttpClientFactory.PROVIDER
                        .getHttpClientFactory("com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory", null);
                httpClient = httpClientFactory.getHttpClient();
            } catch (Throwable e1) {
                httpClientFactory = HttpClientFactory.PROVIDER.getHttpClientFactory(
                        "com.jalnelix.android.lib.client.httpurlconnection.HttpUrlConnectionClientFactory", null);
                httpClient = httpClientFactory.getHttpClient();
            }
        }
        slowRequestMillis = 5 * 1000;
        maxRetries = 5;
    }

    @Override
    public int compareTo(Object another) {
        // The unchecked cast makes a comparison with any other type throw ClassCastException.
        return comparePriority((HttpRequestTask) another);
    }

    public HttpRequestTask(Request2 request, ResponseHandler<T> responseHandler) {
        this.request = request;
        this.responseHandler = responseHandler;
    }

    public void run() {
        // A task without a request only leaves TaskScheduler and sends no callbacks.
        if(request == null) {
            TaskScheduler.removeTask(this);
            return;
        }
        logger.v("Ready to perform a task：" + request.getUrl());
        if (responseHandler == null) {
            throw new RuntimeException("You must set the response handler");
        }
        doLoad();
        // Skipped for a cancelled task, so a cancel landing after doLoad still dispatches onCancel
        // and no onFinish follows.
        if (!isCanceled()) {
            notifyFinish();
            finished = true;
        }
        TaskScheduler.removeTask(this);
    }

    /**
     * Returns true once a response was parsed and its result delivered, even for an HTTP error
     * status; cancellation, exhausted retries and errors give false. Failures are reported through
     * notifyFailure rather than thrown.
     */
    public boolean doLoad() {

        boolean success = false;
        // abort request if it was cancelled
        if (isCanceled()) {
            return false;
        }
        notifyStart();
        // Stays -1 when no response arrived, and failure callbacks then receive -1.
        int statusCode = -1;
        // Holds the start time until parsing ends, then the duration; it is measured from the
        // first attempt, so retries count towards it.
        long elapsedTime = SystemClock.uptimeMillis();
        InputStream inputStream = null;
        Response response = null;
        int retries = 0;
        try {
            // Use generic classes so that it can return
            // any type of
            // object
            T data = null;
            try {
                // retries rises only on timeout, unknown host or refused connection; every other
                // outcome leaves the loop.
                while (retries <= maxRetries) {
                    try {
                        logger.v("start loading this url：[" + request.getUrl() + "]");
                        response = sendWithRedirects(request, responseHandler.getRedirectHandler());
                        statusCode = response.getStatusCode();
                        inputStream = response.getBody().inputStream();
                        if (isGzipEncoded(response.getHeaders())) {
                            // The gzip wrapper replaces inputStream, so the later closes close
                            // both it and the body stream beneath.
                            inputStream = new GZIPInputStream(inputStream);
                        }
                        // The handler gets a RequestHandle so it can cancel this task while
                        // parsing; the content length is narrowed to int.
                        data = responseHandler.parseResponse(request, inputStream, (int) response.getBody().contentLength(), new RequestHandle(this));
                        // Checked after parsing, which may be long, so a cancel during the
                        // download drops the result instead of delivering it.
                        if (!isCanceled()) {
                            elapsedTime = SystemClock.uptimeMillis() - elapsedTime;

                            if (elapsedTime > slowRequestMillis) {
                                logger.e("request url[" + request.getUrl() + "] consumed too much time，time：" + elapsedTime);
                            } else {
                                logger.v("request url[" + request.getUrl() + "] consumed time：" + elapsedTime);
                            }
                            // A status of 300 or above, including a redirect left unfollowed,
                            // counts as a failure with the parsed data; e.g. 404 gives an
                            // IOException with the message "404".
                            if (statusCode >= 300) {
                                notifyFailure(statusCode, data, new IOException("" + response.getStatusCode(), new Throwable(
                                        "http error")));
                            } else {
                                notifySuccess(statusCode, data);
                            }
                        } else {
                            // The finally below still closes the stream on this early return.
                            TaskScheduler.removeTask(this);
                            logger.d("task had canced，url[" + request.getUrl() + "]");
                            return false;
                        }
                        // onRetrySuccess fires only when an earlier attempt failed.
                        if (retries > 0) {
                            if (request.getRetryHandler() != null) {
                                request.getRetryHandler().onRetrySuccess(request);
                            }
                        }
                        success = true;
                        logger.v("complete loading this url：[" + request.getUrl() + "]");
                        break;
                    } catch (SocketTimeoutException socketTimeout) {
                        // handleError either throws, ending the loop through the RequestError
                        // catch, or reports onRetry so the loop tries again.
                        handleError(request, new TimeoutError(socketTimeout));
                        retries++;
                        // Closes the failed attempt's stream before the next attempt replaces it.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception ignored) {/*这里不做异常捕获*/}
                        }
                    } catch (UnknownHostException e) {

                        handleError(request, new NetworkError(e));
                        retries++;
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception ignored) {/*这里不做异常捕获*/}
                        }
                    } catch (MalformedURLException e1) {
                        // A bad URL is not retried; the general catch below reports this exception
                        // as a failure.
                        throw new RuntimeException("Bad URL " + request.getUrl(), e1);
                    } catch (ConnectException connectException) {
                        handleError(request, new NetworkError(connectException));
                        retries++;
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception ignored) {/*这里不做异常捕获*/}
                        }
                    } catch (IOException e) {
                        // Other IOExceptions are not retried: with no response they become
                        // NoConnectionError, with status 500 or above ServerError, and otherwise
                        // NetworkError, each reported through notifyFailure by a catch below.
                        if (response == null) {
                            throw new NoConnectionError(e);
                        } else {
                            if (statusCode >= 500) {
                                throw new ServerError(e);
                            } else {
                                throw new NetworkError(e);
                            }
                        }
                    }
                }
                // throw error if it had tried maxRetries times
                if (!success)
                throw new RuntimeException("Retry too many times to give up");
            } catch (RequestError error) {

                // Errors from handleError and the IOException mapping arrive here with null data
                // and the last status seen.
                notifyFailure(statusCode, null, error);
            }
        } catch (Exception e) {
            // general catch
            notifyFailure(statusCode, null, e);
            logger.e("catch unknown exception", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {/*这里不做异常捕获*/}
            }
        }
        return success;
    }

    /**
     * Method 0 maps to GET and any other value to POST, but a body is attached only for method 1.
     * The read timeout is fixed at 10000 ms, while the connect timeout comes from the request; the
     * request's own headers are put after the fixed one.
     */
    public Response sendRequest(Request2 request) throws Exception {
        Request httpRequest = new Request(request.getUrl());
        httpRequest.putHeader("x-header", "x-value");
        httpRequest.setConnectTimeout(request.getConnectTimeout());
        httpRequest.setReadTimeout(10000);
        httpRequest.setMethod(request.getMethod() == 0 ? "GET" : "POST");
        if (request.getMethod() == 1) {
            httpRequest.setBody(httpClient.createRequestBody(request.getContentType(), request.getBody()));
        }
        // A fresh tag for each send lets httpClient.cancel target exactly this call.
        currentTag = UUID.randomUUID().toString();
        httpRequest.setTag(currentTag);
        Map<String, String> header = request.getHeaders();
        if (header != null) {
            for (String key : header.keySet()) {
                httpRequest.putHeader(key, header.get(key));
            }
        }
        return httpClient.execute(httpRequest);
    }

    /**
     * Follows only 301 and 302, by recursion, using DefaultRedirectHandler when none is given.
     * Past the maximum, or when buildRedirect returns null, the redirect response itself is
     * returned and doLoad reports it as a failure; e.g. with a maximum of 2 the third redirect
     * comes back unfollowed.
     */
    private Response sendWithRedirects(Request2 request, RedirectHandler redirectCallback) throws Exception {
        Response response = sendRequest(request);
        if (response == null)
            return null;

        int statusCode = response.getStatusCode();

        if (statusCode == 301 || statusCode == 302) {
            // Follow the redirect until the handler's limit is exceeded
            if (redirectCallback == null)
                redirectCallback = new DefaultRedirectHandler();
            redirectCount++;
            if (redirectCount > redirectCallback.getMaxRedirects())
                return response;

            Request2 newRequest = redirectCallback.buildRedirect(response);
            if (newRequest != null) {
                response = sendWithRedirects(newRequest, redirectCallback);
            }
        }
        return response;
    }

    private boolean isGzipEncoded(Map<String, String> headers) {
        boolean result = false;
        // Header names are compared ignoring case, so all entries are scanned; the value only
        // needs to contain "gzip", so "gzip, br" also matches.
        if (headers != null && headers.keySet().size() != 0) {
            String key = null;
            String value = null;
            for (String entryKey : headers.keySet()) {
                key = entryKey;
                value = headers.get(key);
                if ("Content-Encoding".equalsIgnoreCase(key) && !TextUtils.isEmpty(value)
                        && value.toLowerCase(Locale.getDefault()).indexOf("gzip") != -1) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Not a plain getter: once the flag is set it calls dispatchCancel, so the first poll after
     * cancel, on whichever thread, delivers onCancel.
     */
    public boolean isCanceled() {

                        if (canceled) {
                        dispatchCancel();
                    }
                    return canceled;
                }

    public boolean isDone() {
        // A cancelled task counts as done even while doLoad is still running.
        return isCanceled() || finished;
    }

    public boolean cancel() {
                // Set before aborting so the worker sees it when the aborted call returns;
                // currentTag is still null if nothing was sent yet. The return is always true, and
                // the isCanceled call also dispatches onCancel unless the task already finished.
                canceled = true;
        if(request!=null){
            httpClient.cancel(currentTag);
        }
        return isCanceled();
    }


    public Request2 getRequest() {
        return request;
    }

    public ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    /**
     * Higher priority first; equal priority ordered by ascending sequence.
     */
    public int comparePriority(HttpRequestTask another) {
        Request2 request = getRequest();
        if(request == null) {
            return -1;
        }
        // E.g. priorities 5 and 3 give 3 - 5 = -2, so the priority 5 task sorts first; equal
        // priorities with sequences 7 and 9 give -2, so sequence 7 goes first. A task without a
        // request sorts before any other.
        return request.getPriority() == another.getRequest().getPriority() ? request.getSequence() - another.getRequest().getSequence()
                : another.getRequest().getPriority() - request.getPriority();
    }

    /**
     * Only records the task; its handler is then fed this task's start, result and finish by the
     * notify methods.
     */
    public synchronized void addSubTask(HttpRequestTask task) {
        subTasks.add(task);
    }

    private synchronized void dispatchCancel() {
                // Synchronized, so two threads polling isCanceled at once cannot both notify.
                if (!finished && canceled && !cancelNotified) {
                    cancelNotified = true;
                    notifyCancel();
                }
            }

    private void handleError(Request2 request, RequestError error) throws RequestError {
        // With no retry handler the error is rethrown, so retrying needs one; the handler can also
        // stop retries by throwing from onRetryError.
        RetryHandler retry = this.request.getRetryHandler();
        try {
            if (retry == null) {
                throw error;
            }
            retry.onRetryError(request, error);
            notifyRetry(error);
        } catch (RequestError e) {
            throw e;
        }
    }

    private void notifyStart() {
        // Start, finish and retry callbacks are skipped once cancelled.
        if (responseHandler != null && !isCanceled()) {
            responseHandler.onStart();
        }
    }

    private void notifyFinish() {
        if (responseHandler != null && !isCanceled()) {
            responseHandler.onFinish();
        }
    }

    private void notifyCancel() {
        if (responseHandler != null) {
            // The main handler's onCancel runs outside the lock; sub-task handlers run while
            // holding this task's monitor, so addSubTask waits for them.
            responseHandler.onCancel();
        }

        synchronized (this) {
            if (subTasks != null && subTasks.size() != 0) {
                for (int i = 0; i < subTasks.size(); i++) {
                    ResponseHandler h = subTasks.get(i).getResponseHandler();
                    if (h != null) {
                        h.onCancel();
                    }
                }
            }
        }
    }

    private void notifySuccess(int statusCode, T data) {
        if (isCanceled())
            return;
        if (responseHandler != null)
            responseHandler.onSuccess(getRequest(), statusCode, data);
        // Sub-task handlers get a whole start, progress 100, success and finish sequence, since
        // they run no request of their own; all receive this task's request, status and data.
        synchronized (this) {
            if (subTasks != null && subTasks.size() != 0) {
                for (int i = 0; i < subTasks.size(); i++) {
                    ResponseHandler h = subTasks.get(i).getResponseHandler();
                    if (h != null) {
                        h.onStart();
                        h.publishProgress(100);
                        h.onSuccess(getRequest(), statusCode, data);
                        h.onFinish();
                    }
                }
            }
        }
    }

    private void notifyFailure(int statusCode, T data, Throwable error) {
        if (isCanceled())
            return;
        if (responseHandler != null) {
            responseHandler.onFailure(getRequest(), statusCode, data, error);
        }

        // Same replay as notifySuccess without progress; the main handler's onFinish comes later
        // from run, not here.
        synchronized (this) {
            if (subTasks != null && subTasks.size() != 0) {
                for (int i = 0; i < subTasks.size(); i++) {
                    ResponseHandler h = subTasks.get(i).getResponseHandler();
                    if (h != null) {
                        h.onStart();
                        h.onFailure(getRequest(), statusCode, data, error);
                        h.onFinish();
                    }
                }
            }
        }
    }

    private void notifyRetry(RequestError error) {
        if (responseHandler != null && !isCanceled()) {
            responseHandler.onRetry(error);
        }
    }
}
