package com.fenvolin.net.error;

/**
 * A failed request as the pages see it: a code and a message. Code 11 means there was no network;
 * codes from the server are passed on as the server gave them.
 */
public class NetError {
    public static final int ERROR_NO_CONNECTION = 11;

    private final int code;
    private final String errorMessage;
    private final Throwable cause;

    public NetError(int code, String errorMessage) {
        this(code, errorMessage, null);
    }

    public NetError(int code, String errorMessage, Throwable cause) {
        this.code = code;
        this.errorMessage = errorMessage;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + getCode() + ", message=" + getErrorMessage()
                + (cause != null ? ", cause=" + cause : "") + "}";
    }
}
