// Stand-in for ExoPlayer 2.11's Format (com.google.android.exoplayer2): the fields the player code reads.
package com.google.android.exoplayer2;

public final class Format {
    public final String sampleMimeType;
    public final int bitrate;

    public Format(String sampleMimeType, int bitrate) {
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
    }
}
