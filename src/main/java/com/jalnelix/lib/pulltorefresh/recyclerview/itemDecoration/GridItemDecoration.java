/*
 * Sets per-item offsets for a grid so that every column gets the same share of spacing, with or
 * without outer edge gaps.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends BaseItemDecoration {


    public GridItemDecoration(int spanCount) {
        super(spanCount);
    }

    public GridItemDecoration(int spanCount, int spcacing) {
        super(spanCount, spcacing);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // The column comes from the adapter position alone, which holds only when each item fills
        // exactly one span.
        int column = position % spanCount;
        if (includeEdge) {
            // With spacing 10 and three columns, integer division gives column 0 left 10 and right
            // 3, column 1 left 7 and right 6, and column 2 left 4 and right 10, so each gap
            // between neighbours adds up to 10.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // 第一行top留空
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // With the same numbers the outer edges get 0, so the columns get (0,7), (3,4) and
            // (6,0).
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }

}
