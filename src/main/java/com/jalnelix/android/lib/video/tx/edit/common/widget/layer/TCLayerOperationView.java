package com.jalnelix.android.lib.video.tx.edit.common.widget.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One layer of the editor's layer group: shows its image (a rendered bubble) centred in the view.
 */
public class TCLayerOperationView extends View {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap imageBitmap;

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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageBitmap == null || imageBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(imageBitmap, (getWidth() - imageBitmap.getWidth()) / 2f,
                (getHeight() - imageBitmap.getHeight()) / 2f, bitmapPaint);
    }
}
