/*
 * Adds spacing around staggered grid items at or after a start position, giving each column's
 * outer side a full 8dp gap and the inner sides and vertical edges half of it. The dp value is
 * converted to pixels on first use and cached.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

import melrelor.utils.UiUtils;

public class DividerGridItemDecoration extends BaseItemDecoration {
	/**
	 * The only value compared with item positions; it changes only through setStartPosition, while
	 * the constructor argument goes to the base class.
	 */
	private int startPosition = 0;
	private int spacing = 0;

	public DividerGridItemDecoration(int startPosition) {
		super(startPosition);
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		if (parent.getChildAdapterPosition(view) < startPosition) {
			return;
		}

		if (spacing == 0) {
			spacing = UiUtils.Density.dip2px(parent.getContext(), 8.0f);
		}
		// The cast needs a staggered grid layout manager. Even spans get the full gap on the left,
		// odd spans on the right; e.g. 8dp at density 2 is 16 px, giving 16/8 for the left column
		// and 8/16 for the right, so the two columns meet with a 16 px gap.
		int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
		if (spanIndex % 2 == 0) {
			outRect.left = spacing;
			outRect.right = spacing / 2;
			outRect.top = spacing / 2;
			outRect.bottom = spacing / 2;
		} else {
			outRect.left = spacing / 2;
			outRect.right = spacing;
			outRect.top = spacing / 2;
			outRect.bottom = spacing / 2;
		}
	}
}
