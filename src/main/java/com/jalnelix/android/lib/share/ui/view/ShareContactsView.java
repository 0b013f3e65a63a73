package com.jalnelix.android.lib.share.ui.view;

import com.jalnelix.android.lib.mvp.base.MvpView;
import com.jalnelix.android.lib.share.vap.response.MsgListResponse;
import com.jalnelix.vap.android.Status;

/**
 * 选联系人页：最近会话的加载状态。
 */
public interface ShareContactsView extends MvpView {

    void showLoading();

    void onLoadSuccess(MsgListResponse response, int page);

    void showEmptyView();

    void onAPIError(int retCode);

    void onLoadFail(Status status, int page);
}
