/*
 * Draws a row of page indicators centred in the view, either circles or rounded rectangles, and
 * moves the selected one as a ViewPager scrolls. Attributes set the colours, radius, spacing, type
 * and count, and the setters change the same fields and then redraw. Scroll events reach
 * PageChangeHandler, which forwards them to an optional PageChangeCallback, works out the
 * direction and calls updateScrollState. That method stores the position, fraction and direction,
 * turns them into a pixel offset and invalidates, and onDraw reads those fields to place the
 * shapes. Nothing is drawn while indicatorCount is 0.
 */
package com.jalnelix.android.wdb.business.ui.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.wdb.business.ui.R;

/**
 * Only a two-argument constructor exists, so the view is always built with an AttributeSet.
 */
public class GradientColorIndicator extends View {

    // 选中的颜色
    private int selectedColor;
    // 默认的颜色
    private int defaultColor;
    // 绘制选中的 Paint
    private Paint selectedPaint;
    // 绘制默认的 Paint
    private Paint defaultPaint;
    // 蒙层的 Paint
    private Paint accentPaint;
    // 指示器的数量
    int indicatorCount;
    // 当前的选中的下标
    private int currentPosition;
    // 滚动的百分比
    private float positionOffset;
    // 是否向右滚动
    private boolean isReverse;
    // 默认的指示器的半径 ( 圆形类型 )
    float radius;
    // 默认的指示器的长度 ( 圆角矩形类型 )
    float length;
    // 选中指示器的滑动偏移
    private float offset;
    float gapDistance;
    // 指示器之间的间距
    private float distance;
    // 指示器类型, 默认是 圆形
    private int indicatorType;
    // 间距计算的类型
    private int distanceType;
    // viewPager 绑定事件
    private ViewPager viewPager;
    /**
     * Created on the first setViewPagerAndCount call with a non-null pager, and kept so attach and
     * detach can re-register or remove it.
     */
    private PageChangeHandler pageChangeHandler;
    /**
     * Optional; when null the handler still moves the indicator but forwards nothing.
     */
    private PageChangeCallback pageCallback;
    // 默认指示器的形状
    RectF tileRect = new RectF();
    // 选中形状的矩形
    RectF selectedRect = new RectF();
    // 最后一个 未选中 -> 选中的变化
    RectF prevRect = new RectF();

    /**
     * Kept only to pass to GradientColorUtil.caculateColor in onDraw.
     */
    private Context context;

    // 布局类型
    public interface IndicatorType {
        /**
         * Values of indicatorType; any other value makes onDraw draw nothing after its distance
         * step.
         */
        int circleType = 1;
        int roundRectType = 2;

    }

    // 指示器间距类型
    public interface DistanceType {
        /**
         * Values of distanceType; distanceFixed falls into the default branch in onDraw, so the
         * attribute or setDistance value stays in use, while the other two overwrite distance on
         * every draw.
         */
        int distanceByRadius = 0;
        int distanceFixed = 1;
        int distanceByWidth = 2;
    }

    /**
     * The paints are only created here; their style and colours are set on each draw.
     */
    public GradientColorIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
        defaultPaint = new Paint();
        selectedPaint = new Paint();
        accentPaint = new Paint();
        this.context = context;
    }


    /**
     * Runs at the start of every draw because the rounded-rectangle branch overwrites
     * selectedPaint's colour with blended values; this restores the configured colours for the
     * next frame.
     */
    private void initPaints() {
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(selectedColor);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setStrokeWidth(3);

        defaultPaint.setStyle(Paint.Style.FILL);
        defaultPaint.setColor(defaultColor);
        defaultPaint.setAntiAlias(true);
        defaultPaint.setStrokeWidth(3);

        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setColor(selectedColor);
        accentPaint.setAntiAlias(true);
        accentPaint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorCount > 0) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // 平移到中心点
            canvas.translate(width / 2, height / 2);
            initPaints();

            switch (distanceType) {
                case DistanceType.distanceByRadius:
                    // Recomputed on each draw, so setDistance has no lasting effect in this mode;
                    // updateScrollState uses the value left by the last draw.
                    distance = 3 * radius;
                    break;
                case DistanceType.distanceByWidth:
                    if (indicatorType == IndicatorType.roundRectType) {
                        // Round rectangles occupy indicatorCount + 1 slots (see the loops below),
                        // so the width is split one extra way; integer division, e.g. width 1000
                        // with 3 indicators gives 250.
                        distance = width / (indicatorCount + 1);
                    } else {
                        distance = width / indicatorCount;
                    }
                    break;
                default:
                    break;
            }
            switch (indicatorType) {
                // 圆形
                case IndicatorType.circleType:
                    for (int i = 0; i < indicatorCount; i++) {
                        // Centres are spread symmetrically about 0: with 3 indicators and distance
                        // 60 they sit at -60, 0 and 60.
                        canvas.drawCircle(-(indicatorCount - 1) * 0.5f * distance + i * distance, 0,
                                radius, defaultPaint);
                    }
                    // The selected circle starts at the first centre and moves right by offset;
                    // offset 90 in the example above puts it at 30, halfway between the second and
                    // third dots.
                    canvas.drawCircle(-(indicatorCount - 1) * 0.5f * distance + offset, 0, radius,
                            selectedPaint);
                    break;
                // 块状
                case IndicatorType.roundRectType:
                    // 从当前的 position + POSITION_OFFSET 的渐变
                    int prevColor = GradientColorUtil.caculateColor(context, defaultColor, selectedColor,
                            positionOffset);
                    int nextColor = GradientColorUtil.caculateColor(context, selectedColor, defaultColor,
                            positionOffset);

                    // 块状选中的初始位置
                    float initLeft =
                            -indicatorCount * 0.5f * distance + currentPosition * distance - radius;
                    // 块状选中的最终位置
                    float endRight =
                            initLeft + radius * 2 + distance - offset;
                    // 高度是相同的长度
                    float centerHeight = -radius;
                    float centerHeightHigh = radius;

                    // Only top and bottom stay fixed; left and right are set per slot in the
                    // loops.
                    tileRect.left = 0;
                    tileRect.top = -radius;
                    tileRect.right = 0;
                    tileRect.bottom = radius;
                    // 绘制当前下标后的 指示器
                    // 比如第 0 个点是选中的，循环从 2 开始
                    int index = isReverse ? 1 : 0;
                    for (int j = index + currentPosition + 2; j <= indicatorCount; j++) {
                        tileRect.left = -indicatorCount * 0.5f * distance + j * distance - radius;
                        tileRect.right =
                                -indicatorCount * 0.5f * distance + j * distance + radius;
                        canvas.drawRoundRect(tileRect, radius / 2, radius / 2, defaultPaint);
                    }
                    // 绘制当前下标之前的 指示器
                    for (int j = index + currentPosition - 1; j >= 0; j--) {
                        tileRect.left = -indicatorCount * 0.5f * distance + j * distance - radius;
                        tileRect.right =
                                -indicatorCount * 0.5f * distance + j * distance + radius;
                        canvas.drawRoundRect(tileRect, radius / 2, radius / 2, defaultPaint);
                    }
                    // 如果滚动，那么为了连贯性，需要绘制 结束和开始的下一个位置
                    selectedRect.left = initLeft;
                    selectedRect.top = centerHeight;
                    selectedRect.right = endRight;
                    selectedRect.bottom = centerHeightHigh;
                    // 选中的位置 -> 默认的颜色
                    selectedPaint.setColor(nextColor);
                    accentPaint.setColor(nextColor);
                    canvas.drawRoundRect(selectedRect, radius / 2, radius / 2, selectedPaint);

                    // 默认 -> 选中的位置
                    if (currentPosition < indicatorCount - 1) {
                        float right = -indicatorCount * 0.5f * distance + (currentPosition + 2) * distance + radius;
                        float left = right - radius * 2 - offset;
                        float top = -radius;
                        float bottom = radius;
                        prevRect.left = left;
                        prevRect.top = top;
                        prevRect.right = right;
                        prevRect.bottom = bottom;
                        // 当前小标之后的 默认 -> 选中的颜色
                        selectedPaint.setColor(prevColor);
                        canvas.drawRoundRect(prevRect, radius / 2, radius / 2, selectedPaint);
                    }
                    break;
            }
        }
    }


    /**
     * 加载自定义属性
     *
     * @param context 上下文
     * @param attrs   属性
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        // Defaults are a white selected colour, radius 20 px, distance 3 * radius, circle type,
        // distance by radius and a count of 0, so nothing draws until a count is supplied.
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
        // 选中的颜色
        selectedColor =
                typedArray.getColor(R.styleable.ViewPagerIndicator_selected_color, Color.WHITE);

        defaultColor =
                typedArray.getColor(R.styleable.ViewPagerIndicator_default_color, 0xFFCDCDCD);
        // 圆点的半径
        radius = typedArray.getDimension(R.styleable.ViewPagerIndicator_indicator_radius, 20);
        // 块状的长度, 默认是半径的 2 倍
        length = typedArray.getDimension(R.styleable.ViewPagerIndicator_indicator_length, radius * 2);
        // 默认两个圆点间的间距, 默认是半径的 3 倍
        distance = typedArray.getDimension(R.styleable.ViewPagerIndicator_indicator_distance, 3 * radius);
        // 计算间距的类型
        distanceType = typedArray.getInteger(R.styleable.ViewPagerIndicator_distanceType,
                DistanceType.distanceByRadius);
        // 获取指示器的类型
        indicatorType =
                typedArray.getInteger(R.styleable.ViewPagerIndicator_indicatorType, IndicatorType.circleType);
        indicatorCount =  typedArray.getInteger(R.styleable.ViewPagerIndicator_indicator_num,0);
        typedArray.recycle();
        invalidate();
    }


    /**
     * 对外暴露的方法 , 位置和滚动的偏移
     */
    public void updateScrollState(float positionOffset, int position, boolean isReverse) {
        // The handler passes position already reduced modulo indicatorCount. For circles offset is
        // measured from the first centre: normally distance * (position + fraction), e.g. 60 * (1
        // + 0.5) = 90.
        this.currentPosition = position;
        this.positionOffset = positionOffset;
        this.isReverse = isReverse;

        switch (indicatorType) {
            case IndicatorType.circleType:
                if (currentPosition == indicatorCount - 1 && !isReverse) {
                    // On the last position the dot travels back toward the first centre: with 3
                    // indicators, distance 60 and fraction 0.25, offset is 0.75 * 2 * 60 = 90.
                    offset = (1 - positionOffset) * (indicatorCount - 1) * distance;
                } else if (currentPosition == indicatorCount - 1 && isReverse) {
                    offset = (1 - positionOffset) * (indicatorCount - 1) * distance;
                } else {
                    offset = distance * (currentPosition + positionOffset);
                }
                break;
            case IndicatorType.roundRectType:
                if (currentPosition == indicatorCount - 1 && !isReverse) {
                    // Every branch for round rectangles yields distance * positionOffset.
                    offset = distance * positionOffset;
                }
                if (currentPosition == indicatorCount - 1 && isReverse) {
                    offset = distance * positionOffset;
                } else {
                    offset = distance * (positionOffset);
                }
                break;
                default:break;
        }
        invalidate();
    }


    public GradientColorIndicator setIndicatorCount(int indicatorCount) {
        this.indicatorCount = indicatorCount;
        invalidate();
        return this;
    }

    public GradientColorIndicator setIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
        invalidate();
        return this;
    }

    public GradientColorIndicator setRadius(float radius) {
        this.radius = radius;
        invalidate();
        return this;
    }

    public GradientColorIndicator setDistance(float distance) {
        this.distance = distance;
        invalidate();
        return this;
    }

    public GradientColorIndicator setDistanceType(int distanceType) {
        this.distanceType = distanceType;
        invalidate();
        return this;
    }

    public GradientColorIndicator setViewPager(ViewPager viewPager) {
        // Reads the adapter's count, so the pager must already have an adapter.
        setViewPagerAndCount(viewPager, viewPager.getAdapter().getCount());
        return this;
    }

    public GradientColorIndicator setViewPagerAndCount(ViewPager viewPager, int indicatorCount) {
        this.indicatorCount = indicatorCount;
        this.viewPager = viewPager;
        // The handler is created and registered only once; later calls only replace viewPager and
        // the count.
        if (pageChangeHandler == null && this.viewPager != null) {
            pageChangeHandler = new PageChangeHandler();
            this.viewPager.addOnPageChangeListener(pageChangeHandler);
        }
        return this;
    }

    public void setPageListener(PageChangeCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null && pageChangeHandler != null) {
            // Removes this view's handler, then re-adds it so it is registered exactly once.
            viewPager.removeOnPageChangeListener(pageChangeHandler);
            viewPager.addOnPageChangeListener(pageChangeHandler);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (viewPager != null && pageChangeHandler != null) {
            // Removing the handler while detached stops pager scrolling from redrawing this view;
            // onAttachedToWindow registers it again.
            viewPager.removeOnPageChangeListener(pageChangeHandler);
        }
    }

    private class PageChangeHandler implements ViewPager.OnPageChangeListener {

        /**
         * Last positionOffsetPixels seen; the starting -1 divides to 0 in Java, the same step as
         * readings 0 to 9.
         */
        private int lastPosition = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (pageCallback != null) {
                pageCallback.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Direction compares pixel offsets in steps of 10: last 37 and now 52 give 3 < 5, so
            // isReverse becomes true; readings in the same step keep the previous value.
            boolean isReverse = GradientColorIndicator.this.isReverse;
            if (lastPosition / 10 > positionOffsetPixels / 10) {
                isReverse = false;
            } else if (lastPosition / 10 < positionOffsetPixels / 10) {
                isReverse = true;
            }

            // 如果指示器的数量大于 0 那么才进行指示器走势的计算 ( indicatorCount 默认的设置值 )
            if (indicatorCount > 0) {
                // Maps pager positions onto indicators, e.g. position 7 with 3 indicators gives 1.
                updateScrollState(positionOffset, position % indicatorCount, isReverse);
            }

            lastPosition = positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int position) {
            // Selection and state changes only go to the callback; the indicator moves from
            // onPageScrolled alone.
            if (pageCallback != null) {
                pageCallback.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageCallback != null) {
                pageCallback.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Receives every pager event that PageChangeHandler gets; onPageScrolled is forwarded before
     * the indicator updates.
     */
    public interface PageChangeCallback {

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

}
