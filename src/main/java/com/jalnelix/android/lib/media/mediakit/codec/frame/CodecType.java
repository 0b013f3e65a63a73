package com.jalnelix.android.lib.media.mediakit.codec.frame;

/**
 * Whether a codec decodes or encodes.
 */
public enum CodecType {
    DECODE,
    ENCODE
}
