package com.jalnelix.android.lib.media.video.ui.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A single-row horizontal grid whose items share the available width equally. Scrolling is off in
 * both directions, so every item must fit.
 */
public class CoverGridLayoutManager extends GridLayoutManager {

    public CoverGridLayoutManager(Context context) {
        super(context, 1);
        setOrientation(HORIZONTAL);

    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        /* force RecyclerView to give our LayoutParams with proper width */
        return applyItemWidth(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        /* force RecyclerView to give our LayoutParams with proper width */
        return applyItemWidth(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        /* force RecyclerView to give our LayoutParams with proper width */
        return applyItemWidth(super.generateLayoutParams(lp));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp);
    }

    /**
     * Each item's width is the available width divided by the item count, rounded; for example
     * 600px over 10 items gives 60px each. The width is read when the params are created, so it is
     * 0 before the RecyclerView has been laid out.
     */
    private RecyclerView.LayoutParams applyItemWidth(RecyclerView.LayoutParams lp) {
        /* overwriting width of each item so it fills RecyclerView */
        lp.width = (int) Math.round(getAvailableWidth() / Math.ceil(getItemCount()));

        return lp;
    }

    /**
     * Padding is subtracted on both sides so items fill only the content area.
     */
    private int getAvailableWidth() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
