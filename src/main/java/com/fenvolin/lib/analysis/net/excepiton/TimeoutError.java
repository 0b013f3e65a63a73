package com.fenvolin.lib.analysis.net.excepiton;

/**
 * Connecting or reading timed out; the only error the default retry policy retries.
 */
public class TimeoutError extends RequestError {

    public TimeoutError() {
        super();
    }

    public TimeoutError(String message) {
        super(message);
    }

    public TimeoutError(Throwable cause) {
        super(cause);
    }

    public TimeoutError(String message, Throwable cause) {
        super(message, cause);
    }
}
