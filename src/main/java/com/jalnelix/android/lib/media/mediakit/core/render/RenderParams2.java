package com.jalnelix.android.lib.media.mediakit.core.render;

/**
 * A layer's main filter, and the blend between two layers during a transition: the two inputs
 * (first, second), the images the transition runs from and to (start, end), the blend mode and the
 * shader resources to draw with.
 */
public class RenderParams2 extends RenderData {

    private boolean blendEnabled;
    private float blendMode;
    private String startPath;
    private android.graphics.Bitmap startValue;
    private String endPath;
    private android.graphics.Bitmap endValue;
    private int fragmentResId;
    private int vertexResId;

    public boolean isBlendEnabled() {
        return blendEnabled;
    }

    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
    }

    public float getBlendMode() {
        return blendMode;
    }

    public void setStartPath(String startPath) {
        this.startPath = startPath;
    }

    public void setStartValue(android.graphics.Bitmap startValue) {
        this.startValue = startValue;
    }

    public void setEndPath(String endPath) {
        this.endPath = endPath;
    }

    public void setEndValue(android.graphics.Bitmap endValue) {
        this.endValue = endValue;
    }

    /**
     * True when the params carry their own shaders to draw the blend with.
     */
    public boolean hasOverlay() {
        return getFragmentResName() != null || getVertexResName() != null || fragmentResId != 0 || vertexResId != 0;
    }

    public int getFragmentResId() {
        return fragmentResId;
    }

    public int getVertexResId() {
        return vertexResId;
    }
}
