package com.fenvolin.lib.analysis.net.excepiton;

/**
 * The request succeeded but the response body was empty.
 */
public class ProxyEmptyError extends RequestError {

    public ProxyEmptyError(String message) {
        super(message);
    }

    public ProxyEmptyError(String message, Throwable cause) {
        super(message, cause);
    }
}
