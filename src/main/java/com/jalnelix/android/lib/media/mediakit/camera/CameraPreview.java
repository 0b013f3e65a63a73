package com.jalnelix.android.lib.media.mediakit.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.android.lib.media.mediakit.view.TextureViewPlus;

import melrelor.image.MediaLog;

/**
 * A TextureView whose height follows its width when an aspect ratio is set.
 */
public class CameraPreview extends TextureViewPlus {
    private float aspectRatio = 0;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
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
        requestLayout();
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
