package com.jalnelix.android.lib.wdaccount.core.network.error;

/**
 * Thrown when a request class carries no ACThorApi annotation, so no gateway API can be named.
 */
public class RequestNotThorException extends RuntimeException {

    public RequestNotThorException(String message) {
        super(message);
    }
}
