/*
 * Binds the content area of a video feed card. createContentView inflates the video layout and
 * keeps its video view. bindContent passes the card data to that view only when the data is a
 * FeedVideoBeanVap, and blank actions are forwarded to the same view.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.FeedVideoBeanVap;
import com.jalnelix.android.wdb.follow.view.FollowWaterFlowVideoView;

/**
 * 视频卡片
 */
public class FeedVideoViewHolder extends FollowCardViewHolder2 {
    FollowWaterFlowVideoView videoView;

    public FeedVideoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    View createContentView(ViewGroup parent) {
        // With a non-null root and no attach flag, inflate attaches the layout to parent and
        // returns parent, so the lookup below searches under parent.
        View view = LayoutInflater.from(context).inflate(R.layout.wdb_follow_feed_flow_video_content, parent);
        videoView = view.findViewById(R.id.content_video);
        return view;
    }

    @Override
    void bindContent() {
        // Any other data type leaves the video view showing whatever it was last given.
        if (!(data instanceof FeedVideoBeanVap)) {
            return;
        }

        videoView.setData(getFeedAs(FeedVideoBeanVap.class, (BaseFollowCardFeedBean) data));
    }

    @Override
    protected void onBlankAction() {
        videoView.onBlankAction();
    }
}
