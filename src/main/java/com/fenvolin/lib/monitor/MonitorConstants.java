package com.fenvolin.lib.monitor;

/**
 * Names shared by the monitor and its callers.
 */
public final class MonitorConstants {

    private MonitorConstants() {
    }

    /**
     * Kinds of request failure; the name is the event id reported.
     */
    public enum ErrorType {
        /** The HTTP transfer failed or answered with an error status. */
        ERROR_HTTP,
        /** An image download failed. */
        ERROR_IMAGE,
        /** The server answered, but with an error code in its body. */
        ERROR_PROXY,
        /** The answer could not be used by the app (parsing and the like). */
        ERROR_APP
    }
}
