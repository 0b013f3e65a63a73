package com.fenvolin.videolib.gallery;

/**
 * A video of the device's media store: its file and its length in milliseconds.
 */
public class Video {
    public final String path;
    public final long duration;

    public Video(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }
}
