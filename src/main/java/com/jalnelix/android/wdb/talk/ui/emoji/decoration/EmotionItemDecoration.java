/*
 * Sets spacing around the cells of a seven-column StaggeredGridLayoutManager emotion grid, using
 * the same rules as the large-emotion decoration but with 33dp cells. Full-span title rows get
 * bottom spacing, plus top spacing only at adapter position 0. Every other cell is placed by its
 * index after the adapter's title rows, with the last row given extra bottom room.
 */
package com.jalnelix.android.wdb.talk.ui.emoji.decoration;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil.DensityUtil;
import com.jalnelix.android.wdb.talk.ui.emoji.adapter.EmotionListAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class EmotionItemDecoration extends BaseItemDecoration {

    int bottomSpacing;
    int smallSpacing;
    int topSpacing;

    int itemHeight;
    Context context;
    private Paint paint;


    int horizontalSpacing;

    public EmotionItemDecoration(Context context) {
        super(7, DensityUtil.dip2px(context, 10));
        this.context = context;
        itemHeight = DensityUtil.dip2px(context, 45);
        bottomSpacing = DensityUtil.dip2px(context, 18);
        topSpacing = DensityUtil.dip2px(context, 15);
        smallSpacing = DensityUtil.dip2px(context, 12);
        // Width left after seven 33dp cells and a topSpacing margin per side is shared by the six
        // gaps; at density 1 on a 360px screen, (360 - 231 - 30) / 6 = 16 after integer division.
        horizontalSpacing = (AppUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 33) * 7 - topSpacing * 2) / 6;

        paint = new Paint();

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        lp.getSpanIndex();
        if (lp.isFullSpan()) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = topSpacing;
            }
            outRect.bottom = bottomSpacing;
        } else {
            // With any other adapter this decoration adds no offsets to the cell.
            if (!(parent.getAdapter() instanceof EmotionListAdapter)) {
                return;
            }
            EmotionListAdapter adapter = (EmotionListAdapter) parent.getAdapter();
            int childCount = parent.getAdapter().getItemCount() - adapter.getTitleCount();
            int childIndex = parent.getChildAdapterPosition(view) - adapter.getTitleCount();
            int columnIndex = childIndex % spanCount;
            int childRow = childIndex / spanCount;
            int totalRow = (childCount - 1) / spanCount;
            // Each column gives up part of one gap: with a gap of 21 and 7 columns, column 0 gets
            // left 0 and right 18, column 1 gets left 3 and right 15, and column 6 gets left 18
            // and right 0. Every pair of neighbours is therefore 21 apart, and the outer edges add
            // nothing.
            outRect.left = horizontalSpacing * columnIndex / spanCount;
            outRect.right = horizontalSpacing - horizontalSpacing * (columnIndex + 1) / spanCount;
            // Rows after the first use the horizontal gap as their top offset, so vertical and
            // horizontal spacing between cells match; the first row uses topSpacing instead.
            if (childIndex >= spanCount) {
                outRect.top = horizontalSpacing;
            } else {
                outRect.top = topSpacing;
            }
            if (childRow == totalRow) {
                outRect.bottom = bottomSpacing + itemHeight;
            }
        }

    }


}
