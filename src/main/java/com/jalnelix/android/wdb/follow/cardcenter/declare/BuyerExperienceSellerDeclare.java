/*
 * Maps feed type 66 to the common card layout and binds BuyerHeartFeedFlowBean data through a
 * BuyerHeartFeedViewHolder. It shares the bean type with BuyerExperienceCpcCardDeclare but uses a
 * different holder.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.jalnelix.android.wdb.follow.viewHolder.BuyerHeartFeedViewHolder;

/**
 * 买家体验内容定义
 */
public class BuyerExperienceSellerDeclare extends BaseCommonCardDeclare<BuyerHeartFeedViewHolder, BuyerHeartFeedFlowBean> {

    @Override
    public BuyerHeartFeedViewHolder createViewHolder(View itemView) {
        return new BuyerHeartFeedViewHolder(itemView);
    }

    @Override
    public int[] declareTypeList() {
        return new int[]{66};
    }
}
