/*
 * Unchecked exception that carries only a message, with no cause.
 */
package com.jalnelix.live.base.exception;

public class LiveIllegalArgumentException extends RuntimeException {
    public LiveIllegalArgumentException(String message) {
        super(message);
    }
}
