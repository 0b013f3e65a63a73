package com.jalnelix.android.lib.imagecompress.base.manager;

/**
 * Carries an Error (such as a native library that failed to load) as an ordinary exception of a
 * failed compression.
 */
public class FakeException extends Exception {

    public FakeException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }
}
