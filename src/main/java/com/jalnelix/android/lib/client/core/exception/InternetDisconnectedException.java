package com.jalnelix.android.lib.client.core.exception;

import java.io.IOException;

/**
 * A network failure the HTTP stack reports under its own name.
 */
public class InternetDisconnectedException extends IOException {
    public InternetDisconnectedException(String message) {
        super(message);
    }
}
