package com.fenvolin.qualator.buyer.backuser;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

/**
 * Gaps of the back-user grid: the items that share a row are spaced apart and from the edges, and
 * every row gets the top and bottom gaps that are set (in dp; a negative value leaves none).
 */
public class SpacingItemDecoration extends BaseItemDecoration {
    private final Context context;
    private int topSpacing;
    private int bottomSpacing;

    public SpacingItemDecoration(Context context, int spanCount) {
        super(spanCount);
        this.context = context;
        this.spacing = AppUtil.DensityUtil.dip2px(context, 6.0f);
    }

    public void setTopSpacing(int dp) {
        topSpacing = dp < 0 ? 0 : AppUtil.DensityUtil.dip2px(context, dp);
    }

    public void setBottomSpacing(int dp) {
        bottomSpacing = dp < 0 ? 0 : AppUtil.DensityUtil.dip2px(context, dp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof GridLayoutManager.LayoutParams
                && ((GridLayoutManager.LayoutParams) params).getSpanSize() < spanCount) {
            int column = ((GridLayoutManager.LayoutParams) params).getSpanIndex();
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
        }
        outRect.top = topSpacing;
        outRect.bottom = bottomSpacing;
    }
}
