package com.jalnelix.android.lib.video.tx.edit.common.widget.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One layer of the editor's layer group: shows its image (a rendered bubble), centred in the view
 * until it is dragged, while the preview is inside its time range.
 */
public class TCLayerOperationView extends View {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap imageBitmap;
    private float offsetX;
    private float offsetY;
    private long startTime;
    private long endTime = Long.MAX_VALUE;

    public TCLayerOperationView(Context context) {
        super(context);
    }

    public TCLayerOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TCLayerOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Replaces the layer's image; the caller invalidates. */
    public void setImageBitamp(Bitmap bitmap) {
        imageBitmap = bitmap;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /** Moves the image by the given distance. */
    public void moveBy(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
        invalidate();
    }

    /** Left of the image in this view. */
    public float getImageLeft() {
        return imageBitmap == null ? 0 : (getWidth() - imageBitmap.getWidth()) / 2f + offsetX;
    }

    public float getImageTop() {
        return imageBitmap == null ? 0 : (getHeight() - imageBitmap.getHeight()) / 2f + offsetY;
    }

    /** The part of the video (ms of the cut) the layer shows in. */
    public void setStartToEndTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageBitmap == null || imageBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(imageBitmap, getImageLeft(), getImageTop(), bitmapPaint);
    }
}
