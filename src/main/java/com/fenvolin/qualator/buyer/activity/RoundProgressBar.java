/*
 * Circular progress view. It draws a full ring in the first color, an optional number in the
 * middle, then an arc or pie sector in the second color sized by progress/max. Attributes come
 * from the RoundProgressBar styleable by index, with defaults. setMax and setProgress validate
 * their input and request a redraw. setScale sets the multiplier for the number.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;

//自定义圆形进度条View
public class RoundProgressBar extends View {
    private Paint paint;
    private int firstColor;//第一圈的颜色
    private int secondColor;//第二圈的颜色
    private int textColor;//中间进度百分比的字符串的颜色
    private float textSize;//中间进度百分比的字符串的字体
    private float strokeWidth;//圆环的宽度
    private int max;//最大进度
    private int progress;//当前进度
    private boolean textVisible;//是否显示中间的进度
    private int progressStyle;//进度的显示类型
    /**
     * Multiplier for the shown number, such as 100 for a percentage. It stays 0 until setScale is
     * called, which makes the number 0, so no text is drawn.
     */
    private int scale;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        // Indices follow the styleable order: 0 first color, 1 second color, 2 stroke width, 3
        // text color, 4 text size, 5 max, 6 text visible, 7 style. Dimension defaults are raw
        // pixels.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        firstColor = array.getColor(0, 0xFFFF0000);
        secondColor = array.getColor(1, 0xFF00FF00);
        textColor = array.getColor(3, 0xFF00FF00);
        textSize = array.getDimension(4, 15);
        strokeWidth = array.getDimension(2, 5);
        max = array.getInteger(5, 100);
        textVisible = array.getBoolean(6, true);
        progressStyle = array.getInt(7, 0);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the width is used, so the circle centers at (w/2, w/2). Subtracting half the stroke
        // keeps the ring inside the width. Example: width 200 and stroke 10 give center 100 and
        // radius 95.
        int center = getWidth() / 2;
        int radius = (int) (center - strokeWidth / 2);
        //画第一个圆
        paint.setColor(firstColor);//设置第一个圆的颜色
        paint.setStyle(Paint.Style.STROKE);///设置空心
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);//消除锯齿
        canvas.drawCircle(center, center, radius, paint);
        //画字体
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);//设置字体
        // Float division, then truncation. Example: progress 30, max 120 and scale 100 give 25.
        int percent = (int) (((float) progress / (float) max) * scale);
        float textWidth = paint.measureText(String.valueOf(percent));
        // Text is shown only in style 0, when enabled and the number is nonzero.
        if (textVisible && percent != 0 && progressStyle == 0) {
            // The baseline is placed half the text size below center to roughly center the digits
            // vertically.
            canvas.drawText(String.valueOf(percent), center - textWidth / 2, center + textSize/2, paint);
        }
        //画圆弧
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(secondColor);
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);
        switch (progressStyle) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                // Integer sweep from 0 degrees (3 o'clock), running clockwise. Example: progress 1
                // and max 7 give 360/7 = 51 degrees. max 0 gives no sweep.
                canvas.drawArc(oval, 0, max == 0 ? 0 : 360 * progress / max, false, paint);
                break;
            case 1:
                // Style 1 fills a pie sector through the center, and nothing is drawn at zero
                // progress. Style values other than 0 and 1 draw no arc.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0 && max != 0) {
                    canvas.drawArc(oval, 0, 360 * progress / max, true, paint);
                }
                break;
        }
    }

    /**
     * 0 is accepted; onDraw guards the division for it.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
        invalidate();
    }

    /**
     * Values above max are clamped to max. postInvalidate lets this be called from a non-UI
     * thread.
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
}
