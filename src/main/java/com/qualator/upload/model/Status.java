package com.qualator.upload.model;

/**
 * Why an upload failed: the upload server's or the device's code and its message.
 */
public class Status {
    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Status{code=" + code + ", message='" + message + "'}";
    }
}
