package com.jalnelix.live.pull.activity;

import com.jalnelix.live.pull.api.LiveApi;
import com.jalnelix.live.pull.bean.req.ReqLiveInfoBean;

/**
 * Run repeatedly while the room is open: asks the room's info again, so counts and goods stay
 * current.
 */
final class LiveInfoSubscribeRunnable implements Runnable {
    private final PullStreamActivity activity;

    LiveInfoSubscribeRunnable(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                ReqLiveInfoBean req = new ReqLiveInfoBean();
                req.setId(activity.liveId);
                LiveApi.getInstance().getLiveInfo(req, new LiveInfoCallback(activity, activity));
            }
        });
    }
}
