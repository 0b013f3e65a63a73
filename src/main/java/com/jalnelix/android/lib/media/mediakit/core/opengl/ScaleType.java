package com.jalnelix.android.lib.media.mediakit.core.opengl;

/**
 * How a texture is fitted into the viewport: stretched (FIT_XY), whole inside it (FIT_CENTER) or
 * filling it with the overflow cut off (CENTER_CROP).
 */
public enum ScaleType {
    FIT_XY,
    FIT_CENTER,
    CENTER_CROP
}
