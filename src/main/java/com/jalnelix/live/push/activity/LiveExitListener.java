package com.jalnelix.live.push.activity;

import android.content.Context;
import android.content.Intent;
import com.jalnelix.live.push.func.monitor.MonitorListener;

/**
 * A live was ended on its push screen: the list loads again when it shows.
 */
final class LiveExitListener implements MonitorListener {
    private final MyLiveListActivity activity;

    LiveExitListener(MyLiveListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Context context, Intent intent) {
        activity.mNeedRefresh = true;
    }
}
