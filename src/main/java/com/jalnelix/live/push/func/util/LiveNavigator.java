package com.jalnelix.live.push.func.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.jalnelix.live.push.activity.PushStreamActivity;
import com.jalnelix.live.push.api.LiveApi;
import com.jalnelix.live.push.bean.req.ReqLiveInfoBean;
import com.jalnelix.live.push.bean.result.LiveInfoBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * Opens a live for its anchor: an ended live (status 4) can't be streamed again; any other is
 * asked for its push address, then its push screen opens.
 */
public final class LiveNavigator {

    private LiveNavigator() {
    }

    public static void openLive(final Activity activity, final int liveId, int status) {
        if (status == 4) {
            Toast.makeText(activity, "直播已结束", Toast.LENGTH_SHORT).show();
            return;
        }
        ReqLiveInfoBean bean = new ReqLiveInfoBean();
        bean.setId(liveId);
        LiveApi.getInstance().getLiveInfo(bean, new VapCallback<LiveInfoBean>(LiveInfoBean.class) {
            @Override
            public void onResponse(LiveInfoBean response) {
                if (activity.isFinishing() || response == null || response.data == null) {
                    return;
                }
                Intent intent = new Intent(activity, PushStreamActivity.class);
                intent.putExtra("live_push_stream_address", response.data.url);
                intent.putExtra("liveId", liveId);
                activity.startActivity(intent);
            }

            @Override
            public void onError(Status status) {
                if (!activity.isFinishing() && status != null) {
                    Toast.makeText(activity, String.valueOf(status.getDescription()), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
