/*
 * Grid offsets that split the spacing across columns, with spacing above every row except the
 * first, which gets no top offset, and a 160 dp bottom offset on the last row. Spacing is given in
 * dp and stored in pixels.
 */
package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

import framework.util.DisplayUtils;

public class GridSpacingDecorationWithFlag extends BaseItemDecoration {

    private Context context;
    protected int spanCount;
    protected int spacing;
    protected boolean includeEdge;

    public GridSpacingDecorationWithFlag(Context context, int spanCount, int spacing, boolean includeEdge) {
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
        int column = position % spanCount; // item column

        // The right edge of one column plus the left edge of the next always add up to exactly
        // spacing, and both outer edges get spacing; e.g. with 3 columns and 30 px, the gaps are
        // 30 everywhere.
        outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
        outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

        // Only the first spanCount positions count as the first row, so a header or wider items
        // would shift this.
        if (position >= spanCount) {
            outRect.top = spacing; // item top
        } else {
            outRect.top = 0; // item top
        }

        int itemCount = parent.getAdapter().getItemCount();
        // endCount is the number of items in the last row, or a full span when the count divides
        // evenly; each item of that row gets the bottom offset.
        int endCount = itemCount % spanCount != 0 ? itemCount % spanCount : spanCount;
        if (position >= itemCount - endCount) {
            outRect.bottom = DisplayUtils.dp2px(context, 160.0F);
        }
    }
}
