/*
 * Sizes this ViewGroup and places its children in one of several fixed arrangements chosen by a
 * Policy value. applyPolicy or setPolicy maps the policy to a LayoutStrategy instance held in
 * mLayoutStrategy. onMeasure takes the view's width from the spec and gets its height from
 * computeHeight, which switches on the same policy; it stores both in mContentWidth and
 * mContentHeight, then lets the strategy measure every child with exact specs. onLayout hands the
 * strategy the view's own bounds starting at 0,0, and the strategy places children from their
 * measured sizes. The strategies are inner classes that read the outer gap, size, span count,
 * ratio and content fields directly, and the outer setters request no layout, so new values show
 * only at the next measure pass.
 */
package com.jalnelix.android.wdb.my.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.business.tool.AppUtil;

/**
 * 多样式布局处理
 */
public class WeiShopUpdateDiscountView extends ViewGroup {


    private static final int DEFAULT_GAP_DP = 3;
    /**
     * Fixed sizes in dp: ONE_ITEM_WIDTH_DP is the side of the single square item, and the 100, 90
     * and 115 values are the square cells of TWO, THREE and FOUR; computeHeight reuses them as row
     * heights.
     */
    private static final int ONE_ITEM_WIDTH_DP = 235;
    private static final int TWO_COLUMN_WIDTH_DP = 100;
    private static final int THREE_COLUMN_WIDTH_DP = 90;
    private static final int FOUR_ITEM_WIDTH_DP = 115;
    /**
     * Starts as ONE, but mLayoutStrategy stays null until applyPolicy runs; until then onMeasure
     * sizes the view for ONE without measuring children, and onLayout places nothing.
     */
    private Policy mPolicy = Policy.ONE;
    /**
     * Spacing in pixels between cells; computeHeight and the strategies subtract it from the
     * content width or height before dividing it into cells.
     */
    private int mGap;
    /**
     * Columns per row in MultiColumnLayout; the last one runs to the right edge.
     */
    private int mSpanCount = 3;
    /**
     * Height-to-width factor, used by computeHeight only for TWOGOODSHOP and the policies that
     * fall to its default case; for example, width 1080 and scale 0.5 give height 540.
     */
    private float mScale = 1;
    /**
     * Share of (width − gap) given to the left item in TWOGOODSHOP and THREEGOODSHOP, and share of
     * the full width given to the single item in ONEGOODSHOP; the right column gets the rest.
     */
    private float mWidthRatio = 0.5F;
    private float mHeightRatio = 0.5F;
    /**
     * Item count that DISCOUNT_MULTI, MUTIPLE_TEST_C and SHOP_COLLECT_ITEM use to split the width
     * into cells and count rows. The last two divide by it, so it must be positive before they
     * measure.
     */
    private int mSize;
    /**
     * 内容的宽高
     */
    private int mContentWidth;
    /**
     * Both are written in onMeasure just before measureChildren runs, and only when a strategy is
     * set, so size getters that derive from them return sizes computed from zero before the first
     * measure pass.
     */
    private int mContentHeight;

    /**
     * The active arrangement. Every applyPolicy call replaces it with a fresh instance, so state
     * held on a strategy, such as CollectItemLayout's expanded flag, is lost when a policy is
     * applied again.
     */
    private LayoutStrategy mLayoutStrategy;

    /**
     * Each constructor only sets the default gap from the display density; no strategy exists
     * until setPolicy or applyPolicy is called, and until then children are neither measured nor
     * placed.
     */
    public WeiShopUpdateDiscountView(Context context) {
        super(context);
        initGap(context);
    }

    public WeiShopUpdateDiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGap(context);
    }

    public WeiShopUpdateDiscountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGap(context);
    }

    /**
     * Converts DEFAULT_GAP_DP to pixels with rounding; for example, 3 dp at density 2.75 is 8.25,
     * which rounds to 8 px.
     */
    private void initGap(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mGap = Math.round(DEFAULT_GAP_DP * density);
    }

    /**
     * Replaces the gap, given in dp and rounded to pixels with the view's density. It neither
     * invalidates nor requests layout, so the new spacing appears after the next measure pass.
     */
    public void setGap(int gapDp) {
        Resources resource = getContext().getResources();
        float density = resource.getDisplayMetrics().density;
        mGap = Math.round(gapDp * density);
    }

    /**
     * @param scale 高度与宽度的比例
     */
    public void setScale(float scale) {
        // Stored only; no layout is requested, so the next onMeasure picks it up.
        mScale = scale;
    }

    /**
     * 设置宽比例的情况
     */
    public void setWidthRatio(float ratio) {
        mWidthRatio = ratio;
    }


    /**
     * Returns 0 when no strategy is set. Otherwise the strategy's width is clamped to at least 0,
     * and a result of 0 is replaced by 800, so a position the strategy does not size (position 2
     * under TwoColumnLayout, say) reads as 800. Values depend on the content size stored at the
     * last onMeasure.
     */
    public int getItemWidth(int position) {
        if (mLayoutStrategy == null) {
            return 0;
        }
        int itemWidth = Math.max(mLayoutStrategy.getItemWidth(position), 0);
        if (itemWidth <= 0) {
            itemWidth = 800;
        }
        return itemWidth;
    }

    /**
     * Same rules as getItemWidth, applied to the strategy's height.
     */
    public int getItemHeight(int position) {
        if (mLayoutStrategy == null) {
            return 0;
        }
        int itemHeight = Math.max(mLayoutStrategy.getItemHeight(position), 0);
        if (itemHeight <= 0) {
            itemHeight = 800;
        }
        return itemHeight;
    }

    /**
     * Always builds a new strategy, even when the policy equals the current one. force is raised
     * when the policy changes, and only then, or when the caller passes true, are invalidate and
     * requestLayout called. ONEGOODSHOP shares OneItemLayout with ONE, and FOUR_GLORY shares
     * FourGridLayout with FOUR. A null policy makes the switch throw NullPointerException.
     */
    public LayoutStrategy applyPolicy(Policy policy, boolean force) {
        if (mPolicy != policy) {
            force = true;
        }
        // mPolicy is updated before the switch because computeHeight and OneItemLayout read the
        // policy, not the strategy's type, when they size things.
        mPolicy = policy;
        switch (mPolicy) {
            case ONEGOODSHOP:
            case ONE: {
                mLayoutStrategy = new OneItemLayout();
                break;
            }
            case TWO: {
                mLayoutStrategy = new TwoColumnLayout();
                break;
            }
            case THREE: {
                mLayoutStrategy = new ThreeColumnLayout();
                break;
            }
            case FOUR_GLORY:
            case FOUR: {
                mLayoutStrategy = new FourGridLayout();
                break;
            }
            case THREEGOODSHOP: {
                mLayoutStrategy = new ThreeGoodsShopLayout();
                break;
            }
            case TWOGOODSHOP: {
                mLayoutStrategy = new TwoGoodsShopLayout();
                break;
            }
            case MUTIPLE_TEST_C: {
                mLayoutStrategy = new FirstItemLayout();
                break;
            }

            case DISCOUNT_MULTI: {
                mLayoutStrategy = new MultiColumnLayout();
                break;
            }
            case MUTIPLE_RECOMMEND_SHOP_FIVE: {
                mLayoutStrategy = new FiveShopLayout();
                break;
            }
            case SHOP_COLLECT_ITEM: {
                mLayoutStrategy = new CollectItemLayout();
                break;
            }
            default:
                break;
        }
        // requestLayout is what makes onMeasure rerun computeHeight for the new policy; without it
        // the old height stays until something else triggers a layout.
        if (force) {
            invalidate();
            requestLayout();
        }
        // The returned instance is the one the view now uses, so state set on it takes effect at
        // the next layout.
        return mLayoutStrategy;
    }

    /**
     * Repaints and relays out only when the policy differs from the current one, but the strategy
     * instance is rebuilt either way.
     */
    public LayoutStrategy setPolicy(Policy policy) {
        return applyPolicy(policy, mPolicy != policy);
    }

    /**
     * Stored without requesting layout; computeHeight and several strategies read it at the next
     * measure.
     */
    public void setSize(int size) {
        mSize = size;
    }

    /**
     * Width is the spec size for EXACTLY and AT_MOST, and the screen width for UNSPECIFIED or for
     * a spec size of 0. The height spec is ignored: the height comes only from computeHeight, so
     * an AT_MOST width of 1080 yields exactly 1080, whatever the children need.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int selfWidth;
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST: {
                selfWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
            }
            default: {
                selfWidth = getResources().getDisplayMetrics().widthPixels;
                break;
            }
        }
        if (selfWidth == 0) {
            selfWidth = getResources().getDisplayMetrics().widthPixels;
        }
        int selfHeight = computeHeight(selfWidth);
        if (mLayoutStrategy != null) {
            // The content size is stored before measureChildren because the strategies'
            // getItemWidth and getItemHeight read these fields rather than the arguments passed
            // in.
            mContentWidth = selfWidth;
            mContentHeight = selfHeight;
            this.mLayoutStrategy.measureChildren(this, selfWidth, selfHeight);
        }
        setMeasuredDimension(selfWidth, selfHeight);
    }

    /**
     * Returns a fixed dp height for ONE, TWO and THREE, and two fixed rows plus one gap for FOUR
     * and FOUR_GLORY; the other policies derive the height from the width so that it matches the
     * cell sizes their strategies compute.
     */
    private int computeHeight(int selfWidth) {
        int height;
        switch (mPolicy) {
            case ONE:
                height = AppUtil.DensityUtil.dip2px(getContext(), ONE_ITEM_WIDTH_DP);
                break;
            case TWO: {
                height = AppUtil.DensityUtil.dip2px(getContext(), TWO_COLUMN_WIDTH_DP);
                break;
            }
            case THREE: {
                height = AppUtil.DensityUtil.dip2px(getContext(), THREE_COLUMN_WIDTH_DP);
                break;
            }
            case FOUR_GLORY:
            case FOUR: {
                height = AppUtil.DensityUtil.dip2px(getContext(), FOUR_ITEM_WIDTH_DP) * 2 + mGap;
                break;
            }
            case THREEGOODSHOP: {
                // The right column width is (width − gap) × (1 − ratio) plus 0.5, rounded, the
                // same formula ThreeGoodsShopLayout uses for positions 1 and 2; two square right
                // items plus a gap give the height. With width 1080, gap 9 and ratio 0.5, 535.5 +
                // 0.5 rounds to 536, so the height is 536 × 2 + 9 = 1081.
                int rightWidthIgnoreFloat = Math.round((selfWidth - mGap) * (1 - mWidthRatio) + 0.5f);
                int leftItemHeight = rightWidthIgnoreFloat * 2;
                height = leftItemHeight + mGap;
                break;
            }
            case SHOP_COLLECT_ITEM:
            case MUTIPLE_TEST_C: {
                // One row of square cells sharing the width: width 1080, gap 9 and mSize 4 give
                // (1080 − 27) / 4 = 263. An mSize of 0 makes the integer division throw
                // ArithmeticException.
                int itemHeight = (selfWidth - mGap * (mSize - 1)) / mSize;
                height = itemHeight;
                break;
            }
            case DISCOUNT_MULTI: {
                // The cell side comes from mSpanCount columns; the height is ceil(mSize / span)
                // cells plus one gap between rows. With width 1080, gap 9 and span 3 the cell is
                // 354: mSize 7 gives 3 rows and 2 gaps, 1062 + 18 = 1080; mSize 6 gives 2 rows and
                // 1 gap, 717; mSize 0 gives 0.
                int height1 = (selfWidth - (mSpanCount - 1) * mGap) / mSpanCount;
                height = (mSize / mSpanCount + (mSize % mSpanCount == 0 ? 0 : 1)) * height1
                        + mGap * Math.max(mSize / mSpanCount - (mSize % mSpanCount == 0 ? 1 : 0), 0);
                break;
            }
            case MUTIPLE_RECOMMEND_SHOP_FIVE: {
                // Half of (width − gap) is also the side of FiveShopLayout's large square; width
                // 1080 and gap 9 give 535.
                height = (selfWidth - mGap) / 2;
                break;
            }
            default:
            // The default label shares this branch, so ONEGOODSHOP, which has no case here, is
            // also sized as width × mScale.
            case TWOGOODSHOP: {
                height = Math.round(selfWidth * mScale);
                break;
            }
        }
        return height;
    }

    /**
     * Passes local bounds starting at 0,0 rather than l and t. Several strategies use a child's
     * measured width or height directly as its right or bottom edge, which lines up only because
     * the left and top they receive are 0.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayoutStrategy != null) {
            mLayoutStrategy.layoutChildren(0, 0, r - l, b - t);
        }
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    /**
     * Changes the column count for DISCOUNT_MULTI without requesting layout. computeHeight and
     * MultiColumnLayout divide by it, so it must be positive.
     */
    public void setSpanCount(int spanCount) {
        this.mSpanCount = spanCount;
    }

    /**
     * A strategy sizes children in measureChildren, usually by turning its own getItemWidth and
     * getItemHeight into exact specs, and places them in layoutChildren from the resulting
     * measured sizes, so measureChildren must run first. Most strategies return 0 from both
     * getters for positions they do not place.
     */
    public interface LayoutStrategy {

        int getItemWidth(int position);

        void layoutChildren(int l, int t, int r, int b);

        void measureChildren(ViewGroup viewGroup, int selfWidth, int selfHeight);

        int getItemHeight(int position);
    }

    /**
     * Two side-by-side items, both as tall as the view. The left one takes mWidthRatio of (width −
     * gap) and the right one the rest; further children are measured and laid out at zero size.
     * With width 1080, gap 9 and ratio 0.4, the left is round(428.4 + 0.5) = 429 and the right
     * starts at 438.
     */
    public class TwoGoodsShopLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup viewGroup, int selfWidth, int selfHeight) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i += 1) {
                View child = viewGroup.getChildAt(i);
                int itemWidth;
                int itemHeight;
                if (i == 0 || i == 1) {
                    itemWidth = getItemWidth(i);
                    itemHeight = getItemHeight(i);
                    int childWSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                    int childHSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                    measureChild(child, childWSpec, childHSpec);
                } else {
                    //其他情况 不可见
                    int childWSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    int childHSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    measureChild(child, childWSpec, childHSpec);
                }

            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i += 1) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), b);
                } else if (i == 1) {
                    View frontChild;
                    int frontChildWidth;
                    if (getChildCount() > 0) {
                        frontChild = getChildAt(0);
                        frontChildWidth = frontChild.getMeasuredWidth();
                        // The second item starts at the first item's measured width plus the gap
                        // and ends at r, so it reaches the view's right edge whatever its own
                        // measured width.
                        child.layout(l + frontChildWidth + mGap, t, r, b);
                    }
                } else {
                    // 其他情况不可见不处理
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getItemWidth(int position) {
            if (position == 0) {
                return Math.round((mContentWidth - mGap) * mWidthRatio + 0.5F);
            } else if (position == 1) {
                return Math.round((mContentWidth - mGap) * (1 - mWidthRatio) + 0.5F);
            }
            return 0;
        }

        @Override
        public int getItemHeight(int position) {
            if (position == 0 || position == 1) {
                //对应item 的高度 与 全局宽高相等
                return mContentHeight;
            }
            return 0;
        }
    }

    /**
     * A tall left item and a right column of two square items stacked with one gap. computeHeight
     * makes the view exactly two right items plus a gap tall, so the left item's height of
     * mContentHeight matches the column. Children past index 2 get size 0 from the getters and are
     * laid out at zero.
     */
    public class ThreeGoodsShopLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup viewGroup, int selfWidth, int selfHeight) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i += 1) {
                View child = viewGroup.getChildAt(i);
                int itemWidth = getItemWidth(i);
                int itemHeight = getItemHeight(i);
                int childWSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                int childHSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                measureChild(child, childWSpec, childHSpec);
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i += 1) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), b);
                } else if (i == 1) {
                    if (getChildCount() > 0) {
                        View frontChild = getChildAt(0);
                        int frontChildMeasuredWidth = frontChild.getMeasuredWidth();
                        int childHeight = child.getMeasuredHeight();
                        // The upper right item ends at its own measured height, counted from 0;
                        // the lower one starts one gap below that and runs to b. With the 1081 px
                        // height from computeHeight, the upper spans 0–536 and the lower 545–1081.
                        child.layout(l + frontChildMeasuredWidth + mGap, t, r, childHeight);
                    }
                } else if (i == 2) {
                    if (getChildCount() > 0) {
                        View frontChild = getChildAt(0);
                        int frontChildMeasuredWidth = frontChild.getMeasuredWidth();
                        int childHeight = child.getMeasuredHeight();
                        child.layout(l + frontChildMeasuredWidth + mGap, t + childHeight + mGap, r, b);
                    }
                } else {
                    // 其他情况不可见不处理
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getItemWidth(int position) {
            if (position == 0) {
                return Math.round((mContentWidth - mGap) * mWidthRatio + 0.5F);
            } else if (position == 1 || position == 2) {
                return Math.round((mContentWidth - mGap) * (1 - mWidthRatio) + 0.5F);
            }
            return 0;
        }

        @Override
        public int getItemHeight(int position) {
            if (position == 0) {
                //对应item 的高度 与 全局宽高相等
                return mContentHeight;
            } else if (position == 1 || position == 2) {
                // The right items are square, so their height is their width.
                return getItemWidth(position);
            }
            return 0;
        }
    }


    /**
     * Two square cells of TWO_COLUMN_WIDTH_DP in pixels, side by side with one gap; computeHeight
     * gives the view the same height. The second cell's right edge is r, so it stretches over any
     * width left over. Children past index 1 are forced to zero size.
     */
    public class TwoColumnLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup viewGroup, int selfWidth, int selfHeight) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i += 1) {
                View child = viewGroup.getChildAt(i);
                int itemWidth;
                int itemHeight;
                if (i == 0 || i == 1) {
                    itemWidth = getItemWidth(i);
                    itemHeight = getItemHeight(i);
                    int childWSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                    int childHSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                    measureChild(child, childWSpec, childHSpec);
                } else {
                    //其他情况 不可见
                    int childWSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    int childHSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    measureChild(child, childWSpec, childHSpec);
                }

            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i += 1) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), b);
                } else if (i == 1) {
                    View frontChild;
                    int frontChildWidth;
                    if (getChildCount() > 0) {
                        frontChild = getChildAt(0);
                        frontChildWidth = frontChild.getMeasuredWidth();
                        child.layout(l + frontChildWidth + mGap, t, r, b);
                    }
                } else {
                    // 其他情况不可见不处理
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getItemWidth(int position) {
            if (position == 0 || position == 1) {
                return AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), TWO_COLUMN_WIDTH_DP);
            }
            return 0;
        }

        @Override
        public int getItemHeight(int position) {
            if (position == 0 || position == 1) {
                return getItemWidth(position);
            }
            return 0;
        }

    }

    /**
     * Three square cells of THREE_COLUMN_WIDTH_DP, as tall as the view computeHeight sizes for
     * THREE. Children past index 2 are measured and laid out at zero size.
     */
    public class ThreeColumnLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup viewGroup, int selfWidth, int selfHeight) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i += 1) {
                View child = viewGroup.getChildAt(i);
                if (i <= 2) {
                    int itemWidth = getItemWidth(i);
                    int itemHeight = getItemHeight(i);
                    int childWSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                    int childHSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                    measureChild(child, childWSpec, childHSpec);
                } else {
                    //其他情况 不可见
                    int childWSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    int childHSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    measureChild(child, childWSpec, childHSpec);
                }

            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i += 1) {
                View child = getChildAt(i);
                if (i == 0) {
                    // With cell width w and l = 0, child 0 spans mGap to mGap + w, child 1 spans w
                    // + mGap to 2w + mGap, and child 2 starts at 2(w + mGap) and runs to r − mGap.
                    // For w 270 and gap 9 that is 9–279, 279–549, and 558 to r − 9.
                    child.layout(mGap + l, t, mGap + l + child.getMeasuredWidth(), b);
                } else if (i == 1) {
                    View frontChild;
                    int frontChildWidth;
                    if (getChildCount() > 0) {
                        frontChild = getChildAt(0);
                        frontChildWidth = frontChild.getMeasuredWidth();
                        child.layout(l + frontChildWidth + mGap, t, l + frontChildWidth + mGap + child.getMeasuredWidth(), b);
                    }
                } else if (i == 2) {
                    if (getChildCount() > 0) {
                        View frontChild = getChildAt(1);
                        int width = frontChild.getMeasuredWidth();
                        child.layout(l + (width + mGap) * 2, t, r - mGap, b);
                    }
                } else {
                    // 其他情况不可见不处理
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getItemWidth(int position) {
            if (position <= 2) {
                return AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), THREE_COLUMN_WIDTH_DP);
            }
            return 0;
        }

        @Override
        public int getItemHeight(int position) {
            if (position <= 2) {
                return getItemWidth(position);
            }
            return 0;
        }
    }

    /**
     * A grid of square cells, mSpanCount per row, for the first mSize children. getItemWidth uses
     * the same formula as computeHeight for DISCOUNT_MULTI, so the rows fill the view's height.
     */
    public class MultiColumnLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup viewGroup, int selfWidth, int selfHeight) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i += 1) {
                View child = viewGroup.getChildAt(i);
                int itemWidth = getItemWidth(i);
                int itemHeight = getItemHeight(i);
                int childWSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                int childHSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                measureChild(child, childWSpec, childHSpec);
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i += 1) {
                View child = getChildAt(i);
                // Children at or past mSize are collapsed to zero.
                if (i >= mSize) {
                    child.layout(0, 0, 0, 0);
                    continue;
                }
                int childWidth = child.getMeasuredWidth();
                int row = i / mSpanCount;
                int column = i % mSpanCount;
                //top
                int childMeasuredHeight = child.getMeasuredWidth();
                int top = row * childMeasuredHeight + t + (row * mGap);
                if (column == 0) {
                    child.layout(l, top, l + childWidth, top + childWidth);
                } else if (column == 1) {
                    child.layout(l + childWidth + mGap, top, l + childWidth * 2 + mGap, top + childWidth);
                } else {
                    // Columns from 2 on use the general offset (w + gap) × column, and only here
                    // can a cell end at r, when its column is mSpanCount − 1. With mSpanCount of
                    // 2, the last column goes through the column-1 branch and keeps its measured
                    // width.
                    int left = l + (childWidth + mGap) * column;
                    child.layout(left, top, column == mSpanCount - 1 ? r : left + childWidth, top + childWidth);
                }
            }
        }

        /**
         * Children at or past mSize get width 0 and are collapsed in layoutChildren; the rest
         * share the width equally, 354 each for width 1080, gap 9 and three columns.
         */
        @Override
        public int getItemWidth(int position) {
            if (position >= mSize) {
                return 0;
            }
            //g*(2)+3*WIDTH==mContentWidth
            return (mContentWidth - mGap * (mSpanCount - 1)) / mSpanCount;
        }

        @Override
        public int getItemHeight(int position) {
            return getItemWidth(position);
        }
    }

    /**
     * 收藏Item
     *
     */
    public class CollectItemLayout implements LayoutStrategy {
        /**
         * When false, child 0 is hidden and every later child moves one slot left; when true,
         * child i sits in slot i. It starts false on each new instance, so every applyPolicy call
         * resets it.
         */
        private boolean isExpanded;

        /**
         * requestLayout here is the outer view's. Measurement still gives child 0 a full cell
         * while it is hidden, since only layoutChildren checks the flag.
         */
        public void setExpanded(boolean isExpanded) {
            this.isExpanded = isExpanded;
            requestLayout();
        }

        @Override
        public void measureChildren(ViewGroup viewGroup, int selfWidth, int selfHeight) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i += 1) {
                View child = viewGroup.getChildAt(i);
                int itemWidth = getItemWidth(i);
                int itemHeight = getItemHeight(i);
                int childWSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                int childHSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                measureChild(child, childWSpec, childHSpec);
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i += 1) {
                View child = getChildAt(i);
                if (i == 0 && !isExpanded) {
                    child.layout(0, 0, 0, 0);
                } else {
                    // The slot index is i when expanded and i − 1 otherwise. With mSize 3, width
                    // 1080 and gap 9 the cell is 354, so child 2 lands in slot 1 at 363–717 when
                    // collapsed and in slot 2 at 726–1080 when expanded.
                    int tempIndex = isExpanded ? i : ((i > 0) ? i - 1 : i);
                    if (getChildCount() > 0) {
                        // Slot width is read from child 1, or from child 0 when it is the only
                        // child.
                        View frontChild = getChildAt(getChildCount() > 1 ? 1 : 0);
                        int childWidth = frontChild.getMeasuredWidth();
                        //top
                        int top = t;
                        child.layout(l + tempIndex * (childWidth + mGap), top, l + tempIndex * (childWidth + mGap) + childWidth, b);
                    }
                }
            }
        }

        /**
         * Every position gets the same cell width, which matches the row height computeHeight
         * gives SHOP_COLLECT_ITEM, so the cells are square. An mSize of 0 makes the division throw
         * ArithmeticException.
         */
        @Override
        public int getItemWidth(int position) {
            return (mContentWidth - mGap * (mSize - 1)) / mSize;
        }

        @Override
        public int getItemHeight(int position) {
            return getItemWidth(position);
        }
    }

    /**
     * A single row of square cells the same size as the MUTIPLE_TEST_C row height. In layout,
     * child 0 sits at the left, children 1 to mSize take slot i, and later children are laid out
     * at zero size.
     */
    public class FirstItemLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup viewGroup, int selfWidth, int selfHeight) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i += 1) {
                View child = viewGroup.getChildAt(i);
                // Only the child at index mSize is measured at zero, and only when such a child
                // exists; children after it still get a full cell from getItemWidth.
                if (mSize < childCount && i == mSize) {
                    int childWSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    int childHSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    measureChild(child, childWSpec, childHSpec);
                } else {
                    int itemWidth = getItemWidth(i);
                    int itemHeight = getItemHeight(i);
                    int childWSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                    int childHSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                    measureChild(child, childWSpec, childHSpec);
                }
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i += 1) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), b);
                } else if (i >= 1 && i <= mSize) {
                    View frontChild;
                    int frontChildWidth;
                    if (getChildCount() > 0) {
                        frontChild = getChildAt(0);
                        frontChildWidth = frontChild.getMeasuredWidth();
                        // The step is child 0's measured width plus the gap, so slot i starts at i
                        // × (w + gap); with mSize 4, width 1080 and gap 9, w is 263 and slot 2
                        // spans 544–807.
                        child.layout(l + i * (frontChildWidth + mGap), t, l + i * (frontChildWidth + mGap) + frontChildWidth, b);
                    }
                } else {
                    // 其他情况不可见不处理
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getItemWidth(int position) {
            if (position == mSize) {
                return 0;
            }
            return (mContentWidth - mGap * (mSize - 1)) / mSize;
        }

        @Override
        public int getItemHeight(int position) {
            return getItemWidth(position);
        }
    }

    /**
     * A 2 × 2 grid of square FOUR_ITEM_WIDTH_DP cells; computeHeight makes the view two cells plus
     * one gap tall. Only the first four children are measured, and any later ones are laid out at
     * zero size.
     */
    public class FourGridLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup viewGroup, int selfWidth, int selfHeight) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount && i < 4; i += 1) {
                View child = viewGroup.getChildAt(i);
                int itemWidth = getItemWidth(i);
                int itemHeight = getItemHeight(i);
                int childWSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                int childHSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                measureChild(child, childWSpec, childHSpec);
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i += 1) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), child.getMeasuredHeight());
                } else if (i == 1) {
                    View frontChild;
                    int frontChildWidth;
                    if (getChildCount() > 0) {
                        frontChild = getChildAt(0);
                        frontChildWidth = frontChild.getMeasuredWidth();
                        // Right-column cells start one gap past child 0 and end at r, taking any
                        // width beyond two cells and a gap. Bottom-row cells start one cell height
                        // plus a gap down and end at b.
                        child.layout(l + mGap + frontChildWidth, t, r, child.getMeasuredHeight());
                    }
                } else if (i == 2) {
                    child.layout(l, child.getMeasuredHeight() + mGap,
                            child.getMeasuredWidth() + l, b);
                } else if (i == 3) {
                    if (getChildCount() > 0) {
                        View frontChild = getChildAt(0);
                        int width = frontChild.getMeasuredWidth();
                        child.layout(l + width + mGap,
                                t + child.getMeasuredHeight() + mGap, r, b);
                    }
                } else {
                    // 其他情况不可见不处理
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        /**
         * Positions 0–3 get the same pixel size whatever the view's width, and later positions get
         * 0.
         */
        @Override
        public int getItemWidth(int position) {
            if (position < 4) {
                return AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), FOUR_ITEM_WIDTH_DP);
            }
            return 0;
        }

        @Override
        public int getItemHeight(int position) {
            return getItemWidth(position);
        }
    }

    /**
     * One visible child. Under ONEGOODSHOP it is measured at mWidthRatio of the width by the full
     * content height; under other policies it is a square of ONE_ITEM_WIDTH_DP. Other children are
     * measured and laid out at zero size.
     */
    public class OneItemLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup viewGroup, int selfWidth, int selfHeight) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i += 1) {
                View child = viewGroup.getChildAt(i);
                if (i == 0) {
                    int childWSpec;
                    int childHSpec;
                    if (mPolicy == Policy.ONEGOODSHOP) {
                        int itemWidth = getItemWidth(i);
                        int itemHeight = getItemHeight(i);
                        childWSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                        childHSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                    } else {
                        int itemWidth = getItemWidth(i);
                        childWSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                        // The height spec reuses the width; for ONE this equals getItemHeight,
                        // since both return the same dp size.
                        childHSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                    }
                    measureChild(child, childWSpec, childHSpec);
                } else {
                    int itemWidth = getItemWidth(i);
                    int itemHeight = getItemHeight(i);
                    int childWSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                    int childHSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                    measureChild(child, childWSpec, childHSpec);
                }
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i += 1) {
                View child = getChildAt(i);
                if (i == 0) {
                    // Child 0 gets the view's full bounds whatever its measured size; under
                    // ONEGOODSHOP with ratio 0.5, a child measured 540 wide on a 1080 view is laid
                    // out 1080 wide.
                    child.layout(l, t, r, b);
                } else {
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getItemWidth(int position) {
            if (position == 0) {
                if (mPolicy == Policy.ONEGOODSHOP) {
                    // Width 1080 and ratio 0.5 give 540; the matching height is mContentHeight,
                    // which computeHeight set to width × mScale.
                    return Math.round(mContentWidth * mWidthRatio);
                }
                return AppUtil.DensityUtil.dip2px(getContext(), ONE_ITEM_WIDTH_DP);
            }
            return 0;
        }

        @Override
        public int getItemHeight(int position) {
            if (position == 0) {
                if (mPolicy == Policy.ONEGOODSHOP) {
                    return mContentHeight;
                }
                return AppUtil.DensityUtil.dip2px(getContext(), ONE_ITEM_WIDTH_DP);
            }
            return 0;
        }
    }

    /**
     * One large square on the left and a 2 × 2 block of small squares to its right. The large side
     * equals the view height, and each small side is (height − gap) / 2, so two small rows plus a
     * gap fill the height to within a pixel.
     */
    public class FiveShopLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup viewGroup, int selfWidth, int selfHeight) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i += 1) {
                View child = viewGroup.getChildAt(i);
                int itemWidth = getItemWidth(i);
                int itemHeight = getItemHeight(i);
                int childWSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                int childHSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                measureChild(child, childWSpec, childHSpec);
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i += 1) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), b);
                } else if (i == 1) {
                    // Child 1 sits one gap past the large item, and child 2 one more gap and one
                    // small width further, stretching to r. Children 3 and 4 repeat this one small
                    // height plus a gap lower and end at b. With width 1080 and gap 9: the large
                    // item spans 0–535, child 1 544–807 on rows 0–263, child 2 816–1080, and the
                    // bottom row 272–535.
                    View frontChild;
                    int frontChildWidth;
                    if (getChildCount() > 0) {
                        frontChild = getChildAt(0);
                        frontChildWidth = frontChild.getMeasuredWidth();
                        child.layout(l + frontChildWidth + mGap, t, l + frontChildWidth + mGap + child.getMeasuredWidth(), child.getMeasuredHeight() + t);
                    }
                } else if (i == 2) {
                    if (getChildCount() > 0) {
                        View frontChild = getChildAt(0);
                        int width = frontChild.getMeasuredWidth();
                        int childWidth = child.getMeasuredWidth();
                        child.layout(l + 2 * mGap + width + childWidth,
                                t, r, child.getMeasuredHeight() + t);
                    }
                } else if (i == 3) {
                    if (getChildCount() > 0) {
                        View frontChild = getChildAt(0);
                        int frontChildMeasuredWidth = frontChild.getMeasuredWidth();
                        int childHeight = child.getMeasuredHeight();
                        child.layout(l + frontChildMeasuredWidth + mGap,
                                t + childHeight + mGap, l + frontChildMeasuredWidth + mGap + child.getMeasuredWidth(), b);
                    }
                } else if (i == 4) {
                    if (getChildCount() > 0) {
                        View frontChild = getChildAt(0);
                        int frontChildMeasuredWidth = frontChild.getMeasuredWidth();
                        int width = child.getMeasuredWidth();
                        int childHeight = child.getMeasuredHeight();
                        child.layout(l + 2 * mGap + frontChildMeasuredWidth + width,
                                t + childHeight + mGap, r, b);
                    }

                } else {
                    // 其他情况不可见不处理
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getItemWidth(int position) {
            // Sizes come from mContentHeight, not the width, so the block depends on computeHeight
            // having made the height half of (width − gap). Positions 5 and beyond get 0 and are
            // laid out at zero.
            if (position == 0) {
                return mContentHeight;
            } else if (position > 0 && position < 5) {
                return (mContentHeight - mGap) / 2;
            }
            return 0;
        }

        @Override
        public int getItemHeight(int position) {
            return getItemWidth(position);
        }
    }


    /**
     * Chooses both the strategy built in applyPolicy and the height formula in computeHeight.
     * These are separate switches, so a new constant without a case in each keeps the previous
     * strategy and is sized as width × mScale.
     */
    public enum Policy {
        ONE,
        TWO,
        THREE,
        FOUR,
        MUTIPLE_RECOMMEND_SHOP_FIVE,
        DISCOUNT_MULTI,
        FOUR_GLORY,
        ONEGOODSHOP,
        TWOGOODSHOP,
        THREEGOODSHOP,
        MUTIPLE_TEST_C,
        SHOP_COLLECT_ITEM
    }
}
