/*
 * Maps feed type 103 to the common card layout with a MarketActivityViewHolder for
 * FeedMarketActivityBean data.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.model.FeedMarketActivityBean;
import com.jalnelix.android.wdb.follow.viewHolder.MarketActivityViewHolder;

public class SyncActivityCardDeclare extends BaseCommonCardDeclare<MarketActivityViewHolder, FeedMarketActivityBean> {

    @Override
    public MarketActivityViewHolder createViewHolder(View itemView) {
        return new MarketActivityViewHolder(itemView);
    }

    @Override
    public int[] declareTypeList() {
        // Its waterfall form, getWaterWallFlowDrawType(103), is declared by WaterFlowImgDeclare.
        return new int[]{103};
    }
}
