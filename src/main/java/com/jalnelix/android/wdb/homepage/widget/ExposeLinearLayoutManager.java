package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical list layout that tells which items are on screen, for exposure reports.
 */
public class ExposeLinearLayoutManager extends LinearLayoutManager {

    public ExposeLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public int getFirstVisiblePosition() {
        return findFirstVisibleItemPosition();
    }

    /**
     * The last item whose top lies above the screen's bottom, or -1 when none is laid out.
     */
    public int getLastVisiblePosition(int screenHeight) {
        int[] location = new int[2];
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            child.getLocationOnScreen(location);
            if (location[1] < screenHeight) {
                return getPosition(child);
            }
        }
        return -1;
    }

    /**
     * Back to the first item, as before a new list is loaded.
     */
    public void reset() {
        scrollToPositionWithOffset(0, 0);
    }
}
