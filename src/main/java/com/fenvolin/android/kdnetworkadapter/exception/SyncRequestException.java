package com.fenvolin.android.kdnetworkadapter.exception;

import com.fenvolin.weishop.network.api.IRequestError;
import com.qualator.framework.annotation.Export;

/**
 * A synchronous request failed; carries the same error a callback would have received.
 */
@Export
public class SyncRequestException extends Exception {

    private final IRequestError requestError;

    public SyncRequestException(IRequestError requestError) {
        super(requestError == null ? null : requestError.getErrorMsg());
        this.requestError = requestError;
    }

    public SyncRequestException(String message, Throwable cause) {
        super(message, cause);
        this.requestError = null;
    }

    /** The error of the request, or null when it failed before reaching the network layer. */
    public IRequestError getRequestError() {
        return requestError;
    }
}
