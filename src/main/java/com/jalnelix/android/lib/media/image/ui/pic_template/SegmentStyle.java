package com.jalnelix.android.lib.media.image.ui.pic_template;

/**
 * Outline of a cut-out: the stroke width in px and the stroke colour. They travel in the
 * segment request's width and height slots, so width and height read the same two values.
 */
public class SegmentStyle {

    private int strokeWidth;
    private int strokeColor;

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getWidth() {
        return strokeWidth;
    }

    public int getHeight() {
        return strokeColor;
    }
}
