package com.jalnelix.android.lib.media.mediakit.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.android.lib.media.mediakit.view.TextureViewPlus;

import melrelor.image.MediaLog;

/**
 * A TextureView whose height follows its width when an aspect ratio is set. While the aspect mask
 * animates (between onLayoutChanging and onLayoutChanged) a new ratio waits for the end.
 */
public class CameraPreviewLayout extends TextureViewPlus {
    private float aspectRatio = 0;
    private boolean layoutChanging = false;

    public CameraPreviewLayout(Context context) {
        this(context, null);
    }

    public CameraPreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The ratio is width/height. 0 turns the rule off, and negative values are rejected.
     */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio < 0) {
            throw new IllegalArgumentException("aspectRatio can not be negative.");
        }
        this.aspectRatio = aspectRatio;
        if (!layoutChanging) {
            requestLayout();
        }
    }

    public void onLayoutChanging() {
        layoutChanging = true;
    }

    public void onLayoutChanged() {
        layoutChanging = false;
        requestLayout();
    }

    /** Lets go of the preview surface when the camera is released. */
    public void release() {
        destroy();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (aspectRatio == 0) {
            MediaLog.debug("<><> onMeasure 00  " + width + "x" + height + "  " + 1f * width / height);
            setMeasuredDimension(width, height);
        } else {
            MediaLog.debug("<><> onMeasure output  " + width + "x" + (int) (width / aspectRatio) + "  " + aspectRatio);
            // Example: width 1080 at ratio 0.75 gives 1440. Fractions are truncated.
            setMeasuredDimension(width, (int) (width / aspectRatio));
        }

    }
}
