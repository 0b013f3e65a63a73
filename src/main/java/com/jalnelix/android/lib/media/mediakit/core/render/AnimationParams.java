package com.jalnelix.android.lib.media.mediakit.core.render;

/**
 * The shaders of an in/out animation that a template segment plays on its layer.
 */
public class AnimationParams extends FilterParams {
}
