/*
 * Unchecked exception built from a message alone; it takes no cause.
 */
package com.jalnelix.live.base.exception;

public class LiveNullPointerException extends RuntimeException {
    public LiveNullPointerException(String message) {
        super(message);
    }
}
