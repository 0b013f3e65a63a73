/*
 * Maps feed type 502 to the common card layout with a BuyerHeartFeedViewHolder3 for
 * BuyerHeartFeedFlowBean data.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.jalnelix.android.wdb.follow.viewHolder.BuyerHeartFeedViewHolder3;

public class BuyerExperienceCpcCardDeclare extends BaseCommonCardDeclare<BuyerHeartFeedViewHolder3, BuyerHeartFeedFlowBean> {

    @Override
    public BuyerHeartFeedViewHolder3 createViewHolder(View itemView) {
        return new BuyerHeartFeedViewHolder3(itemView);
    }

    @Override
    public int[] declareTypeList() {
        // 502 is also declared by NewTipsDeclare, and its waterfall form by WaterFlowImgDeclare.
        return new int[]{502};
    }
}
