package com.jalnelix.android.lib.share.ui.presenter;

import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.share.ui.view.ShareContactsView;
import com.jalnelix.android.lib.share.vap.ShareApi;
import com.jalnelix.android.lib.share.vap.request.FriendsRequest;
import com.jalnelix.android.lib.share.vap.response.MsgListResponse;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * 分页加载最近会话。loadContacts(1) 从头刷新，其他值取下一页。
 */
public class ShareContactsPresenter extends MvpBasePresenter<ShareContactsView> {

    private int nextPage = 1;

    public void loadContacts(final int page) {
        if (!isViewAttached()) {
            return;
        }
        if (page == 1) {
            nextPage = 1;
            getView().showLoading();
        }
        final FriendsRequest request = new FriendsRequest();
        request.page = nextPage;
        ShareApi.getInstance().loadContacts(request, new VapCallback<MsgListResponse>() {
            @Override
            public void onResponse(MsgListResponse response) {
                if (!isViewAttached()) {
                    return;
                }
                if (response == null) {
                    getView().onAPIError(-1);
                    return;
                }
                nextPage = request.page + 1;
                getView().onLoadSuccess(response, page);
            }

            @Override
            public void onError(Status status) {
                if (isViewAttached()) {
                    getView().onLoadFail(status, page);
                }
            }
        });
    }
}
