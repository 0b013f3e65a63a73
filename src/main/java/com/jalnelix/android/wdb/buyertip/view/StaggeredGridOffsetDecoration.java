/*
 * Sets item offsets for a two-column staggered grid. Ordinary items get half-of-8dp side gaps,
 * doubled at the screen edge and pulled in toward the other column, and each is pulled up by 8dp.
 * Full-span FeedTipsViewHolder items get 8dp side margins instead. The constructor's space only
 * reaches the base class, and the sizes here come from fixed dp values.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

import melrelor.feedcard.FeedTipsViewHolder;

public class StaggeredGridOffsetDecoration extends BaseItemDecoration {

    public StaggeredGridOffsetDecoration(int space) {
        super(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            final int position = layoutParams.getSpanIndex();
            // Half of 8dp in pixels; e.g. density 2 gives 16px, so space is 8.
            final int space = AppUtil.DensityUtil.dip2px(view.getContext(), 8) / 2;
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            if (layoutParams.isFullSpan() == false) {
                outRect.left = space;
                outRect.right = space;
                outRect.top = -AppUtil.DensityUtil.dip2px(view.getContext(), 8);
                // The left span gets 2×space on the left and -space on the right, span 1 mirrors
                // this, and any other index keeps space on both sides.
                if (position == 0) {
                    outRect.left = space + space;
                    outRect.right = -space;

                } else if (position == 1) {
                    outRect.left = -space;
                    outRect.right = space + space;
                }

            } else {
                if (viewHolder instanceof FeedTipsViewHolder) {
                    outRect.left = AppUtil.DensityUtil.dip2px(view.getContext(), 8);
                    outRect.right = AppUtil.DensityUtil.dip2px(view.getContext(), 8);
                    // Full-span tips items other than adapter position 2 are pulled up by 10dp.
                    if (viewHolder.getAdapterPosition() != 2) {
                        outRect.top = -AppUtil.DensityUtil.dip2px(view.getContext(), 10);
                    }
                }
            }
        }
    }
}
