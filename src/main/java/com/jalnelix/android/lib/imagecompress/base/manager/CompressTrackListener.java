package com.jalnelix.android.lib.imagecompress.base.manager;

/**
 * Follows each compression through its steps (on the thread that compresses).
 */
public interface CompressTrackListener {

    void onCompressStart(CompressTrackInfo info);

    void onImageFormatCheck(CompressTrackInfo info);

    void onImageDecode(CompressTrackInfo info);

    void onCompressEnd(CompressTrackInfo info);

    void onCompressFailure(CompressTrackInfo info, Throwable throwable);
}
