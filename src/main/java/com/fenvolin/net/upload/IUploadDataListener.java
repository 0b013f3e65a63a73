package com.fenvolin.net.upload;

/**
 * Hears how an upload of one file ends: the parsed answer of the media type, or the error; and its
 * progress in bytes.
 */
public interface IUploadDataListener {
    void onUploadSuccess(String filePath, IMediaType.IMediaResult result);

    void onUploadFail(String filePath, Throwable e);

    void onUploadProgress(long current, long total);
}
