package com.jalnelix.android.lib.media.create.identifypic.camera;

public interface PreviewCallback {
    @Deprecated
    default void onPreviewStarted() {
    }

    @Deprecated
    default void onPreviewStopped() {
    }

    default void onPreviewFrame(byte[] data, int width, int height, int format) {
    }

    /**
     * The only required method; the other callbacks default to doing nothing.
     */
    void onFrameData(byte[] data, boolean isStill);
}
