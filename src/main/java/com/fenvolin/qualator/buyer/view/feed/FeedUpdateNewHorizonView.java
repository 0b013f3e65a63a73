/*
 * Horizontal feed strip that builds one UpdateItemView per item, using large pictures when the
 * inherited imageScale equals 1. When flowBean is set, the cell at moreIndex becomes a "+N" tile,
 * where N counts the items from that position onward.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.model.feed.DiscountAndUpdateFeedItems;
import com.fenvolin.qualator.buyer.model.feed.VapDiscountAndUpdateFeedFlowBean;

public class FeedUpdateNewHorizonView extends AbsFeedHorizontalScrollTestB<DiscountAndUpdateFeedItems> {

	private VapDiscountAndUpdateFeedFlowBean flowBean;
	/** 显示更多数量的位置 */
	private int moreIndex = 0;

	public FeedUpdateNewHorizonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public View createItemView(Context context, DiscountAndUpdateFeedItems item, int index) {
		UpdateItemView view = new UpdateItemView(context, item, index, imageScale == 1);
		if (flowBean != null && index == moreIndex) {
			view.showMoreCount(flowBean.items.size() - moreIndex);
		}
		return view;
	}
}
