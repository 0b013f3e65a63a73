package com.jalnelix.android.lib.video.base.bean;

/**
 * Settings of the animated cover (gif) cut from the published video: frame rate, length in
 * seconds, width, and where in the video it starts (seconds) with the video's size.
 */
public class GifBuilder {
    private int gifFps = 10;
    private float gifDuration = 3f;
    private int gifWidth = 300;
    private long gifBeginTime;
    private int videoWidth;
    private int videoHeight;

    public static GifBuilder config(int fps, float duration, int width) {
        GifBuilder builder = new GifBuilder();
        builder.setGifFps(fps);
        builder.setGifDuration(duration);
        builder.setGifWidth(width);
        return builder;
    }

    public int getGifFps() {
        return gifFps;
    }

    public void setGifFps(int gifFps) {
        this.gifFps = gifFps;
    }

    public float getGifDuration() {
        return gifDuration;
    }

    public void setGifDuration(float gifDuration) {
        this.gifDuration = gifDuration;
    }

    public int getGifWidth() {
        return gifWidth;
    }

    public void setGifWidth(int gifWidth) {
        this.gifWidth = gifWidth;
    }

    public void setGifBeginTime(long gifBeginTime) {
        this.gifBeginTime = gifBeginTime;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }
}
