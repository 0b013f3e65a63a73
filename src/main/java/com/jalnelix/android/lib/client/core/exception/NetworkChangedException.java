package com.jalnelix.android.lib.client.core.exception;

import java.io.IOException;

/**
 * A network failure the HTTP stack reports under its own name.
 */
public class NetworkChangedException extends IOException {
    public NetworkChangedException(String message) {
        super(message);
    }
}
