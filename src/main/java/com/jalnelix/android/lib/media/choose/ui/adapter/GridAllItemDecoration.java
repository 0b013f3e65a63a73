/*
 * Spaces the cells of a grid RecyclerView evenly by column. It adds a fixed 91dp gap above the
 * first row and a 160dp gap below the last row.
 */
package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

import melrelor.util.DensityUtils2;

public class GridAllItemDecoration extends BaseItemDecoration {

    private Context context;
    protected int spanCount;
    protected int spacing;
    protected boolean includeEdge;

    public GridAllItemDecoration(Context context, int spanCount, int spacing, boolean includeEdge) {
        super(spanCount, spacing);
        this.context = context;
        this.spanCount = spanCount;
        // The spacing argument is given in dp and stored as pixels.
        this.spacing = DensityUtils2.dp2px(context, spacing);
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect,view,parent,state);
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        // Each column gets a share of the spacing, so neighbouring gaps add up to one spacing.
        // With 3 columns and 30px, columns 0, 1 and 2 get left/right offsets of 30/10, 20/20 and
        // 10/30.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;

        if (position >= spanCount) {
            outRect.top = spacing;
        } else {
            outRect.top = DensityUtils2.dp2px(context,91);
        }
        final int total = parent.getAdapter().getItemCount();
        // Size of the last row. Seven items in 3 columns leave 1, so only position 6 gets the
        // bottom gap. Six items count as a full row of 3, so positions 3 to 5 get it.
        final int left = total % spanCount != 0 ? total % spanCount : spanCount;
        if (position >= total - left) {
            outRect.bottom = DensityUtils2.dp2px(context, 160);
        }
    }
}
