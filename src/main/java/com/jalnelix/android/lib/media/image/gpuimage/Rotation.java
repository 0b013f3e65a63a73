package com.jalnelix.android.lib.media.image.gpuimage;

/**
 * Clockwise rotation of the image drawn by the renderer.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
