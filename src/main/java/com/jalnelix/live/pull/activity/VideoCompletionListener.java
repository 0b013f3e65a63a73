package com.jalnelix.live.pull.activity;

import android.view.View;

import com.pili.pldroid.player.PLOnCompletionListener;

/**
 * The stream ended: the end page shows over the room, with the lives recommended next.
 */
final class VideoCompletionListener implements PLOnCompletionListener {
    private final PullStreamActivity activity;

    VideoCompletionListener(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion() {
        activity.liveEndLayout.setVisibility(View.VISIBLE);
        activity.liveEndLayout.setMessage("直播已结束");
        activity.liveEndLayout.loadRecommendations(activity.liveId, activity.liveTitleText);
    }
}
