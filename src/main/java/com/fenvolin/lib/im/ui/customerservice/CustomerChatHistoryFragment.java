/*
 * Displays the message history of one conversation in a ListView and fetches that history from the
 * server through MessageHistoryLoader. onCreate reads the target id, real uid and chat type from
 * the arguments and builds mToContact and mConversation. onViewCreated adds the header and footer
 * views, and onActivityCreated then attaches a MessageAdapter bound to the conversation, registers
 * an AutoPlayManager and requests the first page. Only a non-empty first page installs
 * LoadMoreScrollListener, which requests older messages when the list comes to rest at its top.
 * mHaveMoreData and mIsLoading are shared across these callbacks so that no request is sent after
 * the end or while one is already running.
 */
package com.fenvolin.lib.im.ui.customerservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.MessageHistoryLoader;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.audio.AutoPlayManager;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.ui.costomview.IMLoadStatusView;
import com.fenvolin.lib.im.ui.innerbussiness.IMInnerBussinessFragment;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.List;

/**
 * Hosted by the inner business framework: createContentView supplies the layout, and getTitle,
 * showToolbar and setToolbarMenu configure the toolbar.
 */
public class CustomerChatHistoryFragment extends IMInnerBussinessFragment {

    /**********************UI相关*******************************/
    private ViewGroup mLoadingVG;
    /**********************UI相关end*******************************/

    /**********************业务相关******************************/
    private IMContact mToContact;                     //要接收消息的用户
    /**
     * Defaults to 0 when the argument is missing. The same value goes to the contact lookup, the
     * conversation and every AutoPlayManager created here.
     */
    private int mChatType = 0;                        //聊天类别（单聊，讨论组，系统消息）
    private MessageAdapter mAdapter;                  //数据适配器
    private IMConversation mConversation;             //聊天的会话体
    private ListView mListView;
    /**
     * Becomes false when the first page is null or empty, or when a later page holds fewer than 20
     * messages. Once false, scrolling to the top no longer sends a request.
     */
    private boolean mHaveMoreData = true;             //是否有更多数据
    /**
     * Set just before a load-more request and cleared on the UI thread after its result is shown,
     * so repeated idle scroll events send only one request.
     */
    private boolean mIsLoading = false;               //是否正在加载，防止反复加载数据
    private long mToRealUid;

    /**********************业务相关end******************************/


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created with a Bundle. Any
        // missing id falls back to 0.
        long toUserId = getArguments().getLong("key_to_userid", 0);
        mToRealUid = getArguments().getLong("key_to_real_uid", 0);
        mChatType = getArguments().getInt("key_chat_type", 0);
        mToContact =  IMContactManager.getContact(toUserId, mChatType);
        // The contact and the conversation are both built from the same id and chat type. The
        // scroll listener checks mToContact.mId, while the first-page code checks
        // mConversation.mParticipant.mId.
        mConversation = new IMConversation(toUserId, mChatType);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs here, before setUpView in onActivityCreated, so mListView exists by the
        // time the adapter is set.
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpView();
    }

    private void initView(View view){
        mListView = view.findViewById(R.id.im_customer_listview);

        // This header holds the loading indicator. It stays GONE until a load-more request starts.
        ViewGroup headView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_chat_header_view, null);
        mLoadingVG = headView.findViewById(R.id.im_id_header_load_view);
        mLoadingVG.setVisibility(View.GONE);
        // Added as non-selectable. Both headers and the footer are added before setUpView sets the
        // adapter.
        mListView.addHeaderView(headView, null, false);

        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_chat_footer_view, null);
        mListView.addFooterView(footView);

        IMLoadStatusView statusView = new IMLoadStatusView(getActivity());
        statusView.setTopPaddingVisible(false);
        // Added after the loading header, so the loading header keeps list position 0. The scroll
        // listener tests for position 0.
        mListView.addHeaderView(statusView);
    }

    private void setUpView() {
        //消息数据适配器
        mAdapter = new MessageAdapter(getActivity(), mConversation);
        mAdapter.setSubAccountChat(true);
        mListView.setAdapter(mAdapter);
        //注册audio manager管理器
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
        // Runs only after the adapter is set, so the load callback can notify it.
        loadFirstPageHistoryMessageFromServer(mConversation.mParticipant.mId);

    }

    private void showNoData() {
        // Posted to the UI thread because it is called from the loader callback. getView() may
        // already be null if the view was destroyed in the meantime.
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                View view = getView();
                if (view != null) {
                    view.findViewById(R.id.im_customer_no_message_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the session manager to check the connection, or reconnect, on every resume.
        IMSessionManager.getInstance().checkOrConnect(true);

        // Creates a manager only when getForegroundInstance() returns null. Otherwise the existing
        // foreground instance is kept.
        if(AutoPlayManager.getForegroundInstance() == null){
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
        // Detaches the adapter before dropping it. Pending UI runnables test mAdapter for null
        // before notifying it.
        mListView.setAdapter(null);
        mAdapter = null;

        if(AutoPlayManager.getForegroundInstance() != null){
            // The foreground instance is released first, then the static reference is cleared, so
            // the next onResume will create a new one.
            AutoPlayManager.getForegroundInstance().release();
        }
        AutoPlayManager.cleanForegroundInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * 从网络加载第一页的历史数据
     */
    private void loadFirstPageHistoryMessageFromServer(long participantId) {
        //系统消息加载历史记录 不做请求
        if(participantId == 100L){
            // Because of this return, no scroll listener is ever installed for participant 100, so
            // load-more never runs for it either.
            return;
        }

        //第一次加载第一页历史
        ImLog.d("start to load history message, participantID:" + participantId);
        MessageHistoryLoader.loadHistoryMessages(mConversation, 0, new MessageHistoryLoader.LoadCallback() {
            @Override
            public void onLoadComplete(final List<IMMessage> msgList, final boolean a) {
                // Null or empty marks the end and shows the empty view. In that case the scroll
                // listener is not installed.
                if (msgList == null || msgList.isEmpty()) {
                    mHaveMoreData = false;
                    showNoData();
                } else {
                    SystemUtils.runInUIThread(new Runnable() {//在ui线程中显示数据
                        @Override
                        public void run() {
                            // Checked again inside the runnable because onDestroy may null
                            // mAdapter before the runnable runs.
                            if (msgList != null && !msgList.isEmpty() && mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                                //首次加载聊天记录ListView滑动到最下面位置
                                //系统消息不需要设置selection
                                if(mConversation.mParticipant.mId!= 100L){
                                    // Selecting the adapter's count scrolls the list to its end,
                                    // so the newest messages are visible first.
                                    mListView.setSelection(mAdapter.getCount());
                                }

                            }
                            // Installed only after a non-empty first page, so load-more cannot
                            // start before the first page has been shown.
                            mListView.setOnScrollListener(new LoadMoreScrollListener());
                        }

                    });
                }
            }

            @Override
            public void onLoadPullAll() {
                // Shows the empty view without changing mHaveMoreData.
                showNoData();
            }
        });
    }

    @Override
    public void createContentView(ViewGroup container) {
        LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_fragment_customer_chat_history, container);
    }

    @Override
    public String getTitle() {
        return "Ta的聊天记录";
    }

    @Override
    public void setToolbarMenu(Menu menu) {

    }

    @Override
    public boolean showToolbar() {
        return true;
    }


    /**
     * 处理滚动监听器
     */
    private class LoadMoreScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int state) {
            if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // A request starts only when the list is idle with position 0 (the loading header)
                // visible, more data remains, no request is running, and the contact id is not
                // 100.
                if(mConversation != null && 100L != mToContact.mId && absListView.getFirstVisiblePosition() == 0 && mHaveMoreData && !mIsLoading){
                    ImLog.d("start to load more chat message");

                    //如果IM没有连接上，不让用户加载
                    if(!IMSessionManager.getInstance().isLogin()){
                        // Returns before mIsLoading is set, so a later idle scroll can try again
                        // once logged in.
                        return;
                    }
                    mIsLoading = true;
                    mLoadingVG.setVisibility(View.VISIBLE);
                    MessageHistoryLoader.loadHistoryMessages(mConversation, 0, new MessageHistoryLoader.LoadCallback() {
                        @Override
                        public void onLoadComplete(final List<IMMessage> msgList, boolean a) {
                            // A short page still gets displayed. For example, 12 messages returned
                            // sets mHaveMoreData to false, but those 12 are still shown below.
                            if (msgList == null || msgList.size() < 20) {// 不足一页，说明没有更多历史记录
                                mHaveMoreData = false;
                                ImLog.i("There is no more data");
                            }

                            SystemUtils.runInUIThread(new Runnable() {//在ui线程中显示数据
                                @Override
                                public void run() {
                                    if (msgList != null && !msgList.isEmpty()) {
                                        if (mAdapter != null) {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        // Selects the position equal to the number just loaded,
                                        // e.g. 20 messages → position 20, so the list does not
                                        // stay pinned at the top.
                                        mListView.setSelection(msgList.size());
                                    }
                                    // Reset even when the result was null or empty, so the
                                    // indicator hides and the flag clears in every completed case.
                                    mLoadingVG.setVisibility(View.GONE);
                                    mIsLoading = false;
                                }

                            });
                        }

                        @Override
                        public void onLoadPullAll() {
                        }
                    });

                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int first, int visibleItem, int lastItem) {

        }
    }
}
