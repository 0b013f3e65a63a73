package com.jalnelix.android.wdb.footprint.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

/**
 * Gaps of the goods footprint grid: rows that fill the whole width (dates, titles, the footer)
 * get none, goods 2dp on each side so that neighbours sit 4dp apart.
 */
public class ItemSpacingDecoration extends BaseItemDecoration {

    public ItemSpacingDecoration(Context context) {
        super(1, Math.round(4 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager && view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            if (params.getSpanSize() == ((GridLayoutManager) manager).getSpanCount()) {
                return;
            }
        }
        outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
    }
}
