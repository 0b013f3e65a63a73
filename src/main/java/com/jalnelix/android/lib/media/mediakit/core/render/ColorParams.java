package com.jalnelix.android.lib.media.mediakit.core.render;

/**
 * A colour effect keyframe's data: drawn by ColorRenderer with the shader the data names.
 */
public class ColorParams extends RenderData {
}
