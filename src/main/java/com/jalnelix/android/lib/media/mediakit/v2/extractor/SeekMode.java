package com.jalnelix.android.lib.media.mediakit.v2.extractor;

import android.media.MediaExtractor;

/**
 * Where an extractor lands when it seeks to a time between key frames.
 */
public enum SeekMode {
    SEEK_TO_PREVIOUS_SYNC(MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

    private final int mode;

    SeekMode(int mode) {
        this.mode = mode;
    }

    /** The MediaExtractor seek mode. */
    public int getMode() {
        return mode;
    }
}
