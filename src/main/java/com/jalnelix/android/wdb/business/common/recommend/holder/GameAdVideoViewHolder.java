/*
 * Binds a recommendation item to a looping video ad card. The constructor inflates the card layout
 * and sets up the player once. setData loads the video with the banner as its cover and installs a
 * click listener that opens the item's jump URL and then records a click event with the URL, spoor
 * and adsk values. The needPadding overload ignores its flag and delegates to setData.
 */
package com.jalnelix.android.wdb.business.common.recommend.holder;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.video.GameAdVideoView;
import com.jalnelix.android.wdb.compat.R;

import java.util.HashMap;
import java.util.Map;

public class GameAdVideoViewHolder extends BaseRecommendViewHolder {

    private final GameAdVideoView videoView;

    public GameAdVideoViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_common_item_recommend_video_ad, parent, false));
        videoView = itemView.findViewById(R.id.video_player_view);
        initVideoPlayer();
    }

    /**
     * Runs once per holder, so looping, non-unique playback and the 0.6 aspect ratio stay in force
     * for every later bind.
     */
    private void initVideoPlayer() {
        videoView.setLooping(true);
        videoView.getDefaultLogicController().setPlayUnique(false);
        videoView.setViewAspectRatio(0.6f);
    }

    @Override
    public void setData(final RecommendItemModel model) {
        setVideoSource(model);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(model);
            }
        });
    }

    private void setVideoSource(RecommendItemModel model) {
        // Both URLs are required; when either is null or empty the player is not touched, so it
        // keeps any source set by an earlier bind.
        if (TextUtils.isEmpty(model.bannerUrl) || TextUtils.isEmpty(model.videoUrl)) {
            return;
        }
        Uri videoUri = Uri.parse(model.videoUrl);
        Uri imageUri = Uri.parse(model.bannerUrl);
        videoView.setDataSource(videoUri, imageUri);
    }

    @Override
    public void setData(RecommendItemModel data, boolean needPadding) {
        setData(data);
    }

    private void onAdClick(RecommendItemModel model) {
        // Navigation is requested before the tracking event is built and sent.
        Nav.from(itemView.getContext()).toUri(model.jumpUrl);
        Map<String, Object> param = new HashMap<>();
        param.put("url", model.jumpUrl);
        param.put("spoor", model.spoor);
        param.put("adsk", model.adsk);
        WDUT.trackClickEvent("recitemGameVideo", param);
    }
}
