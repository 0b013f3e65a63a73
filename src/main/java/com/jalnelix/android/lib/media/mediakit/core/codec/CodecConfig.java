package com.jalnelix.android.lib.media.mediakit.core.codec;

/**
 * What a BaseCodec is made for: the mime type of its stream.
 */
public class CodecConfig {

    protected String mimeType;

    public String getMimeType() {
        return mimeType;
    }
}
