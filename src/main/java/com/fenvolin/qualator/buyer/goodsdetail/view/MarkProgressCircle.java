/*
 * Draws a circular progress indicator: a faint track ring, a mark ring, an optional centred
 * number, and a progress arc or filled wedge. The constructor reads colours, sizes, max and draw
 * mode from styled attributes once. Later, setProgress and setSweepAngle change the drawn state
 * and request a redraw. The number and the arc are independent: progress drives only the text and
 * sweepAngle, in degrees, drives only the arc, so callers must set both to keep them in step.
 */
package com.fenvolin.qualator.buyer.goodsdetail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import androidx.core.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.R;

public class MarkProgressCircle extends View {

    // 画笔对象
    private Paint paint = new Paint();

    // 底部圆环轨道
    private int trackColor;

    // 进度圆弧颜色
    private int progressColor;

    // 刻度线色
    private int markColor;

    // 文字颜色
    private int textColor;

    // 总进度
    private int max;

    // 当前进度
    private int progress;

    // 当前进程弧长
    private int sweepAngle;

    // 文字大小
    private float textSize;

    // 环形宽度
    private float ringWidth;

    // 环形用的弧线宽度
    private float arcWidth;

    private int startAngle;

    // 绘画模式
    private int drawMode;

    public MarkProgressCircle(Context context) {
        this(context, null);
    }

    public MarkProgressCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkProgressCircle(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        // Attributes are read by position in the MarkProgressCircle styleable, so these indexes
        // must follow that styleable's declaration order; any unset attribute falls back to the
        // default given here.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.MarkProgressCircle);
        trackColor = arr.getColor(0, Color.RED);
        progressColor = arr.getColor(1, Color.GREEN);
        markColor = arr.getColor(5, Color.GREEN);
        textColor = arr.getColor(4, Color.GREEN);
        textSize = arr.getDimension(6, 5f);
        ringWidth = arr.getDimension(2, 5f);
        arcWidth = arr.getDimension(3, 14f);
        max = arr.getInteger(7, 100);
        drawMode = arr.getInt(9, 0);
        arr.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getWidth() / 2;
        // The centre uses half the width for both axes, so the drawing assumes the view is at
        // least as tall as it is wide.
        int centerY = centerX;
        // Example: width 200, arcWidth 14 and ringWidth 5 give centre 100 and ringRadius (int)
        // 83.5 = 83, so the track sits just inside the progress arc drawn at radius 86.
        int ringRadius = (int) (centerX - arcWidth - (ringWidth / 2));
        // 环形轨道
        paint.setColor(ColorUtils.setAlphaComponent(trackColor, 64));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, ringRadius, paint);

        int markRadius = (int) (centerX - arcWidth);
        // 刻度圆环
        paint.setColor(markColor);
        paint.setStyle(Paint.Style.STROKE);
        // The mark ring uses half the arc width as its stroke, so with arcWidth 14 it spans radius
        // 82.5 to 89.5, inside the 79 to 93 band of the progress arc.
        paint.setStrokeWidth(arcWidth / 2);
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, markRadius, paint);

        // 文字
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        int percent = progress;
        float textWidth = paint.measureText(String.valueOf(progress));

        // Text is drawn only in mode 0 and is hidden while progress is 0. Its baseline sits on
        // centerY, and it is shifted left by half its measured width to centre it horizontally.
        if (percent != 0 && drawMode == 0) {
            canvas.drawText(String.valueOf(progress), centerX - textWidth / 2, centerY, paint);
        }


        int radius = (int) (centerX - arcWidth); // 圆环的半径
        paint.setStrokeWidth(arcWidth);
        paint.setColor(progressColor);
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX
                + radius, centerY + radius); // 用于定义的圆弧的形状和大小的界限

        switch (drawMode) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // Angle 90 starts the arc at the bottom of the circle, and a positive sweep runs
                // clockwise with rounded ends.
                canvas.drawArc(oval, 90, sweepAngle, false, paint); // 根据进度画圆弧
                break;
            case 1:
                // Mode 1 fills a pie wedge from the centre; a zero sweep is skipped so no empty
                // wedge is drawn.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (sweepAngle != 0)
                    canvas.drawArc(oval, 90, sweepAngle, true, paint);
                break;
        }

    }

    /**
     * Zero is accepted and negative values throw. Only later setProgress calls are clamped to the
     * new max, and the stored progress is left as is. invalidate must run on the UI thread, unlike
     * the postInvalidate used by the other setters.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
        invalidate();
    }

    /**
     * Negative values throw, and values above max are clamped: 150 with max 100 shows 100.
     * postInvalidate lets this be called from any thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    /**
     * Takes degrees despite the parameter name and clamps them to 0..360. For example, 400 becomes
     * a full circle and -1 throws.
     */
    public synchronized void setSweepAngle(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }

        if (progress > 360) {
            progress = 360;
        }

        if (progress <= 360) {
            this.sweepAngle = progress;
            postInvalidate();
        }
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }
}
