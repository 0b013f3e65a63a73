package com.jalnelix.android.lib.media.mediakit.codec.frame;

/**
 * The kind of track a frame stream carries, with the MIME type prefix of such tracks.
 */
public enum FrameType {
    AUDIO("audio/"),
    VIDEO("video/");

    private final String mimeType;

    FrameType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The prefix every MIME type of this kind starts with. */
    public String getMimeType() {
        return mimeType;
    }
}
