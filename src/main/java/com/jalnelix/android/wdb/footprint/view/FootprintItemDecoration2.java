package com.jalnelix.android.wdb.footprint.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Gaps of the two-column content grid: full-span rows (dates, titles) get none, cards 4dp
 * between the columns, 8dp at the outer edges and 8dp below.
 */
public class FootprintItemDecoration2 extends RecyclerView.ItemDecoration {
    private final int inner;
    private final int edge;

    public FootprintItemDecoration2(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        inner = Math.round(4 * density);
        edge = Math.round(8 * density);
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
        boolean left = params.getSpanIndex() == 0;
        outRect.left = left ? edge : inner / 2;
        outRect.right = left ? inner / 2 : edge;
        outRect.bottom = edge;
    }
}
