package com.fenvolin.net.upload;

/**
 * An upload whose answer reports a failure or cannot be read.
 */
public class UploadResponseError extends Exception {
    public UploadResponseError(String message) {
        super(message);
    }
}
