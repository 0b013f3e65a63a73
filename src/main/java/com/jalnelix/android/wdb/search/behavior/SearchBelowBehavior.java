/*
 * Measures, lays out and moves content that sits below the header inside a CoordinatorLayout.
 * During measuring it gives a match-parent or wrap-content child the parent height minus the
 * header's headerHeight. During layout it places the child under the header's bottom using its
 * gravity and margins. On each header move it shifts the child so the gap to the header's bottom
 * stays the same. That gap is found at layout time, stored in dependencyOffset and reused in
 * onDependentViewChanged, and a set maxOffset pulls the child up over the header.
 */
package com.jalnelix.android.wdb.search.behavior;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.math.MathUtils;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;

import java.util.List;

/**
 * CoordinatorLayout中位于头部下方的内容的behavior
 */
public class SearchBelowBehavior extends ViewOffsetBehavior<View> {

    private SearchHeaderBehavior headerBehavior;
    private final Rect childBounds = new Rect();
    private final Rect outBounds = new Rect();
    /**
     * Distance between the child's laid-out top and the header's bottom; with top gravity this is
     * the child's top margin.
     */
    private int dependencyOffset = 0;
    /**
     * Pixels the child is pulled up over the header; 0 leaves it flush below.
     */
    private int maxOffset;

    private boolean shouldOffset = false;

    public SearchBelowBehavior() {
    }

    public SearchBelowBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShouldOffset(boolean offset) {
        shouldOffset = offset;
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final int childLpHeight = child.getLayoutParams().height;
        if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT ||
                childLpHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // If the child's height is set to MATCH_PARENT or WRAP_CONTENT, we'll use the parent's
            // height as a hint for how tall the child can be.

            // We also need to make sure that the parent height is less the dependency view's height
            // so that we can place views within the inset area

            final List<View> dependencies = parent.getDependencies(child);

            final View header = findHeaderView(dependencies);
            if (header != null) {
                int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);

                if (availableHeight == 0) {
                    // If the measure spec doesn't specify a size, use the current height
                    availableHeight = parent.getHeight();
                }

                // The measured height minus the overlap equals the behavior's headerHeight, so
                // only that part is taken off. For example, parent 1000, header measured 600 and
                // headerHeight 200 give an overlap of 400 and leave 800 for the child.
                availableHeight -= header.getMeasuredHeight() - computeOverlap(header);

                final int heightMeasureSpec;
                if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // If the child's height is set to match_parent, we force the child to the
                    // available height
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(availableHeight,
                            View.MeasureSpec.EXACTLY);
                } else {
                    // Else, we'll set the size spec to be less than the available height
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(availableHeight,
                            View.MeasureSpec.AT_MOST);
                }

                // Measuring through the parent keeps its margin and used-space handling, and
                // returning true tells CoordinatorLayout not to measure the child again.
                parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, heightMeasureSpec, heightUsed);

                return true;
            }
        }

        return false;
    }

    @Override
    protected void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        final List<View> dependencies = parent.getDependencies(child);
        final View header = findHeaderView(dependencies);
        if (header != null) {
            final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();

            final Rect available = childBounds;
            // The area starts at the header's bottom and is a full parent height tall, minus
            // padding and margins, so it is not cut short by the header.
            available.set(
                    parent.getPaddingLeft() + lp.leftMargin,
                    header.getBottom() + lp.topMargin,
                    parent.getWidth() - parent.getPaddingRight() - lp.rightMargin,
                    parent.getHeight() + header.getBottom()
                            - parent.getPaddingBottom() - lp.bottomMargin);

            final Rect out = outBounds;
            GravityCompat.apply(resolveGravity(lp.gravity), child.getMeasuredWidth(),
                    child.getMeasuredHeight(), available, out, layoutDirection);

            // With getRatio's constant of 1, the full maxOffset is used when it is positive, and
            // it is taken off both edges to pull the child up.
            int offsetY = computeClampedOffset(header);
            child.layout(out.left, out.top - offsetY, out.right, out.bottom - offsetY);

            // Update the dependency offset
            dependencyOffset = out.top - header.getBottom();

        } else {
            super.layoutChild(parent, child, layoutDirection);
            // Without a header the child is laid out normally and no gap is kept.
            dependencyOffset = 0;
        }
    }

    final int computeClampedOffset(View header) {
        // With no offset set, the ratio is not consulted at all.
        if (maxOffset == 0) {
            return 0;
        }

        final float ratio = getRatio(header);
        return MathUtils.clamp((int) (ratio * maxOffset), 0, maxOffset);
    }

    final int getDependencyOffset() {
        return dependencyOffset;
    }

    /**
     * Returns a constant 1, so computeClampedOffset yields maxOffset whenever that is positive.
     */
    float getRatio(View dependency) {
        // Default implementation applies the full max offset
        return 1.0F;
    }

    public final void setMaxOffset(int offset) {
        maxOffset = offset;
    }

    public final int getMaxOffset() {
        return maxOffset;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) dependency.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // Only the behavior is stored here; the header view itself is looked up again by
        // findHeaderView whenever it is needed.
        if (behavior != null && behavior instanceof SearchHeaderBehavior) {
            headerBehavior = (SearchHeaderBehavior) behavior;
            return true;
        }

        return false;
    }

    /**
     * Example: with dependencyOffset 10 and maxOffset 0, a header bottom of 500 moves the child's
     * top to 510, whatever its top was before.
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // On every header move the child top is re-aligned to the header bottom, keeping the
        // margin and clamped offset applied in layoutChild.
        ViewCompat.offsetTopAndBottom(child, dependency.getBottom() + dependencyOffset
                - computeClampedOffset(dependency) - child.getTop());

        return super.onDependentViewChanged(parent, child, dependency);
    }

    View findHeaderView(List<View> views) {
        // Returns the first dependency whose behavior is a SearchHeaderBehavior, or null when
        // there is none.
        for (int i = 0, z = views.size(); i < z; i++) {
            View view = views.get(i);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();

            if (behavior != null && behavior instanceof SearchHeaderBehavior) {
                return view;
            }
        }
        return null;
    }

    int computeOverlap(View header) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) header
                .getLayoutParams();

        SearchHeaderBehavior behavior = (SearchHeaderBehavior) layoutParams.getBehavior();

        // This is the part of the header beyond its headerHeight; with a null behavior the whole
        // measured height counts as overlap.
        return header.getMeasuredHeight() - (behavior != null ? behavior.getHeaderHeight() : 0);
    }

    private static int resolveGravity(int gravity) {
        // A child without gravity is placed at the start and top of the area.
        return gravity == Gravity.NO_GRAVITY ? GravityCompat.START | Gravity.TOP : gravity;
    }
}
