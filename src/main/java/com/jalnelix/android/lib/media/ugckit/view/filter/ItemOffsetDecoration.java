/*
 * Gives a horizontal list an edge margin before the first item and after the last item. Every
 * other item gets a uniform gap on its right and no left offset, so the gaps between items are
 * never doubled.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    /**
     * Both fields are dimension resource ids, not pixel values.
     */
    private int edgeSpace;
    private int itemSpace;

    public ItemOffsetDecoration(int edgeSpace, int itemSpace) {
        this.edgeSpace = edgeSpace;
        this.itemSpace = itemSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int currentPosition = layoutParams.getViewLayoutPosition();

        int itemCount = parent.getAdapter().getItemCount();
        int maxPosition = itemCount - 1;

        // 第一个、最后一个
        if (currentPosition == 0) {
            outRect.left = view.getResources().getDimensionPixelSize(edgeSpace);
        } else {
            outRect.left = 0;
        }

        // A single-item list hits both branches, so that item gets the edge margin on both sides.
        if (currentPosition == maxPosition) {
            outRect.right = view.getResources().getDimensionPixelSize(edgeSpace);
        } else {
            outRect.right = view.getResources().getDimensionPixelSize(itemSpace);
        }
    }
}
