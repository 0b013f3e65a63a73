package com.jalnelix.android.lib.guard.cockroach;

/**
 * Posted to the main loop to leave the guarded loop when the guard is uninstalled.
 */
public final class QuitCockroachException extends RuntimeException {
    public QuitCockroachException(String message) {
        super(message);
    }
}
