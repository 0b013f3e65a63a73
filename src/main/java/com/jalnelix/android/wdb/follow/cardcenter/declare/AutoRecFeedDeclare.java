/*
 * Declares the card for feed type 500. It supplies its own layout rather than the common card
 * layout, and it builds a FollowAutoRecShopViewHolder around each inflated item view.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.viewHolder.FollowAutoRecShopBean;
import com.jalnelix.android.wdb.follow.viewHolder.FollowAutoRecShopViewHolder;

/**
 * 自动推荐feed卡片cell注册
 */
public class AutoRecFeedDeclare extends BaseCardDeclare<FollowAutoRecShopViewHolder, FollowAutoRecShopBean> {

    @Override
    public int getLayoutId() {
        return R.layout.wdb_follow_auto_rec_feed_layout;
    }

    @Override
    public FollowAutoRecShopViewHolder createViewHolder(View itemView) {
        return new FollowAutoRecShopViewHolder(itemView);
    }

    @Override
    public int[] declareTypeList() {
        // Only one type code, 500, maps to this card; its waterfall form is listed in
        // WaterFlowImgDeclare.
        return new int[]{500};
    }
}
