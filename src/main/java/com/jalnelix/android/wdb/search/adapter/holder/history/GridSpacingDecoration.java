/*
 * Adds a gap on the right of every grid cell except cells in the last column, so columns are
 * separated but the right edge gets no trailing gap.
 */
package com.jalnelix.android.wdb.search.adapter.holder.history;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;

    public GridSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With spanCount 2, positions 1, 3 and 5 are in the last column and get no offset, while
        // 0, 2 and 4 get spacing on the right. spanCount must be nonzero or this modulo throws.
        if (position % spanCount == spanCount - 1) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, spacing, 0);
        }
    }
}
