package com.fenvolin.qualator.buyer.mvp.presenter;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.box.Message;
import com.fenvolin.qualator.buyer.model.box.MessageList;
import com.fenvolin.qualator.buyer.mvp.view.MessageInteractView;
import com.fenvolin.qualator.buyer.request.MsgInfoListRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the interaction messages of a scope (ares msg.msgInfoList) a page at a time, from the
 * server's time of the first answer, until a short page ends them.
 */
public class MessageInteractPresenter extends MvpBasePresenter<MessageInteractView> {

    private static final int PAGE_SIZE = 32;

    private final String scopeId;
    private final String areaId;
    private int page = 1;
    private long lastReqTime;
    private boolean loading;
    public boolean hasMore = true;

    public MessageInteractPresenter(String scopeId, String areaId) {
        this.scopeId = scopeId;
        this.areaId = areaId;
    }

    public void loadMessages() {
        if (!isViewAttached() || loading || !hasMore) {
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
                hasMore = !isLastPage(list.messageInfos);
                if (isViewAttached()) {
                    getView().onMessagesLoaded(list);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                loading = false;
                if (isViewAttached()) {
                    getView().onLoadError(e);
                }
            }
        });
    }

    /** A page shorter than the page size is the last one. */
    public boolean isLastPage(List<?> messages) {
        return messages == null || messages.size() < PAGE_SIZE;
    }

    public void onMessageClick(Message message) {
        Map<String, String> args = new HashMap<>();
        args.put("scopeId", scopeId);
        if (areaId != null) {
            args.put("areaId", areaId);
        }
        WDUT.commitClickEvent("msg_list_item", args);
    }
}
