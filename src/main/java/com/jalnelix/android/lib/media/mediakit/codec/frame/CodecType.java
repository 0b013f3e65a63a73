package com.jalnelix.android.lib.media.mediakit.codec.frame;

import android.media.MediaCodec;

/**
 * Whether a codec decodes or encodes, with the MediaCodec.configure flag that says so.
 */
public enum CodecType {
    DECODE(0),
    ENCODE(MediaCodec.CONFIGURE_FLAG_ENCODE);

    private final int flag;

    CodecType(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
