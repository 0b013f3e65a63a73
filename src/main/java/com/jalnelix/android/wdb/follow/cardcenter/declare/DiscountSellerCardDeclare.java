/*
 * Routes three feed types, 40, 41 and 42, to one DiscountFeedViewHolder on the common card layout.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.model.DiscountAndUpdateFeedFlowBeanVap;
import com.jalnelix.android.wdb.follow.viewHolder.DiscountFeedViewHolder;

/**
 * 打折信息卡片注册
 */
public class DiscountSellerCardDeclare extends BaseCommonCardDeclare<DiscountFeedViewHolder, DiscountAndUpdateFeedFlowBeanVap> {

    @Override
    public int[] declareTypeList() {
        // Listing several codes lets one declaration serve all three types.
        return new int[]{40, 41, 42};
    }

    @Override
    public DiscountFeedViewHolder createViewHolder(View itemView) {
        return new DiscountFeedViewHolder(itemView);
    }

}
