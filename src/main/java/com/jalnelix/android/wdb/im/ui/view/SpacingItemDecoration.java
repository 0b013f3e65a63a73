package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;

/**
 * 给RecyclerView的item之间设置横向纵向间距。
 */

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    int sideSpacing;
    int firstItemLeft;
    int verticalSpacing;
    Context context;

    /**
     *
     * @param context
     * @param sideSpacing 左右item之间dp间距，第一个item的左间距将固定为10dp
     */
    public SpacingItemDecoration(Context context, int sideSpacing) {
        this.context = context;
        this.sideSpacing = AppUtil.DensityUtil.dip2px(context, sideSpacing);
        firstItemLeft = AppUtil.DensityUtil.dip2px(context, 10.0F);
        verticalSpacing = AppUtil.DensityUtil.dip2px(context, 8.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildLayoutPosition(view);
        if (position == 0) {
            outRect.left = firstItemLeft;
        } else {
            outRect.left = sideSpacing;
        }
        outRect.top = verticalSpacing;
        outRect.bottom = verticalSpacing;
    }
}
