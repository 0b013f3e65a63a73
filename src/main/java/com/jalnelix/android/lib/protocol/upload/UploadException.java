package com.jalnelix.android.lib.protocol.upload;

/**
 * A failed upload: a code (negative codes are raised on this device, others come from the upload
 * server) and a message; the server's answer when there was one.
 */
public class UploadException extends Exception {
    private final int code;
    private final UploadResult result;

    public UploadException(int code, String message) {
        super(message);
        this.code = code;
        this.result = null;
    }

    public UploadException(UploadResult result) {
        super(result != null ? result.getMessage() : null);
        this.code = result != null ? result.getCode() : UploadConstants.ERROR_CODE_300000;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public UploadResult getResult() {
        return result;
    }

    public String getTraceId() {
        return result != null ? result.getTraceId() : null;
    }

    @Override
    public String toString() {
        return "UploadException{code=" + code + ", message='" + getMessage() + "'}";
    }
}
