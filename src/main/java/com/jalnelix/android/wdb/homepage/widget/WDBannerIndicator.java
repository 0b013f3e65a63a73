/*
 * Draws one small View per ViewPager page in a row or column and marks the current page. XML
 * attributes are read into an IndicatorConfig, and applyConfig turns that into the sizes, margins,
 * drawables and four animators used by every later step. setViewPager rebuilds the children and
 * registers an internal listener. That listener maps each selected page index into the adapter's
 * count, and selectItem then swaps drawables and runs the out and in animations. selectedPosition
 * is shared between the listener and selectItem and holds the previously selected child until
 * selectItem returns.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnelix.android.wdb.homepage.R;

import java.util.Objects;

public class WDBannerIndicator extends LinearLayout {
    
    private static final int DEFAULT_SIZE_DP = 3;

    public WDBannerIndicator(Context context) {
        super(context);

        // With no attributes, readAttributes returns at once and applyConfig does not run.
        // applyConfig must therefore be called before setViewPager, because addItem and selectItem
        // dereference the animators it creates.
        applyAttributes(context, null);
    }

    public WDBannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs);
    }

    public WDBannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyAttributes(context, attrs);
    }

    public WDBannerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        applyAttributes(context, attrs);
    }

    /**
     * The value -1 marks these as not yet configured; applyConfig replaces them with configured or
     * default sizes.
     */
    protected int indicatorMargin = -1;
    protected int indicatorWidth = -1;
    protected int indicatorHeight = -1;
    
    protected Animator selectedAnimator;
    protected Animator unselectedAnimator;

    protected Animator selectedInstantAnimator;
    protected Animator unselectedInstantAnimator;
    
    /**
     * Index of the child currently shown as selected, or -1 when none is, as right after
     * setViewPager resets it.
     */
    protected int selectedPosition = -1;

    protected int selectedResId;
    protected int unselectedResId;

    private ViewPager viewPager;
    /**
     * Created once and kept in a field, so the same instance can be removed from an old pager and
     * re-added without being registered twice.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new InternalPageChangeListener();


    @SuppressWarnings("NullableProblems")
    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            // An adapter with no pages has no children, so nothing is selected.
            if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0) {
                return;
            }
            // The modulo maps any position onto an existing child; with 4 pages, position 9
            // selects child 1.
            position %= viewPager.getAdapter().getCount();
            // selectItem reads the field's old value to unselect the previous child, so the field
            // must be updated only after selectItem returns.
            selectItem(position);
            selectedPosition = position;
        }
    }


    private void applyAttributes(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
    }

    /**
     * 请先调用setViewPager，否则会抛出异常
     */
    @Deprecated
    public void setOnPageChangeListener(@NonNull final ViewPager.OnPageChangeListener listener) {
        Objects.requireNonNull(viewPager, "can not find Viewpager , setViewPager first");
        // requireNonNull throws NullPointerException with this message if no pager has been set.
        // Removing first keeps a listener from being registered twice when the same one is passed
        // again.
        viewPager.removeOnPageChangeListener(listener);
        viewPager.addOnPageChangeListener(listener);
    }

    public void setViewPager(final ViewPager viewPager) {
        // Detach from the previous pager first so that it stops driving this indicator.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        // With a null pager, or one without an adapter, the old children stay and no listener is
        // attached.
        if (viewPager == null || viewPager.getAdapter() == null) return;

        // Reset selected position
        selectedPosition = -1;

        // Refresh
        refreshItems();

        // Add change listener
        this.viewPager.removeOnPageChangeListener(pageChangeListener);
        this.viewPager.addOnPageChangeListener(pageChangeListener);
        // When currentItem is within the count, that child was already added as selected. With
        // selectedPosition at -1, this call only runs the in-animation on the matching child and
        // records it.
        pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
    }

    private void refreshItems() {
        // Remove all children
        removeAllViews();
        
        // Add children according to orientation
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter != null) {
            int count = pagerAdapter.getCount();
            // An adapter with no pages leaves the indicator with no children.
            if (count <= 0) return;
            addItems(count, viewPager.getCurrentItem());
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.wdb_homepage_BaseCircleIndicator);

        // The value -1 means the attribute is absent; applyConfig then uses the 3dp default for
        // that size.
        int w = typedArray.getDimensionPixelSize(R.styleable.wdb_homepage_BaseCircleIndicator_wdb_homepage_ci_width, -1);
        int h = typedArray.getDimensionPixelSize(R.styleable.wdb_homepage_BaseCircleIndicator_wdb_homepage_ci_height, -1);
        int m = typedArray.getDimensionPixelSize(R.styleable.wdb_homepage_BaseCircleIndicator_wdb_homepage_ci_margin, -1);

        int animatorId = typedArray.getResourceId(R.styleable.wdb_homepage_BaseCircleIndicator_wdb_homepage_ci_animator, R.animator.wdb_homepage_indicator_animator);
        // The value 0 means there is no reverse animator, which makes createOutAnimator play the
        // forward one backwards.
        int animatorReverseId = typedArray.getResourceId(R.styleable.wdb_homepage_BaseCircleIndicator_wdb_homepage_ci_animator_reverse, 0);

        int indicatorBackgroundId = typedArray.getResourceId(R.styleable.wdb_homepage_BaseCircleIndicator_wdb_homepage_ci_drawable, R.drawable.wdb_homepage_white_square);

        // recycle hands the TypedArray back for reuse, so every read must happen before this call.
        typedArray.recycle();

        // Apply config
        IndicatorConfig config = new IndicatorConfig.Builder().
                width(w).
                height(h).
                margin(m).
                animator(animatorId).
                animatorReverse(animatorReverseId).
                drawable(indicatorBackgroundId).
                build();
        // applyConfig resolves each unset value. An orientation of 1 means vertical and anything
        // else horizontal; a negative gravity means centered.
        applyConfig(config);
    }

    public void applyConfig(IndicatorConfig config) {
        // 3dp converted to pixels and rounded; at density 3 this is 9.0 + 0.5, truncated to 9px.
        int defaultIndicatorWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP, getResources().getDisplayMetrics()) + 0.5f);

        // Default width(diameter) and height
        indicatorWidth = (config.width < 0) ? defaultIndicatorWidth : config.width;
        // A configured margin is halved, while the default is not. For example, ci_margin 10px
        // gives 5px on each side.
        indicatorHeight = (config.height < 0) ? defaultIndicatorWidth : config.height;
        indicatorMargin = (config.margin < 0) ? defaultIndicatorWidth : config.margin / 2;

        // Animators
        selectedAnimator = createInAnimator(config);
        // The instant copies, with duration 0, are used when items are first added, so the items
        // appear in their final state without visible animation. Being separate instances, they
        // never disturb the transition animators.
        selectedInstantAnimator = createInAnimator(config);
        selectedInstantAnimator.setDuration(0);
        unselectedAnimator = createOutAnimator(config);
        unselectedInstantAnimator = createOutAnimator(config);
        unselectedInstantAnimator.setDuration(0);


        // Drawable resources
        selectedResId = (config.drawableId == 0) ? R.drawable.wdb_homepage_white_square : config.drawableId;
        // This falls back to config.drawableId itself, not to selectedResId. When both ids are 0,
        // unselected items get resource 0, which setBackgroundResource treats as clearing the
        // background.
        unselectedResId = (config.unselectedDrawableId == 0) ? config.drawableId : config.unselectedDrawableId;

        // Orientation
        setOrientation(config.orientation == 1 ? VERTICAL : HORIZONTAL);

        // Gravity
        setGravity(config.gravity >= 0 ? config.gravity : Gravity.CENTER);
    }

    protected Animator createInAnimator(IndicatorConfig config) {
        return AnimatorInflater.loadAnimator(getContext(), config.animatorId);
    }

    protected Animator createOutAnimator(IndicatorConfig config) {
        Animator animator;
        if (config.reverseAnimatorId == 0) {
            // Without a reverse resource, the forward animator is loaded again and played
            // backwards by ReverseInterpolator.
            animator = AnimatorInflater.loadAnimator(getContext(), config.animatorId);
            animator.setInterpolator(new ReverseInterpolator());
        } else {
            animator = AnimatorInflater.loadAnimator(getContext(), config.reverseAnimatorId);
        }
        return animator;
    }

    protected class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float value) {
            // Maps progress t to 1 - t, so 0.25 becomes 0.75; abs turns an overshoot such as 1.2
            // into 0.2 instead of -0.2.
            return Math.abs(1.0f - value);
        }
    }

    protected void addItems(int count, int currentPosition) {
        int orientation = getOrientation();
        for (int i = 0; i < count; i++) {
            // Only the pager's current item starts selected; every other item uses the unselected
            // drawable and instant out-animator.
            if (currentPosition == i) {
                addItem(orientation, selectedResId, selectedInstantAnimator);
            } else {
                addItem(orientation, unselectedResId, unselectedInstantAnimator);
            }
        }
    }

    protected void addItem(int orientation, int backgroundResId, Animator animator) {
        // A single animator instance is shared by all items. A running one is therefore ended
        // first, which jumps its previous target to the final values, before it is retargeted.
        if (animator.isRunning()) {
            animator.end();
            animator.cancel();
        }

        View item = new View(getContext());
        item.setBackgroundResource(backgroundResId);
        // addView with a width and height attaches LinearLayout's default layout params, which is
        // why the cast below holds.
        addView(item, indicatorWidth, indicatorHeight);

        LayoutParams params = (LayoutParams) item.getLayoutParams();
        // Margins are applied only along the layout axis; a 5px margin puts 10px between neighbors
        // and 5px at each end.
        if (orientation == HORIZONTAL) {
            params.leftMargin = indicatorMargin;
            params.rightMargin = indicatorMargin;
        } else {
            params.topMargin = indicatorMargin;
            params.bottomMargin = indicatorMargin;
        }
        item.setLayoutParams(params);

        animator.setTarget(item);
        animator.start();
    }
    
    protected void selectItem(int selectedPosition) {
        // Both transition animators are stopped first, leaving their previous targets at the end
        // values, before they are retargeted.
        if (unselectedAnimator.isRunning()) {
            unselectedAnimator.end();
            unselectedAnimator.cancel();
        }

        if (selectedAnimator.isRunning()) {
            selectedAnimator.end();
            selectedAnimator.cancel();
        }
        
        // The field still holds the old selection; the parameter is the new one. getChildAt
        // returns null for an index outside the children, so both lookups are checked.
        if (this.selectedPosition >= 0) {
            View currentItem = getChildAt(this.selectedPosition);
            if (currentItem != null) {
                currentItem.setBackgroundResource(unselectedResId);
                unselectedAnimator.setTarget(currentItem);
                unselectedAnimator.start();
            }
        }

        View selectedItem = getChildAt(selectedPosition);
        if (selectedItem != null) {
            selectedItem.setBackgroundResource(selectedResId);
            selectedAnimator.setTarget(selectedItem);
            selectedAnimator.start();
        }
    }
}
