package com.fenvolin.payment.net.excepiton;

/**
 * The server answered with a 5xx status and the transfer then failed.
 */
public class ServerError extends RequestError {

    public ServerError(Throwable cause) {
        super(cause);
    }
}
