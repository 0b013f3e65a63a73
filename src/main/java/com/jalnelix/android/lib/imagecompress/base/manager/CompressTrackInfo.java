package com.jalnelix.android.lib.imagecompress.base.manager;

import com.jalnelix.android.lib.imagecompress.base.decoder.ImageDecoder;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngine;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;

/**
 * Measurements of one compression, filled in as it goes and handed to the track listeners.
 * Sizes in bytes and pixels, times in milliseconds.
 */
public class CompressTrackInfo {
    public CompressRequest filterRequest;
    public ImageFormat srcImgFormat;
    public ImageDecoder decoder;
    public long decodeTime;
    public long sourceSize;
    public ImageFormat compressImgFormat;
    public int sourceWidth;
    public int sourceHeight;
    public CompressEngine compressEngine;
    public long compressSize;
    public int compressWidth;
    public int compressHeight;
    public long compressTime;
    public CompressOptions finalCompressOptions;

    @Override
    public String toString() {
        return "CompressTrackInfo{src " + srcImgFormat + " " + sourceWidth + "x" + sourceHeight + " " + sourceSize
                + "B, decode " + decodeTime + "ms -> " + compressImgFormat + " " + compressWidth + "x"
                + compressHeight + " " + compressSize + "B in " + compressTime + "ms, options: "
                + finalCompressOptions + "}";
    }
}
