package com.jalnelix.android.lib.media.mediakit.gpuimage;

/**
 * A clockwise rotation of a frame by a quarter turn count.
 */
public enum RotationType {
    ROTATION_TYPE_0(0),
    ROTATION_TYPE_90(90),
    ROTATION_TYPE_180(180),
    ROTATION_TYPE_270(270);

    private final int rotation;

    RotationType(int rotation) {
        this.rotation = rotation;
    }

    /** The rotation in degrees. */
    public int getRotation() {
        return rotation;
    }
}
