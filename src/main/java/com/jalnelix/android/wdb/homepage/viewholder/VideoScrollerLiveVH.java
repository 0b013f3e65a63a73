package com.jalnelix.android.wdb.homepage.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.FeedVideoBean;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * A live show among the videos: its cover, its host and its title; a tap opens the live room.
 */
public class VideoScrollerLiveVH extends BaseViewHolder {
    private final WdImageView coverView;
    private final WdImageView authorLogoView;
    private final TextView authorNameView;
    private final TextView titleView;

    public VideoScrollerLiveVH(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.live_cover);
        authorLogoView = itemView.findViewById(R.id.live_author_logo);
        authorNameView = itemView.findViewById(R.id.live_author_name);
        titleView = itemView.findViewById(R.id.live_title);
    }

    public void bindLiveData(final int position, View view, ViewGroup parent, final FeedVideoBean data) {
        if (data == null) {
            return;
        }
        if (!TextUtils.isEmpty(data.videoCoverUrl)) {
            coverView.load(data.videoCoverUrl);
        }
        if (!TextUtils.isEmpty(data.headUrl)) {
            authorLogoView.load(data.headUrl);
        }
        authorNameView.setText(data.nickName);
        titleView.setText(data.feedDescription);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(data.liveUrl)) {
                    return;
                }
                Map<String, Object> params = new HashMap<>(3);
                params.put("liveId", data.liveId);
                params.put("position", position);
                WDUT.trackClickEvent("video_live", params);
                RouteUtils.route(v.getContext(), data.liveUrl);
            }
        });
    }
}
