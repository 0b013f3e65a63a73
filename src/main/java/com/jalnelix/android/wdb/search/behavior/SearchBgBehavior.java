/*
 * Sizes and moves a background view so that its bottom follows the header's bottom. When
 * measuring, it sets the background's height to the header's measured height plus the header
 * behavior's offset. On the first measure of a ViewGroup background it gives each inner view the
 * header's height and full width and shifts it down by that offset. Layout and every header move
 * then place the background's bottom at the header's bottom plus extraOffset.
 */
package com.jalnelix.android.wdb.search.behavior;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import java.util.List;

/**
 * CoordinatorLayout下的背景
 */
public class SearchBgBehavior extends ViewOffsetBehavior<View> {

    private final Rect bounds = new Rect();

    /**
     * -1 means the inner views have not been set up yet; after the first setup it holds the offset
     * used, so later measures leave them as they are.
     */
    private int appliedOffset = -1;

    /**
     * Added to the background's bottom in measuring, layout and tracking; no shown code changes it
     * from 0.
     */
    private int extraOffset = 0;

    public SearchBgBehavior() {
    }

    public SearchBgBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) dependency.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof SearchHeaderBehavior) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Bottoms are aligned rather than tops, so a background taller than the header reaches
        // above it.
        ViewCompat.offsetTopAndBottom(child, dependency.getBottom() + extraOffset - child.getBottom());

        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {

        final List<View> dependencies = parent.getDependencies(child);

        final View header = findHeaderView(dependencies);
        if (header != null) {
            final CoordinatorLayout.LayoutParams headerLp = (CoordinatorLayout.LayoutParams) header.getLayoutParams();

            final SearchHeaderBehavior behavior = (SearchHeaderBehavior) headerLp.getBehavior();

            if (behavior == null) {
                return false;
            }

            // getHeaderOffset ignores its argument and returns the header behavior's default
            // offset or 0.
            final int height = behavior.getHeaderOffset(header);

            final ViewGroup.LayoutParams lp = child.getLayoutParams();

            // Example: a header measured at 600 with an offset of 100 makes the background 700
            // tall.
            lp.height = header.getMeasuredHeight() + height + extraOffset;

            if (child instanceof ViewGroup && appliedOffset == -1) {
                appliedOffset = height;

                ViewGroup.LayoutParams childLp;
                ViewGroup parentVG = (ViewGroup) child;
                int count = parentVG.getChildCount();

                View childChild;

                for (int i = 0; i < count; i++) {
                    childChild = parentVG.getChildAt(i);
                    childLp = childChild.getLayoutParams();
                    childLp.height = header.getMeasuredHeight();
                    childLp.width = ViewGroup.LayoutParams.MATCH_PARENT;

                    // With the numbers above, each inner view is 600 tall and moved down 100,
                    // covering the lower 600 pixels of the 700-pixel background.
                    childChild.setTranslationY(height);
                }
            }
        }

        // Returning false lets CoordinatorLayout measure the child itself, now using the height
        // just written to its layout params.
        return false;
    }

    @Override
    protected void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        final List<View> dependencies = parent.getDependencies(child);
        final View header = findHeaderView(dependencies);
        if (header != null) {
            final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            // Both edges are anchored to the header's bottom minus bottomMargin, so the background
            // ends where the header ends and reaches up by its measured height.
            bounds.set(parent.getPaddingLeft() + lp.leftMargin,
                    header.getBottom() - lp.bottomMargin - child.getMeasuredHeight()
                            + lp.topMargin +extraOffset,
                    parent.getWidth() - parent.getPaddingRight() - lp.rightMargin,
                    header.getBottom() - lp.bottomMargin +extraOffset);

            child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        } else {
            super.layoutChild(parent, child, layoutDirection);
        }
    }

    View findHeaderView(List<View> views) {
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
}
