/*
 * Runs one HTTP request and delivers its outcome to a response handler and to any related tasks
 * attached to it. run() calls performRequest(), which loops: it checks the network, optionally
 * rewrites the URL, sends the request while following 301/302 redirects, unwraps gzip bodies,
 * parses the body and dispatches success or failure. Timeouts and connection failures go through
 * the request's retry policy, which either allows another pass or throws to end the loop.
 * Cancellation is a volatile flag; the first isCancelled() check after cancel() fires onCancel
 * once, unless the task already finished. Elapsed time, retry count and result are stored as
 * monitor parameters on the request, then read back for network and error reporting.
 */
package com.fenvolin.net;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.fenvolin.lib.monitor.MonitorConstants;
import com.fenvolin.lib.monitor.NetworkMonitorData;
import com.fenvolin.lib.analysis.net.excepiton.NetworkError;
import com.fenvolin.lib.analysis.net.excepiton.NoConnectionError;
import com.fenvolin.lib.analysis.net.excepiton.RequestError;
import com.fenvolin.lib.analysis.net.excepiton.ServerError;
import com.fenvolin.lib.analysis.net.excepiton.TimeoutError;
import com.fenvolin.net.handler.DefaultRedirectHandler;
import com.fenvolin.net.handler.IRedirectHandler;
import com.fenvolin.net.handler.IResponseHandler;
import com.fenvolin.net.request.IRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * T is the type the response handler parses the body into; Comparable lets tasks be ordered by
 * request priority and then by sequence.
 */
class HttpRequestTask<T> implements Comparable<HttpRequestTask>, Runnable {
    // 慢请求被认知的阀值ms
    private static int SLOW_REQUEST_THRESHOLD_MS = 5000;
    // 单个请求最大可重试的次数，如果超过则放弃请求
    private static int MAX_RETRY_COUNT = 5;

    private IRequest mRequest;
    private IResponseHandler<T> mResponseHandler;
    /**
     * A new requestor is created for each performRequest call and kept in this field so that
     * cancel(), called from another thread, can abort it.
     */
    private IHttpRequestor mHttpRequestor;
    protected Logger logger = KDUtil.getDefaultLogger();
    /**
     * Volatile so that a cancel() from another thread is seen by the request loop between steps.
     */
    private volatile boolean isCancelled = false;
    /**
     * Guarantees the cancel callbacks fire at most once, however often isCancelled() is polled
     * afterwards.
     */
    private volatile boolean cancelIsNotified = false;
    /**
     * Set only after onFinish was sent; from then on a late cancel() no longer triggers cancel
     * callbacks.
     */
    private volatile boolean isFinished = false;
    /**
     * Nothing resets this, so it counts redirects over the task's whole life, including across
     * retry passes.
     */
    private int mRedirectCount = 0;

    /**
     * Tasks whose handlers receive this task's outcome instead of running their own request; every
     * read and write is guarded by synchronized(this).
     */
    private final List<HttpRequestTask> mRelatedTaskList = new LinkedList<HttpRequestTask>();

    /**
     * Either argument may be null: a null request makes run() finish at once, and a null handler
     * makes run() throw.
     */
    public HttpRequestTask(final IRequest request, IResponseHandler<T> responseHandler) {
        mRequest = request;
        mResponseHandler = responseHandler;
    }

    @Override
    public void run() {
        logger.v("Ready to perform a task："+(mRequest != null ? mRequest.getUrl() : null));
        // A task without a request only releases its executor slot and sends no callbacks.
        if (mRequest == null) {
            ExecutorWrapper.finishTask(this);
        } else {
            if (mResponseHandler == null) {
                throw new RuntimeException("You must set the response handler");
            }
            performRequest();
            // A cancelled task gets no onFinish and isFinished stays false.
            if (!isCancelled()) {
                sendOnFinishMessage();
                isFinished = true;
            }
            ExecutorWrapper.finishTask(this);
        }
    }

    @SuppressWarnings("unchecked")
    public boolean performRequest() {
        if (isCancelled()) {
            return false;
        }
        // send message
        sendOnStartMessage();

        // create http requestor
        HttpEntity entity = null;
        HttpResponse response = null;
        InputStream instream = null;
        mHttpRequestor = HttpExecManager.createdDefaultHttpRequestor();
        T responseBody = null;
        int retryCount = 0;
        // Stays -1 when no response arrived, and that value is what failure callbacks and
        // monitoring receive.
        int httpResponseStatusCode = -1;
        // Uptime is monotonic, so elapsed times are not disturbed by changes to the wall clock.
        long t0 = SystemClock.uptimeMillis();

        try {
            // Only the retryable catch branches let control reach the next pass; every other path
            // returns or throws out of the loop.
            while (true) {
                try {
                    // Trace with MAX_RETRY_COUNT 5: passes with retryCount 0 to 5 send the
                    // request, and at 6 this RuntimeException reaches the outer catch(Exception)
                    // and reports failure.
                    if (retryCount > MAX_RETRY_COUNT) {
                        throw new RuntimeException("Retry too many times to give up");
                    }
                    // 如果设置了上下文，直接判断网络状态知否可用; 如果不可用，走重试机制
                    if (NetAppUtil.getAppContext() != null && !HttpUtil.isNetworkAvailable(NetAppUtil.getAppContext())) {
                        // An unavailable network is treated like a DNS failure, so it goes through
                        // the retry policy instead of failing at once.
                        throw new UnknownHostException();
                    }

                    // 支持url重新改写
                    EncryptConfig.IUrlRewrite urlRewrite = EncryptConfig.getUrlRewrite();
                    // The rewrite runs on every pass against the current URL, which an earlier
                    // pass may have already rewritten.
                    if (urlRewrite != null) {
                        String newUrl = urlRewrite.rewriteUrl(mRequest.getUrl());
                        if (!TextUtils.isEmpty(newUrl)) {
                            mRequest.setUrl(newUrl);
                        }
                    }

                    logger.v("start loading this url："+"[" + mRequest.getUrl() + "]");
                    // 发送http请求
                    response = sendRequest(mRequest, mResponseHandler.getRedirectHandler());

                    if (response != null) {
                        // 触发一次测速
                        doSpeedTest();

                        StatusLine status = response.getStatusLine();
                        httpResponseStatusCode = status.getStatusCode();
                        entity = response.getEntity();
                        instream = entity.getContent();

                        if (isGZIP(response.getAllHeaders())) {
                            // The gzip wrapper is applied before parsing, so the handler always
                            // reads decoded bytes.
                            instream = new GZIPInputStream(instream);
                        }

                        // 解析返回的结果
                        responseBody = mResponseHandler.parseResponse(mRequest, response.getAllHeaders(), instream, (int)entity.getContentLength(),new RequestEntity(this));
                        // 判断请求是否处于取消状态
                        if (isCancelled()) {
                            ExecutorWrapper.finishTask(this);
                            logger.d("task had canced，url["+mRequest.getUrl() + "]");
                            return false;
                        }
                        // 服务器处理完成时间
                        long tf = SystemClock.uptimeMillis();
                        // For example, 6200 ms elapsed exceeds the 5000 ms threshold and is logged
                        // as an error; 1200 ms is logged at verbose level.
                        if ((tf - t0) > SLOW_REQUEST_THRESHOLD_MS) {
                            logger.e("request url["+mRequest.getUrl() + "] consumed too much time，time："+ (tf - t0));
                        } else {
                            logger.v("request url["+mRequest.getUrl() + "] consumed time："+ (tf - t0));
                        }
                        // 记录监控
                        mRequest.putMonitorParams("retry_count",""+retryCount);
                        mRequest.putMonitorParams("request_consume",""+(tf-t0));
                        // 发送消息
                        if (httpResponseStatusCode >= 300) {
                            sendOnFailureMessage(httpResponseStatusCode, response.getAllHeaders(), responseBody, new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
                        } else {
                            sendOnSuccessMessage(httpResponseStatusCode, response.getAllHeaders(), responseBody);
                        }
                        // 上报重试结果
                        if (retryCount > 0) {
                            IRetryPolicy retryPolicy = mRequest.getRetryPolicy();
                            if (retryPolicy != null) {
                                retryPolicy.onRetrySuccess(mRequest);
                            }
                        }
                        logger.v("complete loading this url："+"[" + mRequest.getUrl() + "]");
                        return true;
                    }
                    // 如果到这里说明 response == null，需要抛出NoConnectionError
                    mRequest.putMonitorParams("retry_count",""+retryCount);
                    mRequest.putMonitorParams("request_consume",""+(SystemClock.uptimeMillis()-t0));
                    // A null response is not retried; the thrown error goes to the outer catch
                    // blocks, which report failure.
                    throw new NoConnectionError("no connection");
                } catch (SocketTimeoutException e) {
                    // attemptRetryOnException either returns, so the loop runs again, or throws a
                    // RequestError that leaves the loop for the outer catch.
                    attemptRetryOnException(mRequest, new TimeoutError(e));
                    retryCount++;
                } catch (ConnectTimeoutException e) {
                    attemptRetryOnException(mRequest, new TimeoutError(e));
                    retryCount++;
                } catch (UnknownHostException e) {
                    attemptRetryOnException(mRequest, new NetworkError(e));
                    retryCount++;
                } catch (MalformedURLException e) {
                    // A malformed URL is not retried; the RuntimeException reaches the outer
                    // catch(Exception).
                    throw new RuntimeException("Bad URL " + mRequest.getUrl(), e);
                } catch (ConnectException e) {
                    attemptRetryOnException(mRequest, new NetworkError(e));
                    retryCount++;
                } catch (IOException e) {
                    // Other I/O errors are not retried and are classified by how far the request
                    // got: no response gives NoConnectionError, and a failed read after, say, a
                    // 503 gives ServerError.
                    if (response == null) {
                        throw new NoConnectionError(e);
                    }
                    if (httpResponseStatusCode >= 500) {
                        throw new ServerError(e);
                    }
                    throw new NetworkError(e);
                } finally {
                    // This cleanup runs after every pass, whether it returns, throws or continues
                    // to a retry.
                    if (instream != null) {
                        try {
                            instream.close();
                        } catch (Exception e) {
                            // ignore exception
                        }
                    }
                    if (entity != null) {
                        entity.consumeContent();
                    }
                    if (mHttpRequestor != null) {
                        mHttpRequestor.close();
                    }
                }
            }
        } catch (RequestError e) {
            mRequest.putMonitorParams("retry_count",""+retryCount);
            mRequest.putMonitorParams("request_consume",""+(SystemClock.uptimeMillis()-t0));
            sendOnFailureMessage(httpResponseStatusCode, null, null, e);
            return false;
        } catch (Exception e) {
            mRequest.putMonitorParams("retry_count",""+retryCount);
            mRequest.putMonitorParams("request_consume",""+(SystemClock.uptimeMillis()-t0));
            sendOnFailureMessage(httpResponseStatusCode, null, null, e);
            logger.e("catch unknown exception", e);
            return false;
        }
    }

    /**
     * 向服务器发送请求，并处理重定向
     */
    private HttpResponse sendRequest(IRequest request, IRedirectHandler redirectHandler) throws Exception {
        // Recursive: each 301/302 within the limit is replaced by the response to the redirect
        // target, and any other status is returned as is.
        HttpResponse response = mHttpRequestor.doRequest(request);
        if (response == null) {
            return null;
        }
        StatusLine status = response.getStatusLine();
        int httpResponseStatusCode = status.getStatusCode();
        // Only 301 and 302 are followed; for example, a 307 is returned to performRequest and
        // reported as a failure.
        if (httpResponseStatusCode == 301 || httpResponseStatusCode == 302) {
            if (redirectHandler == null) {
                redirectHandler = new DefaultRedirectHandler();
            }
            mRedirectCount++;
            // With a handler maximum of 3, the fourth redirect fails this check and that redirect
            // response itself is returned.
            if (mRedirectCount <= redirectHandler.getMaxRedirectCount()) {
                IRequest direcRquest = redirectHandler.getDirectRequest(response);
                if (direcRquest != null) {
                    // A cookie set by the answer goes on only to the same host.
                    String host = Uri.parse(direcRquest.getUrl()).getHost();
                    // When the target has no parseable host, getHost() returns null and the Cookie
                    // header is kept.
                    if (host != null && !host.equalsIgnoreCase(Uri.parse(request.getUrl()).getHost())
                            && direcRquest.getHeaders() != null) {
                        direcRquest.getHeaders().remove("Cookie");
                    }
                    // The same handler is passed on, so a default one is created at most once per
                    // chain.
                    return sendRequest(direcRquest, redirectHandler);
                }
            }
            // redirect error
        }
        return response;
    }

    /**
     * 判断Response是否需要开启GZIP
     *
     * @return true  需要
     */
    private boolean isGZIP(Header[] headers) {
        // A null or empty header array means no decoding.
        if (headers == null || headers.length == 0) {
            return false;
        }
        for (int i = 0; i < headers.length; i++) {
            String name = headers[i].getName();
            String value = headers[i].getValue();
            // The name is matched case-insensitively and the value by substring, so "gzip,
            // deflate" or "x-gzip" also count.
            if ("Content-Encoding".equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value) && value.toLowerCase(Locale.getDefault()).indexOf("gzip") != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取任务取消状态
     *
     * @return boolean
     */
    public boolean isCancelled() {
        // Not a plain getter: the first call that sees the flag set fires the cancel callbacks,
        // and isDone() and cancel() both go through it.
        if (this.isCancelled) {
            sendCancelNotification();
        }
        return this.isCancelled;
    }

    /**
     * 判断当前task的状态(完成或取消)
     */
    public boolean isDone() {
        return isCancelled() || isFinished;
    }

    /**
     * 取消任务
     *
     * @return boolean
     */
    public boolean cancel() {
        // The flag is set before aborting, so the loop sees the cancel whatever the abort makes
        // the in-flight call do.
        this.isCancelled = true;
        if (mHttpRequestor != null) {
            mHttpRequestor.abort();
        }
        // Always returns true, and fires onCancel on the calling thread unless the task had
        // already finished.
        return isCancelled();
    }

    public IRequest getRequest() {
        return mRequest;
    }

    public IResponseHandler getResponseHandler() {
        return mResponseHandler;
    }

    // 通过当前优先级决定，排列在队列中的顺序，优先级越高，越靠前，同优先级，先加入的越靠前
    public int compareTo(HttpRequestTask task) {
        IRequest request = getRequest();
        if (request == null) {
            return -1;
        }
        // Trace: priorities 5 and 3 give 3 - 5 = -2, so the higher priority sorts first; with
        // equal priorities, sequences 10 and 12 give -2, so the earlier one sorts first.
        return request.getPrior() == task.getRequest().getPrior() ? (request.getSequence() - task.getRequest().getSequence()) : (task.getRequest().getPrior() - request.getPrior());
    }

    /**
     * Uses the same lock that the notification loops hold while they walk the list.
     */
    public synchronized void addRelateTask(HttpRequestTask task) {
        mRelatedTaskList.add(task);
    }

    /**
     * send a cancel notification
     */
    private void sendCancelNotification() {
        // All three conditions are needed: finished tasks are never reported as cancelled, and the
        // notified flag is set before sending so the callbacks run once.
        if (!this.isFinished && this.isCancelled && !this.cancelIsNotified) {
            this.cancelIsNotified = true;
            sendOnCancelMessage();
        }
    }

    /**
     * attempting a retry for exception
     */
    private void attemptRetryOnException(IRequest request, RequestError error) throws RequestError {
        // The policy comes from mRequest, which is the request performRequest passes in.
        IRetryPolicy retryPolicy = mRequest.getRetryPolicy();
        if (retryPolicy == null) {
            throw error;
        }
        try {
            // The policy ends retrying by throwing; a normal return allows another pass and sends
            // onRetry.
            retryPolicy.retry(request, error);
            sendOnRetryMessage(error);
        } catch (RequestError retryError) {
            throw retryError;
        }
    }

    private void sendOnStartMessage() {
        // Calling isCancelled() here can itself fire the cancel callbacks instead of onStart.
        if (mResponseHandler != null && !isCancelled()) {
            mResponseHandler.onStart();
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
        // Related tasks never ran their own request, so they are cancelled together with this one.
        synchronized (this) {
            // 通知关联的任务
            if (mRelatedTaskList == null || mRelatedTaskList.size() == 0) {
                return;
            }
            for (int i = 0; i < mRelatedTaskList.size(); i++) {
                IResponseHandler responseHandler = mRelatedTaskList.get(i).getResponseHandler();
                if (responseHandler != null) {
                    responseHandler.onCancel();
                }
            }
        }
    }

    /**
     * Records request_result "0" before reporting, so the monitor sees a success.
     */
    private void sendOnSuccessMessage(int statusCode, Header[] headers, T body) {
        if (!isCancelled()) {
            mRequest.putMonitorParams("request_result","0");
            if (mResponseHandler != null) {
                mResponseHandler.onSuccess(getRequest(), statusCode, headers, body);
            }
            reportInterfaceMonitor(mRequest, statusCode);
            // 通知关联的任务
            synchronized (this) {
                // This return leaves the whole method, which is safe only because monitoring was
                // already reported above.
                if (mRelatedTaskList == null || mRelatedTaskList.size() == 0) {
                    return;
                }
                for (int i = 0; i < mRelatedTaskList.size(); i++) {
                    IResponseHandler responseHandler = mRelatedTaskList.get(i).getResponseHandler();
                    if (responseHandler != null) {
                        responseHandler.onStart();
                        responseHandler.publishProgress(0, 0);
                        responseHandler.onSuccess(getRequest(), statusCode, headers, body);
                        responseHandler.onFinish();
                    }
                }
            }
        }
    }

    /**
     * The order is the own handler, then the related handlers, then the monitor and error reports,
     * all skipped if the task is cancelled.
     */
    private void sendOnFailureMessage(int statusCode, Header[] headers, T body, Throwable error) {
        if (!isCancelled()) {
            mRequest.putMonitorParams("request_result","1");
            if (mResponseHandler != null) {
                mResponseHandler.onFailure(getRequest(), statusCode, headers, body, error);
            }
            // 通知关联的任务
            synchronized (this) {
                if (mRelatedTaskList != null && mRelatedTaskList.size() != 0) {
                    for (int i = 0; i < mRelatedTaskList.size(); i++) {
                        IResponseHandler responseHandler = mRelatedTaskList.get(i).getResponseHandler();
                        if (responseHandler != null) {
                            responseHandler.onStart();
                            responseHandler.onFailure(getRequest(), statusCode, headers, body, error);
                            responseHandler.onFinish();
                        }
                    }
                }
            }
            reportInterfaceMonitor(mRequest, statusCode);
            reportHttpError(mRequest, statusCode, error);
        }
    }

    private void sendOnRetryMessage(RequestError error) {
        if (mResponseHandler != null && !isCancelled()) {
            mResponseHandler.onRetry(error);
        }
    }

    private void doSpeedTest() {
        // Uses mRequest's URL, which redirects do not change because they create separate request
        // objects.
        if (NetAppUtil.getAppContext() != null) {
            SpeedMonitor.addHostToSpeedTest(NetAppUtil.getAppContext(), mRequest.getUrl());
        }
    }

    private void reportInterfaceMonitor(IRequest request, int responseStatus) {
        // Skipped without monitor config, for image URLs, for an empty URL, or when the network is
        // down.
        if (AppMonitorAgaent.hasConfig() && !AppMonitorAgaent.isImageRequest(request.getUrl()) && !TextUtils.isEmpty(request.getUrl())) {
            if (!HttpUtil.isNetworkAvailable(NetAppUtil.getAppContext())) {
                logger.e("have no network connection");
                return;
            }
            try {
                String requestLenStr = request.getMonitorParams("request_length");
                String responseLenStr = request.getMonitorParams("response_length");
                String consumeTimeStr = request.getMonitorParams("request_consume");
                String dealWithTimeStr = request.getMonitorParams("dealwith_time");
                String retryCountStr = request.getMonitorParams("retry_count");
                String requestResultStr = request.getMonitorParams("request_result");
                // request_length, response_length and request_consume are required; dealwith_time,
                // retry_count and request_result default to 0.
                if (TextUtils.isEmpty(requestLenStr) || TextUtils.isEmpty(responseLenStr) || TextUtils.isEmpty(consumeTimeStr)) {
                    logger.e("request length or response length or consume time is not null");
                    return;
                }
                long requestLen = Long.parseLong(requestLenStr);
                long responseLen = Long.parseLong(responseLenStr);
                long consumeTime = Long.parseLong(consumeTimeStr);
                long dealWithTime = 0;
                if (!TextUtils.isEmpty(dealWithTimeStr)) {
                    dealWithTime = Long.parseLong(dealWithTimeStr);
                }
                int retryCount = 0;
                if (!TextUtils.isEmpty(retryCountStr)) {
                    retryCount = Integer.parseInt(retryCountStr);
                }
                int requestResult = 0; // 0:成功  1:失败
                if (!TextUtils.isEmpty(requestResultStr)) {
                    requestResult = Integer.parseInt(requestResultStr);
                }
                NetworkMonitorData monitorData = new NetworkMonitorData();
                monitorData.a = request.getUrl();
                monitorData.b = requestLen;
                monitorData.c = responseLen;
                // Math.abs turns the -1 used for "no response" into 1.
                monitorData.f = Math.abs(responseStatus);
                monitorData.e = requestResult;
                // Trace: consume 9000, dealwith 1000 and 1 retry give (9000 - 1000) / 2 = 4000 ms
                // per attempt.
                monitorData.d = (consumeTime - dealWithTime) / (retryCount + 1);
                // 如果上报时间超过1min,直接上报一个该类型错误
                if (monitorData.d > 60 * 1000) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("url",mRequest.getUrl()+ "-[consumeTime:" + consumeTime + ",dealWithTime:" + dealWithTime + "]");
                    AppMonitorAgaent.trackEvent("requestTime_tooLong", map, true);
                }
                monitorData.d = Math.min(monitorData.d, 60 * 1000);
                AppMonitorAgaent.reportNetworkMonitor(monitorData,request.isBackgroudRequest());
            } catch (Exception e) {
                logger.e("report interface monitor error",e);
            }
        }
    }

    /**
     * 上报http请求错误
     */
    private void reportHttpError(IRequest request, int responseStatus, Throwable error) {
        try {
            // 没有网络，不上报
            if (!HttpUtil.isNetworkAvailable(NetAppUtil.getAppContext())) {
                return;
            }
            // 不满足上报概率，不上报
            if (shouldIgnoreError(AppMonitorAgaent.getSampling(request.getUrl()))) {
                return;
            }
            // RequestError wraps the underlying exception, so its cause is reported when there is
            // one.
            Throwable realError = (error instanceof RequestError && error.getCause() != null) ? error.getCause() : error;
            boolean isImageRequest = AppMonitorAgaent.isImageRequest(request.getUrl());
            Map<String, String> map = new HashMap<String, String>();
            map.put("error", HttpUtil.createErrorMessage(realError));
            map.put("url", mRequest.getUrl());
            map.put("status", responseStatus + "");
            map.put("time", request.getMonitorParams("request_consume"));
            AppMonitorAgaent.trackErrorMonitorEvent(isImageRequest ? MonitorConstants.ErrorType.ERROR_IMAGE : MonitorConstants.ErrorType.ERROR_HTTP, map, request.isBackgroudRequest());
        } catch (Exception e) {
            logger.e("report http monitor error",e);
        }
    }

    /**
     * 抽样机制
     * @return true: 本次不上报
     */
    private boolean shouldIgnoreError(final int sample) {
        // A sample of 0 disables error reporting.
        if (sample == 0) {
            return true;
        }
        // Integer division happens before the conversion to float: a sample of 4 gives 25, so
        // about a quarter of errors are reported; 3 gives 33, and any sample over 100 gives 0, so
        // nothing is reported.
        float f = 100 / sample;
        double pro = Math.random() * 100;
        if (pro < f) {
            return false;
        }
        return true;
    }

    /**
     * 把url里的获取接口名称
     */
    private String getInterfaceName(final String url) {
        String ret = null;
        if (TextUtils.isEmpty(url)) {
            return ret;
        } else {
            try {
                URL myUrl = new URL(url);
                ret = myUrl.getPath();
            } catch (Exception e) {
            }
            return ret;
        }
    }
}
