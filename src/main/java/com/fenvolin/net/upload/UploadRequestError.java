package com.fenvolin.net.upload;

/**
 * An upload that could not be sent: the file is missing or unreadable, or its parts were not merged.
 */
public class UploadRequestError extends Exception {
    public UploadRequestError(String message) {
        super(message);
    }
}
