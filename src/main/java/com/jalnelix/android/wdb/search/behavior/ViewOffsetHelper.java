/*
 * Moves a single view by pixel offsets measured from where its last layout placed it.
 * recordOffsets captures the laid-out top and left, and applyOffsets then shifts the view to that
 * position plus the stored offsets. ViewOffsetBehavior calls these two in that order after each
 * layout, and each setter reapplies at once when its value changes.
 */
package com.jalnelix.android.wdb.search.behavior;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Utility helper for moving a {@link View} around using top and left offsets.
 */
public class ViewOffsetHelper {

    private final View view;

    /**
     * Position from the most recent layout, which is the base that offsetTop and offsetLeft are
     * measured from.
     */
    private int layoutTop;
    private int layoutLeft;
    private int offsetTop;
    private int offsetLeft;

    /**
     * These flags gate only the setters; applyOffsets still applies whatever offsets are already
     * stored.
     */
    private boolean verticalOffsetEnabled = true;
    private boolean horizontalOffsetEnabled = true;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    /**
     * Must run after the parent lays the view out, since later offsets are measured from these
     * values.
     */
    public void recordOffsets() {
        layoutTop = view.getTop();
        layoutLeft = view.getLeft();
    }

    /**
     * Apply the offsets to the view.
     */
    public void applyOffsets() {
        // Now offset us correctly
        ViewCompat.offsetTopAndBottom(view, offsetTop - (view.getTop() - layoutTop));
        // Shifts by the gap between the wanted and the current displacement, so repeated calls do
        // not add up: with layoutTop 100, top at 110 and offsetTop 25, the view moves by 15 to
        // 125.
        ViewCompat.offsetLeftAndRight(view, offsetLeft - (view.getLeft() - layoutLeft));
    }

    public boolean setTopAndBottomOffset(int offset) {
        if (verticalOffsetEnabled && offsetTop != offset) {
            offsetTop = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public boolean setLeftAndRightOffset(int offset) {
        if (horizontalOffsetEnabled && offsetLeft != offset) {
            offsetLeft = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public int getTopAndBottomOffset() {
        return offsetTop;
    }

    public int getLeftAndRightOffset() {
        return offsetLeft;
    }

    public int getLayoutTop() {
        return layoutTop;
    }

    public int getLayoutLeft() {
        return layoutLeft;
    }

    public void setVerticalOffsetEnabled(boolean enabled) {
        this.verticalOffsetEnabled = enabled;
    }

    public boolean isVerticalOffsetEnabled() {
        return verticalOffsetEnabled;
    }

    public void setHorizontalOffsetEnabled(boolean enabled) {
        this.horizontalOffsetEnabled = enabled;
    }

    public boolean isHorizontalOffsetEnabled() {
        return horizontalOffsetEnabled;
    }
}
