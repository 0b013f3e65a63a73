package com.fenvolin.payment.net.excepiton;

/**
 * Connecting or reading timed out; the one error the timeout retry policy retries.
 */
public class TimeoutError extends RequestError {

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
