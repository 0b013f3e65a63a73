// Stand-in for vlayout (com.alibaba.android.vlayout): the layout of one adapter's range of rows in VirtualLayoutManager.
package com.alibaba.android.vlayout;

import android.graphics.Rect;
import android.view.View;

public abstract class LayoutHelper {
    private int start = -1;
    private int end = -1;
    private int itemCount;

    /** The number of rows this helper lays out. */
    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /** Sets the global positions [start, end] this helper covers. */
    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStartPosition() {
        return start;
    }

    public int getEndPosition() {
        return end;
    }

    public boolean isInRange(int position) {
        return position >= start && position <= end;
    }

    /** How many of the manager's spanCount columns one row takes. */
    public int getSpanSize(int position, int spanCount) {
        return spanCount;
    }

    /** The lanes side by side (1 but for grids). */
    public int getLanes() {
        return 1;
    }

    /** The space around the row at position (global), in pixels. */
    public abstract void getItemOffsets(Rect outRect, View view, int position, int spanIndex, int spanCount);
}
