/*
 * Lays out tab views in a row and paints a sliding indicator bar plus optional vertical dividers
 * between tabs. Styles are read from TabSlidingLayout attributes in the constructor and can be
 * changed later through the Indicator and Divider objects, whose setters post a redraw.
 * setScrollPosition stores the selected index and a 0..1 offset toward the next tab, and the
 * indicator edges are interpolated between those two tabs. The painting runs in onDraw when the
 * indicator sits behind the children, or in drawChild when it is drawn over them.
 */
package com.fenvolin.lib.design.widget.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.fenvolin.lib.design.R;
import com.fenvolin.lib.design.utils.DensityUtils;
import com.fenvolin.lib.design.utils.ViewMeasureUtils;

/**
 * tab滑动条
 */
class TabSlidingStrip extends LinearLayout {
    private static final int MATCH_PARENT = -1;
    // 指示线在tab的对齐方式
    private static final int GRAVITY_BOTTOM = 0;
    private static final int GRAVITY_TOP = 1;
    private static final int GRAVITY_CENTER = 2;
    // 指示线颜色默认值
    private static final int DEFAULT_INDICATOR_COLOR = 0xff33B5E5;
    // 指示线粗细默认值
    private static final int DEFAULT_INDICATOR_THICKNESS = 2;

    // 分割线颜色默认值
    private static final int DEFAULT_DIVIDER_COLOR = 0xff33B5E5;
    // 分割线粗细默认值
    private static final int DEFAULT_DIVIDER_THICKNESS = 2;

    //选中的位置
    private int selectedPosition;
    //偏移的数据
    private float positionOffset;

    // 指示线属性
    private final Indicator indicator = new Indicator();
    // 指示线矩形
    private final RectF indicatorRect = new RectF();

    // 分割线属性
    private final Divider divider = new Divider();

    // 指示线画笔
    private final Paint indicatorPaint;
    // 分割线画笔
    private final Paint dividerPaint;

    // 指示线是否绘制在子view之上
    private final boolean indicatorForeground;

    /**
     * Passes only the context to the superclass and reads attrs itself, falling back to the
     * Widget_Design_TabSlidingLayout style for unset values.
     */
    public TabSlidingStrip(Context context, AttributeSet attrs) {
        super(context);

        // ViewGroups skip onDraw by default; clearing this flag is what lets the background
        // indicator and dividers be painted.
        setWillNotDraw(false);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TabSlidingLayout, 0,
                R.style.Widget_Design_TabSlidingLayout);

        // 初始化指示线
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicator.color = a.getColor(R.styleable.TabSlidingLayout_ld_tabIndicatorColor,
                DEFAULT_INDICATOR_COLOR);
        indicator.gravity = a.getInt(R.styleable.TabSlidingLayout_ld_tabIndicatorGravity, GRAVITY_BOTTOM);
        indicator.thickness = (int) a.getDimension(R.styleable.TabSlidingLayout_ld_tabIndicatorThinkness,
                DEFAULT_INDICATOR_THICKNESS);
        // With base and parent base both 1, a value such as 50% or 50%p reads as 0.5; the default
        // 1 makes the indicator as wide as the tab.
        indicator.width = a.getFraction(R.styleable.TabSlidingLayout_ld_tabIndicatorWidth, 1, 1, 1f);


        // 初始化分割线
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        divider.enabled = a.getBoolean(R.styleable.TabSlidingLayout_ld_tabDivider, false);
        divider.color = a.getColor(R.styleable.TabSlidingLayout_ld_tabDividerColor, DEFAULT_DIVIDER_COLOR);
        dividerPaint.setColor(divider.color);

        divider.thickness = (int) a.getDimension(R.styleable.TabSlidingLayout_ld_tabDividerThinkness, DensityUtils.dip2px(getContext(), DEFAULT_DIVIDER_THICKNESS));
        dividerPaint.setStrokeWidth(divider.thickness);
        // Fraction of the strip height that each divider spans, 0.8 when unset.
        divider.height = a.getFraction(R.styleable.TabSlidingLayout_ld_tabDividerHeight, 1, 1, 0.8f);

        // 指示线是否绘制在子view之上
        indicatorForeground = a.getBoolean(R.styleable.TabSlidingLayout_ld_tabIndicatorForeground, true);

        // The TypedArray must be recycled after the last read and cannot be used afterwards.
        a.recycle();
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public Divider getDivider() {
        return divider;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each layout pass resets the offset to 0 and posts a redraw, so after a relayout the
        // indicator rests fully on the selected tab.
        setScrollPosition(selectedPosition, 0f);
    }

    /**
     * position is the left tab of the pair and positionOffset how far, from 0 to 1, the indicator
     * has moved toward position + 1; the values are only stored and a redraw is scheduled for the
     * next frame.
     */
    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In foreground mode drawChild paints the indicator instead, so painting here too would
        // draw it twice.
        if (indicatorForeground) {
            return;
        }

        final int childCount = getChildCount();
        if (childCount <= 0) {
            return;
        }

        final View selectedTitle = getChildAt(selectedPosition);
        int left = ViewMeasureUtils.getStart(selectedTitle,false);
        int right = ViewMeasureUtils.getEnd(selectedTitle,false);

        // 左右位置差值不为0时，进行滑动
        if (positionOffset > 0f && selectedPosition < getChildCount() - 1) {
            float offset = positionOffset;
            final View nextTitle = getChildAt(selectedPosition + 1);

            final int nextLeft = ViewMeasureUtils.getStart(nextTitle,false);
            final int nextRight = ViewMeasureUtils.getEnd(nextTitle,false);

            // Linear blend between the two tabs: with left 0, nextLeft 200 and offset 0.25, left
            // becomes 0.25 * 200 + 0.75 * 0 = 50.
            left = (int) (offset * nextLeft + (1f - offset) * left);
            right = (int) (offset * nextRight + (1f - offset) * right);
        }

        // 分割线
        drawDividers(canvas, childCount);

        // 指示器
        drawIndicator(canvas, left, right, indicator.color);
    }

    /**
     * The child is drawn first and, in foreground mode, the dividers and indicator are painted
     * over it; ViewGroup calls this once per child, so the overlay is repainted after each child.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final boolean drawChild = super.drawChild(canvas, child, drawingTime);
        if (!indicatorForeground) {
            return drawChild;
        }

        final int childCount = getChildCount();
        if (childCount <= 0) {
            return drawChild;
        }

        final View selectedTitle = getChildAt(selectedPosition);
        int left = ViewMeasureUtils.getStart(selectedTitle,false);
        int right = ViewMeasureUtils.getEnd(selectedTitle,false);

        // 左右位置差值不为0时，进行滑动
        if (positionOffset > 0f && selectedPosition < getChildCount() - 1) {
            float offset = positionOffset;
            final View nextTitle = getChildAt(selectedPosition + 1);

            final int nextLeft = ViewMeasureUtils.getStart(nextTitle,false);
            final int nextRight = ViewMeasureUtils.getEnd(nextTitle,false);

            left = (int) (offset * nextLeft + (1f - offset) * left);
            right = (int) (offset * nextRight + (1f - offset) * right);
        }

        // 分割线
        drawDividers(canvas, childCount);

        // 指示器
        drawIndicator(canvas, left, right, indicator.color);
        return true;
    }

    /**
     * 绘制指示器
     * @param canvas 画布
     * @param left 指示条左边位置
     * @param right 指示条右边位置
     * @param color 指示条颜色
     */
    private void drawIndicator(Canvas canvas, int left, int right, int color) {
        // A zero thickness or zero width means no indicator is drawn at all.
        if (indicator.thickness == 0 || indicator.width == 0) {
            return;
        }

        final float top;
        final float bottom;
        // A thickness equal to MATCH_PARENT (-1) makes the bar fill the whole strip height.
        if (indicator.thickness == MATCH_PARENT) {
            top = 0;
            bottom = getHeight();

        } else {
            // 以指示线中心为基准计算上下边界
            switch (indicator.gravity) {
                case GRAVITY_TOP:
                    // Top gravity pins the bar to the top edge: top works out to 0 and bottom to
                    // the thickness.
                    top = indicator.thickness / 2f - indicator.thickness / 2f;
                    bottom = indicator.thickness / 2f + indicator.thickness / 2f;
                    break;
                case GRAVITY_CENTER:
                    // With height 48 and thickness 4 the bar spans 22 to 26.
                    top = (float) getHeight() / 2f - indicator.thickness / 2f;
                    bottom = (float) getHeight() / 2f + indicator.thickness / 2f;
                    break;
                case GRAVITY_BOTTOM:
                default:
                    // Bottom gravity, which is also used for unknown values: height 48 and
                    // thickness 4 give 44 to 48.
                    top = (float) getHeight() - indicator.thickness / 2f - indicator.thickness / 2f;
                    bottom = (float) getHeight() - indicator.thickness / 2f + indicator.thickness / 2f;
                    break;
            }
        }

        // Draw the indicator;
        indicatorPaint.setColor(color);
        // Start and end margins apply only at full width; a narrower indicator is centred within
        // the tab span instead.
        if (indicator.width == 1f) {
            left += indicator.marginStart;
            right -= indicator.marginEnd;
            indicatorRect.set(left, top, right, bottom);
        } else {
            // Half of the span removed by the width fraction: a 200 px span at width 0.5 gives
            // (200 - 100) / 2 = 50 trimmed from each side.
            float offset = (Math.abs(left - right) - Math.abs(left - right) * indicator.width) / 2;
            indicatorRect.set(left + offset, top, right - offset, bottom);
        }
        canvas.drawRect(indicatorRect, indicatorPaint);
    }

    /**
     * 绘制分割线
     * @param canvas 画布
     * @param childCount 子view的数量
     */
    private void drawDividers(Canvas canvas, int childCount) {
        if (!divider.enabled || divider.thickness == 0) {
            return;
        }
        // Dividers are centred vertically: height 48 at fraction 0.8 gives 38 px, so top is 5 and
        // bottom 43.
        int dividerHeight = (int) (getHeight() * divider.height);
        int middle = (getHeight() - dividerHeight) / 2;
        int top = middle;
        int bottom = top + dividerHeight;

        // One divider follows each tab except the last, so n tabs get n - 1 lines and a single tab
        // gets none.
        for (int i = 0; i < childCount - 1; i++) {
            final View tabView = getChildAt(i);
            // The line is placed past the tab's end margin, in the gap before the next tab.
            int right = ViewMeasureUtils.getEnd(tabView,false) + ViewMeasureUtils.getMarginEnd(tabView);
            dividerPaint.setColor(divider.color);
            canvas.drawLine(right, top, right, bottom, dividerPaint);
        }
    }

    /**
     * Clears position and offset without posting a redraw; the next draw puts the indicator on the
     * first tab.
     */
    public void reset() {
        selectedPosition = 0;
        positionOffset = 0;
    }

    /**
     * Indicator settings are read on every draw; each setter stores its value and schedules a
     * redraw, and the colour is applied to the paint at draw time.
     */
    public class Indicator {
        private int color;
        private int gravity;
        private float width;
        private int thickness;
        private int marginStart;
        private int marginEnd;

        public void setWidth(float width) {
            this.width = width;

            // 刷新
            ViewCompat.postInvalidateOnAnimation(TabSlidingStrip.this);
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;

            // 刷新
            ViewCompat.postInvalidateOnAnimation(TabSlidingStrip.this);
        }

        public void setColor(int color) {
            this.color = color;

            // 刷新
            ViewCompat.postInvalidateOnAnimation(TabSlidingStrip.this);
        }

        public void setThickness(int thickness) {
            this.thickness = thickness;

            // 刷新
            ViewCompat.postInvalidateOnAnimation(TabSlidingStrip.this);
        }

        public void setMargins(int start, int end) {
            marginStart = start;
            marginEnd = end;

            // 刷新
            ViewCompat.postInvalidateOnAnimation(TabSlidingStrip.this);
        }
    }

    /**
     * Of the divider settings, only thickness is pushed into the paint right away, while the
     * colour is set again on every draw.
     */
    public class Divider {
        private boolean enabled;
        private int thickness;
        private int color;
        private float height;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;

            // 刷新
            ViewCompat.postInvalidateOnAnimation(TabSlidingStrip.this);
        }

        public void setThickness(int thickness) {
            this.thickness = thickness;
            // The paint's stroke width sets the drawn line width, so it has to follow the stored
            // thickness.
            dividerPaint.setStrokeWidth(thickness);

            // 刷新
            ViewCompat.postInvalidateOnAnimation(TabSlidingStrip.this);
        }

        public void setColor(int color) {
            this.color = color;

            // 刷新
            ViewCompat.postInvalidateOnAnimation(TabSlidingStrip.this);
        }

        public void setHeight(float height) {
            this.height = height;

            // 刷新
            ViewCompat.postInvalidateOnAnimation(TabSlidingStrip.this);
        }
    }
}
