package com.fenvolin.videolib.upload;

/**
 * Told, on the worker, whether one chunk's upload was taken.
 */
public interface IUploadChunkListener {

    void onSuccess(ChunkUploadTask task);

    void onFail(ChunkUploadTask task);
}
