package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.android.wdb.follow.model.FeedVideoBeanVap;

/**
 * A video card in the two-column feed: the video's cover, which opens the feed's videos on a tap,
 * also when the card's blank part is tapped.
 */
public class FollowWaterFlowVideoView extends FollowVideoView {

    public FollowWaterFlowVideoView(Context context) {
        super(context);
    }

    public FollowWaterFlowVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(FeedVideoBeanVap feed) {
        bindData(feed, null);
    }

    public void onBlankAction() {
        performClick();
    }
}
