/*
 * Shows one child View per ViewPager page in a LinearLayout and marks the current page by swapping
 * its background drawable and running animators. Attributes become an IndicatorConfig that
 * applyConfig turns into sizes, margins, drawables, orientation, gravity and four animators; this
 * has to happen before setViewPager, because building and selecting children start those
 * animators. setViewPager rebuilds the children and registers a listener whose onPageSelected
 * moves the selection, with currentPosition recording which child to deselect next time.
 */
package com.jalnelix.android.wdb.business.ui.indicator;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.business.ui.R;

public class WDBannerIndicator extends LinearLayout {

    /**
     * -1 means not set; applyConfig replaces the three sizes, and currentPosition stays -1 while
     * no child is selected.
     */
    protected int indicatorMargin = -1;
    protected int indicatorWidth = -1;
    protected int indicatorHeight = -1;
    protected int currentPosition = -1;

    protected int selectedDrawableRes;
    protected int unselectedDrawableRes;
    protected Animator selectedAnimator;
    protected Animator unselectedAnimator;
    /**
     * Copies with duration 0, used while building children so each takes its selected or
     * unselected state at once.
     */
    protected Animator selectedAnimatorInstant;
    protected Animator unselectedAnimatorInstant;
    private ViewPager viewPager;

    private static final int DEFAULT_SPACING_DP = 3;
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Returns before the modulo below, which would divide by zero for a count of 0.
            if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0) {
                return;
            }

            // Maps looping pager positions onto the children, e.g. position 7 with 3 pages selects
            // child 1.
            position = position % viewPager.getAdapter().getCount();
            selectIndicator(position);
            // Updated after selectIndicator, which needs the previous value to reset the old
            // child.
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public WDBannerIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public WDBannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WDBannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WDBannerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
    }

    public void setViewPager(@Nullable ViewPager viewPager) {
        // Detaches from the old pager first; a null pager or one without an adapter leaves this
        // view with no listener.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;

        if (this.viewPager == null || this.viewPager.getAdapter() == null) {
            return;
        }

        // Reset so the selection below does not try to deselect a child from the old set of views.
        currentPosition = -1;
        rebuildIndicators();

        // Removing first keeps a single registration when the same pager is passed again.
        this.viewPager.removeOnPageChangeListener(pageChangeListener);
        this.viewPager.addOnPageChangeListener(pageChangeListener);
        // Syncs the selection with the pager's current item right away instead of waiting for the
        // next page change.
        pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
    }

    private void rebuildIndicators() {

        // Cleared before the adapter checks, so an empty or missing adapter leaves no old children
        // behind.
        removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();

        if (adapter == null) {
            return;
        }

        int count = adapter.getCount();

        if (count <= 0) {
            return;
        }

        int currentItem = viewPager.getCurrentItem();
        // The current item's child starts selected and every other child unselected.
        addIndicators(count, currentItem);
    }

    /**
     * Reads style configuration attributes
     *
     * @param context the context of the owner view
     * @param attrs   view attributes
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // With no attributes, as from the one-argument constructor, applyConfig is skipped, so it
        // must be called before setViewPager.
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.wdb_ui_WDBannerIndicator);
        int width = typedArray.getDimensionPixelSize(R.styleable.wdb_ui_WDBannerIndicator_wdb_ui_indicator_width, -1);
        int height = typedArray.getDimensionPixelSize(R.styleable.wdb_ui_WDBannerIndicator_wdb_ui_indicator_height, -1);
        int margin = typedArray.getDimensionPixelSize(R.styleable.wdb_ui_WDBannerIndicator_wdb_ui_indicator_margin, -1);

        // The forward animator falls back to a library default; 0 for the reverse one means the
        // forward animator is replayed reversed.
        int animatorId = typedArray.getResourceId(R.styleable.wdb_ui_WDBannerIndicator_wdb_ui_indicator_animator, R.animator.wdb_ui_indicator_animator);
        int animatorReverseId = typedArray.getResourceId(R.styleable.wdb_ui_WDBannerIndicator_wdb_ui_indicator_animator_reverse, 0);
        int drawableId = typedArray.getResourceId(R.styleable.wdb_ui_WDBannerIndicator_wdb_ui_indicator_drawable, R.drawable.wdb_ui_white_square);

        typedArray.recycle();

        IndicatorConfig config = new IndicatorConfig.ConfigBuilder()
                .width(width)
                .height(height)
                .margin(margin)
                .animatorResId(animatorId)
                .animatorReverseResId(animatorReverseId)
                .drawableResId(drawableId).build();
        applyConfig(config);
    }

    public void applyConfig(IndicatorConfig config) {
        // 3 dp rounded to pixels: at density 2.0 this is 6.5, truncated to 6; at 1.5 it is 5.
        int defaultIndicatorSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SPACING_DP, getResources()
                .getDisplayMetrics()) + 0.5f);

        // Negative values mean unset. Margin is halved; margin 10px becomes 5 on each
        // side, so neighbours end up 10 apart.
        indicatorWidth = (config.width < 0) ? defaultIndicatorSpacing : config.width;
        indicatorHeight = (config.height < 0) ? defaultIndicatorSpacing : config.height;
        indicatorMargin = (config.margin >= 0) ? config.margin / 2 : defaultIndicatorSpacing;

        // Separate instances so the instant copies can have duration 0 without changing the
        // animated ones.
        selectedAnimator = createSelectedAnimator(config);
        selectedAnimatorInstant = createSelectedAnimator(config);
        selectedAnimatorInstant.setDuration(0);

        unselectedAnimator = createUnselectedAnimator(config);
        unselectedAnimatorInstant = createUnselectedAnimator(config);
        unselectedAnimatorInstant.setDuration(0);

        // The unselected drawable falls back to drawableResId itself, not to the white-square
        // default.
        selectedDrawableRes = config.drawableResId == 0 ? R.drawable.wdb_ui_white_square : config.drawableResId;
        unselectedDrawableRes = config.drawableUnselectedResId != 0 ? config.drawableUnselectedResId : config.drawableResId;

        // Any orientation other than VERTICAL gives a horizontal row, and a negative gravity means
        // centred.
        setOrientation(config.orientation == LinearLayout.VERTICAL ?
                LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        setGravity(config.gravity >= 0 ? config.gravity : Gravity.CENTER);
    }

    protected Animator createSelectedAnimator(IndicatorConfig config) {
        return AnimatorInflater.loadAnimator(getContext(), config.animatorResId);
    }

    protected Animator createUnselectedAnimator(IndicatorConfig config) {
        Animator unselectedAnimator;
        if (config.animatorReverseResId == 0) {//一样的动画，反转就可以了
            unselectedAnimator = AnimatorInflater.loadAnimator(getContext(), config.animatorResId);
            // ReverseInterpolator maps fraction f to 1 - f, so the same animator runs from its end
            // values back to its start.
            unselectedAnimator.setInterpolator(new ReverseInterpolator());
        } else {
            unselectedAnimator = AnimatorInflater.loadAnimator(getContext(), config.animatorReverseResId);
        }
        return unselectedAnimator;
    }

    protected void addIndicators(int count, int currentItem) {
        int orientation = getOrientation();
        for (int i = 0; i < count; i++) {
            if (currentItem == i) {
                addIndicatorView(orientation, selectedDrawableRes, selectedAnimatorInstant);
            } else {
                addIndicatorView(orientation, unselectedDrawableRes, unselectedAnimatorInstant);
            }
        }
    }

    protected void addIndicatorView(int orientation, @DrawableRes int drawableRes, Animator animatorTemp) {
        // One instant animator is shared by all children, so it is ended and cancelled before
        // being pointed at the next one.
        if (animatorTemp.isRunning()) {
            animatorTemp.end();
            animatorTemp.cancel();
        }

        View indicator = new View(getContext());
        indicator.setBackgroundResource(drawableRes);
        // Added with the configured size first so getLayoutParams returns LinearLayout params that
        // can take the margins.
        addView(indicator, indicatorWidth, indicatorHeight);

        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        // Margins are set only along the layout axis, between neighbours.
        if (orientation == LinearLayout.HORIZONTAL) {
            params.leftMargin = indicatorMargin;
            params.rightMargin = indicatorMargin;
        } else {
            params.topMargin = indicatorMargin;
            params.bottomMargin = indicatorMargin;
        }
        indicator.setLayoutParams(params);

        animatorTemp.setTarget(indicator);
        animatorTemp.start();
    }

    protected void selectIndicator(int position) {
        // Running animators are ended first so their current target reaches its end state before
        // they are retargeted.
        if (unselectedAnimator.isRunning()) {
            unselectedAnimator.end();
            unselectedAnimator.cancel();
        }

        if (selectedAnimator.isRunning()) {
            selectedAnimator.end();
            selectedAnimator.cancel();
        }

        if (currentPosition >= 0) {
            // getChildAt returns null for an index out of range, and that step is then skipped.
            View currentIndicator = getChildAt(currentPosition);
            if (currentIndicator != null) {
                currentIndicator.setBackgroundResource(unselectedDrawableRes);
                unselectedAnimator.setTarget(currentIndicator);
                unselectedAnimator.start();
            }
        }

        View selectedIndicator = getChildAt(position);
        if (selectedIndicator != null) {
            selectedIndicator.setBackgroundResource(selectedDrawableRes);
            selectedAnimator.setTarget(selectedIndicator);
            selectedAnimator.start();
        }
    }

    @Deprecated
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        // Requires setViewPager first; remove-then-add keeps the given listener registered once.
        if (viewPager == null) throw new NullPointerException("can not find Viewpager , setViewPager first");
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    protected class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float value) {
            // Mirrors the fraction: 0.25 becomes 0.75, and 0 and 1 swap.
            return Math.abs(1.0f - value);
        }
    }
}
