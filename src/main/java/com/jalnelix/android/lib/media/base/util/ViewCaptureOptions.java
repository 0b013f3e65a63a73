/*
 * Holds the settings for BitmapUtils.captureView as a fluent builder, where each setter returns
 * this so calls can be chained. The defaults of AT_MOST with Integer.MAX_VALUE let the view take
 * its own size. A backgroundColor of 0 is transparent, and a scale of 0 means no scaling.
 */
package com.jalnelix.android.lib.media.base.util;

import android.view.View;

public class ViewCaptureOptions {
    int widthMode = View.MeasureSpec.AT_MOST;
    int heightMode = View.MeasureSpec.AT_MOST;

    int width = Integer.MAX_VALUE;
    int height = Integer.MAX_VALUE;

    View view;
    int backgroundColor;
    /**
     * Any value greater than 0 rescales the captured bitmap through scaleBitmap; 1.0 returns it
     * unchanged.
     */
    double scale; //缩放因子

    public int getWidthMode() {
        return widthMode;
    }

    public ViewCaptureOptions setWidthMode(int widthMode) {
        this.widthMode = widthMode;
        return this;
    }

    public int getHeightMode() {
        return heightMode;
    }

    public ViewCaptureOptions setHeightMode(int heightMode) {
        this.heightMode = heightMode;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public ViewCaptureOptions setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public ViewCaptureOptions setHeight(int height) {
        this.height = height;
        return this;
    }

    public View getView() {
        return view;
    }

    /**
     * Must be set before capturing, because every capture step dereferences the view.
     */
    public ViewCaptureOptions setView(View view) {
        this.view = view;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public ViewCaptureOptions setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public double getScale() {
        return scale;
    }

    public ViewCaptureOptions setScale(double scale) {
        this.scale = scale;
        return this;
    }
}
