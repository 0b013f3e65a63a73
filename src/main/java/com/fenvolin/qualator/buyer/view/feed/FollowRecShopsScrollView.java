/*
 * Feeds recommended-shop items into the horizontal scroll base class, supplying a
 * FollowShopRecCellView for each requested position and binding the item for that position into
 * it.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.model.feed.FeedRecShopsBean;
import com.fenvolin.qualator.buyer.model.feed.WdutParams;

import java.util.List;

public class FollowRecShopsScrollView extends AbsFeedHorizontalScrollTestB<FeedRecShopsBean.FeedRecShopsItem> {

    private WdutParams wdutParams;
    private final int maxItems = 20;

    public FollowRecShopsScrollView(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    public FollowRecShopsScrollView(Context context) {
        this(context, null);
    }

    public void setData(List<FeedRecShopsBean.FeedRecShopsItem> list) {
        // With 20 or more items only the first 20 are passed, with a limit of 21, e.g. 35 items
        // give items 0 to 19 and limit 21. Fewer items go to setDatas unchanged, and a null list
        // throws a NullPointerException here.
        if (list.size() >= 20) {
            super.setDatasWithLimit(maxItems + 1, list.subList(0, maxItems));
        } else {
            super.setDatas(list);
        }
    }

    @Override
    public FollowShopRecCellView createView(Context context, int position) {
        return new FollowShopRecCellView(context, wdutParams);
    }

    @Override
    public void bindView(View itemView, FeedRecShopsBean.FeedRecShopsItem item, int position) {
        FollowShopRecCellView view = (FollowShopRecCellView) itemView;
        view.setData(item);
    }
}
