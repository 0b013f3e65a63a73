/*
 * Declares a package-private unchecked exception that carries only a message.
 */
package com.jalnelix.android.preload;

/**
 * 预加载方案,异常
 */
class PreloadException {
    static final class IllegalArgumentException extends RuntimeException {
        IllegalArgumentException(String message) {
            super(message);
        }
    }
}
