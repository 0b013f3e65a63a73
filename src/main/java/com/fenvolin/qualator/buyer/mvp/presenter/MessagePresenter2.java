package com.fenvolin.qualator.buyer.mvp.presenter;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.box.MessageList;
import com.fenvolin.qualator.buyer.mvp.view.MessageListView;
import com.fenvolin.qualator.buyer.request.MsgInfoListRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.List;

/**
 * Loads a message scope's messages (ares msg.msgInfoList) a page at a time: the first call the
 * first page, each later one the next, from the server's time of the first answer.
 */
public class MessagePresenter2 extends MvpBasePresenter<MessageListView> {

    private static final int PAGE_SIZE = 32;

    private int page = 1;
    private long lastReqTime;
    private boolean loading;

    public void loadMessages(String scopeId) {
        if (!isViewAttached() || loading) {
            return;
        }
        if (page == 1) {
            getView().showLoading();
        }
        loading = true;
        MsgInfoListRequest request = new MsgInfoListRequest();
        request.userId = AuthorityManager.getAccountID(AppUtil.getAppContext());
        request.scopeId = scopeId;
        request.page = page;
        request.limit = PAGE_SIZE;
        request.lastReqTime = lastReqTime;
        ThorManager.getInstance().getService(AresService.class).msgInfoList(request, new ThorCallback<MessageList>() {
            @Override
            public void onSuccess(ThorStatus status, MessageList result) {
                loading = false;
                MessageList list = result != null ? result : new MessageList();
                if (page == 1) {
                    lastReqTime = list.lastReqTime;
                }
                page++;
                if (isViewAttached()) {
                    getView().showMessageList(list);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                loading = false;
                if (isViewAttached()) {
                    getView().showError(e);
                }
            }
        });
    }

    /** A page shorter than the page size is the last one. */
    public boolean isLastPage(List<?> messages) {
        return messages == null || messages.size() < PAGE_SIZE;
    }
}
