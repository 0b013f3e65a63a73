/*
 * Unchecked exception with the four standard RuntimeException constructors, so it can be thrown
 * without a throws clause.
 */
package com.jalnelix.optimize.launch.common;

public class ReflectException extends RuntimeException{
    public ReflectException() {
    }

    public ReflectException(String message) {
        super(message);
    }

    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
