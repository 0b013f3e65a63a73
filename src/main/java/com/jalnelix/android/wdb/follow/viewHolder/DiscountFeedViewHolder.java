/*
 * Displays a coupon feed card by binding a commodity header and a discount content view, both
 * found in the inflated activity layout.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.DiscountAndUpdateFeedFlowBeanVap;
import com.jalnelix.android.wdb.follow.view.FeedAttCommodityLayout;
import com.jalnelix.android.wdb.follow.view.FeedDisContentView;

/**
 * 优惠券动态的viewHolder
 */
public class DiscountFeedViewHolder extends FeedCardViewHolder<DiscountAndUpdateFeedFlowBeanVap> {

    private FeedDisContentView discountContentView;
    private FeedAttCommodityLayout commodityLayout;

    public DiscountFeedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public View createCardContent(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.wdb_follow_activity_content, parent);
    }

    @Override
    public void initCardLayout(View contentView) {
        discountContentView = contentView.findViewById(R.id.feed_content_view);
        commodityLayout = contentView.findViewById(R.id.img_content_layout);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, DiscountAndUpdateFeedFlowBeanVap data) {
        updateHeader();
        // The content view gets the parameter bean and a flag that is true when the bean is not a
        // feed detail for the listener's page type.
        discountContentView.bindFeed(data, !data.isFeedDetail(listener.getPageType()));
    }

    /**
     * Binds the header from the holder's data field, not bindData's parameter, and passes the
     * shared listener along.
     */
    private void updateHeader() {
        commodityLayout.bindFeed(data, listener);
    }
}
