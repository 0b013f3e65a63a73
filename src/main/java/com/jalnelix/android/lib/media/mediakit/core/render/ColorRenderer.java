package com.jalnelix.android.lib.media.mediakit.core.render;

/**
 * Draws a node's colour effects (ColorParams) with the shader each effect names.
 */
class ColorRenderer extends FilterRenderer<ColorParams> {
}
