package com.jalnelix.android.lib.media.mediakit.codec.frame;

/**
 * The kind of track a frame stream carries.
 */
public enum FrameType {
    AUDIO,
    VIDEO
}
