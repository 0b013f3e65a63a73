package com.jalnelix.android.lib.media.mediakit.core.render;

/**
 * A mask that cuts the layer to its own frame; VideoFrameRenderer draws it with RenderLoop.
 */
public class ItemSpacingDecoration extends MaskNode {
}
