/*
 * Same grid offsets as GridSpacingItemDecoration, except that the first row gets no top offset.
 * Horizontal gaps are split so adjacent items are always one spacing apart, later rows are one
 * spacing below the row above, and the last row gets a 160dp bottom margin.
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
public class PlainGridSpacingItemDecoration extends BaseItemDecoration {

    protected boolean includeEdge;          // 是否给edge留白
    protected int spacing;                  // 间隙
    protected int spanCount;                // 一行的列数
    private Context context;

    public PlainGridSpacingItemDecoration(Context context, int spanCount, int spacing, boolean includeEdge) {
        super(spanCount, spacing);
        this.context = context;
        this.spanCount = spanCount;
        // The spacing argument is in dp and is stored converted to pixels.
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
            // Unlike GridSpacingItemDecoration, the first row sits flush against the top of the
            // list.
            outRect.top = 0;
        } else {
            outRect.top = spacing;
        }
        int itemCount = parent.getAdapter().getItemCount();
        // When the item count divides evenly, the last row is full. For example, 9 items in 3
        // columns puts positions 6 to 8 in the last row.
        int lineItemCount = itemCount % spanCount != 0 ? itemCount % spanCount : spanCount;
        boolean isLastLine = (position >= (itemCount - lineItemCount)) ? true : false;
        if (isLastLine) {
            //最后一行
            outRect.bottom = DimensUtil.dpToPx(context, 160.0F);
        }
    }
}
