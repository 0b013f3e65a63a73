package com.fenvolin.payment.net.excepiton;

/**
 * A failed attempt of a payment request. The retry handler decides from the subclass whether
 * another attempt is made.
 */
public class RequestError extends Exception {

    public RequestError(String message) {
        super(message);
    }

    public RequestError(Throwable cause) {
        super(cause);
    }
}
