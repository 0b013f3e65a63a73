/*
 * Sets item offsets for a staggered grid of feed cards, using negative margins to pull half-width
 * items toward each other and upward, and giving full-span tip cards fixed side margins. Views
 * whose layout params are not staggered-grid params get no offsets written here.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import melrelor.feedcard.FeedTipsViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class ItemFeedCardStaggeredGridItemDecoration extends BaseItemDecoration {
	public ItemFeedCardStaggeredGridItemDecoration(int startPosition) {
		super(startPosition);
	}

	@Override
	public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
		if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
			StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view
					.getLayoutParams();
			int position = layoutParams.getSpanIndex();
			// Half of 8dp; e.g. at density 2, 8dp is 16 px and spacing is 8.
			int spacing = AppUtil.DensityUtil.dip2px(view.getContext(), 8) / 2;
			final RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
			if (!layoutParams.isFullSpan()) {
				rect.left = spacing;
				rect.right = spacing;
				// A negative top pulls each half-width item up by 8dp.
				rect.top = -AppUtil.DensityUtil.dip2px(view.getContext(), 8);
				// Column 0 ends with left 2×spacing and right −spacing, column 1 with left
				// −spacing and right 2×spacing, e.g. 16 and −8 px at density 2; any other span
				// index keeps spacing on both sides.
				if (position == 0) {
					rect.left += spacing;
					rect.right = -spacing;
				} else if (position == 1) {
					rect.left = -spacing;
					rect.right += spacing;
				}
			} else {
				// Only tip rows get the 8dp side margins; other full-span rows get no offsets
				// written.
				if (viewHolder instanceof FeedTipsViewHolder) {
					rect.left = AppUtil.DensityUtil.dip2px(view.getContext(), 8);
					rect.right = AppUtil.DensityUtil.dip2px(view.getContext(), 8);
					// Adapter position 2 keeps its top offset, and every other tip row is pulled
					// up by 10dp.
					if (viewHolder.getAdapterPosition() != 2) {
						rect.top = -AppUtil.DensityUtil.dip2px(view.getContext(), 10);
					}
				}
			}
		}
	}
}
