/*
 * Offsets for grid items, used on the picker page. Horizontal gaps are split so every gap between
 * neighbours equals the spacing, and the first row gets a 91dp top margin. The last row gets a
 * 160dp bottom margin so the end of the list is not left under overlaid UI.
 */
package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;
import melrelor.mediapick.DimensUtil;

/**
 * 图片选择页和魔板图片列表底部需要空出来
 */
public class GridSpacingItemDecoration extends BaseItemDecoration {

    protected boolean includeEdge;          // 是否给edge留白
    protected int spacing;                  // 间隙
    protected int spanCount;                // 一行的列数
    private Context context;

    public GridSpacingItemDecoration(Context context, int spanCount, int spacing, boolean includeEdge) {
        super(spanCount, spacing);
        this.context = context;
        this.spanCount = spanCount;
        // The spacing argument is in dp and is stored converted to pixels; spanCount stays a
        // column count.
        this.spacing = DimensUtil.dpToPx(context, spacing);
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        // 确定每一个item的距离和底部
        outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
        outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
        if (position < spanCount) {
            // First-row items get a 91dp top offset in place of the spacing.
            outRect.top = DimensUtil.dpToPx(context, 91.0F);
        } else {
            outRect.top = spacing;
        }
        int itemCount = parent.getAdapter().getItemCount();
        // Counts the items in the last row. For 7 items in 3 columns that is 1, so position 6
        // alone is last. For 6 items it is 3, so positions 3 to 5 are last.
        int lineItemCount = itemCount % spanCount != 0 ? itemCount % spanCount : spanCount;
        boolean isLastLine = (position >= (itemCount - lineItemCount)) ? true : false;
        if (isLastLine) {
            //最后一行
            outRect.bottom = DimensUtil.dpToPx(context, 160.0F);
        }
    }
}
