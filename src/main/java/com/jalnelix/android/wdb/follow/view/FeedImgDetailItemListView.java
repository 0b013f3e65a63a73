/*
 * A horizontal scroll list, built on AbsFeedHorizontalScrollTestB, whose children are
 * FeedImgDetailItemView cards created per index and filled with FollowCommodityBean data.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.wdb.business.ui.AbsFeedHorizontalScrollTestB;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;

public class FeedImgDetailItemListView extends AbsFeedHorizontalScrollTestB {

    @Override
    public View createChildView(Context context, int index) {
        return createItemView(context, index);
    }

    @Override
    public void updateView(View view, Object data, int position) {
        // The view must come from createChildView and the data must be a FollowCommodityBean, or
        // the casts throw ClassCastException.
        bindItem((FeedImgDetailItemView) view, (FollowCommodityBean) data, position);
    }

    public FeedImgDetailItemListView(Context context) {
        super(context);
    }

    public FeedImgDetailItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedImgDetailItemListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FeedImgDetailItemView createItemView(Context context, int index) {
        // Every index gets the same kind of card; the index is not used.
        return new FeedImgDetailItemView(context);
    }

    public void bindItem(FeedImgDetailItemView view, FollowCommodityBean data, int index) {
        view.setupData(data);
    }
}
