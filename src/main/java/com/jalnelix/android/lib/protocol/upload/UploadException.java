package com.jalnelix.android.lib.protocol.upload;

import java.io.File;

/**
 * A failed upload: a code (negative codes are raised on this device, others come from the upload
 * server) and a message; the server's answer when there was one.
 */
public class UploadException extends Exception {
    private final int code;
    private UploadResult result;
    private File currentFile;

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

    public void setUploadResult(UploadResult result) {
        this.result = result;
    }

    /**
     * The file whose upload failed (in a batch, the first one that failed).
     */
    public File getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
    }

    public String getTraceId() {
        return result != null ? result.getTraceId() : null;
    }

    @Override
    public String toString() {
        return "UploadException{code=" + code + ", message='" + getMessage() + "'}";
    }
}
