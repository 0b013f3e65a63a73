package com.fenvolin.payment.net.error;

import melrelor.net2.RequestError2;

/**
 * A failed payment request as the pages see it: the code and message of the answer, and whether
 * the server itself refused (its message is then meant for the buyer and worth reporting) or the
 * call failed on the way.
 */
public class NetError {
    private final int code;
    private final String message;
    private final boolean serviceError;

    public NetError(RequestError2 error) {
        this(error.getCode(), error.getErrorMessage(), error.isServerError());
    }

    public NetError(int code, String message, boolean serviceError) {
        this.code = code;
        this.message = message == null ? "" : message;
        this.serviceError = serviceError;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDesc() {
        return message;
    }

    public boolean isServiceError() {
        return serviceError;
    }

    public boolean isNetworkError() {
        return !serviceError && (code == RequestError2.ERROR_NO_CONNECTION || code == RequestError2.ERROR_SOCKET_TIMEOUT
                || code == RequestError2.ERROR_UNKNOWN_HOST);
    }

    public boolean isReportable() {
        return serviceError;
    }

    /** The server's own refusal, worth reporting: {@link #isReportable()} under the pages' names. */
    public boolean hasDetail() {
        return isReportable();
    }

    public boolean needReport() {
        return isReportable();
    }

    public boolean isFatal() {
        return isReportable();
    }

    public boolean shouldReport() {
        return isReportable();
    }

    public boolean shouldShowAlert() {
        return serviceError;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
