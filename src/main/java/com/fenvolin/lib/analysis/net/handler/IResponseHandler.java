package com.fenvolin.lib.analysis.net.handler;

import com.fenvolin.lib.analysis.net.RequestEntity;
import com.fenvolin.lib.analysis.net.excepiton.RequestError;
import com.fenvolin.lib.analysis.net.request.IRequest;

import java.io.InputStream;

import org.apache.http.Header;

/**
 * Receives the life of one request: onStart, any onRetry and onProgress, then onSuccess or
 * onFailure, then onFinish (or onCancel instead). Callbacks run on the thread performing the
 * request.
 *
 * @param <T> the parsed body type
 */
public abstract class IResponseHandler<T> {

    private IRedirectHandler mRedirectHandler;

    public abstract void onStart();

    public abstract void onFinish();

    public abstract void onCancel();

    /** Progress of reading the body, 0 to 100. */
    public abstract void onProgress(int progress);

    public abstract void onRetry(RequestError error);

    public abstract void onSuccess(IRequest request, int statusCode, Header[] headers, T responseData);

    /** statusCode is -1 when no response arrived; responseData may be null. */
    public abstract void onFailure(IRequest request, int statusCode, Header[] headers, T responseData, Throwable error);

    /**
     * Reads the body; contentLength is -1 when unknown. Implementations should stop when
     * entity reports the request cancelled.
     */
    public abstract T parseResponse(IRequest request, Header[] headers, InputStream responseBody,
                                    int contentLength, RequestEntity entity) throws Exception;

    public void publishProgress(int progress) {
        onProgress(progress);
    }

    /** The redirect handler for 301 and 302 answers; null means the default one. */
    public IRedirectHandler getRedirectHandler() {
        return mRedirectHandler;
    }

    public void setRedirectHandler(IRedirectHandler redirectHandler) {
        mRedirectHandler = redirectHandler;
    }
}
