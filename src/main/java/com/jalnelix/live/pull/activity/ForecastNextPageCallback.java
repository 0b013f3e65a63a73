package com.jalnelix.live.pull.activity;

import android.app.Activity;

import com.jalnelix.live.pull.bean.result.LiveForecastBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * A next page of coming lives is added to the list, and the page after it is asked next; a
 * failed or empty page leaves the page number, so scrolling asks it again.
 */
final class ForecastNextPageCallback extends VapCallback<LiveForecastBean> {
    private final LiveForecastActivity activity;
    private final Activity host;

    ForecastNextPageCallback(LiveForecastActivity activity, Activity host) {
        super(LiveForecastBean.class);
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onResponse(LiveForecastBean response) {
        activity.isLoadingMore = false;
        if (host.isFinishing() || response == null || response.data == null
                || response.data.isEmpty()) {
            return;
        }
        activity.adapter.addData(response.data);
        activity.pageNum++;
    }

    @Override
    public void onError(Status status) {
        activity.isLoadingMore = false;
    }
}
