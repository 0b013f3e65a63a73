package com.fenvolin.net.upload;

/**
 * Hears how an audio upload ends: the url of the uploaded audio, or the error.
 */
public interface IUploadAudioListener {
    void onUploadSuccess(String filePath, String audioUrl);

    void onUploadFail(String filePath, Throwable e);

    void onUploadProgress(long current, long total);
}
