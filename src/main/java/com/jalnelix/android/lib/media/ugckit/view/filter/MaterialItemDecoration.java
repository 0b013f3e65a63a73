package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps of a horizontal material list, given as dimension resources: the first item gets the first
 * gap on its left, every item the item gap on its right.
 */
public class MaterialItemDecoration extends RecyclerView.ItemDecoration {
    private final int firstGapRes;
    private final int itemGapRes;

    public MaterialItemDecoration(int firstGapRes, int itemGapRes) {
        this.firstGapRes = firstGapRes;
        this.itemGapRes = itemGapRes;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = position == 0 ? view.getResources().getDimensionPixelSize(firstGapRes) : 0;
        outRect.right = view.getResources().getDimensionPixelSize(itemGapRes);
    }
}
