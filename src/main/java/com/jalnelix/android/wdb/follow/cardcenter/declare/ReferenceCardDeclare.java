/*
 * Maps feed type 0 to the common card layout with a ReferenceFeedViewHolder for
 * ReferenceFeedFlowBeanVap data.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.model.ReferenceFeedFlowBeanVap;
import com.jalnelix.android.wdb.follow.viewHolder.ReferenceFeedViewHolder;

/**
 * 推广信息定义
 */
public class ReferenceCardDeclare extends BaseCommonCardDeclare<ReferenceFeedViewHolder, ReferenceFeedFlowBeanVap> {

    @Override
    public ReferenceFeedViewHolder createViewHolder(View itemView) {
        return new ReferenceFeedViewHolder(itemView);
    }

    @Override
    public int[] declareTypeList() {
        // Its waterfall form, getWaterWallFlowDrawType(0), is declared in WaterFlowImgDeclare.
        return new int[]{0};
    }
}
