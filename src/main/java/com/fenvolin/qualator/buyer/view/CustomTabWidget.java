/*
 * Gives each tab its wrap-content width instead of a weight and spreads the spare width in equal
 * gaps. It also draws a bar under the selected tab that slides from its last drawn place over 300
 * ms. addView clears the weights, and onMeasure adds up the children's natural widths. onLayout
 * then places the tabs with equal gaps. setCurrentTab records the start time and start geometry,
 * and dispatchDraw works out each frame and keeps invalidating until the slide ends.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * 自定义tabWidget, 修复权重问题以及添加指示器
 */
public class CustomTabWidget extends TabWidget {

    private final static boolean ENABLE_ANIMATION = true;
    private final static int ANIMATION_DURATION = 300;

    /**
     * When the current slide started, in milliseconds.
     */
    private long switchTime = 0L;//标签切换时间

    private int currentTab = 0;//当前选中标签
    /**
     * A value of -1 means there is no start geometry yet, as before the first draw, so
     * dispatchDraw jumps straight to the tab.
     */
    private float fromLeft = -1;
    private float fromWidth = -1;

    /**
     * The bar's geometry in the last drawn frame. It is copied to fromLeft and fromWidth on a
     * switch, so a switch in the middle of a slide starts where the bar currently is.
     */
    private float currentLeft = -1;
    private float currentWidth = -1;

    private Paint indicatorPaint = new Paint();

    private int indicatorHeight;

    public CustomTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        //标签指示器颜色
        indicatorPaint.setColor(context.getResources().getColor(com.fenvolin.qualator.buyer.R.color.wdb_content_red_light));
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorHeight = AppUtil.DensityUtil.dip2px(context, 2);
    }

    @Override
    public void setCurrentTab(int index) {
        super.setCurrentTab(index);
        // Selecting the tab that is already current starts no new slide.
        if (currentTab != index) {
            if (ENABLE_ANIMATION) {
                currentTab = index;
                switchTime = System.currentTimeMillis();
                fromLeft = currentLeft;
                fromWidth = currentWidth;
                invalidate();
            }

        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // LayoutParams is LinearLayout's, inherited through TabWidget. Setting its weight to 0
        // with wrap-content size lets onMeasure decide each tab's width.
        if (params instanceof LayoutParams) {
            ((LayoutParams) params).weight = 0;
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;

        }
        super.addView(child, index, params);

    }

    /**
     * 按各标签的实际宽度测量
     */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int measuredWidth = 0;
        int measuredHeight = 0;

        int childHeightMeasureSpec;

        // With AT_MOST or EXACTLY, every child gets an exact height equal to the given height
        // minus vertical padding.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY) { // Parent has imposed a maximum height on us
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        } else {
            // A spec of 0 is UNSPECIFIED, so each child picks its own height.
            childHeightMeasureSpec = 0;
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The first pass finds the natural width, and the second pass fixes the child at
            // exactly that width.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightMeasureSpec);
            int childWidth = child.getMeasuredWidth();

            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), childHeightMeasureSpec);

            measuredWidth += childWidth;
            measuredHeight = Math.max(child.getMeasuredHeight(), measuredHeight);
        }

        measuredWidth += getPaddingLeft() + getPaddingRight();
        measuredHeight += getPaddingTop() + getPaddingBottom();

        // EXACTLY keeps the given width, AT_MOST clamps the padded sum to the given width, and
        // UNSPECIFIED uses the sum.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(widthSize, measuredWidth);
            }
            widthSize = measuredWidth;
        }

        // With AT_MOST, the given maximum height is kept as the height, not the tallest child.
        if (heightMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.AT_MOST) {
            heightSize = measuredHeight;
        }

        setMeasuredDimension(widthSize, heightSize);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int tabCount = getChildCount();
        int widthTotal = 0;

        for (int i = 0; i < tabCount; i++) {
            widthTotal += getChildAt(i).getMeasuredWidth();
        }

        // Despite the names, these are the inner width and inner height.
        int paddingHor = r - l - getPaddingLeft() - getPaddingRight();
        int paddingVert = b - t - getPaddingTop() - getPaddingBottom();

        float pad = 0;
        if (tabCount > 0 && widthTotal < paddingHor) {
            // For example, with an inner width of 400 and three tabs totalling 250, pad is 150 / 4
            // = 37.5, giving equal gaps before, between and after the tabs. When the tabs are
            // wider than the space, pad is 0.
            pad = (float) ((paddingHor - widthTotal) / (tabCount + 1f));
        }

        float x = getPaddingLeft() + pad;
        for (int i = 0; i < tabCount; i++) {
            View child = getChildAt(i);
            // Adding 0.5f rounds to the nearest pixel, and each tab gets the full inner height.
            child.layout((int) (x + 0.5f), getPaddingTop(), (int) (x + child.getMeasuredWidth() + 0.5f), getPaddingTop() + paddingVert);
            x = x + child.getMeasuredWidth() + pad;
        }


    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Nothing is drawn when the selected index is outside the children.
        if (currentTab < 0 || currentTab >= getChildCount()) return;

        final View tab = getChildTabViewAt(currentTab);

        long t = System.currentTimeMillis() - switchTime;
        // With no start geometry, the bar is drawn at the tab at once.
        boolean animEnd = ENABLE_ANIMATION == false || fromLeft == -1 || fromWidth == -1;
        if (!animEnd) {
            // A clock that went backwards or a time past the duration clamps t and ends the slide
            // after this frame.
            if (t < 0) {
                t = 0;
                animEnd = true;
            } else if (t > ANIMATION_DURATION) {
                t = ANIMATION_DURATION;
                animEnd = true;
            }

            // For example, 150 ms into a 300 ms slide gives 0.5, so the bar sits halfway between
            // the old and new left edge and width.
            float percentage = t / (ANIMATION_DURATION + 0f);
            currentLeft = fromLeft + (tab.getLeft() - fromLeft) * percentage;
            currentWidth = fromWidth + (tab.getWidth() - fromWidth) * percentage;

        } else {
            currentLeft = tab.getLeft();
            currentWidth = tab.getWidth();
        }

        // The bar is a strip indicatorHeight pixels tall along the widget's bottom edge.
        canvas.drawRect(currentLeft, getHeight() - indicatorHeight, currentLeft + currentWidth, getHeight(), indicatorPaint);

        // Each frame schedules the next one until the slide ends.
        if (!animEnd) invalidate();
    }

}
