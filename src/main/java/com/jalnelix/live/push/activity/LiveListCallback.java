package com.jalnelix.live.push.activity;

import android.app.Activity;
import com.jalnelix.live.push.bean.result.MyLiveBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * The anchor's lives fill the list (a word when there are none); later shows load the list directly.
 */
final class LiveListCallback extends VapCallback<MyLiveBean> {
    private final MyLiveListActivity activity;
    private final Activity host;

    LiveListCallback(MyLiveListActivity activity, Activity host) {
        super(MyLiveBean.class);
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onResponse(MyLiveBean response) {
        if (host.isFinishing()) {
            return;
        }
        activity.mPtrLayout.refreshComplete();
        activity.mNeedRefresh = true;
        if (response == null || response.data == null || response.data.isEmpty()) {
            activity.mLiveAdapter.setData(null);
            activity.mLoadingLayout.showText("还没有直播");
            return;
        }
        activity.mLoadingLayout.hide();
        activity.mLiveAdapter.setData(response.data);
    }

    @Override
    public void onError(Status status) {
        if (host.isFinishing()) {
            return;
        }
        activity.mPtrLayout.refreshComplete();
        if (activity.mLiveAdapter.getItemCount() == 0) {
            activity.mLoadingLayout.showRetry();
        }
    }
}
