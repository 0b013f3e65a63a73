// Stand-in for vlayout (com.alibaba.android.vlayout): rows one under another, a divider gap between them.
package com.alibaba.android.vlayout.layout;

import android.graphics.Rect;
import android.view.View;

public class LinearLayoutHelper extends BaseLayoutHelper {
    private int dividerHeight;

    public LinearLayoutHelper() {
        this(0);
    }

    public LinearLayoutHelper(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public int getDividerHeight() {
        return dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, int position, int spanIndex, int spanCount) {
        super.getItemOffsets(outRect, view, position, spanIndex, spanCount);
        if (position > getStartPosition()) {
            outRect.top += dividerHeight;
        }
    }
}
