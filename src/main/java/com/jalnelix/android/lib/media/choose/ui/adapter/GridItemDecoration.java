/*
 * Adds even column spacing to a grid RecyclerView. The first row stays flush with the top, and the
 * last row gets a 160dp gap underneath.
 */
package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

import melrelor.util.DensityUtils2;

public class GridItemDecoration extends BaseItemDecoration {

    private Context context;
    protected int spanCount;
    protected int spacing;
    protected boolean includeEdge;

    public GridItemDecoration(Context context, int spanCount, int spacing, boolean includeEdge) {
        super(spanCount, spacing);
        this.context = context;
        this.spanCount = spanCount;
        this.spacing = DensityUtils2.dp2px(context, spacing);
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect,view,parent,state);
        int position = parent.getChildAdapterPosition(view);
        // Left shrinks and right grows with the column index. For 4 columns and 40px spacing the
        // left/right pairs are 40/10, 30/20, 20/30 and 10/40, so every inner gap totals 40px.
        int column = position % spanCount;

        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        // Rows after the first get one spacing on top, and the first row gets none.
        if (position >= spanCount) {
            outRect.top = spacing;
        } else {
            outRect.top = 0;
        }
        final int total = parent.getAdapter().getItemCount();
        // When the count divides evenly, the whole last row of spanCount items counts. For
        // example, 8 items in 4 columns mark positions 4 to 7, while 9 items mark only position 8.
        final int left = total % spanCount != 0 ? total % spanCount : spanCount;
        if (position >= total - left) {
            outRect.bottom = DensityUtils2.dp2px(context, 160);
        }
    }
}
