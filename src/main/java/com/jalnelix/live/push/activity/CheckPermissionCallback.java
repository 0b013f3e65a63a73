package com.jalnelix.live.push.activity;

import android.app.Activity;
import android.view.View;
import com.jalnelix.live.push.bean.result.PermissionBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * A user who may stream gets the create button and the list of lives; one who may not is told so.
 */
final class CheckPermissionCallback extends VapCallback<PermissionBean> {
    private final MyLiveListActivity activity;
    private final Activity host;

    CheckPermissionCallback(MyLiveListActivity activity, Activity host) {
        super(PermissionBean.class);
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onResponse(PermissionBean response) {
        if (host.isFinishing()) {
            return;
        }
        if (response != null && response.data) {
            activity.mCreateLiveButton.setVisibility(View.VISIBLE);
            activity.loadLiveList();
        } else {
            activity.mLoadingLayout.showText(response == null || response.errorMsg == null ? "暂无直播权限" : response.errorMsg);
        }
    }

    @Override
    public void onError(Status status) {
        if (!host.isFinishing()) {
            activity.mLoadingLayout.showRetry();
        }
    }
}
