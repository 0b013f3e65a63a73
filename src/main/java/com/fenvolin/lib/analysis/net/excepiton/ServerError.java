package com.fenvolin.lib.analysis.net.excepiton;

/**
 * The server answered with a 5xx status and the transfer then failed.
 */
public class ServerError extends RequestError {

    public ServerError() {
        super();
    }

    public ServerError(String message) {
        super(message);
    }

    public ServerError(Throwable cause) {
        super(cause);
    }

    public ServerError(String message, Throwable cause) {
        super(message, cause);
    }
}
