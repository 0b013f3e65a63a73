package com.fenvolin.net.handler;

import com.fenvolin.net.error.NetError;
import com.fenvolin.net.request.IRequest;

/**
 * A failed request of the buyer app's request layer, as the pages get it: the code and message
 * that {@link ResponseError} gives for the HTTP status and the exception.
 */
public class HttpError extends NetError {
    private final ResponseError mError;

    public HttpError(IRequest request, int httpStatusCode, Throwable error) {
        this(new ResponseError(request, httpStatusCode, error), error);
    }

    private HttpError(ResponseError error, Throwable cause) {
        super(error.getErrorCode(), error.getErrorMessage(), cause);
        mError = error;
    }

    public int getHttpStatusCode() {
        return mError.getHttpErrorCode();
    }

    @Override
    public String toString() {
        return mError.toString();
    }
}
