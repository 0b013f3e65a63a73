/*
 * Horizontal strip of recommended shop cells built on AbsFeedHorizontalScrollTestB. setData caps
 * the list before handing it to the base class, which asks createChildView for cells and
 * updateView to bind each item to its cell.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.wdb.business.ui.AbsFeedHorizontalScrollTestB;
import com.fenvolin.qualator.buyer.model.feed.FeedRecShopsBean;
import com.fenvolin.qualator.buyer.model.feed.WdutParams;

import java.util.List;

public class FollowRecShopsScrollView extends AbsFeedHorizontalScrollTestB {

    private WdutParams wdutParams;

    private final int maxItemCount = 20;

    public FollowRecShopsScrollView(Context context) {
        this(context, null);
    }

    public FollowRecShopsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * With 20 or more items, only the first 20 are passed, along with the count 21. For example,
     * 25 items pass 20 with 21, and exactly 20 take the same branch. Shorter lists go through
     * unchanged. The list must be non-null.
     */
    public void setData(List<FeedRecShopsBean.FeedRecShopsItem> data) {
        if (data.size() >= maxItemCount) {
            super.setDatas(maxItemCount + 1, data.subList(0, maxItemCount));
        } else {
            super.setDatas(data);
        }
    }

    @Override
    public View createChildView(Context context, int maxItemCount) {
        return createShopCell(context, maxItemCount);
    }

    /**
     * The maxItemCount argument is ignored, and every cell gets this view's wdutParams.
     */
    public FollowShopRecCellView createShopCell(Context context, int maxItemCount) {
        return new FollowShopRecCellView(context, wdutParams);
    }

    public void bindShopCell(FollowShopRecCellView followShopRecCellView, FeedRecShopsBean.FeedRecShopsItem item, int index) {
        followShopRecCellView.setData(item);
    }

    /**
     * The casts assume the base class passes views made by createChildView and items of the list
     * given to setData.
     */
    @Override
    public void updateView(View view, Object data, int index) {
        bindShopCell((FollowShopRecCellView) view, (FeedRecShopsBean.FeedRecShopsItem) data, index);
    }

}
