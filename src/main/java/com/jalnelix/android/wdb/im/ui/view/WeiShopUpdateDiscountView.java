/*
 * Lays out a set of child views in one of several tile patterns chosen by a Policy, and sizes the
 * children it uses itself instead of asking them. setPolicy swaps in a new LayoutStrategy inner
 * object. onMeasure then sets this view's width from the spec or the screen, derives the height
 * from the policy in computeHeight, stores both in availableWidth and availableHeight, and lets
 * the strategy measure each child with exact specs. onLayout hands the strategy this view's own
 * bounds, and most strategies collapse the children they do not use to empty rectangles. The
 * strategies read the outer gap, itemCount, spanCount, widthRatio and available sizes directly, so
 * those values must be set before a measure pass.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.business.tool.AppUtil;

/**
 * 上新&商品折扣第一层的ViewGroup
 * 
 */
public class WeiShopUpdateDiscountView extends ViewGroup {

    /**
     * Contract each pattern fulfils: measureChildren is called from onMeasure after availableWidth
     * and availableHeight are set, and layoutChildren is called from onLayout with coordinates
     * relative to this view; the two getters give the pixel size wanted for the child at an index,
     * and several patterns return 0 for children they leave out.
     */
    public interface LayoutStrategy {
        /**
         * The parameters are named as specs, but onMeasure passes the raw pixel width and height;
         * every strategy here overwrites them with its own EXACTLY specs before use.
         */
        public void measureChildren(ViewGroup viewGroup, int widthMeasureSpec, int heightMeasureSpec);

        public void layoutChildren(int l, int t, int r, int b);

        public int getChildWidth(int index);

        public int getChildHeight(int index);
    }

    /**
     * Each value selects a strategy in setPolicy and a height rule in computeHeight; some share a
     * strategy but not a height, e.g. ONE and ONEGOODSHOP both use SingleCellLayout, but only ONE
     * has a fixed dp height.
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
     * Column count read only for DISCOUNT_MULTI, both in computeHeight and in GridLayout2.
     */
    private int spanCount = 3;

    /**
     * Default spacing in dp between cells; initGap converts it to pixels, e.g. 9 px at density 3.
     */
    private static final int DEFAULT_GAP_DP = 3;

    /**
     * Used both as the ONE policy's view height and as the side of its square child.
     */
    private static final int ONE_CELL_HEIGHT_DP = 235;

    /**
     * Side in dp of each of the two squares under TWO, and also that policy's view height.
     */
    private static final int TWO_CELL_WIDTH_DP = 100;

    /**
     * Side in dp of each of the three squares under THREE, and also that policy's view height.
     */
    private static final int THREE_CELL_WIDTH_DP = 90;

    /**
     * Side in dp of each FOUR cell; the view is two of these plus one gap tall.
     */
    private static final int FOUR_CELL_WIDTH_DP = 115;

    /**
     * Height-to-width factor used only by the default branch of computeHeight, e.g. 0.5 on a 1080
     * px width gives 540 px.
     */
    private float scale = 1.0f;
    /**
     * Share of the width given to the left column under ONEGOODSHOP, TWOGOODSHOP and
     * THREEGOODSHOP; the right column gets 1 - widthRatio.
     */
    private float widthRatio = 0.5f;
    private float defaultRatio = 0.5f;
    /**
     * Spacing between cells in pixels, not dp.
     */
    private int gap;
    /**
     * Set only by an onMeasure that has a strategy; the strategies' size getters read these, so
     * they stay 0 until such a measure pass runs.
     */
    private int availableWidth;
    private int availableHeight;
    /**
     * The policy starts as ONE, but strategy stays null until setPolicy is called; with a null
     * strategy onMeasure sizes only this view and onLayout places nothing.
     */
    private Policy policy = Policy.ONE;
    private LayoutStrategy strategy;
    /**
     * Cell count from setSize. GridLayout2, RowLayout and ToggleRowLayout size and hide children
     * by it, and the row heights and row cell widths divide by it, so it must be positive for
     * SHOP_COLLECT_ITEM and MUTIPLE_TEST_C.
     */
    private int itemCount;

    public WeiShopUpdateDiscountView(Context context) {
        super(context);
        initGap(context);
    }

    public WeiShopUpdateDiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGap(context);
    }

    public WeiShopUpdateDiscountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGap(context);
    }

    /**
     * Each constructor calls this, so gap is already in pixels before any measure; setGap
     * overrides it later.
     */
    private void initGap(Context context) {
        gap = Math.round(DEFAULT_GAP_DP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Takes dp and stores pixels, e.g. 4 dp at density 2.5 gives 10 px; no layout is requested, so
     * the change shows on the next measure pass.
     */
    public void setGap(int gapDp) {
        gap = Math.round(gapDp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Only stores the value; the change applies on the next measure pass, which this setter does
     * not request.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Only stores the ratio; the next measure pass picks it up, and this setter does not request
     * one.
     */
    public void setWidthRatio(float ratio) {
        this.widthRatio = ratio;
    }

    /**
     * Returns 0 without a strategy, otherwise the strategy's width with any value of 0 or less
     * replaced by 800, so a child the strategy hides reports 800 here. The strategies call their
     * own getters, not this one.
     */
    public int getChildWidth(int index) {
        if (strategy == null) {
            return 0;
        }
        int wantedWidth = Math.max(strategy.getChildWidth(index), 0);
        if (wantedWidth <= 0) {
            wantedWidth = 800;
        }
        return wantedWidth;
    }

    /**
     * Same fallback as getChildWidth, applied to the strategy's height.
     */
    public int getChildHeight(int index) {
        if (strategy == null) {
            return 0;
        }
        int wantedHeight = Math.max(strategy.getChildHeight(index), 0);
        if (wantedHeight <= 0) {
            wantedHeight = 800;
        }
        return wantedHeight;
    }

    /**
     * Builds a fresh strategy even when the policy is unchanged and returns it, so callers can
     * reach strategy-specific methods such as ToggleRowLayout.setFirstVisible; the previous
     * strategy's state is dropped. A change of policy forces invalidate and requestLayout whatever
     * force says; with the same policy they run only if force is true.
     */
    public LayoutStrategy setPolicy(Policy newPolicy, boolean force) {
        if (policy != newPolicy) {
            force = true;
        }
        policy = newPolicy;
        // The switch covers every Policy value, so strategy is non-null after this call.
        switch (policy) {
            case ONE:
            case ONEGOODSHOP:
                strategy = new SingleCellLayout();
                break;
            case TWO:
                strategy = new TwoCellLayout();
                break;
            case THREE:
                strategy = new ThreeCellLayout();
                break;
            case FOUR:
            case FOUR_GLORY:
                strategy = new FourCellLayout();
                break;
            case THREEGOODSHOP:
                strategy = new ThreeGoodsShopLayout();
                break;
            case TWOGOODSHOP:
                strategy = new TwoGoodsShopLayout();
                break;
            case MUTIPLE_TEST_C:
            	strategy = new RowLayout();
            	break;
            case DISCOUNT_MULTI:
                strategy = new GridLayout2();
                break;
            case MUTIPLE_RECOMMEND_SHOP_FIVE:
                strategy = new FiveCellLayout();
                break;
            case SHOP_COLLECT_ITEM:
            	strategy = new ToggleRowLayout();
            	break;
        }
        if (force) {
            invalidate();
            requestLayout();
        }
        return strategy;
    }

    /**
     * force is true only when the policy changes, so setting the same policy again replaces the
     * strategy without requesting a layout.
     */
    public LayoutStrategy setPolicy(Policy newPolicy) {
        return setPolicy(newPolicy, policy != newPolicy);
    }
    
    /**
     * Stores the cell count read by computeHeight and the grid and row strategies; no layout is
     * requested, so call it before the pass that should use it.
     */
    public void setSize(int size) {
    	itemCount = size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        // EXACTLY and AT_MOST both take the full offered width; UNSPECIFIED, and a width of 0 from
        // any mode, fall back to the screen width in pixels.
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthSpecMode == View.MeasureSpec.EXACTLY || widthSpecMode == View.MeasureSpec.AT_MOST) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            width = dm.widthPixels;
        }

        if (width == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            width = dm.widthPixels;
        }
        // The height spec is never read, and the height comes only from the policy and the width,
        // e.g. a 1080 px width under MUTIPLE_RECOMMEND_SHOP_FIVE with a 9 px gap gives (1080 - 9)
        // / 2 = 535.
        int height = computeHeight(width);
        if (strategy != null) {
            // Stored before measureChildren because the strategies' size getters read these
            // fields, not the arguments.
            availableWidth = width;
            availableHeight = height;
            strategy.measureChildren(this, width, height);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Maps the policy to this view's pixel height for the given width; ONE, TWO and THREE use
     * fixed dp heights, and the others scale with the width or with itemCount.
     */
    private int computeHeight(int measureWidth) {
        int height = 0;
        switch (policy) {
            case ONE:
                height = AppUtil.DensityUtil.dip2px(getContext(), ONE_CELL_HEIGHT_DP);
                break;
            case TWO:
                height = AppUtil.DensityUtil.dip2px(getContext(), TWO_CELL_WIDTH_DP);
                break;
            case THREE:
                height = AppUtil.DensityUtil.dip2px(getContext(), THREE_CELL_WIDTH_DP);
                break;
            case FOUR:
            case FOUR_GLORY:
                // Two rows of square cells with one gap between them, matching FourCellLayout's 2
                // by 2 grid.
                height = 2 * AppUtil.DensityUtil.dip2px(getContext(), FOUR_CELL_WIDTH_DP) + gap;
                break;
            case THREEGOODSHOP:
                // Two stacked right-column squares plus the gap between them. With width 1080, gap
                // 9 and ratio 0.5 this gives 2 * 536 + 9 = 1081, since Math.round(x + 0.5f) is
                // floor(x) + 1 and 1071 * 0.5 = 535.5.
                height = 2 * (Math.round((measureWidth - gap) * (1 - widthRatio) + 0.5f)) + gap;
                break;
            case DISCOUNT_MULTI:
                // Rows are ceil(itemCount / spanCount) square cells, with gaps only between rows.
                // Width 1080, gap 9 and 3 columns give cells of 354; 5 items need 2 rows and 1
                // gap, so 717, and 0 items give 0.
                int cellWidth = (measureWidth - (spanCount - 1) * gap) / spanCount;
                height = cellWidth * (itemCount / spanCount + ((itemCount % spanCount == 0) ? 0 : 1)) + gap
                        * Math.max(itemCount / spanCount - ((itemCount % spanCount == 0) ? 1 : 0), 0);
                break;
            case MUTIPLE_RECOMMEND_SHOP_FIVE:
                // Height of the large left square in FiveCellLayout; the right side holds two rows
                // of half that size.
                height = (measureWidth - gap) / 2;
                break;
            case SHOP_COLLECT_ITEM:
            case MUTIPLE_TEST_C:
            	// One row of itemCount squares, so the height equals the cell width: 4 items on
            	// 1080 px with a 9 px gap give 1053 / 4 = 263. An itemCount of 0 makes this
            	// integer division throw ArithmeticException.
            	height = (measureWidth - gap * (itemCount - 1)) / itemCount;
            	break;
            default:
                // ONEGOODSHOP and TWOGOODSHOP land here, giving width * scale rounded.
                height = Math.round(measureWidth * scale);
                break;
        }
        return height;
    }

    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b) {
        // Bounds are passed relative to this view, so strategies see l = 0 and t = 0; that is why
        // several of them use a child's measured width alone as its right edge.
        if (strategy != null) {
            strategy.layoutChildren(0, 0, r - l, b - t);
        }
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * Takes effect on the next measure, and no layout is requested; a value of 0 would divide by
     * zero in computeHeight and GridLayout2.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }
    
    
    /**
     * One row of itemCount equal square cells whose first child can be collapsed, with the rest
     * shifted left into its slot. firstVisible starts false, so the first child stays hidden until
     * setFirstVisible(true) is called on the instance that setPolicy returned.
     */
    public class ToggleRowLayout implements LayoutStrategy {
    	private boolean firstVisible;
    	
    	/**
    	 * requestLayout here belongs to the enclosing view, so the row is measured and laid out
    	 * again; cell sizes stay the same and only positions move.
    	 */
    	public void setFirstVisible(boolean isLike) {
    		firstVisible = isLike;
    		requestLayout();
    	}
    	
		@Override
		public void measureChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
            // Every child gets the same square cell, including a hidden first child and any child
            // past itemCount, because the getters ignore the index.
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(i), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
		}

		@Override
		public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // The hidden first child keeps its measured size but gets an empty rect.
                if (i == 0 && !firstVisible) {
                    child.layout(0, 0, 0, 0);
                } else {
                    // when the first child is hidden, the remaining children shift one column left
                    int realIndex = (!firstVisible && i > 0) ? i - 1 : i;
                    if (getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        // Columns are spaced by the first child's measured width plus gap. With 4
                        // items, 1080 px and a 9 px gap (cells of 263) and the first child hidden,
                        // child 1 spans 0 to 263 and child 2 spans 272 to 535.
                        child.layout(l + realIndex * (firstChild.getMeasuredWidth() + gap), t, 
                        					l + firstChild.getMeasuredWidth() + realIndex * (firstChild.getMeasuredWidth() + gap), 
                        					b);
                    }
                }
            }
		}

		@Override
		public int getChildWidth(int index) {
            // The cell side is what remains after itemCount - 1 gaps, split evenly; the integer
            // division leaves any remainder unused at the right end.
            return (availableWidth - gap * (itemCount - 1)) / itemCount;
		}

		@Override
		public int getChildHeight(int index) {
			return getChildWidth(index);
		}
    	
    }
    
    
    /**
     * One row of itemCount square cells, like ToggleRowLayout but with the first child always
     * shown; the child at index itemCount is measured to zero, and children after it are laid out
     * empty.
     */
    public class RowLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
        	int rawChildCount = parent.getChildCount();
            for (int i = 0; i < rawChildCount; i++) {
                View child = parent.getChildAt(i);
                // Only the child exactly at index itemCount gets zero specs here, matching
                // getChildWidth; children after it keep the full cell size in measure and are
                // hidden only in layout.
                if (itemCount < rawChildCount && i == itemCount) {
                	widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                } else {
                	widthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(i), MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                }
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    // Child 0 starts at the left edge, and its measured width sets the column
                    // pitch for the others.
                    child.layout(l, t, child.getMeasuredWidth(), b);
                } else if (i >= 1 && i <= itemCount) {
                    if (getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        // Column i starts at i * (cell + gap), e.g. cells of 263 with a 9 px gap
                        // put child 2 at 544 to 807.
                        child.layout(l + i * (firstChild.getMeasuredWidth() + gap), t, l + firstChild.getMeasuredWidth() + i * (firstChild.getMeasuredWidth() + gap), b);
                    }

                } else {
                    // Children past itemCount collapse to an empty rect.
                    child.layout(0, 0, 0, 0);
                }

            }
        }

        @Override
        public int getChildWidth(int index) {
        	// The slot right after the last cell reports 0, which measureChildren mirrors.
        	if (index == itemCount) return 0;
            return (availableWidth - gap * (itemCount - 1)) / itemCount;
        }

        @Override
        public int getChildHeight(int index) {
            return getChildWidth(index);
        }

    }
    
    /**
     * Two fixed squares of TWO_CELL_WIDTH_DP side by side, the second starting one gap after the
     * first; other children are measured and laid out at zero size.
     */
    public class TwoCellLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (i == 0 || i == 1) {
                	widthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(i), MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                } else {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                }
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), b);
                } else if (i == 1) {
                    if (getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        // Child 1 takes all the width left after child 0 and the gap, so its
                        // laid-out width can differ from its measured square.
                        child.layout(l + firstChild.getMeasuredWidth() + gap, t, r, b);
                    }

                } else {
                    child.layout(0, 0, 0, 0);
                }

            }
        }

        @Override
        public int getChildWidth(int i) {
        	if (i == 0 || i == 1) {
        		// The dp conversion uses the application context, as in FourCellLayout and
        		// ThreeCellLayout.
        		return AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), TWO_CELL_WIDTH_DP);
        	} else {
        		return 0;
        	}
        }

        @Override
        public int getChildHeight(int index) {
            return getChildWidth(index);
        }

    }
    
    /**
     * Two columns that split the width minus one gap by widthRatio, both as tall as the view,
     * whose height comes from scale in computeHeight.
     */
    public class TwoGoodsShopLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (i == 0 || i == 1) {
                	widthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(i), MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                } else {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                }
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), b);
                } else if (i == 1) {
                    if (getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        child.layout(l + firstChild.getMeasuredWidth() + gap, t, r, b);
                    }

                } else {
                    child.layout(0, 0, 0, 0);
                }

            }
        }

        @Override
        public int getChildWidth(int i) {
        	if (i == 0) {
        		// Both shares use Math.round(x + 0.5f), which is floor(x) + 1. 1080 px, gap 9 and
        		// ratio 0.5 give 536 and 536, one pixel more than 1080 - 9 in total; layout ends
        		// child 1 at r, so it is placed 535 wide.
        		return Math.round((availableWidth - gap) * widthRatio + 0.5f);
        	} else if(i == 1) {
        		return Math.round((availableWidth - gap) * (1 - widthRatio) + 0.5f);
        	} else {
        		return 0;
        	}
        }

        @Override
        public int getChildHeight(int i) {
        	if (i == 0 || i == 1) {
        		// Both columns take the full measured height of this view.
        		return availableHeight;
        	} else {
        		return 0;
        	}
        }

    }

    /**
     * Shows only child 0. Under ONE it is measured as a square of ONE_CELL_HEIGHT_DP; under
     * ONEGOODSHOP it is measured widthRatio of the width wide and full height. The other children
     * are zero-sized and get empty rects.
     */
    public class SingleCellLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (i == 0) {
                    // policy is read from the enclosing view, so this one class serves both ONE
                    // and ONEGOODSHOP.
                    if (policy == Policy.ONEGOODSHOP) {
                    	widthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(i), MeasureSpec.EXACTLY);
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                        measureChild(child, widthMeasureSpec, heightMeasureSpec);
                    } else {
                    	int width = getChildWidth(i);
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                        measureChild(child, widthMeasureSpec, heightMeasureSpec);
                    }
                } else {
                	widthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(i), MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                }
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    // Layout uses the whole view rect, not the measured size, so under ONEGOODSHOP
                    // with ratio 0.5 a child measured 540 wide on 1080 px is placed 1080 wide.
                    child.layout(l, t, r, b);
                } else {
                    child.layout(0, 0, 0, 0);
                }
            }
        }

        @Override
        public int getChildWidth(int i) {
        	if (i == 0) {
                if (policy == Policy.ONEGOODSHOP) { 
	                return Math.round(availableWidth * widthRatio);
                } else {
                	return AppUtil.DensityUtil.dip2px(getContext(), ONE_CELL_HEIGHT_DP);
                }
            } else {
            	return 0;
            }
        }

        @Override
        public int getChildHeight(int i) {
        	if (i == 0) {
                if (policy == Policy.ONEGOODSHOP) { 
	                return availableHeight;
                } else {
                	return AppUtil.DensityUtil.dip2px(getContext(), ONE_CELL_HEIGHT_DP);
                }
            } else {
            	return 0;
            }
        }

    }

    /**
     * A 2 by 2 grid of FOUR_CELL_WIDTH_DP squares with one gap between rows and between columns;
     * computeHeight makes the view exactly two cells plus a gap tall.
     */
    public class FourCellLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Children after the fourth are never measured, since the loop stops at index 4;
                // layout gives them empty rects.
                if (i < 4) {
                    View child = parent.getChildAt(i);
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(i), MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                } else {
                    break;
                }
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    // Child 0's bottom is its measured height, which holds because t is 0.
                    child.layout(l, t, child.getMeasuredWidth(), child.getMeasuredHeight());
                } else if (i == 1) {
                    if (getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        // Child 1 runs from one gap past child 0 to the right edge.
                        child.layout(l + firstChild.getMeasuredWidth() + gap, t, r, child.getMeasuredHeight());
                    }

                } else if (i == 2) {
                    // The bottom row starts one cell height plus a gap down and ends at b.
                    child.layout(l, child.getMeasuredHeight() + gap, l + child.getMeasuredWidth(), b);
                } else if (i == 3) {
                    if (getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        child.layout(l + firstChild.getMeasuredWidth() + gap, t + child.getMeasuredHeight() + gap, r, b);
                    }
                } else {
                    child.layout(0, 0, 0, 0);
                }

            }
        }

        @Override
        public int getChildWidth(int i) {
            if (i < 4) {
                return AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), FOUR_CELL_WIDTH_DP);
            }
            return 0;
        }

        @Override
        public int getChildHeight(int i) {
            return getChildWidth(i);
        }

    }

    /**
     * A tall left column for child 0 and two stacked squares in the right column for children 1
     * and 2; other children get zero size and empty rects.
     */
    public class ThreeGoodsShopLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(i), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), b);
                } else if (i == 1) {
                    if (getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        // Child 1 is the upper right square, running from the gap after child 0 to
                        // r.
                        child.layout(l + firstChild.getMeasuredWidth() + gap, t, r, child.getMeasuredHeight());
                    }

                } else if (i == 2) {
                    if (getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        // Child 2 sits one square plus a gap below the top; computeHeight made the
                        // view exactly two squares plus a gap tall, so it ends at b.
                        child.layout(l + firstChild.getMeasuredWidth() + gap, t + child.getMeasuredHeight() + gap, r, b);
                    }
                } else {
                    child.layout(0, 0, 0, 0);
                }

            }
        }

        @Override
        public int getChildWidth(int i) {
            if (i == 0) {
                // Same floor(x) + 1 rounding as TwoGoodsShopLayout, which computeHeight repeats
                // for the right column.
                return Math.round((availableWidth - gap) * widthRatio + 0.5f);
            } else if(i == 1 || i == 2) {
                return Math.round((availableWidth - gap) * (1 - widthRatio) + 0.5f);
            } else {
                return 0;
            }
        }

        @Override
        public int getChildHeight(int i) {
            if (i == 0) {
                return availableHeight;
            } else if(i == 1 || i == 2){
                // Right-column cells are square, so their height is their width.
                return getChildWidth(i);
            } else {
                return 0;
            }
        }

    }

    /**
     * Three squares of THREE_CELL_WIDTH_DP in one row; the first is indented by one gap from the
     * left, and the third ends one gap before the right edge.
     */
    public class ThreeCellLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (i <= 2) {
                    View child = parent.getChildAt(i);
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(i), MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                } else {
                    View child = parent.getChildAt(i);
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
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
                    if (getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        child.layout(l + firstChild.getMeasuredWidth() + gap, t, l + firstChild.getMeasuredWidth() + gap + child.getMeasuredWidth(), b);
                    }

                } else if (i == 2) {
                    if (getChildCount() > 0) {
                        // The pitch for the third cell comes from child 1, so it starts at 2 *
                        // (cell + gap).
                        View firstChild = getChildAt(1);
                        child.layout(l + 2 * (firstChild.getMeasuredWidth() + gap), t, r - gap, b);
                    }
                } else {
                    child.layout(0, 0, 0, 0);
                }

            }
        }

        @Override
        public int getChildWidth(int i) {
            if (i <= 2) {
                return AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), THREE_CELL_WIDTH_DP);
            }
            return 0;
        }

        @Override
        public int getChildHeight(int index) {
            return getChildWidth(index);
        }

    }

    /**
     * One large square on the left, as tall as the view, and a 2 by 2 grid of smaller squares to
     * its right, with a gap between each pair. With 1080 px and a 9 px gap the view is 535 tall,
     * the big square is 535 and each small one is (535 - 9) / 2 = 263.
     */
    public class FiveCellLayout implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(i), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(l, t, child.getMeasuredWidth(), b);
                } else if (i == 1) {
                    if (getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        child.layout(l + firstChild.getMeasuredWidth() + gap, t, l + firstChild.getMeasuredWidth() + gap + child.getMeasuredWidth(), child.getMeasuredHeight() + t);
                    }

                } else if (i == 2) {
                    if (getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        // The second column starts after child 0, two gaps and one small cell, and
                        // runs to r: 535 + 18 + 263 = 816, so it is 264 wide on 1080 px.
                        child.layout(l + firstChild.getMeasuredWidth() + 2 * gap + child.getMeasuredWidth(), t, r, child.getMeasuredHeight() + t);
                    }
                } else if (i == 3) {
                    if (getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        // The bottom row starts one small cell plus a gap below the top and ends
                        // at b.
                        child.layout(l + firstChild.getMeasuredWidth() + gap, t + child.getMeasuredHeight() + gap, l + firstChild.getMeasuredWidth() + gap + child.getMeasuredWidth(), b);
                    }
                } else if (i == 4) {
                    if (getChildCount() > 0) {
                        View firstChild = getChildAt(0);
                        child.layout(l + firstChild.getMeasuredWidth() + 2 * gap + child.getMeasuredWidth(), t + child.getMeasuredHeight() + gap, r, b);
                    }
                } else {
                    child.layout(0, 0, 0, 0);
                }

            }
        }

        @Override
        public int getChildWidth(int i) {
            if (i == 0) {
                // Sizes come from the height, not the width, so they depend on computeHeight
                // having set it to (width - gap) / 2.
                return availableHeight;
            } else if (i > 0 && i < 5) {
                return (availableHeight - gap) / 2;
            }
            return 0;
        }

        @Override
        public int getChildHeight(int index) {
            return getChildWidth(index);
        }

    }

    /**
     * A grid of spanCount columns of equal squares for the first itemCount children, with gaps
     * between rows and columns; the rest get zero size and empty rects. computeHeight for
     * DISCOUNT_MULTI gives exactly enough rows.
     */
    public class GridLayout2 implements LayoutStrategy {

        @Override
        public void measureChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(i), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(getChildHeight(i), MeasureSpec.EXACTLY);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }

        @Override
        public void layoutChildren(int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Every child at or past itemCount gets an empty rect.
                if (i >= itemCount) {
                	child.layout(0, 0, 0, 0);
                	continue;
                }
                int width = child.getMeasuredWidth();
                int rowIndex = i / spanCount;
                // Cells are square, so the measured width also serves as the row height.
                int top = t + child.getMeasuredWidth() * rowIndex + rowIndex * gap; 
                // The last column stretches to r to take the division remainder: with
                // width 1081 and gap 9 the cells are 354, and column 2 spans 726 to 1081, which is
                // 355.
                switch(i % spanCount) {
                case 0:
                	child.layout(l, top, l + width, top + width);
                	break;
                case 1:
                	// Column 1 keeps its measured width; with spanCount 2 it is the last column
                	// but does not stretch to r, because only the default branch checks for the
                	// last column.
                	child.layout(l + width + gap, top, l + width * 2 + gap, top + width);
                	break;
                default:
                	int left = l + (width + gap) * (i % spanCount);
                	child.layout(left, top, i % spanCount == spanCount - 1 ? r : left + width, top + width);
                }
            }
        }

        @Override
        public int getChildWidth(int i) {
        	if (i >= itemCount) {
        		return 0;
        	}
            // Same cell size as the DISCOUNT_MULTI case in computeHeight, so the rows fill the
            // height it set.
            return (availableWidth - (spanCount - 1) * gap) / spanCount;
        }

        @Override
        public int getChildHeight(int index) {
            return getChildWidth(index);
        }

    }
}
