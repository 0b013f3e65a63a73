package com.fenvolin.payment.net.excepiton;

/**
 * The request succeeded but the response body was empty.
 */
public class ProxyEmptyError extends RequestError {

    public ProxyEmptyError(String message) {
        super(message);
    }
}
