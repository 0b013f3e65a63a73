/*
 * Sets spacing around the cells of a StaggeredGridLayoutManager emotion grid whose column count
 * the caller chooses. Full-span rows get a bottom gap, and a top gap only when they sit at adapter
 * position 0. Ordinary cells are indexed after subtracting the EmotionListAdapter's title count.
 * Each such cell then gets a left and right share of one horizontal gap per column, a top gap, and
 * extra bottom room on the last row. The constructor converts every dp size to pixels once, so the
 * offsets stay fixed for the life of the instance.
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

public class EmotionBigItemDecoration extends BaseItemDecoration {

    private Paint paint;

    int bottomSpacing;
    int smallSpacing;
    int topSpacing;
    int horizontalSpacing;

    int itemHeight;
    Context context;

    public EmotionBigItemDecoration(Context context, int spanCount) {
        super(spanCount, DensityUtil.dip2px(context, 10));
        this.context = context;
        itemHeight = DensityUtil.dip2px(context, 45);
        bottomSpacing = DensityUtil.dip2px(context, 18);
        topSpacing = DensityUtil.dip2px(context, 15);
        smallSpacing = DensityUtil.dip2px(context, 12);
        // Screen width, minus spanCount cells of 66dp and a topSpacing margin on each side, is
        // split over the spanCount - 1 gaps, so spanCount must be at least 2; on a 360px screen at
        // density 1 with 4 columns this is (360 - 264 - 30) / 3 = 22.
        horizontalSpacing = (AppUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 66) * spanCount - topSpacing * 2) / (spanCount - 1);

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
            if (!(parent.getAdapter() instanceof EmotionListAdapter)) {
                return;
            }
            EmotionListAdapter adapter = (EmotionListAdapter) parent.getAdapter();
            int childCount = parent.getAdapter().getItemCount() - adapter.getTitleCount();
            int childIndex = parent.getChildAdapterPosition(view) - adapter.getTitleCount();
            int columnIndex = childIndex % spanCount;
            int childRow = childIndex / spanCount;
            // This is the zero-based index of the last row: 7 cells over 3 columns gives (7 - 1) /
            // 3 = 2, so cells 6 onward get the extra bottom room.
            int totalRow = (childCount - 1) / spanCount;
            outRect.left = horizontalSpacing * columnIndex / spanCount;
            outRect.right = horizontalSpacing - horizontalSpacing * (columnIndex + 1) / spanCount;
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
