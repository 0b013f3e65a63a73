// Stand-in for vlayout (com.alibaba.android.vlayout): rows in lanes side by side (laid out as an even grid).
package com.alibaba.android.vlayout.layout;

import android.graphics.Rect;
import android.view.View;

public class StaggeredGridLayoutHelper extends BaseLayoutHelper {
    private int lanes;
    private int hGap;
    private int vGap;

    public StaggeredGridLayoutHelper() {
        this(1, 0);
    }

    public StaggeredGridLayoutHelper(int lanes) {
        this(lanes, 0);
    }

    public StaggeredGridLayoutHelper(int lanes, int gap) {
        setLane(lanes);
        setGap(gap);
    }

    public void setLane(int lanes) {
        this.lanes = Math.max(1, lanes);
    }

    @Override
    public int getLanes() {
        return lanes;
    }

    public void setGap(int gap) {
        hGap = gap;
        vGap = gap;
    }

    public void setHGap(int gap) {
        hGap = gap;
    }

    public void setVGap(int gap) {
        vGap = gap;
    }

    @Override
    public int getSpanSize(int position, int spanCount) {
        return Math.max(1, spanCount / lanes);
    }

    /** Half the horizontal gap on each inner side of a lane; the vertical gap above all but the first row. */
    @Override
    public void getItemOffsets(Rect outRect, View view, int position, int spanIndex, int spanCount) {
        super.getItemOffsets(outRect, view, position, spanIndex, spanCount);
        int lane = spanIndex / Math.max(1, spanCount / lanes);
        if (lane > 0) {
            outRect.left += hGap / 2;
        }
        if (lane < lanes - 1) {
            outRect.right += hGap - hGap / 2;
        }
        if (position - getStartPosition() >= lanes) {
            outRect.top += vGap;
        }
    }
}
