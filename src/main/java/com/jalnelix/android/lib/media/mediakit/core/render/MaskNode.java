package com.jalnelix.android.lib.media.mediakit.core.render;

/**
 * A mask keyframe's data: RenderTreeBuilder gathers these per layer, apart from its filters.
 */
public class MaskNode extends RenderData {
}
