package com.fenvolin.lib.analysis.net.excepiton;

/**
 * A failed attempt of a request. The retry policy decides from the subclass whether another
 * attempt is made: only {@link TimeoutError} is retried by the default policy.
 */
public class RequestError extends Exception {

    public RequestError() {
        super();
    }

    public RequestError(String message) {
        super(message);
    }

    public RequestError(Throwable cause) {
        super(cause);
    }

    public RequestError(String message, Throwable cause) {
        super(message, cause);
    }
}
