package com.jalnelix.android.lib.media.mediakit.gpuimage;

/**
 * How a frame is fitted into a view of another aspect: whole inside it (FIT_CENTER) or filling it
 * with the overflow cut off (CROP_CENTER).
 */
public enum PreviewType {
    FIT_CENTER,
    CROP_CENTER
}
