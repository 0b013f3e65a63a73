/*
 * Maps feed type 6 to the common card layout with a DiscountFeedViewHolder2, reusing the bean type
 * of DiscountSellerCardDeclare.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.model.DiscountAndUpdateFeedFlowBeanVap;
import com.jalnelix.android.wdb.follow.viewHolder.DiscountFeedViewHolder2;

public class NewCardDeclare extends BaseCommonCardDeclare<DiscountFeedViewHolder2, DiscountAndUpdateFeedFlowBeanVap> {

    @Override
    public DiscountFeedViewHolder2 createViewHolder(View itemView) {
        return new DiscountFeedViewHolder2(itemView);
    }

    @Override
    public int[] declareTypeList() {
        // Its waterfall form, getWaterWallFlowDrawType(6), is handled by WaterFlowImgDeclare.
        return new int[]{6};
    }
}
