package com.jalnelix.live.push.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;
import com.jalnelix.live.push.bean.result.StartLiveBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * The server agreed to start the live: the start button goes and the stream starts; otherwise the anchor is told why.
 */
final class StartLiveCallback extends VapCallback<StartLiveBean> {
    private final PushStreamActivity activity;
    private final Activity host;

    StartLiveCallback(PushStreamActivity activity, Activity host) {
        super(StartLiveBean.class);
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onResponse(StartLiveBean response) {
        if (host.isFinishing()) {
            return;
        }
        if (response != null && response.data != null && response.data.isSuccess) {
            activity.startLiveImage.setVisibility(View.GONE);
            activity.sessionHelper.startStreaming(activity.streamingManager);
        } else {
            activity.startPending = false;
            Toast.makeText(host, response == null ? "开播失败" : String.valueOf(response.errorMsg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Status status) {
        activity.startPending = false;
        if (!host.isFinishing()) {
            Toast.makeText(host, "开播失败", Toast.LENGTH_SHORT).show();
        }
    }
}
