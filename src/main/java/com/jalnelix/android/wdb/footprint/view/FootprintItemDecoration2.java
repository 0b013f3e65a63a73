package com.jalnelix.android.wdb.footprint.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

/**
 * Gaps of the two-column content grid: full-span rows (dates, titles) get none, cards 4dp
 * between the columns, 8dp at the outer edges and 8dp below.
 */
public class FootprintItemDecoration2 extends BaseItemDecoration {
    private final int edge;

    public FootprintItemDecoration2(Context context) {
        super(2, Math.round(4 * context.getResources().getDisplayMetrics().density));
        edge = spacing * 2;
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
        outRect.left = left ? edge : spacing / 2;
        outRect.right = left ? spacing / 2 : edge;
        outRect.bottom = edge;
    }
}
