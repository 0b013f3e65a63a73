/*
 * Lists temporary chat contacts page by page and keeps the list current while the screen is
 * visible. Pages are fetched through VapClient by loadTempMessages: pull down restarts at page one
 * and pull up appends. No fetch starts in onCreate, so the first load comes from the retry button,
 * a pull gesture, or the IM connection listener reporting success. Between onResume and onPause a
 * broadcast receiver and that listener are registered, and incoming messages are merged into
 * adapter rows in place. Closing through finish also sends an update request for the
 * temporary-relation time.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMConnectionListener;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.MessageAdapter;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.BoolResult;
import com.fenvolin.qualator.buyer.model.box.IMMsgInfo;
import com.fenvolin.qualator.buyer.model.box.IMRelation;
import com.fenvolin.qualator.buyer.model.box.MessageInfo;
import com.fenvolin.qualator.buyer.model.box.MsgListResponse;
import com.fenvolin.qualator.buyer.request.DeleteRelationRequest;
import com.fenvolin.qualator.buyer.request.MsgListRequest;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.WDLoadingLayout;
import com.jalnelix.android.lib.msg.ForbidMessagePage;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.ui.WDToolbar;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.vap.android.Status;
import com.qualator.android.lib.navcpt.NavAuth;

/**
 * 临时聊天列表
 */
@ForbidMessagePage
@NavAuth
public class TemporaryMessageActivity extends DefaultActivity {

    private WDToolbar toolbar;
    private WdRecyclerView recyclerView;
    private MessageAdapter messageAdapter;
    private WDLoadingLayout loadingLayout;
    /**
     * Set when a row is selected. On the next onResume its preview is refreshed from the local
     * conversation and then cleared.
     */
    private MessageInfo currentMessage;

    /**
     * Page size, then the 1-based page to request next.
     */
    private int pageSize = 20;
    private int currentPage = 1;

    /**
     * Created once per activity, then registered in onResume and unregistered in onPause as a
     * pair.
     */
    protected NewMessageReceiver messageReceiver = new NewMessageReceiver();
    protected ConnectionListener connectionListener = new ConnectionListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_message_activity_message_temporary);
        bindEmpty();
        findViews();
        setupList();
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                loadTempMessages(true);
            }
        });
    }

    private void bindEmpty() {

    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerview);
        loadingLayout = findViewById(R.id.loading_layout);
    }

    private void setupList() {
        messageAdapter = new MessageAdapter();
        recyclerView.setAdapter(messageAdapter);

        // BOTH enables pull-down refresh and pull-up loading, routed to loadTempMessages(true) and
        // loadTempMessages(false).
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        LinearLayoutItemDecoration itemDecoration = new LinearLayoutItemDecoration(this);
        itemDecoration.setColor(Color.parseColor("#eeeeee"));
        itemDecoration.setDivideHeight(1);
        recyclerView.setItemDecoration(itemDecoration);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                loadTempMessages(true);
            }

            @Override
            public void onPullUpToRefresh() {
                loadTempMessages(false);
            }
        });

        messageAdapter.setOnItemActionListener(new MessageAdapter.OnItemActionListener() {
            @Override
            public void onItemDelete(int position, String imId) {
                try {
                    // The row is removed from the list before the IM conversation is deleted, so
                    // if parsing imId or the delete fails, the row is still gone from the screen;
                    // the exception is swallowed.
                    messageAdapter.remove(position);
                    messageAdapter.notifyDataSetChanged();
                    IMConversationManager.deleteConversation(Long.parseLong(imId), 0, true);
                } catch (Exception e) {
                }
            }

            @Override
            public void onItemSelected(MessageInfo info) {
                currentMessage = info;
            }
        });
    }

    /**
     * With refresh, resets to page 1 and replaces the adapter data; otherwise appends the current
     * page. For example, a refresh loads page 1 and leaves currentPage at 2, and a later pull up
     * asks for page 2 and leaves currentPage at 3.
     */
    private void loadTempMessages(final boolean refresh) {
        if (refresh) {
            currentPage = 1;
        }
        MsgListRequest request = new MsgListRequest();
        request.page = currentPage;
        request.limit = pageSize;
        VapClient.getInstance().getTempMsgList(request, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object data) {
                handleListResponse((MsgListResponse) data);
            }

            protected void handleListResponse(MsgListResponse result) {
                // The pull indicator is stopped on both the success and error paths, matching the
                // gesture that started the request.
                if (refresh) {
                    recyclerView.onRefreshComplete();
                } else {
                    recyclerView.onAutoLoadingFinish();
                }
                if (result != null) {
                    // Only an empty first page shows the empty state. Any other successful
                    // response, including an empty later page, advances currentPage. A null result
                    // changes nothing beyond stopping the indicator.
                    if (result.imContacts.isEmpty() && refresh) {
                        loadingLayout.showEmpty("您还没有临时联系人~");
                    } else {
                        loadingLayout.showContent();
                        currentPage++;
                        if (refresh) {
                            messageAdapter.replaceData(result.imContacts);
                        } else {
                            messageAdapter.addData(result.imContacts);
                        }
                    }
                }
            }

            @Override
            protected void onActivityError(Status status) {
                if (refresh) {
                    recyclerView.onRefreshComplete();
                } else {
                    recyclerView.onAutoLoadingFinish();
                }
                // Any error, including one on load more, switches the whole layout to the error
                // view, whose retry reloads from page one.
                loadingLayout.showError();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessageReceiver();
        IMSessionManager.getInstance().addConnListener(connectionListener);
        refreshCurrentMessage();
    }

    private void refreshCurrentMessage() {
        if (currentMessage != null && currentMessage.imMsgInfo != null) {
            // imId is parsed as the peer's numeric ID and looked up with chat type 0.
            IMConversation conversation = IMConversationManager.getConversation(Long.parseLong(currentMessage.imId), 0);
            if (conversation != null) {
                // Only the preview body is copied. If the conversation is not found,
                // currentMessage is kept for the next resume.
                currentMessage.imMsgInfo.msgData = conversation.getLastMsg() == null ? null : conversation.getLastMsg().getMsgBodyData();
                messageAdapter.notifyDataSetChanged();
                currentMessage = null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // and the catch absorbs it.
        try {
            unregisterReceiver(messageReceiver);
            IMSessionManager.getInstance().removeConnListener(connectionListener);
        } catch (Exception e) {

        }
    }

    private void handleNewMessageIntent(Intent intent) {
        long fromUid = intent.getLongExtra("key_msg_from", 0);
        // Messages sent by the logged-in user are ignored. A missing sender extra defaults to 0.
        if (fromUid != IMSessionManager.getInstance().getCurrentUid()) {
            IMConversation conversation = IMConversationManager.getConversation(fromUid, intent.getIntExtra("key_chat_type", 0));
            // Only chat-contact participants are merged; any other participant type is dropped.
            if (conversation != null && conversation.getParticipant() != null && conversation.getParticipant() instanceof IMChatContact) {
                updateContactMessage(conversation, (IMChatContact) conversation.getParticipant());
            }
        }
    }

    private void updateContactMessage(IMConversation conversation, IMChatContact imContact) {
        // The last message's user data is JSON carrying the relation. Only relation 0 is treated
        // as a temporary contact and shown here.
        IMRelation imRelation = FastJsonUtil.fromJson(conversation.getLastMsg().mUserData, IMRelation.class);
        if (imRelation != null && imRelation.relation == 0) {
            if (recyclerView != null) {
                MessageAdapter adapter = messageAdapter;
                // A row already listed gets the conversation's unread count. A contact not yet
                // listed gets a new row appended to the end of the adapter data, starting with one
                // unread.
                MessageInfo info = adapter.findByImId(String.valueOf(imContact.mId));
                if (info != null) {
                    info.unReadNum = conversation.getUnreadCount();
                } else {
                    info = new MessageInfo();
                    info.imMsgInfo = new IMMsgInfo();
                    info.imId = String.valueOf(conversation.getParticipant().mId);
                    info.shopHeadUrl = conversation.getParticipant().mHeadUrl;
                    info.shopNickName = conversation.getParticipant().mName;
                    info.unReadNum = 1;
                    info.shopId = imContact.mSid;
                    adapter.getData().add(info);
                }
                // These fields are overwritten for both existing and new rows from the
                // conversation's last message, so the row's preview and time match what was just
                // received.
                info.lastTime = conversation.getLastMsgTime();
                info.imMsgInfo.msgData = conversation.getLastMsg().getMsgBodyData();
                info.imMsgInfo.time = conversation.getLastMsg().mMsgTime;
                info.imMsgInfo.msgId = conversation.getLastMsg().mMsgID;
                info.imMsgInfo.msgType = conversation.getLastMsg().mMsgType;
                info.imMsgInfo.msgMediaType = conversation.getLastMsg().getMediaType();
                adapter.refresh();
            }
        }
    }

    private void registerMessageReceiver() {
        // The action string is built per context by IMUtils, and onReceive checks the same action
        // again before handling the intent.
        IntentFilter filter = new IntentFilter(IMUtils.ActionUtil.getNewMessageBroadcastAction(this));
        registerReceiver(messageReceiver, filter);
    }

    private class NewMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IMUtils.ActionUtil.getNewMessageBroadcastAction(context))) {
                handleNewMessageIntent(intent);
            }
        }

    }

    private class ConnectionListener extends IMConnectionListener {

        @Override
        public void onConnectionSuccess() {
            loadTempMessages(true);
        }

    }

    @Override
    public void finish() {
        // Runs on every call to finish, before the activity closes. The request is
        // fire-and-forget, because its response and error handlers do nothing.
        updateTempRelationTime();
        super.finish();
    }

    /**
     * 更新临时消息时间
     */
    private void updateTempRelationTime() {
        String userId = AuthorityManager.getAccountID(this);
        // Skipped when no account ID is available.
        if (!TextUtils.isEmpty(userId)) {
            DeleteRelationRequest request = new DeleteRelationRequest();
            request.setUserId(userId);
            VapClient.getInstance().updateTempMsgTime(request, new BaseVapCallback() {
                @Override
                public void onResponse(Object data) {
                    handleUpdateResult((BoolResult) data);
                }

                public void handleUpdateResult(BoolResult result) {

                }

                @Override
                public void onError(Status status) {

                }
            });
        }
    }
}
