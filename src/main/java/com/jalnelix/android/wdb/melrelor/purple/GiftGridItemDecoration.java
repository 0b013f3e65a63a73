/*
 * Sets item offsets for a grid RecyclerView. Each item's column picks its left and right insets
 * through PurpleVGiftUtils, and every item below the first row gets the vertical gap on top.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GiftGridItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int horizontalSpacing;
    private final int verticalSpacing;

    public GiftGridItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing) {
        this.spanCount = spanCount;
        // Stores the horizontal gap times the number of gaps in a row, never negative. For
        // example, spanCount 4 with gap 8 gives 24, and spanCount 0 or 1 gives 0.
        this.horizontalSpacing = horizontalSpacing * Math.max(0, spanCount - 1);
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        int column = resolveColumn(view, position);
        outRect.left = PurpleVGiftUtils.computeStep(column, spanCount, horizontalSpacing);
        outRect.right = PurpleVGiftUtils.computeRemainder(column, spanCount, horizontalSpacing);
        // Adapter positions 0 to spanCount-1 form the first row and get no top gap.
        outRect.top = position >= spanCount ? verticalSpacing : 0;
    }

    private int resolveColumn(View view, int position) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Uses the span index that GridLayoutManager assigned; position modulo spanCount serves
        // only other layout managers.
        if (lp instanceof GridLayoutManager.LayoutParams) {
            return ((GridLayoutManager.LayoutParams) lp).getSpanIndex();
        }
        return position % spanCount;
    }

}
