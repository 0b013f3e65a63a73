package com.fenvolin.payment.net.excepiton;

/**
 * No response was received at all.
 */
public class NoConnectionError extends RequestError {

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
