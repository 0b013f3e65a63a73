package com.jalnelix.android.lib.safemode.common;

/**
 * The exceptions safe mode throws on misuse.
 */
public final class SafeModeExceptions {
    private SafeModeExceptions() {
    }

    /**
     * A required argument was null.
     */
    public static class NullPointerException extends java.lang.NullPointerException {
        public NullPointerException(String message) {
            super(message);
        }
    }
}
