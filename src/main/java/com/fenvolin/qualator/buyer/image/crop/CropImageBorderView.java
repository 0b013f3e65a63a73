/*
 * Draws a crop frame over the whole view: a filled mask around a rectangle, and a stroked outline
 * on that rectangle's edge. The rectangle spans the view width minus borderMargin on each side.
 * Its top is topPadding, read from a dimension resource, and its height is the crop width times
 * aspectRatio. bottomPadding takes whatever height is left. setAspectRatio, lockMask and
 * unlockMask only change a field and request a redraw, and onDraw recomputes all the geometry on
 * every pass.
 */
package com.fenvolin.qualator.buyer.image.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fenvolin.qualator.buyer.R;

public class CropImageBorderView extends View {

    private int borderMargin = 0;

    private int borderColor = Color.parseColor("#FFFFFF");

    private int maskColor = Color.parseColor("#E6F8F8F8");

    private int strokeWidth = 1;

    private int topPadding;

    private int bottomPadding;

    private int cropWidth;

    private float aspectRatio = 0.75f;

    private Paint paint;

    public CropImageBorderView(Context context) {
        this(context, null);
    }

    public CropImageBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageBorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // borderMargin and strokeWidth start as dp values and are converted to pixels once here.
        // With borderMargin 0, the frame touches both side edges.
        borderMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                borderMargin, getResources().getDisplayMetrics());

        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                strokeWidth, getResources().getDisplayMetrics());

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setAspectRatio(float aspectRatio){
        this.aspectRatio = aspectRatio;
        this.invalidate();
    }

    public void lockMask() {
        maskColor = Color.parseColor("#FFF8F8F8");
        invalidate();
    }

    public void unlockMask() {
        maskColor = Color.parseColor("#EEF8F8F8");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The geometry is recomputed on each draw, so size changes and a new aspectRatio take
        // effect without extra bookkeeping.
        cropWidth = getWidth() - borderMargin * 2;

        // 计算高度
        topPadding = getResources().getDimensionPixelSize(R.dimen.wdb_crop_top_padding);
        float bottomlessHeight = cropWidth * aspectRatio;
        // Example: width 1080, margin 0 and ratio 0.75 give a frame height of 810. With topPadding
        // 200 and a view height of 1500, bottomPadding is (int)(1500 - 810 - 200 + 0.5) = 490.
        // Adding 0.5 before the cast rounds non-negative values to the nearest pixel.
        bottomPadding = (int)(getHeight() - bottomlessHeight - topPadding + 0.5f);

        // 画周围的阴影
        paint.setColor(maskColor);
        // The side strips cover the full height, while the top and bottom strips stay between the
        // margins. The four mask rectangles therefore never overlap, so a translucent mask colour
        // is not doubled at the corners.
        paint.setStyle(Paint.Style.FILL);
        // 左边
        canvas.drawRect(0, 0, borderMargin, getHeight(), paint);
        // 右边
        canvas.drawRect(getWidth() - borderMargin, 0, getWidth(), getHeight(), paint);
        // 上面
        canvas.drawRect(borderMargin, 0, getWidth() - borderMargin, topPadding, paint);
        // 下面
        canvas.drawRect(borderMargin, getHeight() - bottomPadding,
                getWidth() - borderMargin, getHeight(), paint);

        // 画边框
        paint.setColor(borderColor);
        // One Paint is shared by the mask and the border, so colour, stroke width and style must
        // be set again before each kind of drawing.
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        int left = borderMargin;
        int top = topPadding;
        int right = getWidth() - borderMargin;
        int bottom = getHeight() - bottomPadding;

        canvas.drawRect(left, top, right, bottom, paint);
    }
}
