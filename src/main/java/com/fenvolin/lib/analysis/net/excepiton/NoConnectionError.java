package com.fenvolin.lib.analysis.net.excepiton;

/**
 * No response was received at all.
 */
public class NoConnectionError extends RequestError {

    public NoConnectionError() {
        super();
    }

    public NoConnectionError(String message) {
        super(message);
    }

    public NoConnectionError(Throwable cause) {
        super(cause);
    }

    public NoConnectionError(String message, Throwable cause) {
        super(message, cause);
    }
}
