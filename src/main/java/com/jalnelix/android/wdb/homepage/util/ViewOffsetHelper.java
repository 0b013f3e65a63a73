/*
 * Holds a view at a recorded layout position plus requested offsets. recordStartPosition captures
 * the view's top and left, and each setter that changes a value applies all offsets at once. Until
 * a start position is recorded, both starts are 0, so offsets are measured from the parent's
 * origin. Disabling an axis blocks only its setter, and a stored offset is still reapplied.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewOffsetHelper
{

    private final View targetView;
    private int      startTop;

    private int startLeft;

    private int verticalOffset;

    private int horizontalOffset;

    private boolean verticalEnabled   = true;

    private boolean horizontalEnabled = true;

    public ViewOffsetHelper(View view)
    {
        this.targetView = view;
    }

    /**
     * 记录目标控件相对父控件的位置
     */
    public void recordStartPosition()
    {
        this.startTop = targetView.getTop();
        this.startLeft = targetView.getLeft();
    }

    public void applyOffsets()
    {
        // Shifts by the desired offset minus the current displacement, so repeated calls do not
        // accumulate. Example: startTop 100, current top 130 and offset 50 move the view by 20, to
        // a top of 150.
        ViewCompat.offsetTopAndBottom(targetView, verticalOffset - (targetView.getTop() - startTop));
        ViewCompat.offsetLeftAndRight(targetView, horizontalOffset - (targetView.getLeft() - startLeft));
    }

    public boolean setVerticalOffset(int vOffset)
    {
        // Returns false, without moving the view, when the axis is disabled or the value is
        // unchanged.
        if (verticalEnabled && verticalOffset != vOffset)
        {
            verticalOffset = vOffset;
            applyOffsets();
            return true;
        }

        return false;
    }

    public boolean setHorizontalOffset(int hOffset)
    {
        if (horizontalEnabled && horizontalOffset != hOffset)
        {
            horizontalOffset = hOffset;
            applyOffsets();
            return true;
        }

        return false;
    }

    public int getVerticalOffset()
    {
        return verticalOffset;
    }

    public int getHorizontalOffset()
    {
        return horizontalOffset;
    }

    public int getStartTop()
    {
        return startTop;
    }

    public int getStartLeft()
    {
        return startLeft;
    }

    public void setVerticalEnabled(boolean enabled)
    {
        verticalEnabled = enabled;
    }

    public boolean isVerticalEnabled()
    {
        return verticalEnabled;
    }

    public void setHorizontalEnabled(boolean enabled)
    {
        horizontalEnabled = enabled;
    }

    public boolean isHorizontalEnabled()
    {
        return horizontalEnabled;
    }
}
