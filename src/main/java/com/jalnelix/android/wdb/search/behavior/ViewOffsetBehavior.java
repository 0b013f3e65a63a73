package com.jalnelix.android.wdb.search.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Lets CoordinatorLayout lay out the child, then shifts it by stored offsets. Offsets set before
 * the first layout are queued and applied on the next layout.
 */
class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    private ViewOffsetHelper viewOffsetHelper;
    /**
     * Offsets requested before the helper exists. Zero means nothing is queued, so a queued offset
     * of 0 is dropped rather than applied.
     */
    private int pendingTopOffset = 0;
    private int pendingLeftOffset = 0;

    public ViewOffsetBehavior() {
    }

    public ViewOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Let the parent lay it out by default
        layoutChild(parent, child, layoutDirection);

        // Create the helper, recording the layout position
        if (viewOffsetHelper == null) {
            viewOffsetHelper = new ViewOffsetHelper(child);
        }
        // Re-record the position on every pass so offsets count from where the parent just placed
        // the view, not from an earlier layout.
        viewOffsetHelper.recordOffsets();

        // Now let the helper apply the offsets
        viewOffsetHelper.applyOffsets();

        // Pending offsets go in after applyOffsets, through the helper, so they pass its enabled
        // check and change test.
        if (pendingTopOffset != 0) {
            // If we have some pending offset, apply it
            viewOffsetHelper.setTopAndBottomOffset(pendingTopOffset);
            pendingTopOffset = 0;
        }

        if (pendingLeftOffset != 0) {
            // If we have some pending offset, apply it
            viewOffsetHelper.setLeftAndRightOffset(pendingLeftOffset);
            pendingLeftOffset = 0;
        }

        // Returning true tells CoordinatorLayout this behavior has laid out the child itself.
        return true;
    }

    /**
     * Lay out the child with the given parent, at the specified {@code layoutDirection}.
     *
     * <p>The default implementation calls {@link CoordinatorLayout#onLayoutChild(View, int)}.</p>
     *
     * @param parent          the parent view to lay out a child in
     * @param child           the child to lay out
     * @param layoutDirection the direction to lay out the child
     */
    protected void layoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }

    /**
     * Offset the vertical location of the associated view to <code>offset</code>, in pixels.
     *
     * @param offset the vertical offset in pixels
     * @return true if the offset has changed
     */
    public boolean setTopAndBottomOffset(int offset) {
        if (viewOffsetHelper != null) {
            return viewOffsetHelper.setTopAndBottomOffset(offset);
        } else {
            // There is no helper before the first layout, so the value is queued and false is
            // returned. A later call overwrites the queued value.
            pendingTopOffset = offset;
            return false;
        }
    }

    /**
     * Offset the horizontal location of the associated view to <code>offset</code>, in pixels.
     *
     * @param offset the horizontal offset in pixels
     * @return true if the offset has changed
     */
    public boolean setLeftAndRightOffset(int offset) {
        if (viewOffsetHelper != null) {
            return viewOffsetHelper.setLeftAndRightOffset(offset);
        } else {
            pendingLeftOffset = offset;
            return false;
        }
    }

    public int getTopAndBottomOffset() {
        // Reports 0 before the first layout, even when an offset is queued.
        return viewOffsetHelper != null ? viewOffsetHelper.getTopAndBottomOffset() : 0;
    }

    public int getLeftAndRightOffset() {
        return viewOffsetHelper != null ? viewOffsetHelper.getLeftAndRightOffset() : 0;
    }

    /**
     * Set whether {@link #setTopAndBottomOffset(int)} should allow updates to the view's offset.
     *
     * @param enabled true to enable modifying the top and bottom offset for the view, otherwise
     *                false.
     */
    public void setTopAndBottomOffsetEnabled(boolean enabled) {
        // Before the first layout the flag is not kept anywhere, so this call has no effect. The
        // helper starts enabled.
        if (viewOffsetHelper != null) {
            viewOffsetHelper.setVerticalOffsetEnabled(enabled);
        }
    }

    /**
     * Get whether {@link #setTopAndBottomOffset(int)} allows updates to the view's offset.
     *
     * @return true if modifying the top and bottom offset for the view is enabled, otherwise false.
     */
    public boolean isTopAndBottomOffsetEnabled() {
        // False before the first layout, even though the helper will start enabled.
        return viewOffsetHelper != null && viewOffsetHelper.isVerticalOffsetEnabled();
    }


    /**
     * Set whether {@link #setLeftAndRightOffset(int)} should allow updates to the view's offset.
     *
     * @param enabled true to enable modifying the left and right offset for the view, otherwise
     *                false.
     */
    public void setLeftAndRightOffsetEnabled(boolean enabled) {
        if (viewOffsetHelper != null) {
            viewOffsetHelper.setHorizontalOffsetEnabled(enabled);
        }
    }

    /**
     * Get whether {@link #setLeftAndRightOffset(int)} allows updates to the view's offset.
     *
     * @return true if modifying the left and right offset for the view is enabled, otherwise
     * false.
     */
    public boolean isLeftAndRightOffsetEnabled() {
        return viewOffsetHelper != null && viewOffsetHelper.isHorizontalOffsetEnabled();
    }
}
