/*
 * Item decoration for a grid that splits a horizontal spacing across each row's columns, gives the
 * first row a fixed 91 dp top offset and the last row a 160 dp bottom offset. Spacing is given in
 * dp and converted once in the constructor.
 */
package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

import framework.util.DisplayUtils;

public class GridSpacingDecoration extends BaseItemDecoration {

    private Context context;
    protected int spanCount;
    protected int spacing;
    protected boolean includeEdge;

    public GridSpacingDecoration(Context context, int spanCount, int spacing, boolean includeEdge) {
        super(spanCount, spacing);
        this.context = context;
        this.spanCount = spanCount;
        // The base class receives the raw dp value, while this class keeps the value in pixels.
        this.spacing = DisplayUtils.dp2px(context, spacing);
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view); // item position
        // Column comes from adapter position modulo span count, so every item is treated as one
        // span wide.
        int column = position % spanCount; // item column

        // e.g. spanCount 3 and spacing 30 px: column 0 gets left 30 and right 10, column 1 gets 20
        // and 20, column 2 gets 10 and 30.
        outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
        outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

        if (position >= spanCount) {
            outRect.top = spacing; // item top
        } else {
            outRect.top = DisplayUtils.dp2px(context, 91.0F); // item top
        }

        int itemCount = parent.getAdapter().getItemCount();
        // Size of the last row: 10 items in 3 columns gives 1, so only position 9 gets the bottom
        // offset; 9 items gives a full row, positions 6 to 8.
        int endCount = itemCount % spanCount != 0 ? itemCount % spanCount : spanCount;
        if (position >= itemCount - endCount) {
            outRect.bottom = DisplayUtils.dp2px(context, 160.0F);
        }
    }
}
