/*
 * Declares the waterfall video card for the waterfall forms of types 47 and 61. It reuses the
 * waterfall layout with a FeedVideoViewHolder.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.viewHolder.FeedVideoViewHolder;

/**
 * 瀑布流视频卡片
 */
public class WaterFlowVideoDeclare extends BaseCardDeclare<FeedVideoViewHolder, BaseFollowCardFeedBean> {

    @Override
    public int[] declareTypeList() {
        // The codes come from getWaterWallFlowDrawType rather than literals, so they follow
        // whatever mapping BaseFeedBean defines; the same two calls appear in WaterFlowImgDeclare.
        return new int[]{
                BaseFeedBean.getWaterWallFlowDrawType(47),
                BaseFeedBean.getWaterWallFlowDrawType(61)
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.wdb_follow_waterwall_flow_layout;
    }

    @Override
    public FeedVideoViewHolder createViewHolder(View itemView) {
        return new FeedVideoViewHolder(itemView);
    }
}
