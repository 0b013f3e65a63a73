package com.jalnelix.expcommunity.presenter;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.jalnelix.expcommunity.contract.MessageContract;
import com.jalnelix.expcommunity.mvpbase.presenter.LcePresenter;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.GroupMessageData;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGroupManageList;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

/**
 * Loads the signed-in user's group messages page by page for the messages page: a refresh starts
 * at page 1, replaces the list and clears the unread count; a load-more adds the next page.
 */
public class MessagePresenter implements LcePresenter<MessageContract.MessageView> {

    private static final int PAGE_SIZE = 20;

    private final Context context;
    private MessageContract.MessageView view;
    private int page = 1;

    public MessagePresenter(Context context) {
        this.context = context;
    }

    public void loadData(final LoadWhat loadWhat) {
        final boolean refresh = LoadWhat.REFRESH.equals(loadWhat);
        final int asked = refresh ? 1 : page + 1;
        if (refresh && view != null) {
            view.showViewByState(0);
        }
        ReqGroupManageList request = new ReqGroupManageList();
        request.setPage(asked);
        request.setPageSize(PAGE_SIZE);
        VapClient.getInstance().getService(CommunityService.class).getGroupMessages(request, new VapCallback<GroupMessageData>() {
            @Override
            public void onResponse(GroupMessageData data) {
                if (view == null) {
                    return;
                }
                view.finishRefresh();
                boolean empty = data == null || data.messageInfos == null || data.messageInfos.isEmpty();
                if (refresh) {
                    page = 1;
                    view.showViewByState(empty ? 2 : 1);
                    if (!empty) {
                        view.showData(data.messageInfos, page);
                    }
                    view.clearUnread();
                } else if (empty) {
                    view.pauseLoading();
                } else {
                    page = asked;
                    view.appendData(data.messageInfos, page);
                }
            }

            @Override
            public void onError(Status status) {
                if (view == null) {
                    return;
                }
                view.finishRefresh();
                if (refresh) {
                    view.showViewByState(-1);
                }
                ToastUtils2.show(context, status.getDescription(), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void attachView(MessageContract.MessageView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
