/*
 * Adds horizontal gaps between the two sides of a staggered grid and leaves full-span rows without
 * offsets.
 */
package com.jalnelix.android.wdb.shop.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

/**
 * RecyclerView的瀑布流布局的分割线
 */
public class StaggeredItemDecoration extends BaseItemDecoration {

    /**
     * Both constructors turn the dp gap into pixels and pass it with 2 to the base class, whose
     * spacing field getItemOffsets reads. This one uses 10dp.
     */
    public StaggeredItemDecoration(Context context) {
        super(2, AppUtil.DensityUtil.dip2px(context, 10));
    }

    public StaggeredItemDecoration(Context context, float spaceDp) {
        super(2, AppUtil.DensityUtil.dip2px(context, spaceDp));
    }

    /**
     * Layout params are cast to StaggeredGridLayoutManager.LayoutParams. Span 0 gets the gap on
     * its left and any other span gets it on its right.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int column = params.getSpanIndex();
        boolean fullSpan = params.isFullSpan();
        if (fullSpan){
            return;
        }
        if (column == 0){
            outRect.left = spacing;
        } else{
            outRect.right = spacing;
        }
    }
}
