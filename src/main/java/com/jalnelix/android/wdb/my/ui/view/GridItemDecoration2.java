package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Spacing of the card grids under a StaggeredGridLayoutManager: full-span rows (headers, titles)
 * get none; cards get 4dp between columns, 8dp at the outer edges and 8dp below. spanCount must
 * match the layout manager's.
 */
public class GridItemDecoration2 extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int innerSpace;
    private final int edgeSpace;

    public GridItemDecoration2(Context context, int spanCount) {
        this.spanCount = spanCount;
        float density = context.getResources().getDisplayMetrics().density;
        this.innerSpace = Math.round(4 * density);
        this.edgeSpace = Math.round(8 * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
            return;
        }
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        if (params.isFullSpan()) {
            return;
        }
        int spanIndex = params.getSpanIndex();
        outRect.left = spanIndex == 0 ? edgeSpace : innerSpace / 2;
        outRect.right = spanIndex == spanCount - 1 ? edgeSpace : innerSpace / 2;
        outRect.bottom = edgeSpace;
    }
}
