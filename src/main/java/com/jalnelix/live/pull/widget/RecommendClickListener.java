package com.jalnelix.live.pull.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalnelix.live.pull.activity.PlayVideoActivity;
import com.jalnelix.live.pull.activity.PullStreamActivity;
import com.jalnelix.live.pull.bean.result.LiveRecommendBean;

/**
 * A recommended live's play button: a live that plays now (status 3) opens its stream, a
 * recorded one its playback.
 */
final class RecommendClickListener implements View.OnClickListener {
    private final LiveEndLayout.RecommendAdapter adapter;
    private final LiveRecommendBean.RecommendData item;

    RecommendClickListener(LiveEndLayout.RecommendAdapter adapter, LiveRecommendBean.RecommendData item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Intent intent;
        if (item.status == 3) {
            intent = new Intent(context, PullStreamActivity.class);
            intent.putExtra("live_pull_stream_address", item.url);
        } else {
            intent = new Intent(context, PlayVideoActivity.class);
            intent.putExtra("live_play_back_address", item.playbackUrl);
        }
        intent.putExtra("liveId", item.id);
        adapter.setCurrentLiveId(item.id);
        context.startActivity(intent);
    }
}
