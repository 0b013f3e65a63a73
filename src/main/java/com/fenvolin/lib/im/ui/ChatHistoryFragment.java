/*
 * Shows a read-only chat history with one contact, opening either around a given message id or at
 * the latest page, and loading more messages on request. onCreate reads the target user, anchor
 * message, contact type and chat type from the arguments, onViewCreated wires the list's load
 * listener, and onActivityCreated builds the adapter and starts the first load. The loaders fill
 * the shared IMConversation, and every callback only notifies the adapter and moves the list
 * selection on the UI thread. Header and footer paging stay off until the first page has been
 * placed and the user touches the list.
 */
package com.fenvolin.lib.im.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.audio.AutoPlayManager;
import com.fenvolin.lib.im.progressState;
import com.fenvolin.lib.im.request.http.bean.OpenConversationBean;
import com.fenvolin.lib.im.ui.costomview.ChatListView;
import com.fenvolin.lib.im.ui.topnotify.ChatTopNotifyManager;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.TimeoutWatcher;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.List;

/**
 * 聊天历史记录fragment
 */

public class ChatHistoryFragment extends IMFragment {

    /**
     * Read from the "key_contact_type" argument; a value of 1 marks the adapter as a sub-account
     * chat in setUpView.
     */
    private int historyMsyType;
    private IMConversation mConversation;
    private MessageAdapter mAdapter;
    private ChatListView mListView;
    /**
     * Together with isLoadFinish, this lets the touch listener turn paging on exactly once.
     */
    private boolean isFirst = true;
    /**
     * Anchor message id; when it is above zero the first load is centred on it, and transcript
     * mode is disabled so data changes don't force the list to the bottom.
     */
    private long mStartMsgId;
    protected IMContact mToContact;
    /**
     * Set only after the first page's selection has been applied, so touches before then don't
     * enable paging.
     */
    private boolean isLoadFinish = false;
    private ViewGroup mTopContainer;
    /**
     * Only chat type 0 refreshes the top notice after contact info loads and pages newer messages
     * in loadFooterMore; other values skip both.
     */
    private int mChatType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // The fragment needs an arguments bundle; missing keys default to 0.
       long mToUid = getArguments().getLong("key_to_userid",0);
       mStartMsgId =  getArguments().getLong("key_msg_id",0);
        historyMsyType = getArguments().getInt("key_contact_type",0);
        mChatType = getArguments().getInt("key_chat_type",0);
        // Looked up at once so later methods can read mToContact.mId; loadContactInfo later
        // replaces it with the contact from the async load.
        mToContact = IMContactManager.getContact(mToUid,mChatType);
        mConversation = new IMConversation(mToUid,mChatType);
    }


    @Override
    public void createContentView(ViewGroup parentContent) {
        LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_chat_history_fragment, parentContent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView has to run before setUpView, which onActivityCreated calls later, because
        // setUpView uses mListView.
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpView();
    }

    private void initView(View view){
        mTopContainer = view.findViewById(R.id.im_id_chat_history_top_container);
        mListView = view.findViewById(R.id.list);
        mListView.setLoadChatListener(new IMLoadChatListener());
    }

    private void setUpView(){
        // The adapter is built on mConversation, and none of the load callbacks pass messages to
        // it directly; they only call notifyDataSetChanged, relying on the loaders filling this
        // conversation.
        mAdapter = new MessageAdapter(getActivity(), mConversation);
        if(historyMsyType== 1){
            mAdapter.setSubAccountChat(true);
        }
        mListView.setAdapter(mAdapter);
        // Header paging starts off; the touch listener enables it and footer paging after the
        // first page is placed.
        mListView.setNeedHeaderLoad(false);
        if(mStartMsgId > 0 ){
            mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        }
        initAutoPlayManager();
        setListViewOnTouch();
        loadFirstPageHistoryMessageFromServer(mConversation.mParticipant.mId);
        loadContactInfo();
    }

    /**
     * 进入主动请求个人信息并初始化
     */
    protected void loadContactInfo() {
        // Nothing is loaded when there is no conversation or the contact id is 100.
        if (mConversation == null || mToContact.mId == 100L) {
            return;
        }
        IMContactManager.getContact(mToContact.mId, mChatType, new IMContactManager.ILoadContactListener() {
            @Override
            public void onSuccess(final IMContact contact) {
                mToContact = contact;
                if (mChatType == 0) {
                    // checkOtherUid builds views, so it is posted to the UI thread.
                    SystemUtils.runInUIThread(() -> checkOtherUid());
                }
            }

            @Override
            public void onError() {
            }
        }, true);
    }

    private void checkOtherUid() {
        // Only reached when mChatType is 0, where the contact is cast to IMChatContact.
        IMChatContact contact = (IMChatContact) mToContact;
        OpenConversationBean.ChatTopNotice mChatTopNotice = new OpenConversationBean.ChatTopNotice();
        mChatTopNotice.order = 1;
        mChatTopNotice.isShow = 1;
        // The notice is shown only for a nonzero mMiniUid, which is passed on as the notice link.
        if (contact.mMiniUid != 0) {
            mChatTopNotice.content = "点击此处可查看TA的【微信小程序】消息记录";
            mChatTopNotice.link = String.valueOf(contact.mMiniUid);
            //小程序跳转
            ChatTopNotifyManager.getInstance().setupChatHistoryTopContactJumpNotify(mActivity, mStartMsgId, mChatTopNotice, mTopContainer);
        }
    }

    protected void initAutoPlayManager() {
        // The UI callback redraws the adapter when playback state changes; beforePlay always
        // returns true.
        AutoPlayManager.newInstance(mActivity, mConversation, mChatType, new AutoPlayManager.AutoPlayUICallback() {
            @Override
            public void uiCallback() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean beforePlay() {
                return true;
            }
        });
    }

    protected void setListViewOnTouch() {
        mListView.setOnTouchListener(new View.OnTouchListener() {
            float downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After the first page is placed, the first touch enables both header and footer
                // paging; returning false leaves the event to the list's own handling.
                if (isLoadFinish && isFirst) {
                    isFirst = false;
                    mListView.setNeedHeaderLoad(true);
                    mListView.setNeedFooterLoad(true);
                }
                return false;
            }
        });
    }


    private void loadHeaderMore() {
        // With no conversation, a contact id of 100 or no login, header paging is disabled and
        // both loading indicators are cleared so the list is not left waiting.
        if (mConversation == null || 100L == mToContact.mId || !IMSessionManager.getInstance().isLogin()) {
            mListView.setNeedHeaderLoad(false);
            mListView.loadComplete();
            mListView.loadFooterComplete();
            return;
        }
        ImLog.debug("-lz- loadHeaderMore -0-");
        // Passes 0 like the unanchored first load; footer paging passes 1 instead.
        progressState.loadMessages(mConversation, 0, new progressState.LoadMessageCallback() {
            @Override
            public void onLoadComplete(final List<IMMessage> msgList, boolean isInitMode) {
                ImLog.debug("-lz- loadHeaderMore -1-" + msgList.size());
                if (msgList != null && !msgList.isEmpty()) {
                    SystemUtils.runInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                                // Selecting position msgList.size() keeps the message that was at
                                // the top before the load in view; e.g. 20 new rows above it give
                                // selection 20.
                                mListView.setSelection(msgList.size());
                            }
                            mListView.loadComplete();
                        }
                    });
                } else {
                    // An empty page turns header paging off for the rest of this screen.
                    mListView.setNeedHeaderLoad(false);

                    SystemUtils.runInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mListView.loadComplete();
                        }
                    });
                }
            }

            @Override
            public void onLoadPullAll() {
                SystemUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reaching the end of the stored history also stops further header loads.
                        mListView.setNeedHeaderLoad(false);
                        mListView.loadComplete();
                    }
                });
            }
        });
    }

    private void refreshFooter() {
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    // loadFooterComplete is posted so it runs after the list has handled the data
                    // change.
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.loadFooterComplete();
                        }
                    });
                }
            }
        });
    }

    private void loadFooterMore() {
        if (mConversation == null || 100L == mToContact.mId || !IMSessionManager.getInstance().isLogin()) {
            mListView.loadComplete();
            mListView.loadFooterComplete();
            return;
        }
        ImLog.debug("-lz- loadFooterMore -0-");
        // Newer messages are paged only for chat type 0.
        if (mChatType == 0) {
            // Direction 1 is the same value the anchored first load uses.
            progressState.loadMessages(mConversation, 1, new progressState.LoadMessageCallback() {
                @Override
                public void onLoadComplete(final List<IMMessage> msgList, boolean isInitMode) {
                    ImLog.debug("-lz- loadFooterMore -1-" + msgList.size());
                    if (msgList != null && !msgList.isEmpty()) {
                        refreshFooter();
                    } else {
                        // An empty page disables footer paging for good.
                        mListView.setNeedFooterLoad(false);
                        SystemUtils.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mListView.loadFooterComplete();
                            }
                        });
                    }
                }

                @Override
                public void onLoadPullAll() {
                    mListView.setNeedFooterLoad(false);
                    SystemUtils.runInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mListView.loadFooterComplete();
                        }
                    });
                }
            });
        }
    }

    private class IMLoadChatListener implements ChatListView.LoadChatListener {

        @Override
        public void onHeaderLoad() {
            loadHeaderMore();
        }

        @Override
        public void onFooterLoad() {
            loadFooterMore();
        }

        /**
         * Scroll positions are not used here.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    private void loadFirstPageHistoryMessageFromServer(long sessionTargetId) {
        // A target id of 100 skips the first load, so isLoadFinish stays false and the touch
        // listener never enables paging.
        if (sessionTargetId == 100L) {
            return;
        }
        if(mStartMsgId > 0 ){
            ImLog.debug("-lz- loadFirstPageHistoryMessageFromServer -0-");
            // Loads the page around mStartMsgId with direction 1.
            progressState.loadMessagesFromAnchor(mConversation, mStartMsgId, 1, new progressState.LoadMessageCallback() {
                @Override
                public void onLoadComplete(final List<IMMessage> msgList, boolean isInitMode) {
                    ImLog.debug("-lz- loadFirstPageHistoryMessageFromServer -1-" + msgList.size());
                    if (msgList != null && !msgList.isEmpty()) {
                        SystemUtils.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                    mListView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Position 1 keeps the view at the start of the
                                            // anchored page instead of jumping to the end;
                                            // isLoadFinish is set here, after layout, so the next
                                            // touch can enable paging.
                                            mListView.setSelection(1);
                                            isLoadFinish = true;
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // No messages around the anchor; showNoData decides the empty marker from
                        // the conversation's whole message count.
                        showNoData();
                    }
                }
                @Override
                public void onLoadPullAll() {
                    showNoData();
                }
            });
        }else{
            ImLog.debug("-lz- loadFirstPageHistoryMessageFromServer -2-");
            progressState.loadMessages(mConversation, 0, new progressState.LoadMessageCallback() {
                @Override
                public void onLoadComplete(final List<IMMessage> msgList, boolean isInitMode) {
                    ImLog.debug("-lz- loadFirstPageHistoryMessageFromServer -3-" + msgList.size());
                    if (msgList != null && !msgList.isEmpty()) {
                        SystemUtils.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (msgList != null && !msgList.isEmpty()) {
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                        if (mConversation.mParticipant.mId != 100L) {
                                            mListView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mAdapter != null) {
                                                        // Selecting position getCount() scrolls the list to
                                                        // the newest message at the end.
                                                        mListView.setSelection(mAdapter.getCount());
                                                        isLoadFinish = true;
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        showNoData();
                    }
                }
                @Override
                public void onLoadPullAll() {
                    showNoData();
                }
            });
        }

    }

    private void showNoData() {
        // Returns when the fragment is not attached, since the runnable uses getView().
        if(getActivity() == null){
            return;
        }
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                // 显示无消息提示
                if (mConversation.getAllMessage().size() == 0) {
                    getView().findViewById(R.id.im_img_chat_no_message).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.im_img_chat_no_message).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //检查连接
        IMSessionManager.getInstance().checkOrConnect(true);
        // A player is created only when AutoPlayManager reports no foreground instance.
        if (AutoPlayManager.getForegroundInstance() == null) {
            AutoPlayManager.newInstance(getActivity(), mConversation, mChatType, new AutoPlayManager.AutoPlayUICallback() {
                @Override
                public void uiCallback() {
                    mAdapter.notifyDataSetChanged();
                }
                @Override
                public boolean beforePlay() {
                    return true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached first, then its stop watcher is cleared and the field nulled;
        // callbacks that check mAdapter for null do nothing after this.
        mListView.setAdapter(null);
        if (mAdapter != null) {
            TimeoutWatcher<IMMessage> watcher = mAdapter.getStopWatcher();
            if (watcher != null) {
                watcher.clear();
            }
        }
        mAdapter = null;
        // Releases the current foreground player, then clears the static reference to it.
        if (AutoPlayManager.getForegroundInstance() != null) {
            AutoPlayManager.getForegroundInstance().release();
        }
        AutoPlayManager.cleanForegroundInstance();
    }

}
