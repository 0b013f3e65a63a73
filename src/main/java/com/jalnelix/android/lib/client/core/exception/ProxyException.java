package com.jalnelix.android.lib.client.core.exception;

import java.io.IOException;

/**
 * A network failure the HTTP stack reports under its own name.
 */
public class ProxyException extends IOException {
    public ProxyException(String message) {
        super(message);
    }
}
