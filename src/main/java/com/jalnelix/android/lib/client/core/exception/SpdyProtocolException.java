package com.jalnelix.android.lib.client.core.exception;

import java.io.IOException;

/**
 * A network failure the HTTP stack reports under its own name.
 */
public class SpdyProtocolException extends IOException {
    public SpdyProtocolException(String message) {
        super(message);
    }
}
