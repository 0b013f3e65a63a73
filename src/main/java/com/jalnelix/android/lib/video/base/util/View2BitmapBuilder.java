/*
 * Holds the options for rendering a view into a bitmap: the measure-spec modes and parent size
 * used to measure and lay out the view, the fill color drawn behind it, and a scale factor. Each
 * setter returns this so calls chain, and View2BitmapUtil reads the values back through the
 * getters.
 */
package com.jalnelix.android.lib.video.base.util;

import android.view.View;

/**
 * Builder
 */
public class View2BitmapBuilder {

    /**
     * AT_MOST paired with an Integer.MAX_VALUE parent lets the view measure to its content size
     * under an effectively unbounded limit.
     */
    int widthSpecMode = View.MeasureSpec.AT_MOST;
    int heightSpecMode = View.MeasureSpec.AT_MOST;

    int parentWidth = Integer.MAX_VALUE;
    int parentHeight = Integer.MAX_VALUE;

    View view2Bitmap;
    /**
     * Defaults to 0, which as an ARGB int is fully transparent, so the canvas stays clear unless a
     * color is set.
     */
    int color;
    /**
     * Scale applied after drawing; the default 0, or any value not above 0, skips scaling, and
     * exactly 1.0 returns the bitmap unchanged.
     */
    double radio;

    public int getWidthSpecMode() {
        return widthSpecMode;
    }

    public View2BitmapBuilder setWidthSpecMode(int widthSpecMode) {
        this.widthSpecMode = widthSpecMode;
        return this;
    }

    public int getHeightSpecMode() {
        return heightSpecMode;
    }

    public View2BitmapBuilder setHeightSpecMode(int heightSpecMode) {
        this.heightSpecMode = heightSpecMode;
        return this;
    }

    public int getParentWidth() {
        return parentWidth;
    }

    public View2BitmapBuilder setParentWidth(int parentWidth) {
        this.parentWidth = parentWidth;
        return this;
    }

    public int getParentHeight() {
        return parentHeight;
    }

    public View2BitmapBuilder setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
        return this;
    }

    public View getView2Bitmap() {
        return view2Bitmap;
    }

    public View2BitmapBuilder setView2Bitmap(View view2Bitmap) {
        this.view2Bitmap = view2Bitmap;
        return this;
    }

    public int getColor() {
        return color;
    }

    public View2BitmapBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public double getRadio() {
        return radio;
    }

    public View2BitmapBuilder setRadio(double radio) {
        this.radio = radio;
        return this;
    }
}
