package com.jalnelix.android.lib.imagecompress.base.manager;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;

/**
 * Writes each step of a compression to the library's debug log.
 */
public class CompressLogTrack implements CompressTrackListener {

    @Override
    public void onCompressStart(CompressTrackInfo info) {
        LogUtils.d("compress start: %s", info.filterRequest);
    }

    @Override
    public void onImageFormatCheck(CompressTrackInfo info) {
        LogUtils.d("source format: %s", info.srcImgFormat);
    }

    @Override
    public void onImageDecode(CompressTrackInfo info) {
        LogUtils.d("decoded %d bytes in %d ms", info.sourceSize, info.decodeTime);
    }

    @Override
    public void onCompressEnd(CompressTrackInfo info) {
        LogUtils.i("compress end: %s", info);
    }

    @Override
    public void onCompressFailure(CompressTrackInfo info, Throwable throwable) {
        LogUtils.e("compress failed: %s, %s", info, throwable);
    }
}
