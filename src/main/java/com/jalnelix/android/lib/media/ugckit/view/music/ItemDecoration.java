/*
 * Spaces a horizontal list with one fixed margin, so the outer edges and the gaps between items
 * are all equal.
 */
package com.jalnelix.android.lib.media.ugckit.view.music;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.ugckit.R;

public final class ItemDecoration extends RecyclerView.ItemDecoration {

    public ItemDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int currentPosition = layoutParams.getViewLayoutPosition();

        // Only the first item gets a left margin, because each following item is already separated
        // by the right margin of the item before it.
        if (currentPosition == 0) {
            outRect.left = view.getResources().getDimensionPixelSize(R.dimen.wdv_video_item_margin);
        } else {
            outRect.left = 0;
        }
        outRect.right = view.getResources().getDimensionPixelSize(R.dimen.wdv_video_item_margin);
    }
}
