package com.jalnelix.live.pull.activity;

import android.app.Activity;

import com.jalnelix.live.base.tools.LiveTimeUtil;
import com.jalnelix.live.pull.bean.result.LiveInfoBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * A coming live's detail: anchor, start time (with China time beside it when the device is in
 * another zone), title, description and cover; the reminder starts unset. A failure offers a
 * retry.
 */
final class DetailInfoCallback extends VapCallback<LiveInfoBean> {
    private final LiveForecastDetailActivity activity;
    private final Activity host;

    DetailInfoCallback(LiveForecastDetailActivity activity, Activity host) {
        super(LiveInfoBean.class);
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onResponse(LiveInfoBean response) {
        if (host.isFinishing()) {
            return;
        }
        if (response == null || response.data == null) {
            activity.loadingLayout.showRetry();
            return;
        }
        activity.loadingLayout.hide();
        LiveInfoBean.LiveInfoData data = response.data;
        activity.headerPhoto.load(String.valueOf(data.anchorPic));
        activity.shopName.setText(data.anchorName);
        String time = String.valueOf(data.beginTime);
        if (!LiveTimeUtil.isInChinaTimeZone()) {
            time = time + " (" + LiveTimeUtil.toChinaTime(data.beginTime, "yyyy-MM-dd HH:mm") + ")";
        }
        activity.liveTime.setText(time);
        activity.liveTitle.setText(data.title);
        activity.liveDescription.setText(data.description);
        activity.coverImage.load(String.valueOf(data.coverUrl));
        activity.unmarkNotice();
    }

    @Override
    public void onError(Status status) {
        if (!host.isFinishing()) {
            activity.loadingLayout.showRetry();
        }
    }
}
