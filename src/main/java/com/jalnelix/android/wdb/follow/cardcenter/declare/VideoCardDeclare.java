/*
 * Maps feed types 47 and 61 to the common card layout with a VideoFeedViewHolder bound to
 * FeedVideoBeanVap.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.model.FeedVideoBeanVap;
import com.jalnelix.android.wdb.follow.viewHolder.VideoFeedViewHolder;

/**
 * 视频Card
 */
public class VideoCardDeclare extends BaseCommonCardDeclare<VideoFeedViewHolder, FeedVideoBeanVap> {

    @Override
    public int[] declareTypeList() {
        // The waterfall forms of both codes are listed in WaterFlowVideoDeclare and in
        // WaterFlowImgDeclare alike.
        return new int[]{47, 61};
    }

    @Override
    public VideoFeedViewHolder createViewHolder(View itemView) {
        return new VideoFeedViewHolder(itemView);
    }
}
