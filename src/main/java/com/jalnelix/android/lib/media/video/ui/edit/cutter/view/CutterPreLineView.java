/*
 * Draws a thin bar as a rounded rectangle of a set width and color, which RangeSlider uses as its
 * position line. The pressed state is kept in its own field. Hit tests accept touches up to 15dp
 * outside the bounds. setLine must run before the first draw, because it creates the paint.
 */
package com.jalnelix.android.lib.media.video.ui.edit.cutter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CutterPreLineView extends View {
    private static final int hitPaddingDp = 15;
    /**
     * hitPaddingDp converted to pixels for the display density, for example 45 px at density 3.
     */
    private int hitPaddingPx;
    float width;
    Paint paint;
    float radius;
    /**
     * Used instead of View's built-in pressed state; RangeSlider sets and reads it to track
     * whether the line is held.
     */
    boolean pressed;

    public CutterPreLineView(Context context) {
        super(context);
        initHitPadding();
    }

    public CutterPreLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHitPadding();
    }

    public CutterPreLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHitPadding();
    }

    private void initHitPadding() {
        hitPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hitPaddingDp, getContext().getResources().getDisplayMetrics()
        );
    }

    public void setLine(float width, int color, float radius) {
        paint = new Paint();
        this.width = width;
        paint.setColor(color);
        this.radius = radius;
        invalidate();
    }

    /**
     * 判断点是否在线上，用于边框添加点击事件的判断
     */
    public boolean hitTest(int x, int y) {
        // getHitRect gives the bounds in the parent's coordinates, including the setX translation,
        // so x and y must be parent coordinates too.
        Rect rect = new Rect();
        getHitRect(rect);
        rect.left -= hitPaddingPx;
        rect.right += hitPaddingPx;
        rect.top -= hitPaddingPx;
        rect.bottom += hitPaddingPx;
        return (rect.contains((int) x, (int) y));
    }

    /**
     * 设置定位线位置
     */
    public void setPositionX(float x) {
        setX(x);
    }

    /**
     * 获取当前定位线位置
     */
    public float getCurrentX() {
        return getX();
    }

    /**
     * 获取当前定位线宽度
     */
    public float getCurrentWidth() {
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The parent's width spec is replaced by the line width rounded to whole pixels; only the
        // height comes from the parent.
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.round(width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        RectF rect = new RectF();
        rect.top = 0;
        // The left edge is the view's own x, so the bar lands on the line's position when draw is
        // called with the parent's canvas, as RangeSlider.onDraw does.
        rect.left = Math.round(getCurrentX());
        rect.right = rect.left + getMeasuredWidth();
        rect.bottom = rect.top + getMeasuredHeight();
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public boolean isPressed() {
        return pressed;
    }

    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
