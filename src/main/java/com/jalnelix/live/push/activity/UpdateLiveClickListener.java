package com.jalnelix.live.push.activity;

import android.view.View;
import com.jalnelix.live.push.bean.req.ReqCreateLiveBean;

/**
 * Sends the edited live's title, description, cover and start time (a new cover is needed only when one was picked).
 */
final class UpdateLiveClickListener implements View.OnClickListener {
    private final CreateLiveActivity activity;
    private final int liveId;

    UpdateLiveClickListener(CreateLiveActivity activity, int liveId) {
        this.activity = activity;
        this.liveId = liveId;
    }

    @Override
    public void onClick(View v) {
        ReqCreateLiveBean bean = CreateLiveClickListener.fill(activity, liveId);
        if (bean != null) {
            activity.mPendingUpdate = true;
            CreateLiveActivity.startCreateLive(activity, bean);
        }
    }
}
