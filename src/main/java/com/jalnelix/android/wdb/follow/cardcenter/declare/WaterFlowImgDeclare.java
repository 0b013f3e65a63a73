/*
 * Declares the waterfall image card. Each entry converts a base feed type into its waterfall type
 * code through BaseFeedBean.getWaterWallFlowDrawType, and all of them share one layout and a
 * FeedImgViewHolder.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.viewHolder.FeedImgViewHolder;

/**
 * 瀑布流图片卡片
 */
public class WaterFlowImgDeclare extends BaseCardDeclare<FeedImgViewHolder, BaseFollowCardFeedBean> {

    @Override
    public int[] declareTypeList() {
        // The list holds ten codes built from base types 0, 6, 47, 61, 66, 502, 103, 84, 101 and
        // 500. The conversions of 47 and 61 also appear in WaterFlowVideoDeclare.
        return new int[]{
                BaseFeedBean.getWaterWallFlowDrawType(0),
                BaseFeedBean.getWaterWallFlowDrawType(6),
                BaseFeedBean.getWaterWallFlowDrawType(47),
                BaseFeedBean.getWaterWallFlowDrawType(61),
                BaseFeedBean.getWaterWallFlowDrawType(66),
                BaseFeedBean.getWaterWallFlowDrawType(502),
                BaseFeedBean.getWaterWallFlowDrawType(103),
                BaseFeedBean.getWaterWallFlowDrawType(84),
                BaseFeedBean.getWaterWallFlowDrawType(101),
                BaseFeedBean.getWaterWallFlowDrawType(500)
        };
    }

    @Override
    public int getLayoutId() {
        // Same layout as WaterFlowVideoDeclare; only the holder class differs.
        return R.layout.wdb_follow_waterwall_flow_layout;
    }

    @Override
    public FeedImgViewHolder createViewHolder(View itemView) {
        return new FeedImgViewHolder(itemView);
    }
}
