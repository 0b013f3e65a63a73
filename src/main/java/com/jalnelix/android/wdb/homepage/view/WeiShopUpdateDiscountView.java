/*
 * Lays out child views in one of several grid shapes chosen by a Policy value. setPolicy maps the
 * policy to a new LayoutStrategy instance. onMeasure takes the width from the spec or the screen
 * width, derives the view's own height from the policy in computeHeight, stores both in the shared
 * width and height fields and hands them to the strategy, which measures every child at exact
 * sizes. onLayout then asks the same strategy to place the children in local coordinates. The
 * strategies are inner classes that read the outer gap, scale, widthRatio, spanCount and itemCount
 * fields, so those setters must run before a measure pass to take effect.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.homepage.util.DisplayUtil;

/**
 * 根据不同的policy布局不同
 * 为了更好添加布局逻辑，以OneGridLayout为范例，为自定义布局逻辑
 */
public class WeiShopUpdateDiscountView extends ViewGroup{

    /**
     * Spacing between cells in dp; init converts it to pixels by display density, e.g. 3 dp at
     * density 3.0 gives 9 px.
     */
    private static final int DEFAULT_GAP_DP = 3;

    /**
     * Fixed cell sizes in dp for the ONE, TWO, THREE and FOUR policies, converted with
     * DisplayUtil.dpToPx; each of these cells is a square of this side.
     */
    private static final int ONE_ITEM_HEIGHT_DP = 235;
    private static final int TWO_ITEM_HEIGHT_DP = 100;
    private static final int THREE_ITEM_HEIGHT_DP = 90;
    private static final int FOUR_ITEM_HEIGHT_DP = 115;

    /**
     * Strategy built by setPolicy. While it is null, before the first setPolicy call, onMeasure
     * skips child measurement and onLayout places nothing, though the view still takes the ONE
     * height.
     */
    private LayoutStrategy layout;//布局策略
    /**
     * Gap in pixels, not dp; setGap and init both convert from dp.
     */
    private int gap;//宫格之间的间隔
    /**
     * Multiplier on a width to get a height: used for the FOLLOW_GUESS_LIKE cell height and for
     * the view height of ONEGOODSHOP and TWOGOODSHOP, which have no case of their own in
     * computeHeight.
     */
    private float scale = 1.0f;//宫格的高宽比（高/宽）
    /**
     * Share of the row width given to the left or only cell in the ONEGOODSHOP, TWOGOODSHOP and
     * THREEGOODSHOP layouts; the two-column ones split width minus gap and give the right column 1
     * - widthRatio.
     */
    private float widthRatio = 0.5f;//商品间布局提供的比例
    private float heightRatio = 0.5f;

    /**
     * Starts as ONE, but layout stays null until setPolicy runs; setPolicy(Policy) compares
     * against this value to decide whether to relayout.
     */
    private Policy policy = Policy.ONE;

    /**
     * Number of items, set by setSize; DISCOUNT_MULTI, MUTIPLE_TEST_C, FOLLOW_GUESS_LIKE and
     * SHOP_COLLECT_ITEM use it to size or collapse children, and MUTIPLE_TEST_C and
     * SHOP_COLLECT_ITEM divide by it, so it must be nonzero before those measure.
     */
    private int itemCount;
    /**
     * Size from the last onMeasure that had a strategy; the strategies read these fields rather
     * than the arguments to their measureChildren.
     */
    private int width, height;

    /**
     * Columns per row for DISCOUNT_MULTI and FOLLOW_GUESS_LIKE.
     */
    private int spanCount = 3;


    public WeiShopUpdateDiscountView(Context context) {
        super(context);
        init(context);
    }

    public WeiShopUpdateDiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeiShopUpdateDiscountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        Resources r = context.getResources();
        // Rounds to the nearest pixel, e.g. density 2.75 gives 8.25 and so 8 px.
        gap = Math.round(DEFAULT_GAP_DP * r.getDisplayMetrics().density );
    }

    public void setGap(int gapDp){
        Resources r = getContext().getResources();
        // Neither this nor the other setters below request a layout; the new value is used on the
        // next measure pass, for example one triggered by setPolicy(policy, true).
        gap = Math.round(gapDp * r.getDisplayMetrics().density );
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setWidthRatio(float ratio) {
        this.widthRatio = ratio;
    }

    public int getChildWidth(int index){
        if(layout == null){
            return 0;
        }else{
            int childWidth =  Math.max(layout.getChildWidth(index),0);
            // A non-positive size from the strategy, as returned for slots it does not use, is
            // reported as 800, so callers of this accessor never see 0 once a strategy exists. The
            // strategies' own measureChildren call their inner getChildWidth and bypass this
            // fallback.
            return childWidth<=0?800:childWidth;
        }
    }
    public int getChildHeight(int index){
        if(layout == null){
            return 0;
        }else{
            int childWidth =  Math.max(layout.getChildHeight(index),0);
            // Same fallback as getChildWidth: a non-positive height from the strategy becomes 800.
            return childWidth<=0?800:childWidth;
        }
    }
    /**
     *
     * @param layoutRequestIfChanged 是否强制重新布局（Policy改变时总会重新布局）
     * @return 当前的布局策略
     */
    public LayoutStrategy setPolicy(Policy policy,boolean layoutRequestIfChanged){
        // A change of policy forces a relayout even when the caller passes false.
        layoutRequestIfChanged = (this.policy != policy) || layoutRequestIfChanged;
        this.policy = policy;
        // Each call builds a fresh strategy, even for the same policy, so strategy state such as
        // CollectItemLayout.hideFirst starts over. Every Policy value has a case; ONE and
        // ONEGOODSHOP, and FOUR and FOUR_GLORY, share a strategy class.
        switch (this.policy) {

            case FOUR:
            case FOUR_GLORY:
                layout = new FourGridLayout();
                break;
            case DISCOUNT_MULTI:
                layout = new DiscountMultiLayout();
                break;
            case THREE:
                layout = new ThreeGridLayout();
                break;
            case TWO:
                layout = new TwoGridLayout();
                break;
            case ONEGOODSHOP:
            case ONE:
                layout = new OneGridLayout();
                break;
            case THREEGOODSHOP:
                layout = new ThreeGoodsShopLayout();
                break;
            case TWOGOODSHOP:
                layout = new TwoGoodsShopLayout();
                break;
            case MUTIPLE_RECOMMEND_SHOP_FIVE:
                layout = new RecommendFiveLayout();
                break;
            case MUTIPLE_TEST_C:
                layout = new MultipleTestLayout();
                break;
            case SHOP_COLLECT_ITEM:
                layout = new CollectItemLayout();
                break;
            case FOLLOW_GUESS_LIKE:
                layout = new GuessLikeLayout();
                break;
        }
        // invalidate and requestLayout make the next pass rerun onMeasure, so computeHeight and
        // the new strategy size the children.
        if (layoutRequestIfChanged) {
            invalidate();
            requestLayout();
        }

        // Returned so the caller can reach strategy-specific setters such as
        // CollectItemLayout.setHideFirst.
        return layout;
    }

    public LayoutStrategy setPolicy(Policy policy) {
        // Relayouts only when the policy differs from the current one.
        return setPolicy(policy, this.policy != policy);
    }

    public void setSize(int size) {
        // Does not request a layout; call before measuring, or follow with setPolicy(policy,
        // true).
        itemCount = size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        int h;
        // Only the width spec is read; the height spec is ignored and the height always comes from
        // computeHeight.
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY || (mode == MeasureSpec.AT_MOST)) {
            w = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // An UNSPECIFIED width, as inside a horizontal scroller, falls back to the screen
            // width in pixels.
            w = getResources().getDisplayMetrics().widthPixels;
        }
        // A zero size from an EXACTLY or AT_MOST spec also falls back to the screen width.
        if (w == 0) {
            w = getResources().getDisplayMetrics().widthPixels;
        }
        h = computeHeight(w);
        // The fields are written before measureChildren because the strategies read them rather
        // than their arguments.
        if (layout != null) {
            width = w;
            height = h;
            layout.measureChildren(this, w, h);
        }
        setMeasuredDimension(w, h);
    }

    private int computeHeight(int width){
        // Height for the current policy from the measured width. With width 1080 and gap 9,
        // THREEGOODSHOP at widthRatio 0.5 gives round(1071 * 0.5 + 0.5) = 536 and height 536 * 2 +
        // 9 = 1081, two stacked right cells plus a gap.
        switch (this.policy) {

            case ONE:
                return DisplayUtil.dpToPx(getContext(), ONE_ITEM_HEIGHT_DP);
            case MUTIPLE_TEST_C:
            case SHOP_COLLECT_ITEM:
                // One row of itemCount square cells, so the height equals the cell width, e.g. 3
                // items give (1080 - 18) / 3 = 354.
                return (width - (itemCount-1) * gap )/itemCount;
            case TWO:
                return DisplayUtil.dpToPx(getContext(), TWO_ITEM_HEIGHT_DP);
            case THREE:
                return DisplayUtil.dpToPx(getContext(), THREE_ITEM_HEIGHT_DP);
            case THREEGOODSHOP:
                return Math.round((width - gap) * (1 - widthRatio) + 0.5f) * 2 + gap ;
            case FOLLOW_GUESS_LIKE:
                int guessChildWidth = (width - gap * (spanCount - 1)) / spanCount;
                // One row tall, matching GuessLikeLayout.getChildHeight, e.g. cell 354 at scale
                // 1.5 gives 531.
                return Math.round(guessChildWidth * scale);
            case DISCOUNT_MULTI:
                int childWidth = (width - gap * (spanCount - 1)) / spanCount;
                // Ceiling division: 6 items in 3 columns give 2 rows, 7 give 3, and 0 give 0. With
                // cell 354 and gap 9, 5 items give 354 * 2 + 9 = 717.
                int rows = itemCount / spanCount + (itemCount % spanCount == 0 ? 0 : 1 );
                return childWidth * rows + gap * Math.max(rows - 1, 0);
            case FOUR:
            case FOUR_GLORY:
                // Two FOUR cells stacked with one gap, e.g. 345 px cells give 699.
                return DisplayUtil.dpToPx(getContext(), FOUR_ITEM_HEIGHT_DP) * 2 + gap;
            case MUTIPLE_RECOMMEND_SHOP_FIVE:
                // Half of width minus gap, e.g. (1080 - 9) / 2 = 535; RecommendFiveLayout sizes
                // its big cell to this height.
                return (width - gap) /2;
            default:
                // Reached by ONEGOODSHOP and TWOGOODSHOP: width times scale, e.g. 1080 * 0.5 =
                // 540.
                return Math.round(width *scale);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout != null) {
            // Bounds are passed in the view's own coordinates, so l and t inside the strategies
            // are 0 and r, b are the view's width and height.
            layout.layoutChildren(0, 0, r - l, b - t);
        }
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        // Not applied until the next measure pass.
        this.spanCount = spanCount;
    }


    /**
     * Contract between the view and its grid shapes: measureChildren runs from onMeasure after
     * width and height are set, layoutChildren runs from onLayout with local bounds, and the two
     * getters give each child's exact pixel size, 0 for slots the shape does not use.
     */
    public interface LayoutStrategy{

        void measureChildren(ViewGroup parent,int width,int height);
        void layoutChildren(int left,int top,int right,int bottom);
        int getChildWidth(int index);
        int getChildHeight(int index);
    }
    /**
     * 单个商品布局
     */
    public class OneGridLayout  implements LayoutStrategy{


        /**
         * measureChild treats these specs as the parent's and combines them with the child's
         * LayoutParams and padding, so a match_parent child gets exactly the size asked for.
         * Children past index 0 are asked for 0 by getChildWidth and getChildHeight.
         */
        @Override
        public void measureChildren(ViewGroup parent, int width, int height) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = parent.getChildAt(i);

                if(i == 0) {
                    int childWidthSpec;
                    int childHeightSpec;
                    // ONEGOODSHOP child 0 is width * widthRatio wide and the full view height;
                    // other policies make it a square of ONE_ITEM_HEIGHT_DP.
                    if(policy == Policy.ONEGOODSHOP) {
                        childWidthSpec = MeasureSpec.makeMeasureSpec(getChildWidth(i), MeasureSpec.EXACTLY);
                        childHeightSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                    }else{
                        int widthWithGap = getChildWidth(i);
                        childWidthSpec = MeasureSpec.makeMeasureSpec(widthWithGap, MeasureSpec.EXACTLY);
                        childHeightSpec = MeasureSpec.makeMeasureSpec(widthWithGap, MeasureSpec.EXACTLY);
                    }
                    measureChild(child, childWidthSpec, childHeightSpec);
                }else {
                    int childWidthSpec = MeasureSpec.makeMeasureSpec(getChildWidth(i), MeasureSpec.EXACTLY);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                    measureChild(child, childWidthSpec, childHeightSpec);
                }
            }

        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                if (i == 0) {
                    // Child 0 is framed over the whole view whatever its measured size.
                    child.layout(l,t,r,b);
                }else{
                    // Extra children get an empty frame so they take no space.
                    child.layout(0, 0, 0, 0);
                }
            }
        }


        @Override
        public int getChildWidth(int index) {
            if(index == 0){
                if(policy == Policy.ONEGOODSHOP){
                    // e.g. width 1080 and widthRatio 0.5 give 540.
                    return Math.round(width * widthRatio );
                }else
                    return DisplayUtil.dpToPx(getContext(), ONE_ITEM_HEIGHT_DP);
            }else{
                return 0;
            }
        }

        @Override
        public int getChildHeight(int index) {
            if(index == 0){
                if(policy == Policy.ONEGOODSHOP){
                    // The outer height field, which for ONEGOODSHOP is width * scale from
                    // computeHeight's default case.
                    return height;
                }else
                    return DisplayUtil.dpToPx(getContext(), ONE_ITEM_HEIGHT_DP);
            }else{
                return 0;
            }
        }
    }

    /**
     * 2个商品的店铺布局
     */
    public class TwoGoodsShopLayout  implements LayoutStrategy{


        /**
         * Two side-by-side cells at full view height: child 0 takes widthRatio of width minus gap
         * and child 1 the rest; any later child is measured 0x0.
         */
        @Override
        public void measureChildren(ViewGroup parent, int width, int height) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = parent.getChildAt(i);

                if(i == 0 || i == 1) {
                    int widthWithGap = getChildWidth(i);
                    int childWidthSpec = MeasureSpec.makeMeasureSpec(widthWithGap, MeasureSpec.EXACTLY);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                    measureChild(child, childWidthSpec, childHeightSpec);
                }else {
                    int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    measureChild(child, childWidthSpec, childHeightSpec);
                }
            }

        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                if (i == 0) {
                    // The right edge is child 0's measured width, which works as an absolute edge
                    // because l is 0.
                    child.layout(l,t,child.getMeasuredWidth(),b);
                }else if(i ==1){
                    if(getChildCount() > 0) {
                        View leftChild = getChildAt(0);
                        // Child 1 starts one gap after child 0 and stretches to the view's right
                        // edge.
                        child.layout(leftChild.getMeasuredWidth() + gap + l, t,
                                r, b);
                    }
                }
                else{
                    child.layout(0, 0, 0, 0);
                }
            }
        }


        @Override
        public int getChildWidth(int index) {
            if(index == 0){
                // Math.round of x + 0.5 equals floor(x) + 1 for non-negative x, e.g. 1071 * 0.5 =
                // 535.5 gives 536 and 1072 * 0.5 = 536 gives 537.
                return Math.round((width - gap) * widthRatio + 0.5f);
            }else if(index == 1){
                return Math.round((width - gap) * (1 - widthRatio) + 0.5f);
            }
            else{
                return 0;
            }
        }

        @Override
        public int getChildHeight(int index) {
            if(index == 0 || index ==1){
                return height;
            }else{
                return 0;
            }
        }
    }

    /**
     * 3个商品的店铺布局
     */
    public class ThreeGoodsShopLayout  implements LayoutStrategy{


        /**
         * Child 0 fills the left column at full height; children 1 and 2 are squares stacked in
         * the right column. Extra children get no special case here, but the getters return 0 for
         * them.
         */
        @Override
        public void measureChildren(ViewGroup parent, int width, int height) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = parent.getChildAt(i);

                int widthWithGap = getChildWidth(i);
                int childWidthSpec = MeasureSpec.makeMeasureSpec(widthWithGap, MeasureSpec.EXACTLY);
                int childHeightSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                measureChild(child, childWidthSpec, childHeightSpec);
            }

        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                if (i == 0) {
                    child.layout(l,t,child.getMeasuredWidth(),b);
                }else if(i ==1){
                    if(getChildCount() > 0) {
                        View leftChild = getChildAt(0);
                        // Top-right cell: its bottom is its own measured height.
                        child.layout(leftChild.getMeasuredWidth() + gap + l, t,
                                r, child.getMeasuredHeight());
                    }
                }else if(i == 2){
                    if(getChildCount() > 0) {
                        View leftChild = getChildAt(0);
                        // One gap below a cell of its own height, which equals child 1's since
                        // both share a width. With width 1080 and gap 9 the right cells are 536
                        // tall, so child 2 spans 545 to 1081.
                        child.layout(leftChild.getMeasuredWidth() + gap + l, child.getMeasuredHeight() + gap + t,
                                r, b);
                    }
                }
                else{
                    child.layout(0, 0, 0, 0);
                }
            }
        }


        @Override
        public int getChildWidth(int index) {
            if(index == 0){
                return Math.round((width - gap) * widthRatio + 0.5f);
            }else if(index == 1 || index == 2){
                return Math.round((width - gap) * (1 - widthRatio) + 0.5f);
            }
            else{
                return 0;
            }
        }

        @Override
        public int getChildHeight(int index) {
            if(index == 0){
                return height;
            }else if(index == 1 || index == 2){
                // Right cells are square.
                return getChildWidth(index);
            }else{
                return 0;
            }
        }
    }

    /**
     * 2个商品布局
     */
    public class TwoGridLayout  implements LayoutStrategy{


        /**
         * Two square cells of TWO_ITEM_HEIGHT_DP side, left-aligned with one gap between. The view
         * has that same fixed height, and layout stretches the second cell to the right edge.
         */
        @Override
        public void measureChildren(ViewGroup parent, int width, int height) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = parent.getChildAt(i);

                if(i == 0 || i ==1) {
                    int widthWithGap = getChildWidth(i);
                    int childWidthSpec = MeasureSpec.makeMeasureSpec(widthWithGap, MeasureSpec.EXACTLY);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                    measureChild(child, childWidthSpec, childHeightSpec);

                }else{
                    int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    measureChild(child, childWidthSpec, childHeightSpec);
                }
            }

        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l,t,child.getMeasuredWidth(),b);
                }else if(i == 1){
                    if(getChildCount() > 0) {
                        View leftChild = getChildAt(0);
                        child.layout(l + leftChild.getMeasuredWidth() + gap, t,
                                r, b);
                    }
                }

                else{
                    child.layout(0, 0, 0, 0);
                }
            }
        }


        @Override
        public int getChildWidth(int index) {
            if(index == 0 || index == 1){
                return DisplayUtil.dpToPx(DisplayUtil.getAppContext(), TWO_ITEM_HEIGHT_DP);
            }else{
                return 0;
            }
        }

        @Override
        public int getChildHeight(int index) {

            if(index == 0 || index == 1){
                return getChildWidth(index);
            }else{
                return 0;
            }
        }
    }

    /**
     * 3个商品布局
     */
    public class ThreeGridLayout  implements LayoutStrategy{


        /**
         * Three squares of THREE_ITEM_HEIGHT_DP side; children past index 2 are measured 0x0.
         */
        @Override
        public void measureChildren(ViewGroup parent, int width, int height) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = parent.getChildAt(i);

                if(i <=2) {
                    int widthWithGap = getChildWidth(i);
                    int childWidthSpec = MeasureSpec.makeMeasureSpec(widthWithGap, MeasureSpec.EXACTLY);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                    measureChild(child, childWidthSpec, childHeightSpec);

                }else{
                    int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    measureChild(child, childWidthSpec, childHeightSpec);
                }
            }

        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    // Child 0 is inset by gap from the left. With 270 px cells and gap 9, child 0
                    // spans 9 to 279, child 1 spans 279 to 549, and child 2 starts at 558 and ends
                    // one gap short of the right edge.
                    child.layout(l+ gap,t,l + gap + child.getMeasuredWidth(),b);
                }else if(i == 1){
                    if(getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        child.layout(l + firstChild.getMeasuredWidth() + gap, t,
                                l + firstChild.getMeasuredWidth() + gap + child.getMeasuredWidth(), b);
                    }
                }else if(i ==2){
                    if(getChildCount() > 0) {
                        // Child 1's width is the stride; all three cells share one width.
                        View firstChild = getChildAt(1);
                        child.layout(l + (firstChild.getMeasuredWidth() + gap) *2, t,
                                r - gap, b);
                    }
                }

                else{
                    child.layout(0, 0, 0, 0);
                }
            }
        }


        @Override
        public int getChildWidth(int index) {
            if(index <=2){
                return DisplayUtil.dpToPx(DisplayUtil.getAppContext(), THREE_ITEM_HEIGHT_DP);
            }else{
                return 0;
            }
        }

        @Override
        public int getChildHeight(int index) {

            if(index <=2 ){
                return getChildWidth(index);
            }else{
                return 0;
            }
        }
    }

    /**
     * 4个商品布局
     */
    public class FourGridLayout  implements LayoutStrategy{


        @Override
        public void measureChildren(ViewGroup parent, int width, int height) {
            int count = parent.getChildCount();
            // Only the first four children are measured; later ones are not measured here and get
            // an empty frame in layoutChildren.
            for (int i = 0; i < count &&i <4; ++i) {
                View child = parent.getChildAt(i);

                int widthWithGap = getChildWidth(i);
                int childWidthSpec = MeasureSpec.makeMeasureSpec(widthWithGap, MeasureSpec.EXACTLY);
                int childHeightSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                measureChild(child, childWidthSpec, childHeightSpec);
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    // A 2x2 grid: child 0 top-left, 1 top-right to the right edge, 2 bottom-left,
                    // 3 bottom-right. With 345 px cells and gap 9, the bottom row starts at 354
                    // and the view is 699 tall.
                    child.layout(l,t,child.getMeasuredWidth(),child.getMeasuredHeight());
                }else if(i == 1){
                    if(getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        child.layout(l + firstChild.getMeasuredWidth() + gap, t,
                                r, child.getMeasuredHeight());
                    }
                }else if(i ==2){
                    // The top comes from child 2's own height, equal to the others since all four
                    // cells are the same size.
                    child.layout(l , gap +child.getMeasuredHeight(),
                                l +child.getMeasuredWidth(), b);
                }else if(i ==3){
                    if(getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        child.layout(l + firstChild.getMeasuredWidth() + gap, t + gap +child.getMeasuredHeight(),
                                r, b);
                    }
                } 

                else{
                    child.layout(0, 0, 0, 0);
                }
            }
        }


        @Override
        public int getChildWidth(int index) {
            if(index <4){
                return DisplayUtil.dpToPx(DisplayUtil.getAppContext(), FOUR_ITEM_HEIGHT_DP);
            }else{
                return 0;
            }
        }

        @Override
        public int getChildHeight(int index) {

            if(index <4 ){
                return getChildWidth(index);
            }else{
                return 0;
            }
        }
    }

    /**
     * 推荐5个商品布局
     */
    public class RecommendFiveLayout  implements LayoutStrategy{


        /**
         * One large square on the left as tall as the view, and four small squares in a 2x2 block
         * to its right with side (height - gap) / 2. With width 1080 and gap 9: height 535, small
         * side 263, columns at 544 and 816, rows at 0 and 272.
         */
        @Override
        public void measureChildren(ViewGroup parent, int width, int height) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = parent.getChildAt(i);
                int widthWithGap = getChildWidth(i);
                int childWidthSpec = MeasureSpec.makeMeasureSpec(widthWithGap, MeasureSpec.EXACTLY);
                int childHeightSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                measureChild(child, childWidthSpec, childHeightSpec);
            }

        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), b);
                }else if(i ==1){
                    if(getChildCount() > 0){
                        child.layout(l + getChildAt(0).getMeasuredWidth() + gap, t, l + getChildAt(0).getMeasuredWidth() + gap + child.getMeasuredWidth() ,child.getMeasuredHeight() + t);
                    }
                }else if(i ==2){
                    if(getChildCount() > 0){
                        // The second small column starts after child 0, two gaps and one small
                        // cell, and stretches to the right edge.
                        child.layout(l + getChildAt(0).getMeasuredWidth() + gap *2 + child.getMeasuredWidth(), t, r ,child.getMeasuredHeight() + t);
                    }
                } else if(i ==3){
                    if(getChildCount() > 0){
                        child.layout(l + getChildAt(0).getMeasuredWidth() + gap, child.getMeasuredHeight() + t + gap, l + getChildAt(0).getMeasuredWidth() + gap + child.getMeasuredWidth() ,b);
                    }
                }else if(i ==4){
                    if(getChildCount() > 0){
                        child.layout(l + getChildAt(0).getMeasuredWidth() + gap *2 + child.getMeasuredWidth(), child.getMeasuredHeight() + t + gap, r ,b);
                    }
                }

                else{
                    child.layout(0, 0, 0, 0);
                }
            }
        }


        @Override
        public int getChildWidth(int index) {
            if(index ==0){
                // The large cell is a square whose side is the view height from computeHeight.
                return height;

            }else if(index >0 && index <5 ){
                return  (height - gap)/2;
            }else{
                return 0;
            }
        }

        @Override
        public int getChildHeight(int index) {

            return getChildWidth(index);
        }
    }

    /**
     * Uniform grid of square cells, spanCount per row, filled row by row; only the first itemCount
     * children get a size, and the rest are measured 0x0 and get an empty frame.
     */
    public class DiscountMultiLayout  implements LayoutStrategy{


        @Override
        public void measureChildren(ViewGroup parent, int width, int height) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = parent.getChildAt(i);

                int widthWithGap = getChildWidth(i);
                int childWidthSpec = MeasureSpec.makeMeasureSpec(widthWithGap, MeasureSpec.EXACTLY);
                int childHeightSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                measureChild(child, childWidthSpec, childHeightSpec);
            }

        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if(i>=itemCount) {
                    child.layout(0, 0, 0, 0);
                    continue;
                }
                int childWidth =  child.getMeasuredWidth();
                int leftPx = l;
                // The row step is cell width plus gap because cells are square, e.g. cell 354 and
                // gap 9 put row 1 at 363.
                int topPx = t + (child.getMeasuredWidth() + gap)* (i/spanCount) ;
                int rightPx = leftPx +child.getMeasuredWidth() ;
                int bottomPx = topPx + childWidth;

                // The last column's right edge is r.
                if (i%spanCount == 0) {
                    child.layout(leftPx, topPx, rightPx, bottomPx);
                }else if(i%spanCount == 1){
                    // e.g. index 4 with spanCount 3 is row 1, column 1: left 363, right 717, top
                    // 363, bottom 717.
                    leftPx +=childWidth + gap;
                    rightPx +=childWidth + gap;
                    child.layout(leftPx, topPx,rightPx,bottomPx);
                }else{
                    // Column index times the stride, e.g. index 2 with cell 354 and gap 9 starts
                    // at 726.
                    leftPx +=(childWidth + gap)*(i%spanCount);
                    child.layout(leftPx, topPx, i%spanCount == spanCount - 1 ? r : leftPx + childWidth, bottomPx);
                }
            }
        }


        @Override
        public int getChildWidth(int index) {
            if(index>=itemCount){
                return 0;
            }
            // Integer division drops any remainder, e.g. (1080 - 18) / 3 = 354 exactly; leftover
            // pixels fall to the last column, which layout stretches to r.
            return (width - gap * (spanCount - 1))/spanCount;

        }

        @Override
        public int getChildHeight(int index) {
            if(index>=itemCount){
                return 0;
            }
            return getChildWidth(index);
        }
    }

    /**
     * 根据对照测试为其添加一个特殊布局
     */
    public class MultipleTestLayout implements LayoutStrategy{

        /**
         * One row of itemCount equal squares; computeHeight gives the cell width as the view
         * height, so the row fills the view.
         */
        @Override
        public void measureChildren(ViewGroup parent, int width, int height) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = parent.getChildAt(i);

                // The child at index itemCount, when present, is measured 0x0; children past it
                // get the full cell size.
                if(itemCount < count && i ==itemCount ){
                    int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    measureChild(child, childWidthSpec, childHeightSpec);
                }else{
                    int childWidthSpec = MeasureSpec.makeMeasureSpec(getChildWidth(i), MeasureSpec.EXACTLY);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                    measureChild(child, childWidthSpec, childHeightSpec);
                }
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                if (i == 0) {
                    // Children 1 through itemCount step right by child 0's width plus gap, e.g.
                    // with 3 items, width 1080 and gap 9 the cells start at 0, 363 and 726. Later
                    // children get an empty frame.
                    child.layout(l,t,child.getMeasuredWidth(),b);
                } else if (i >= 1 && i <= itemCount ) {
                    if(getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        child.layout(l + (firstChild.getMeasuredWidth() + gap) * i, t,
                                l + (firstChild.getMeasuredWidth() + gap) * i + firstChild.getMeasuredWidth(), b);
                    }

                }else{
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getChildWidth(int index) {

            if(index == itemCount ){
                return 0;
            }else{
                // Same formula as computeHeight's MUTIPLE_TEST_C case; itemCount must be nonzero.
                return (width - (itemCount-1) * gap )/itemCount;
            }
        }

        @Override
        public int getChildHeight(int index) {
            return getChildWidth(index);
        }
    }

    /**
     * 猜你喜欢布局
     */
    public class GuessLikeLayout  implements LayoutStrategy{

        /**
         * Shadows the outer width and is copied from measureChildren's argument, which onMeasure
         * passes as the same value.
         */
        int width;//该布局下需要算出Parent宽度
        @Override
        public void measureChildren(ViewGroup parent, int width, int height) {
            this.width = width;
            int count = parent.getChildCount();
            for (int i = 0; i < count;  i++) {
                View child = parent.getChildAt(i);
                int widthWithGap = getChildWidth(i);
                int childWidthSpec = MeasureSpec.makeMeasureSpec(widthWithGap, MeasureSpec.EXACTLY);
                int childHeightSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                measureChild(child, childWidthSpec, childHeightSpec);
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                if (i == 0) {
                    // Frames start from 0,0 rather than l,t, which matches here because onLayout
                    // passes 0,0. Children 1 through itemCount step right by cell width plus gap;
                    // later ones are collapsed.
                    child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                }else if(i >=1 && i <= itemCount) {
                    if(getChildCount() > 0){
                        View firstChild = getChildAt(0);
                        child.layout((firstChild.getMeasuredWidth() + gap)*i, 0,
                                (firstChild.getMeasuredWidth() + gap)*i + firstChild.getMeasuredWidth(),child.getMeasuredHeight());
                    }
                }else{
                    child.layout(0, 0, 0, 0);
                }
            }

        }

        @Override
        public int getChildWidth(int index) {
            // spanCount columns with gaps between, e.g. (1080 - 18) / 3 = 354.
            return (width - gap * (spanCount - 1))/spanCount;
        }

        @Override
        public int getChildHeight(int index) {
            // e.g. 354 * 1.5 = 531.
            return Math.round(getChildWidth(index) * scale);
        }
    }

    /**
     * 为收藏的商品提供布局策略
     */
    public class CollectItemLayout  implements LayoutStrategy{



        /**
         * False by default, which hides child 0 and shifts the rest left one slot; it resets to
         * false whenever setPolicy builds a new strategy.
         */
        private boolean hideFirst;//为false时第一个元素不显示

        public void setHideFirst(boolean hide){
            hideFirst = hide;
            // requestLayout on the outer view reruns measure and layout so the slot shift takes
            // effect.
            requestLayout();
        }

        @Override
        public void measureChildren(ViewGroup parent, int width, int height) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = parent.getChildAt(i);
                int widthWithGap = getChildWidth(i);
                int childWidthSpec = MeasureSpec.makeMeasureSpec(widthWithGap, MeasureSpec.EXACTLY);
                int childHeightSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                measureChild(child, childWidthSpec, childHeightSpec);
            }

        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                if(i == 0 && !hideFirst){
                    // Child 0 keeps its measured size but gets an empty frame.
                    child.layout(0, 0, 0, 0);
                }else{
                    // With child 0 hidden, child i goes into slot i - 1, so child 1 takes slot 0;
                    // with hideFirst true each child keeps its index as its slot.
                    int realIndex = hideFirst ? i : (i - 1 >= 0? i - 1: i);
                    if(getChildCount() > 0) {
                        // The column stride comes from child 0; all children share one width.
                        View firstChild = getChildAt(0);
                        child.layout(l + (firstChild.getMeasuredWidth() + gap) * realIndex , t ,
                                l + (firstChild.getMeasuredWidth() + gap) * realIndex + firstChild.getMeasuredWidth(), b);
                    }
                }
            }
        }


        @Override
        public int getChildWidth(int index) {
            // itemCount equal cells across the width with gaps between, e.g. 4 items, width 1080
            // and gap 9 give (1080 - 27) / 4 = 263. Every child gets this size whatever its index,
            // and itemCount must be nonzero.
            return (width - gap * (itemCount-1))/ itemCount;
        }

        @Override
        public int getChildHeight(int index) {
            return getChildWidth(index);
        }
    }
    
    /**
     * Each value selects a strategy in setPolicy and a height rule in computeHeight; ONEGOODSHOP
     * and TWOGOODSHOP fall to computeHeight's default of width * scale.
     */
    public enum Policy {
        /**
         * 根据不同的policy进行布局
         */
        ONE,
        /**
         * TWO, THREE and FOUR use fixed dp squares whatever the width.
         */
        TWO,
        THREE,
        FOUR,
        //推荐多商品时的布局
        MUTIPLE_RECOMMEND_SHOP_FIVE,
        /**
         * The height grows with itemCount in rows of spanCount.
         */
        DISCOUNT_MULTI,
        /**
         * Same strategy and height as FOUR.
         */
        FOUR_GLORY,
        /**
         * Shares OneGridLayout with ONE but sizes its cell from widthRatio and the view height.
         */
        ONEGOODSHOP,
        TWOGOODSHOP,
        THREEGOODSHOP,
        //多商铺item对照测试样式C
        MUTIPLE_TEST_C,
        //关注——猜你喜欢布局
        FOLLOW_GUESS_LIKE,
        //收藏的商品
        SHOP_COLLECT_ITEM,
    }
}
