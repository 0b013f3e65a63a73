/*
 * Adds a 10dp left gap before the first card and a 10dp right gap after the last one, leaving the
 * cards in between flush.
 */
package com.jalnelix.android.wdb.buyertip.view.sharedraw;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;

public class CouponItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int currentPos = parent.getChildViewHolder(view).getAdapterPosition();
        int lastPos = parent.getAdapter().getItemCount() - 1;
        // Because of the else-if, a single-item list (where position 0 is also the last) only gets
        // the left gap.
        if(currentPos == 0){
            outRect.left = AppUtil.DensityUtil.dip2px(parent.getContext(), 10);
        }else if (currentPos ==lastPos) {
            outRect.right = AppUtil.DensityUtil.dip2px(parent.getContext(), 10);
        }
    }
}
