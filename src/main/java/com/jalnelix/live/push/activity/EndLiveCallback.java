package com.jalnelix.live.push.activity;

import android.app.Activity;
import android.widget.Toast;
import com.jalnelix.live.push.bean.result.EndLiveBean;
import com.jalnelix.live.push.func.monitor.ExitLiveMonitor;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * The live ended on the server: the stream stops, the anchor's live list hears it, and the screen closes.
 */
final class EndLiveCallback extends VapCallback<EndLiveBean> {
    private final PushStreamActivity activity;
    private final Activity host;

    EndLiveCallback(PushStreamActivity activity, Activity host) {
        super(EndLiveBean.class);
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onResponse(EndLiveBean response) {
        finish();
    }

    @Override
    public void onError(Status status) {
        activity.stopPending = false;
        if (!host.isFinishing()) {
            Toast.makeText(host, "结束直播失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void finish() {
        activity.stopPending = false;
        activity.sessionHelper.release();
        ExitLiveMonitor.sendExitBroadcast(host);
        host.finish();
    }
}
