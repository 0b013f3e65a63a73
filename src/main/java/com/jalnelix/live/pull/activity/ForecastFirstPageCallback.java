package com.jalnelix.live.pull.activity;

import android.app.Activity;

import com.jalnelix.live.pull.bean.result.LiveForecastBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * The first page of coming lives fills the list (a word when there are none); the next request
 * asks page 2. A failure offers a retry.
 */
final class ForecastFirstPageCallback extends VapCallback<LiveForecastBean> {
    private final LiveForecastActivity activity;
    private final Activity host;

    ForecastFirstPageCallback(LiveForecastActivity activity, Activity host) {
        super(LiveForecastBean.class);
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onResponse(LiveForecastBean response) {
        if (host.isFinishing()) {
            return;
        }
        activity.ptrLayout.refreshComplete();
        if (response == null || response.data == null || response.data.isEmpty()) {
            activity.adapter.setData(null);
            activity.loadingLayout.showText("暂无直播预告");
            return;
        }
        activity.loadingLayout.hide();
        activity.adapter.setData(response.data);
        activity.pageNum = 2;
    }

    @Override
    public void onError(Status status) {
        if (host.isFinishing()) {
            return;
        }
        activity.ptrLayout.refreshComplete();
        activity.loadingLayout.showRetry();
    }
}
