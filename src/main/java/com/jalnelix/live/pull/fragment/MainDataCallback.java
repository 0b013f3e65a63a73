package com.jalnelix.live.pull.fragment;

import androidx.fragment.app.Fragment;

import com.jalnelix.live.pull.bean.result.LiveMainDataBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * The live home's data fills the list; a failure before anything was loaded offers a retry.
 */
final class MainDataCallback extends VapCallback<LiveMainDataBean> {
    private final LiveMainFragment fragment;
    private final Fragment host;

    MainDataCallback(LiveMainFragment fragment, Fragment host) {
        super(LiveMainDataBean.class);
        this.fragment = fragment;
        this.host = host;
    }

    @Override
    public void onResponse(LiveMainDataBean response) {
        if (!host.isAdded()) {
            return;
        }
        fragment.ptrLayout.refreshComplete();
        if (response == null || response.data == null) {
            onError(null);
            return;
        }
        fragment.loadingLayout.hide();
        fragment.adapter.setData(response.data);
        fragment.isLoaded = true;
    }

    @Override
    public void onError(Status status) {
        if (!host.isAdded()) {
            return;
        }
        fragment.ptrLayout.refreshComplete();
        if (!fragment.isLoaded) {
            fragment.loadingLayout.showRetry();
        }
    }
}
