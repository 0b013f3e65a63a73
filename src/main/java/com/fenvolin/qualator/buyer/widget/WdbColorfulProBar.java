/*
 * Draws a horizontal progress bar as three rounded rectangles: a full-width background, a filled
 * part whose width is progress percent of the view width, and an optional stroked border. Colors,
 * corner radius and border size are read once from the WdbColorfulProBar styleable into three
 * Paints. updateRects recomputes the rectangles from the current size and progress, and it runs on
 * every size change, progress change and border size change. onDraw only paints the cached
 * rectangles, so they must be up to date before a redraw.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.R;

/**
 * <p> 彩色进度条组件</p>
 */
public class WdbColorfulProBar extends View {

    private Paint barPaint = new Paint();//进度条画笔
    private RectF barRect = new RectF();//进度条所占矩形区域

    private Paint selectPaint = new Paint();//已选定进度画笔
    private RectF selectRect = new RectF();//已选定进度所占矩形区域

    private RectF borderRect = new RectF();
    private Paint borderPaint = new Paint();

    private static final int DEFAULT_WIDTH = 50;
    private static final int DEFAULT_HEIGHT = 120;

    //已选定进度弧度和进度条弧度
    private float cornerRadius;
    //已选定进度所占百分比[0,100]
    public int progress;
    //进度条背景色
    private int barColor;
    //已选定进度颜色
    private int selectColor;

    //边框颜色和大小
    private int borderColor;
    /**
     * Stroke width in px; it also insets borderRect by half its value so that the stroke stays
     * inside the view.
     */
    private float borderSize;


    public WdbColorfulProBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public WdbColorfulProBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public WdbColorfulProBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 初始化自定义属性以及画笔
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WdbColorfulProBar);
            // Each attribute is read only when present, so absent ones keep the field default of
            // 0: a transparent color, square corners and no border.
            if (a.hasValue(0)) {
                barColor = a.getColor(0, 0);
            }
            if (a.hasValue(1)) {
                selectColor = a.getColor(1, 0);
            }
            if (a.hasValue(2)) {
                // Corner radius and border size are read as plain floats rather than dimensions,
                // so they are taken as raw pixel values.
                cornerRadius = a.getFloat(2, 0);
            }
            if (a.hasValue(3)) {
                borderSize = a.getFloat(3, 0);
            }
            if (a.hasValue(4)) {
                borderColor = a.getColor(4, 0);
            }
            a.recycle();
        }
        // The paints are configured after the attributes so that they pick up the values just
        // read.
        barPaint.setAntiAlias(true);
        barPaint.setColor(barColor);
        barPaint.setStyle(Paint.Style.FILL);

        selectPaint.setAntiAlias(true);
        selectPaint.setColor(selectColor);
        selectPaint.setStyle(Paint.Style.FILL);

        // The border uses STROKE so that only the outline is painted over the bar.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderSize);
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // getWidth and getHeight already hold the new size here, so the rectangles follow it.
        updateRects();
    }

    private void updateRects() {
        barRect.top = 0;
        barRect.left = 0;
        barRect.right = getWidth();
        barRect.bottom = getHeight();

        selectRect.top = 0;
        selectRect.left = 0;
        // A width of 200 and a progress of 30 give right = 200 * 0.3 = 60; a progress of 0 leaves
        // an empty rectangle.
        selectRect.right = getWidth() * (progress / 100F);
        selectRect.bottom = getHeight();

        // A stroke is centred on its path, so insetting by half the size keeps it inside the view:
        // size 4 on a 200x120 view gives 2,2 to 198,118. Top and left cast borderSize before
        // halving, so a size of 3 gives an inset of 1 there.
        borderRect.top = (int) borderSize / 2;
        borderRect.left = (int) borderSize / 2;
        borderRect.right = (int) (getWidth() - borderSize / 2);
        borderRect.bottom = (int) (getHeight() - borderSize / 2);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 设置进度数(0~100内)
     *
     * @param progress 0~100内的任意值
     */
    public void setProgress(int progress) {
        // Out-of-range values are clamped: -5 becomes 0 and 150 becomes 100.
        if (progress < 0) {
            progress = 0;
        }
        this.progress = progress > 100 ? 100 : progress;
        // The rectangles are rebuilt before invalidate so that the next draw uses the new filled
        // width.
        updateRects();
        invalidate();
    }

    public int getBarColor() {
        return barColor;
    }

    /**
     * 设置进度条颜色
     */
    public void setBarColor(@ColorInt int barColor) {
        this.barColor = barColor;
        // The paint is updated along with the field because onDraw reads only the paint.
        barPaint.setColor(barColor);
    }

    public int getSelectColor() {
        return selectColor;
    }

    /**
     * 设置选中进度的颜色
     */
    public void setSelectColor(@ColorInt int selectColor) {
        this.selectColor = selectColor;
        selectPaint.setColor(selectColor);
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * 设置边框颜色
     */
    public void setBorderColor(@ColorInt int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
    }

    public float getBorderSize() {
        return borderSize;
    }

    /**
     * 设置边框大小
     *
     * @param borderSize 边框尺寸，单位px
     */
    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
        // A new size changes the border inset, which is why the rectangles are recomputed.
        borderPaint.setStrokeWidth(borderSize);
        updateRects();
    }

    /**
     * 设置控件大小，测量模式为UNSPECIFIED时默认使用
     * DEFAULT_WIDTH=50（宽），DEFAULT_HEIGHT=120（高）（单位：px），
     * 否则高度不超过DEFAULT_HEIGHT
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a height spec of 300 in a non-UNSPECIFIED mode the view measures 120 tall, and with
        // 80 it measures 80. Width takes the spec size in any mode except UNSPECIFIED.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ?
                        MeasureSpec.getSize(widthMeasureSpec) : DEFAULT_WIDTH,
                MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED ?
                        Math.min(DEFAULT_HEIGHT, MeasureSpec.getSize(heightMeasureSpec)) : DEFAULT_HEIGHT);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Order matters: the background goes first, then the filled part over it, then the border
        // on top.
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, barPaint);
        canvas.drawRoundRect(selectRect, cornerRadius, cornerRadius, selectPaint);
        // A border size of 0 or less skips the outline.
        if (borderSize > 0) {
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        }
    }
}
