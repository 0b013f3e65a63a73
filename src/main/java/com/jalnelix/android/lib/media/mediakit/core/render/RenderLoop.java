package com.jalnelix.android.lib.media.mediakit.core.render;

/**
 * Draws a layer's masks (MaskNode) with the shader each mask names, sized by the caller.
 */
class RenderLoop extends FilterRenderer<MaskNode> {
}
