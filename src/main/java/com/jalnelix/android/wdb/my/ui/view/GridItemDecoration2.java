package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

/**
 * Spacing of the card grids under a StaggeredGridLayoutManager: full-span rows (headers, titles)
 * and the positions in the non-decoration list get none; cards get spacing between the columns,
 * twice that at the outer edges (when includeEdge) and below. spanCount must match the layout
 * manager's.
 */
public class GridItemDecoration2 extends BaseItemDecoration {

    public GridItemDecoration2(Context context, int spanCount) {
        super(spanCount, Math.round(4 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
            return;
        }
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int position = parent.getChildAdapterPosition(view);
        if (params.isFullSpan() || (nonDecorationList != null && nonDecorationList.contains(position))) {
            return;
        }
        int spanIndex = params.getSpanIndex();
        int edge = includeEdge ? spacing * 2 : 0;
        outRect.left = spanIndex == 0 ? edge : spacing / 2;
        outRect.right = spanIndex == spanCount - 1 ? edge : spacing / 2;
        outRect.bottom = spacing * 2;
    }
}
