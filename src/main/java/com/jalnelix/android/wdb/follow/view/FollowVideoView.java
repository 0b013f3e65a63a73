package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.model.FeedVideoBeanVap;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * A video feed card's video: its cover with a play mark and its length; a tap opens the feed's
 * videos full screen.
 */
public class FollowVideoView extends FrameLayout implements View.OnClickListener {
    private final WdImageView cover;
    private final TextView durationText;
    private FeedVideoBeanVap feed;
    private String positionKey;

    public FollowVideoView(Context context) {
        this(context, null);
    }

    public FollowVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cover = new WdImageView(context);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView play = new TextView(context);
        play.setText("▶");
        play.setTextColor(Color.WHITE);
        play.setTextSize(32);
        addView(play, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        durationText = new TextView(context);
        durationText.setTextColor(Color.WHITE);
        durationText.setBackgroundColor(0x66000000);
        addView(durationText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
        setOnClickListener(this);
    }

    public void bindData(FeedVideoBeanVap feed, String positionKey) {
        this.feed = feed;
        this.positionKey = positionKey;
        FeedVideoBeanVap.VideoContent video = feed == null ? null : feed.feed;
        if (video == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (TextUtils.isEmpty(video.thumbnail)) {
            cover.setImageDrawable(null);
        } else {
            cover.load(video.thumbnail);
        }
        durationText.setText(video.duration);
        durationText.setVisibility(TextUtils.isEmpty(video.duration) ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (feed == null || feed.feed == null) {
            return;
        }
        NullMap<String, String> map = new NullMap<>(4);
        map.put("feedId", feed.feed.feedId + "");
        map.put("authorId", feed.authorInfo == null ? null : feed.authorInfo.authorId);
        map.put("wfr", "feed_list");
        NullMap<String, String> params = new NullMap<>(2);
        params.put("feedId", feed.feed.feedId + "");
        params.put("positionIndex", positionKey);
        WDUT.commitClickEvent("feedcard_video", params);
        RouteUtils.route(getContext(), RouteUtils.getRouteURL("full_video_list", map), null, null, null, null);
    }
}
