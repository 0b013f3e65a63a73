package com.fenvolin.payment.net.excepiton;

/**
 * The network failed while connecting or transferring (unknown host, refused connection, IO error below status 500).
 */
public class NetworkError extends RequestError {

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
