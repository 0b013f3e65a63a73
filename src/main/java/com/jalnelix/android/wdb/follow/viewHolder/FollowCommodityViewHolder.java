/*
 * Shows a single goods entry in the feed, with a divider above every row except the first.
 * bindItem stores the bean in commodity, and the click listeners installed once in bindViews read
 * that field when tapped. A tap on the body logs activity_item and opens goods detail. A tap on
 * the SKU control logs activity_sku and opens the default SKU dialog for the item id.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.follow.view.FeedSingleItemView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.transaction.WdTransaction;
import melrelor.feed.FeedCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 单商品Template
 */

public class FollowCommodityViewHolder extends BaseFeedViewHolder<FollowCommodityBean> {
    private FeedSingleItemView feedView;
    /**
     * The last bean bound; it stays null until the first non-null bindItem.
     */
    private FollowCommodityBean commodity;
    private View divideLine;

    public FollowCommodityViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViews(View view) {
        // Views are looked up through the itemView field; the view argument is not used.
        feedView = itemView.findViewById(R.id.feed_commdity_view);
        feedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a bean with a non-empty item id is bound.
                if (commodity != null && !TextUtils.isEmpty(commodity.itemId)) {
                    NullMap<String, String> params = FeedTrackParams.buildFeedParams(commodity);
                    params.put("itemId", commodity.itemId);
                    WDUT.commitClickEvent("activity_item", params);
                    navigateToGoods(commodity);
                }
            }
        });
        feedView.setOnSkuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NullMap<String, String> params = FeedTrackParams.buildFeedParams(commodity);
                params.put("itemId", commodity.itemId);
                WDUT.commitClickEvent("activity_sku", params);
                WdTransaction.getInstance().showDefaultSkuDialog(commodity.itemId, null);
            }
        }).setContentBackgroundColor(itemView.getContext().getResources().getColor(R.color.wdb_follow_white));

       itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.wdb_follow_white));
        divideLine = itemView.findViewById(R.id.divide_line);
    }

    @Override
    public void bindItem(int position, View parent, ViewGroup parentGroup, FollowCommodityBean item, FeedCallback listener) {
        super.bindItem(position, parent, parentGroup, item, listener);
        if (item == null) {
            return;
        }
        // Both branches set visibility explicitly, because a recycled holder keeps the previous
        // divider state.
        if (position == 0) {
            divideLine.setVisibility(View.GONE);
        } else {
            divideLine.setVisibility(View.VISIBLE);
        }
        // Stored before binding, so both click listeners act on this bean.
        this.commodity = item;
        feedView.bindData(item);
    }

    /**
     * Routes with only the product id, using the holder view's context, and logs nothing itself;
     * the click listener does the tracking.
     */
    private void navigateToGoods(FollowCommodityBean singleItem) {
        Map<String, String> routeParams = new HashMap<>();
        routeParams.put("product_id", singleItem.itemId);
        WDBRoute.goodsDetail(itemView.getContext(), routeParams);
    }
}
