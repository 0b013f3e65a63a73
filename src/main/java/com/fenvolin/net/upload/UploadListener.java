package com.fenvolin.net.upload;

/**
 * Hears how a file upload ends: the uploaded file's address and the address it is shown from (for
 * an image, full size and thumbnail), or the error; and its progress in bytes.
 */
public interface UploadListener {
    void onUploadSuccess(String filePath, String uploadPath, String accessPath);

    void onUploadFail(String filePath, Throwable e);

    void onUploadProgress(long current, long total);
}
