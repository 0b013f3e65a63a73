package com.fenvolin.lib.analysis.net.excepiton;

/**
 * The network failed while connecting or transferring (unknown host, refused connection, IO error below status 500).
 */
public class NetworkError extends RequestError {

    public NetworkError() {
        super();
    }

    public NetworkError(String message) {
        super(message);
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }

    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}
