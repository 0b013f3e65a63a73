/*
 * Unchecked exception with the standard message and cause constructors; callers need not declare
 * or catch it.
 */
package com.jalnelix.optimize.launch.common;

public class WDInitException extends RuntimeException{

    public WDInitException() {
    }

    public WDInitException(String message) {
        super(message);
    }

    public WDInitException(String message, Throwable cause) {
        super(message, cause);
    }

    public WDInitException(Throwable cause) {
        super(cause);
    }
}
