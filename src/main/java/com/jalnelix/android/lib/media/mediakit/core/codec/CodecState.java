package com.jalnelix.android.lib.media.mediakit.core.codec;

/**
 * Life of a BaseCodec: NEW until prepared, PREPARE once configured and started, RUNNING while
 * buffers flow, END after the output end of stream, RELEASE when freed.
 */
public enum CodecState {
    NEW,
    PREPARE,
    RUNNING,
    END,
    RELEASE
}
