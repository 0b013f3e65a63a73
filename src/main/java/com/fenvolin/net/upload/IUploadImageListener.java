package com.fenvolin.net.upload;

/**
 * Hears how an image upload ends: the big and small urls of the uploaded image, or the error.
 */
public interface IUploadImageListener {
    void onUploadSuccess(String filePath, String bigUrl, String smallUrl);

    void onUploadFail(String filePath, Throwable e);

    void onUploadProgress(long current, long total);
}
