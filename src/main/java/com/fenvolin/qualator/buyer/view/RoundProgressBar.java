/*
 * Draws a circular progress ring in layers: an optional faint shadow ring, a base ring, a number
 * in the middle (stroke style only), a progress arc or wedge starting at the top, and finally a
 * gradient-filled inner disc. Two independent values drive it. progress over max scales total into
 * the displayed number, while scoreProgress is the arc sweep in degrees, so callers set both. The
 * progress setters validate, clamp and schedule a redraw, while the other setters only store a
 * value for the next draw.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import androidx.core.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.R;

/**
 * 自定义圆型进度条
 *
 */
public class RoundProgressBar extends View
{
    private int circleColor;     // 圆环的颜色
    private int circleProgressColor;     // 圆环进度的颜色
    private int textColor;     // 中间进度值的字符串的颜色
    private float textSize;     // 中间进度值的字符串的字体
    private float roundShadowWidth;     // 圆环的阴影宽度
    private float roundWidth;     // 圆环的宽度
    private int max; // 最大进度，默认100
    private boolean showShadow;   //显示圆环阴影
    private int progress;// 当前进度
    private boolean showText;// 是否显示中间的进度
    RectF progressRect = new RectF();
    /**
     * Sweep of the progress arc in degrees, clamped to 0..360 and independent of progress.
     */
    private int scoreProgress;
    Paint shaderPaint = new Paint();
    private LinearGradient gradient;
    private Paint paint = new Paint();
    /**
     * STYLE_STROKE (0) draws an arc and the number; STYLE_FILL (1) draws a wedge and no number.
     */
    private int style;
    private  int total;//总积分

    public static final int STYLE_STROKE = 0;
    public static final int STYLE_FILL = 1;

    /**
     * The score that a full progress maps to; stored without a redraw.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public RoundProgressBar(Context context)
    {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);

        //获取自定义属性和默认值
        circleColor = mTypedArray.getColor(0,
                Color.RED);
        circleProgressColor = mTypedArray.getColor(1,
                Color.GREEN);
        textColor = mTypedArray.getColor(4,
                Color.GREEN);
        // These defaults are raw pixels, since getDimension returns the default unchanged.
        textSize = mTypedArray.getDimension(5,
                15);
        roundWidth = mTypedArray.getDimension(2,
                5);
        roundShadowWidth = mTypedArray.getDimension(3,
                14);
        showShadow = mTypedArray.getBoolean(8, false);
        max = mTypedArray.getInteger(6, 100);
        showText = mTypedArray.getBoolean(7,
                true);
        style = mTypedArray.getInt(9, 0);
        mTypedArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas)
    {

        super.onDraw(canvas);

        // Only the width is read, so both coordinates of the center assume a square view.
        int center = getWidth() / 2; //获取圆心坐标

        // Pulling the radius in by half the stroke keeps the ring inside the view; with the shadow
        // on, the wider shadow stroke sets the radius instead, and both rings share it.
        int radius = (int) (center - roundWidth / 2);// 圆环的半径

        //绘制阴影
        if (showShadow) {
            radius = (int) (center - roundShadowWidth / 2);
            //圆环背景底色
            paint.setColor(ColorUtils.setAlphaComponent(circleColor, 64));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(roundShadowWidth);
            paint.setAntiAlias(true);
            canvas.drawCircle(center, center, radius, paint);
        }

        paint.setColor(circleColor); // 设置圆环颜色
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth); // 设置进度stroke
        paint.setAntiAlias(true);
        canvas.drawCircle(center, center, radius, paint); // 画出圆环

        //中间的进度值，先画这个，方便区分显示
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体

        // For example, progress 30, max 100 and total 500 give 150. If max and progress are both
        // 0, 0/0 is NaN, which casts to 0, so no number is drawn.
        int percent = (int) (((float) progress / (float) max)*total);  // 按进度比例换算的积分值
        float textWidth = paint.measureText(String.valueOf(percent));  // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间

        if (showText && percent != 0 && style == STYLE_STROKE)
        {
            // Text is centered horizontally by its measured width, and its baseline sits half the
            // text size below the center.
            canvas.drawText(String.valueOf(percent), center - textWidth / 2, center + textSize / 2, paint);  // 画出进度值
        }

        //绘制开始画小圆弧,设置宽度
        paint.setStrokeWidth(roundWidth);
        paint.setColor(circleProgressColor);  // 设置进度宽度颜色
        progressRect.left = center - radius;
        progressRect.top = center - radius;
        progressRect.right = center + radius;
        progressRect.bottom = center + radius;
        switch (style)
        {
            case STYLE_STROKE:
                //画圆弧
                paint.setStyle(Paint.Style.STROKE);
                // Angle 270 is the top of the circle, and a positive sweep runs clockwise.
                canvas.drawArc(progressRect, 270, scoreProgress, false, paint);  // 根据进度画圆弧
                break;
            case STYLE_FILL:
                //画扇形
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (scoreProgress != 0)
                {
                    // useCenter true closes the arc through the center into a wedge; a zero sweep
                    // is skipped.
                    canvas.drawArc(progressRect, 270, scoreProgress, true, paint);  // 根据进度画圆弧
                }
                break;
        }

        //绘制带渐变阴影的内圆
        int shadowRadius = (int) (center - roundShadowWidth );

        // The inner disc sits inside the shadow width and is drawn last, over the arc and the
        // text, with a vertical gradient from alpha 58 near the top to transparent near the
        // bottom.
        gradient = new LinearGradient(center,
                roundShadowWidth,
                center,
                (center * 2 - roundShadowWidth),
                ColorUtils.setAlphaComponent(circleColor, 58),
                ColorUtils.setAlphaComponent(circleColor, 0),
                Shader.TileMode.REPEAT);

        //生成阴影效果
        shaderPaint.reset();
        shaderPaint.setStyle(Paint.Style.FILL);
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(gradient);
        //绘制渐变阴影
        canvas.drawCircle(center, center, shadowRadius, shaderPaint);
    }
    public  synchronized int getMax()
    {
        return max;
    }
    public synchronized void setMax(int max)
    {
        if (max < 0)
        {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
        // Uses invalidate, so it is meant to be called on the UI thread.
        invalidate();
    }
    public synchronized int getProgress()
    {
        return progress;
    }
    public synchronized void setProgress(int progress)
    {
        if (progress < 0)
        {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max become max; postInvalidate schedules the redraw and can be called off
        // the UI thread.
        if (progress > max)
        {
            progress = max;
        }
        if (progress <= max)
        {
            this.progress = progress;
            postInvalidate();
        }
    }
    public synchronized int getScoreProgress()
    {
        return scoreProgress;
    }
    public synchronized void setScoreProgress(int progress)
    {
        if (progress < 0)
        {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Clamped to a full turn of 360 degrees.
        if (progress > 360)
        {
            progress = 360;
        }
        if (progress <= 360)
        {
            this.scoreProgress= progress;
            postInvalidate();
        }
    }

    /**
     * This setter and the color, size and width setters below do not redraw; the change shows on
     * the next draw.
     */
    public void setIsShowShadow(Boolean isShow){
        showShadow=isShow;
    }
    public int getCricleColor()
    {
        return circleColor;
    }
    public void setCricleColor(int cricleColor)
    {
        this.circleColor = cricleColor;
    }
    public int getCricleProgressColor()
    {
        return circleProgressColor;
    }
    public void setCricleProgressColor(int cricleProgressColor)
    {
        this.circleProgressColor = cricleProgressColor;
    }
    public int getTextColor()
    {
        return textColor;
    }
    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }
    public float getTextSize()
    {
        return textSize;
    }
    public void setTextSize(float textSize)
    {
        this.textSize = textSize;
    }
    public float getRoundShadowWidth()
    {
        return roundShadowWidth;
    }
    public void setRoundShadowWidth(float roundShadowWidth)
    {
        this.roundShadowWidth = roundShadowWidth;
    }
    public float getRoundWidth()
    {
        return roundWidth;
    }
    public void setRoundWidth(float roundWidth)
    {
        this.roundWidth = roundWidth;
    }
}
