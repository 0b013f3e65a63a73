package com.jalnelix.android.wdb.buyertip.view.sharedraw;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;

/**
 * Adds 10dp before the first card and after the last one. The middle cards get no extra space.
 */
public class CardItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        int position = holder.getAdapterPosition();

        RecyclerView.Adapter adapter = parent.getAdapter();
        int last = adapter.getItemCount();
        last--;
        // With a single item, both the left and right insets apply. A position of NO_POSITION
        // (-1), during changes, gets no inset at all.
        if (position == 0) {
            outRect.left = AppUtil.DensityUtil.dip2px(parent.getContext(), 10.0F);
        }
        if (position == last) {
            outRect.right = AppUtil.DensityUtil.dip2px(parent.getContext(), 10.0F);
        }

    }

}
