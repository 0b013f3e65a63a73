package com.jalnelix.live.pull.activity;

import android.app.Activity;
import android.content.Intent;

import com.jalnelix.live.pull.bean.result.LiveInfoBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * Where a live link leads, by the live's state: a live playing now (status 3) to its stream, a
 * recorded one (status 4) to its playback, any other to its forecast detail; the jump page then
 * closes, as it does when the info can't be had.
 */
final class JumpInfoCallback extends VapCallback<LiveInfoBean> {
    private final Activity activity;
    private final int liveId;

    JumpInfoCallback(Activity activity, int liveId) {
        super(LiveInfoBean.class);
        this.activity = activity;
        this.liveId = liveId;
    }

    @Override
    public void onResponse(LiveInfoBean response) {
        if (response != null && response.data != null && !activity.isFinishing()) {
            Intent intent;
            if (response.data.status == 3) {
                intent = new Intent(activity, PullStreamActivity.class);
                intent.putExtra("live_pull_stream_address", response.data.url);
            } else if (response.data.status == 4) {
                intent = new Intent(activity, PlayVideoActivity.class);
                intent.putExtra("live_play_back_address", response.data.playbackUrl);
            } else {
                intent = new Intent(activity, LiveForecastDetailActivity.class);
            }
            intent.putExtra("liveId", liveId);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    @Override
    public void onError(Status status) {
        activity.finish();
    }
}
