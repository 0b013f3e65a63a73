/*
 * Sizes and positions child views in one of several fixed tile arrangements, picked by a Policy
 * value. setPolicy stores the policy and builds a matching LayoutStrategy inner object. onMeasure
 * takes the width from its spec, or the screen width, and derives the whole view's height from the
 * policy in computeHeight. When a strategy is set, onMeasure also stores both sizes in fields and
 * asks the strategy to measure the children. onLayout hands the strategy the view's own bounds,
 * and the strategy places each child from the measured sizes, giving children without a slot zero
 * bounds. The strategies are inner classes that read the outer fields gap, size, spanCount,
 * widthRatio and the stored measured size directly, so these must be set before a measure pass for
 * the tiles to reflect them.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.util.AppUtil;

public class WeiShopUpdateDiscountView extends ViewGroup {

    /**
     * Contract between the view and one tile arrangement. measureChildren is called from onMeasure
     * after the outer measuredWidth and measuredHeight fields are updated. layoutChildren is
     * called from onLayout with bounds that start at 0,0. getChildWidth and getChildHeight give
     * the exact size used for a child index.
     */
    public interface LayoutStrategy {
        void measureChildren(ViewGroup parent, int measuredWidth, int measuredHeight);
        void layoutChildren(int l, int t, int r, int b);
        int getChildWidth(int index);
        int getChildHeight(int index);
    }

    /**
     * Selects the arrangement. setPolicy maps ONE and ONEGOODSHOP to SingleItemLayout, FOUR and
     * FOUR_GLORY to FourGridLayout, and every other value to its own strategy. computeHeight has
     * no case for ONEGOODSHOP or TWOGOODSHOP, so their height comes from its default branch.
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

    /**
     * Starts as ONE while layout is still null, so until setPolicy runs, computeHeight sizes the
     * view as ONE but no child is measured or laid out. A first call of setPolicy(Policy.ONE)
     * counts as unchanged and does not request a layout.
     */
    private Policy policy = Policy.ONE;

    /**
     * Width and height from the last onMeasure that ran with a strategy set; both are 0 before
     * then. The strategies' size methods read these fields rather than the arguments of
     * measureChildren, so their sizes are only valid after such a pass.
     */
    private int measuredWidth;
    private int measuredHeight;

    /**
     * Height factor read only by computeHeight's default branch, which returns round(width *
     * scale); with the default of 1 the view is as tall as it is wide.
     */
    private float scale = 1;

    /**
     * Spacing in pixels between tiles, set to round(density * 3) by initGap, for example 9 px at
     * density 3.
     */
    private int gap;
    private static final int DEFAULT_GAP_DP = 3;

    /**
     * Share of the width, after one gap is taken off, given to the left tile by LeftBigThreeLayout
     * and SplitTwoColumnLayout, whose right tiles get 1 - widthRatio. ONEGOODSHOP applies it to
     * the full width.
     */
    private float widthRatio = 0.5f;
    private float heightRatio = 0.5f;

    /**
     * Current strategy. It is null until the first setPolicy call and is replaced by a new object
     * on every call.
     */
    private LayoutStrategy layout;
    /**
     * Number of tiles for DISCOUNT_MULTI, MUTIPLE_TEST_C and SHOP_COLLECT_ITEM. The last two
     * divide by it, so it must be positive before a measure pass with either of those policies.
     */
    private int size;

    //多列模板的列数
    private int spanCount = 3;

    /**
     * Tile sizes in dp. computeHeight and the strategies both pass these through dip2px, so the
     * view height and the tile sizes come from the same values.
     */
    private static final int ONE_WIDTH_DP = 235;
    private static final int TWO_WIDTH_DP = 100;
    private static final int THREE_WIDTH_DP = 90;
    private static final int FOUR_WIDTH_DP = 115;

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
     * Called from every constructor, so gap holds its default before the first measure pass.
     */
    private void initGap(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        gap = Math.round(density * DEFAULT_GAP_DP);
    }

    /**
     * Takes dp, not pixels. Like the other setters, it only stores the value and requests no
     * layout, so a new value shows after the next measure pass, for instance one started by
     * setPolicy(policy, true).
     */
    public void setGap(int gapDp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        gap = Math.round(density * gapDp);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    /**
     * Strategy slot size for callers outside the view, or 0 when no strategy is set. A strategy
     * result of 0 or less becomes 800, so under TwoColumnLayout index 2 reports 800. The
     * strategies call their own getChildWidth, not this one. getChildHeight applies the same rule
     * to heights.
     */
    public int getChildWidth(int index) {
        int width = 0;
        if (layout != null) {
            width = Math.max(layout.getChildWidth(index), 0);
            width = width <= 0 ? 800: width;
        }
        return width;
    }

    public int getChildHeight(int index) {
        int height = 0;
        if (layout != null) {
            height = Math.max(layout.getChildHeight(index), 0);
            height = height <= 0 ? 800: height;
        }
        return height;
    }

    /**
     * force becomes true whenever the policy changes, so a change always triggers invalidate and
     * requestLayout; an unchanged policy does so only if the caller passes true. The return value
     * is the new strategy, which a caller must cast to reach SyveVanItemLayout.setExpanded.
     */
    public LayoutStrategy setPolicy(Policy policy, boolean force) {
        force = this.policy != policy || force;
        this.policy = policy;
        // A new strategy is built on every call, even for the same policy, so any state in the old
        // one starts over, such as the expanded flag of SyveVanItemLayout.
        switch (policy) {
            case ONE:
            case ONEGOODSHOP:
                layout = new SingleItemLayout();
                break;
            case TWO:
                layout = new TwoColumnLayout();
                break;
            case THREE:
                layout = new ThreeColumnLayout();
                break;
            case FOUR:
            case FOUR_GLORY:
                layout = new FourGridLayout();
                break;
            case MUTIPLE_RECOMMEND_SHOP_FIVE:
                layout = new RecommendShopFiveLayout();
                break;
            case DISCOUNT_MULTI:
                layout = new DiscountGridLayout();
                break;
            case THREEGOODSHOP:
                layout = new LeftBigThreeLayout();
                break;
            case TWOGOODSHOP:
                layout = new SplitTwoColumnLayout();
                break;
            case MUTIPLE_TEST_C:
                layout = new HorizontalRowLayout();
                break;
            case SHOP_COLLECT_ITEM:
                layout = new SyveVanItemLayout();
                break;
            default:
                break;
        }
        if (force) {
            invalidate();
            requestLayout();
        }
        return layout;
    }

    /**
     * Requests a layout only when the policy differs from the current one, but the strategy is
     * rebuilt either way.
     */
    public LayoutStrategy setPolicy(Policy policy) {
        return setPolicy(policy, this.policy != policy);
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec is read. The height spec is ignored, and the height always comes
        // from computeHeight. EXACTLY and AT_MOST use the spec size, and UNSPECIFIED uses the
        // screen width.
        int mode = MeasureSpec.getMode(widthMeasureSpec);

        int measuredWidth = mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST
                ? MeasureSpec.getSize(widthMeasureSpec)
                : getResources().getDisplayMetrics().widthPixels;

        // A spec size of 0 also falls back to the screen width, so tiles are never sized from a
        // zero width.
        if (measuredWidth == 0) {
            measuredWidth = getResources().getDisplayMetrics().widthPixels;
        }

        int measuredHeight = computeHeight(measuredWidth);
        // The fields are written only while a strategy exists, and before measureChildren, because
        // the strategies' size methods read the fields.
        if (layout != null) {
            this.measuredWidth = measuredWidth;
            this.measuredHeight = measuredHeight;
            layout.measureChildren(this, measuredWidth, measuredHeight);
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int computeHeight(int measuredWidth) {
        switch (policy) {
            case ONE:
                return AppUtil.DensityUtil.dip2px(getContext(), ONE_WIDTH_DP);
            case TWO:
                return AppUtil.DensityUtil.dip2px(getContext(), TWO_WIDTH_DP);

            case THREE:
                return AppUtil.DensityUtil.dip2px(getContext(), THREE_WIDTH_DP);

            case FOUR:
            case FOUR_GLORY:
                int four_width_dp = AppUtil.DensityUtil.dip2px(getContext(), FOUR_WIDTH_DP);
                // Two rows of FOUR_WIDTH_DP tiles with one gap between them, so FourGridLayout's
                // second row ends exactly at the bottom edge.
                return 2 * four_width_dp + gap;
            case MUTIPLE_RECOMMEND_SHOP_FIVE:
                // Side of the big left square: half the width left after one gap, for example
                // (1080 - 9) / 2 = 535.
                int largeSquareSide = measuredWidth - gap;
                largeSquareSide = largeSquareSide / 2;
                return largeSquareSide;
            case THREEGOODSHOP:
                // Two stacked right-hand squares plus the gap between them. Math.round(x + 0.5f)
                // equals floor(x) + 1, so width 1080, gap 9 and ratio 0.5 give 1071 * 0.5 = 535.5,
                // a side of 536 and a height of 2 * 536 + 9 = 1081.
                int width = measuredWidth - gap;
                width = Math.round(width * (1 - widthRatio) + 0.5f);
                return 2 * width + gap;

            case DISCOUNT_MULTI:
                // Rows are size / spanCount rounded up, each one cell tall, with a gap between
                // rows; size 0 gives height 0. Width 1080, gap 9, spanCount 3, size 7: cell (1080
                // - 18) / 3 = 354, 3 rows and 2 gaps, so the height is 3 * 354 + 2 * 9 = 1080.
                int cellWidth = measuredWidth - gap * (spanCount - 1);
                cellWidth = cellWidth / spanCount;
                return (size / spanCount + (size % spanCount == 0 ? 0 : 1)) * cellWidth
                        + gap * Math.max(size / spanCount - (size % spanCount == 0 ? 1: 0), 0);
            case MUTIPLE_TEST_C:
            case SHOP_COLLECT_ITEM:
                // One square cell per tile across the width, for example (1080 - 3 * 9) / 4 = 263
                // for size 4. Size 0 makes this integer division throw ArithmeticException.
                return (measuredWidth - gap * (size - 1)) / size;
            default:
                return Math.round(measuredWidth * scale);
        }
    }

    /**
     * l, t, r and b are turned into the view's own coordinates before they reach the strategy,
     * which uses them directly as child bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout != null) {
            layout.layoutChildren(0, 0, r - l, b - t);
        }
    }

    /**
     * Gives child 0 the whole view and every other child zero size and bounds. For ONE, child 0 is
     * measured as a ONE_WIDTH_DP square, the same value computeHeight uses for the view. For
     * ONEGOODSHOP, it is measured as widthRatio of the width by the full height, but
     * layoutChildren still stretches it over the whole view.
     */
    public class SingleItemLayout implements LayoutStrategy {
        @Override
        public void measureChildren(ViewGroup parent, int measuredWidth, int measuredHeight) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                if (i == 0) {
                    int widthSpec;
                    int heightSpec;
                    if (policy == Policy.ONEGOODSHOP){
                        widthSpec = MeasureSpec.makeMeasureSpec(getChildWidth(i), MeasureSpec.EXACTLY);
                        heightSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                    }else {
                        int width = getChildWidth(i);
                        widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                        heightSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                    }

                    // measureChild treats these specs as the parent's and combines them with the
                    // child's own layout params and this view's padding, so in every strategy the
                    // child's final size can differ from the exact value passed.
                    measureChild(child, widthSpec, heightSpec);
                } else {
                    int widthSpec = getChildWidth(i);
                    widthSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY);
                    int heightSpec = getChildHeight(i);
                    heightSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
                    measureChild(child, widthSpec, heightSpec);
                }
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, r, b);  // 布局第一个子View
                } else {
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getChildWidth(int index) {
            int width = 0;
            if (index == 0) {
                if (policy == Policy.ONEGOODSHOP){
                    width = Math.round(measuredWidth * widthRatio);
                }else {
                    width = AppUtil.DensityUtil.dip2px(getContext(), ONE_WIDTH_DP);
                }
            }
            return width;
        }

        @Override
        public int getChildHeight(int index) {
            int height = 0;
            if (index == 0) {
                if (policy == Policy.ONEGOODSHOP){
                    height = measuredHeight;
                }else {
                    height = AppUtil.DensityUtil.dip2px(getContext(), ONE_WIDTH_DP);
                }
            }
            return height;
        }
    }

    /**
     * Two TWO_WIDTH_DP squares side by side, with any further child measured and laid out at zero.
     * Sizes come from dip2px with AppUtil.getAppContext() rather than this view's context.
     */
    public class TwoColumnLayout implements LayoutStrategy {
        @Override
        public void measureChildren(ViewGroup parent, int measuredWidth, int measuredHeight) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                if (i == 0 || i == 1) {
                    int widthSpec = getChildWidth(i);
                    widthSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY);
                    int heightSpec = getChildHeight(i);
                    heightSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
                    measureChild(child, widthSpec, heightSpec);
                } else {
                    int widthSpec = MeasureSpec.makeMeasureSpec(0 , MeasureSpec.EXACTLY);
                    int heightSpec = MeasureSpec.makeMeasureSpec(0 , MeasureSpec.EXACTLY);
                    measureChild(child, widthSpec, heightSpec);
                }
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                if (i == 0) {
                    // Using the measured width alone as the right edge works because onLayout
                    // always passes l as 0.
                    child.layout(l, t, child.getMeasuredWidth(), b);  // 布局第一个子View
                } else if (i == 1) {
                    if(getChildCount() > 0) {
                        View leftView = getChildAt(0);
                        // Child 1 runs from one gap past child 0 up to r, so its laid-out width is
                        // whatever space remains, not necessarily the square it was measured as.
                        child.layout(l + leftView.getMeasuredWidth() + gap, t, r, b);
                    }
                } else {
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getChildWidth(int index) {
            int width = 0;
            if (index == 0 || index == 1) {
                width = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), TWO_WIDTH_DP);
            }
            return width;
        }

        @Override
        public int getChildHeight(int index) {
            int height = 0;
            if (index == 0 || index == 1) {
                height = getChildWidth(index);
            }
            return height;
        }
    }

    /**
     * Three THREE_WIDTH_DP squares in a row. Child 0 starts one gap in from the left edge, child 2
     * ends one gap before the right edge, and children past 2 get zero size and bounds.
     */
    public class ThreeColumnLayout implements LayoutStrategy {
        @Override
        public void measureChildren(ViewGroup parent, int measuredWidth, int measuredHeight) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                if (i <= 2) {
                    int widthSpec = getChildWidth(i);
                    widthSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY);
                    int heightSpec = getChildHeight(i);
                    heightSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
                    measureChild(child, widthSpec, heightSpec);
                } else {
                    int widthSpec = MeasureSpec.makeMeasureSpec(0 , MeasureSpec.EXACTLY);
                    int heightSpec = MeasureSpec.makeMeasureSpec(0 , MeasureSpec.EXACTLY);
                    measureChild(child, widthSpec, heightSpec);
                }
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l + gap, t, l + gap + child.getMeasuredWidth(), b);
                } else if (i == 1) {
                    if(getChildCount() > 0) {
                        View leftView = getChildAt(0);
                        child.layout(l + leftView.getMeasuredWidth() + gap, t,
                                l + leftView.getMeasuredWidth() + gap + child.getMeasuredWidth(), b);
                    }
                } else if (i == 2){
                    if(getChildCount() > 0) {
                        View leftView = getChildAt(1);
                        // Starts two measured widths of child 1 plus two gaps from l, and
                        // stretches to one gap short of r.
                        child.layout(l + (leftView.getMeasuredWidth() + gap) * 2, t, r - gap, b);
                    }
                } else {
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getChildWidth(int index) {
            int width = 0;
            if (index <= 2) {
                width = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), THREE_WIDTH_DP);
            }
            return width;
        }

        @Override
        public int getChildHeight(int index) {
            return getChildWidth(index);
        }
    }

    /**
     * A 2 by 2 grid of FOUR_WIDTH_DP squares. Children 0 and 1 form the top row and 2 and 3 the
     * bottom row; the right column runs to r and the bottom row to b.
     */
    public class FourGridLayout implements LayoutStrategy {
        @Override
        public void measureChildren(ViewGroup parent, int measuredWidth, int measuredHeight) {
            int count = parent.getChildCount();
            // Only the first four children are measured. Later children are laid out at zero
            // bounds without being measured here.
            for (int i = 0; i < count && i < 4; i++) {
                View child = parent.getChildAt(i);
                int widthSpec = getChildWidth(i);
                widthSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY);
                int heightSpec = getChildHeight(i);
                heightSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
                measureChild(child, widthSpec, heightSpec);
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), child.getMeasuredHeight());
                } else if (i == 1) {
                    if(getChildCount() > 0) {
                        View leftView = getChildAt(0);
                        child.layout(l + leftView.getMeasuredWidth() + gap, t, r, child.getMeasuredHeight());
                    }
                } else if (i == 2) {
                    // The bottom row's top is one tile height plus one gap. With computeHeight's 2
                    // * tile + gap, this row is exactly one tile tall.
                    child.layout(l, child.getMeasuredHeight() + gap, l + child.getMeasuredWidth(), b);
                } else if (i == 3) {
                    if(getChildCount() > 0) {
                        View leftView = getChildAt(0);
                        child.layout(l + leftView.getMeasuredWidth() + gap,
                                t + child.getMeasuredHeight() + gap, r, b);
                    }
                } else {
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getChildWidth(int index) {
            int width = 0;
            if (index < 4) {
                width = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), FOUR_WIDTH_DP);
            }
            return width;
        }

        @Override
        public int getChildHeight(int index) {
            return getChildWidth(index);
        }
    }

    /**
     * One tall tile on the left spanning the full height, and two squares stacked on the right
     * that share the remaining width. Children past 2 are measured at 0 and given zero bounds.
     */
    public class LeftBigThreeLayout implements LayoutStrategy {
        @Override
        public void measureChildren(ViewGroup parent, int measuredWidth, int measuredHeight) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                int widthSpec = getChildWidth(i);
                widthSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY);
                int heightSpec = getChildHeight(i);
                heightSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
                measureChild(child, widthSpec, heightSpec);
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), b);
                } else if (i == 1) {
                    if(getChildCount() > 0) {
                        View leftView = getChildAt(0);
                        child.layout(l + leftView.getMeasuredWidth() + gap, t, r, child.getMeasuredHeight());
                    }
                } else if (i == 2) {
                    if(getChildCount() > 0) {
                        View leftView = getChildAt(0);
                        child.layout(l + leftView.getMeasuredWidth() + gap,
                                t + child.getMeasuredHeight() + gap, r, b);
                    }
                } else {
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getChildWidth(int index) {
            int width = 0;
            if (index == 0) {
                // With width 1080, gap 9 and ratio 0.5, both sides come to floor(535.5) + 1 = 536.
                // The right-hand tiles are laid out up to r, so their laid-out width is whatever
                // the left tile and gap leave.
                width = Math.round((measuredWidth - gap) * widthRatio + 0.5f);
            } else if(index == 1 || index == 2){
                width = Math.round((measuredWidth - gap) * (1 - widthRatio) + 0.5f);
            }
            return width;
        }

        @Override
        public int getChildHeight(int index) {
            int height = 0;
            if (index == 0) {
                // The left tile is as tall as the whole view, which computeHeight set to two
                // right-hand squares plus one gap.
                height = measuredHeight;
            } else if(index == 1 || index == 2){
                height = getChildWidth(index);
            }
            return height;
        }
    }

    /**
     * Two full-height tiles side by side, split by widthRatio with one gap between them. Child 1
     * is laid out from just past the gap to r. The view height comes from computeHeight's default
     * branch, width times scale.
     */
    public class SplitTwoColumnLayout implements LayoutStrategy {
        @Override
        public void measureChildren(ViewGroup parent, int measuredWidth, int measuredHeight) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                if (i == 0 || i == 1) {
                    int widthSpec = getChildWidth(i);
                    widthSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY);
                    int heightSpec = getChildHeight(i);
                    heightSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
                    measureChild(child, widthSpec, heightSpec);
                } else {
                    int widthSpec = MeasureSpec.makeMeasureSpec(0 , MeasureSpec.EXACTLY);
                    int heightSpec = MeasureSpec.makeMeasureSpec(0 , MeasureSpec.EXACTLY);
                    measureChild(child, widthSpec, heightSpec);
                }
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), b);  // 布局第一个子View
                } else if (i == 1) {
                    if(getChildCount() > 0) {
                        View leftView = getChildAt(0);
                        child.layout(l + leftView.getMeasuredWidth() + gap, t, r, b);
                    }
                } else {
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getChildWidth(int index) {
            int width = 0;
            if (index == 0) {
                width = Math.round((measuredWidth - gap) * widthRatio + 0.5f);
            } else if (index == 1) {
                width = Math.round((measuredWidth - gap) * (1 - widthRatio) + 0.5f);
            }
            return width;
        }

        @Override
        public int getChildHeight(int index) {
            int height = 0;
            if (index == 0 || index == 1) {
                height = measuredHeight;
            }
            return height;
        }
    }

    //横向排列
    public class HorizontalRowLayout implements LayoutStrategy {
        /**
         * A row of size equal squares. The child at index size, when one exists, is measured at 0,
         * while every other child, including any after it, gets the cell size.
         */
        @Override
        public void measureChildren(ViewGroup parent, int measuredWidth, int measuredHeight) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                if (size < count && i == size) {
                    int widthSpec = MeasureSpec.makeMeasureSpec(0 , MeasureSpec.EXACTLY);
                    int heightSpec = MeasureSpec.makeMeasureSpec(0 , MeasureSpec.EXACTLY);
                    measureChild(child, widthSpec, heightSpec);
                } else {
                    int widthSpec = getChildWidth(i);
                    widthSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY);
                    int heightSpec = getChildHeight(i);
                    heightSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
                    measureChild(child, widthSpec, heightSpec);
                }
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), b);  // 布局第一个子View
                } else if ((i >= 1) && (i <= size)) {
                    if(getChildCount() > 0) {
                        View leftView = getChildAt(0);
                        // Each slot starts (cell + gap) * i from l, using child 0's width as the
                        // cell. Width 1080, gap 9 and size 4 give cell 263 and slots starting at
                        // 0, 272, 544 and 816. Children 1 through size get slots, and later ones
                        // get zero bounds.
                        int left = l + (leftView.getMeasuredWidth() + gap) * i;
                        int right = left + leftView.getMeasuredWidth();
                        child.layout(left, t, right, b);
                    }
                } else {
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getChildWidth(int index) {
            int width = 0;
            // Only index size gets 0; every other index, even past size, gets the cell width.
            if (index != size) {
                width = (measuredWidth - gap * (size - 1)) / size;
            }
            return width;
        }

        @Override
        public int getChildHeight(int index) {
            return getChildWidth(index);
        }
    }
    /**
     * A big square on the left as tall as the view, then a 2 by 2 block of small squares to its
     * right. Children past 4 get zero size and bounds.
     */
    public class RecommendShopFiveLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup parent, int measuredWidth, int measuredHeight) {
            final int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = parent.getChildAt(i);
                int w = getChildWidth(i);
                int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
                int h = getChildHeight(i);
                int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
                measureChild(child, widthSpec, heightSpec);
            }
        }


        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), b);  // 布局第一个子View
                } else if (i == 1) {
                    if(getChildCount() > 0) {
                        View leftView = getChildAt(0);
                        child.layout(l + leftView.getMeasuredWidth() + gap, t,
                                l + leftView.getMeasuredWidth() + gap + child.getMeasuredWidth(),
                                t + child.getMeasuredHeight());
                    }
                } else if (i == 2) {
                    if(getChildCount() > 0) {
                        View leftView = getChildAt(0);
                        // With width 1080 and gap 9, the view height is 535 and the small side is
                        // (535 - 9) / 2 = 263. Child 1 spans 544 to 807, and child 2 starts at 535
                        // + 18 + 263 = 816 and runs to r. The bottom row starts at 263 + 9 = 272.
                        child.layout(l + leftView.getMeasuredWidth() + gap * 2 + child.getMeasuredWidth(), t, r,
                                t + child.getMeasuredHeight());
                    }
                } else if (i == 3) {
                    if(getChildCount() > 0) {
                        View leftView = getChildAt(0);
                        child.layout(l + leftView.getMeasuredWidth() + gap,
                                t + child.getMeasuredHeight() + gap,
                                l + leftView.getMeasuredWidth() + gap + child.getMeasuredWidth(), b);
                    }
                } else if (i == 4) {
                    if(getChildCount() > 0) {
                        View leftView = getChildAt(0);
                        child.layout(l + leftView.getMeasuredWidth() + gap * 2 + child.getMeasuredWidth(),
                                t + child.getMeasuredHeight() + gap, r, b);
                    }
                } else {
                    child.layout(0, 0, 0, 0);
                }
            }

        }

        @Override
        public int getChildWidth(int index) {
            int width = 0;
            if (index == 0) {
                // The big square's side is the view height, which computeHeight set to half the
                // width after one gap.
                width = measuredHeight;
            } else if (index > 0 && index < 5) {
                width = (measuredHeight - gap ) / 2;
            } else {
                width = 0;
            }
            return width;
        }

        @Override
        public int getChildHeight(int index) {
            return getChildWidth(index);
        }

    }

    //九宫格布局
    public class DiscountGridLayout implements LayoutStrategy {
        /**
         * A grid of spanCount columns of equal squares, filled row by row. The first size children
         * get the cell size, and later ones get 0.
         */
        @Override
        public void measureChildren(ViewGroup parent, int measuredWidth, int measuredHeight) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                int widthSpec = getChildWidth(i);
                widthSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY);
                int heightSpec = getChildHeight(i);
                heightSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
                measureChild(child, widthSpec, heightSpec);
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Every child at or past size gets zero bounds.
                if (i >= size) {
                    child.layout(0, 0, 0, 0);
                    continue;
                }
                // Cell side comes from the child's own measured width, so every placed child uses
                // the cell size from getChildWidth.
                int block_width = child.getMeasuredWidth();
                // Row index. Each row sits one cell plus one gap below the previous one, so child
                // 5 with spanCount 3, cell 354 and gap 9 is in row 1 and starts at 363.
                int gap_num = i / spanCount;

                int top = t + block_width * gap_num + gap * gap_num;
                int bottom = b + block_width * gap_num + gap * gap_num;
                // Column within the row. Each column starts one cell plus one gap right of the
                // column before it.
                int geShu = i % spanCount;
                int left, right;
                if (geShu == 0) {
                    right = l + block_width;
                    child.layout(l, top, right, block_width + top);
                } else if (geShu == 1) {
                    left = l + block_width + gap;
                    right = l + block_width * 2 + gap;
                    child.layout(left, top, right, block_width + top);
                } else {
                    left = l + (block_width + gap) * geShu;
                    // The last column runs to r, so any remainder from the integer cell division
                    // goes to it. With width 1080, gap 9 and spanCount 3, column 2 starts at 726
                    // and ends at 1080.
                    right = geShu == spanCount - 1 ? r : left + block_width;
                    child.layout(left, top, right, block_width + top);
                }
            }
        }

        @Override
        public int getChildWidth(int index) {
            int width = 0;
            if (index < size) {
                // spanCount must be positive, here and in computeHeight, where it is also a
                // divisor.
                width = (measuredWidth - gap * (spanCount - 1)) / spanCount;
            }
            return width;
        }

        @Override
        public int getChildHeight(int index) {
            return getChildWidth(index);
        }
    }

    /**
     * A row of equal squares sized like MUTIPLE_TEST_C. While not expanded, child 0 gets zero
     * bounds and every other child moves one slot left. Once expanded, each child i sits in slot
     * i.
     */
    public class SyveVanItemLayout implements LayoutStrategy {

        /**
         * Read only in layoutChildren. Measuring is the same either way, so child 0 is still
         * measured at full size while it is hidden.
         */
        private boolean expanded;

        /**
         * requestLayout acts on the outer view. An instance that setPolicy has since replaced
         * still requests a layout, but its flag is no longer used.
         */
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
            requestLayout();
        }

        @Override
        public void measureChildren(ViewGroup parent, int measuredWidth, int measuredHeight) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                int widthSpec = getChildWidth(i);
                widthSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY);
                int heightSpec = getChildHeight(i);
                heightSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
                measureChild(child, widthSpec, heightSpec);
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0 && !expanded) {
                    child.layout(0, 0, 0, 0);
                } else {
                    // Slot index: while not expanded, child 3, for example, goes to slot 2.
                    int index = !expanded && i > 0 ? i - 1 : i;
                    if (getChildCount() > 0) {
                        // Slot width comes from child 0; all children share one width.
                        View leftView = getChildAt(0);
                        int left = l + (leftView.getMeasuredWidth() + gap) * index;
                        int right = left + leftView.getMeasuredWidth();
                        child.layout(left, t, right, b);
                    }
                }
            }
        }

        @Override
        public int getChildWidth(int index) {
            // Every index gets the same cell, (width - gap * (size - 1)) / size. Size 0 makes this
            // division throw ArithmeticException.
            return (measuredWidth - gap * (size - 1)) / size;
        }

        @Override
        public int getChildHeight(int index) {
            return getChildWidth(index);
        }
    }
}
