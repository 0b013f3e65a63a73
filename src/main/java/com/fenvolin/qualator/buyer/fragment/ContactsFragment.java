/*
 * Shows the message box as a pull-to-refresh list of conversations, system messages and groups,
 * filled by MessagePresenter through the MessageView callbacks. Data arrives in three ways. Page
 * loads go through loadData and come back in showMessageList. IM and back-port broadcasts are
 * merged into the list in place. A MessageBus event removes deleted friends. The inflated root
 * view and its adapter are kept across view recreation, so initViews runs once until clearList
 * drops rootView on logout. The logout receiver lives from onCreate to onDestroy, and the message
 * receiver from onAttach to onDetach, which keeps broadcasts flowing while the view is gone.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.msg.body.BackPortMsgBody;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.MessageAdapter;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.GetTradeCountResponse;
import com.fenvolin.qualator.buyer.model.box.IMMsgInfo;
import com.fenvolin.qualator.buyer.model.box.IMRelation;
import com.fenvolin.qualator.buyer.model.box.MessageInfo;
import com.fenvolin.qualator.buyer.model.box.MsgListResponse;
import com.fenvolin.qualator.buyer.mvp.view.MessageView;
import com.fenvolin.qualator.buyer.mvp.presenter.MessagePresenter;
import com.fenvolin.qualator.buyer.ut.UtReporter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.Counter;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.view.DoubleTapView;
import com.fenvolin.qualator.buyer.widget.MenuPopup;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.msg.ForbidMessagePage;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.sybeza.IPageNameView;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.preload.PreloadCallback;
import com.jalnelix.android.preload.PreloadManager;
import com.jalnelix.android.wdb.business.common.base.UTMVPFragment;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.ui.WDToolbar;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.broadcast.LoginActions;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.vap.android.Status;
import com.qualator.share.ShareHelper;
import com.qualator.share.view.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息盒子
 */

@ForbidMessagePage
public class ContactsFragment extends UTMVPFragment implements MessageAdapter.Listener, MessageView, DoubleTapView.OnDoubleTapListener, IPageNameView ,LoadingInfoView.RefreshListener, OnRefreshListener {

    /**
     * Pull-to-refresh wrapper whose adapter is always a MessageAdapter; nearly every method casts
     * getAdapter() to it without a check.
     */
    protected WdRecyclerView recyclerView;
    private WDToolbar toolbar;


    /**
     * Inflated lazily by addNoticeHeader and kept afterwards, so the banner is built at most once
     * while the field is set.
     */
    protected ViewGroup noticeHeaderView;
    private View rootView;
    /**
     * Page name captured in onResume and passed with each exposure report from the scroll
     * listener.
     */
    private String currentPage;

    protected LoadingInfoView loadingView;
    protected TextView noMoreView;  //没有更多了的提示

    /**
     * Created in the constructor so that onCreate and onAttach can register them before any view
     * exists.
     */
    protected LogoutReceiver logoutReceiver;
    protected MessageReceiver messageReceiver;


    /**
     * Delegates to newPresenter so that a subclass can swap in another MessagePresenter.
     */
    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The finally block registers this instance with MessageBus even if building a receiver
     * throws, so the im_delete_friend route reaches onDltEvent.
     */
    public ContactsFragment() {
        try {
            logoutReceiver = new LogoutReceiver();
            messageReceiver = new MessageReceiver();
        } finally {
            MessageBus.getInstance().register(this);
        }
    }

    /**
     * The needBackIcon flag is read in onActivityCreated, after the view exists, to toggle the
     * toolbar's up arrow.
     */
    public static ContactsFragment newInstance(boolean needBackIcon){
        Bundle bundle = new Bundle();
        bundle.putBoolean("needBackIcon",needBackIcon);
        ContactsFragment contactsFragment = new ContactsFragment();
        contactsFragment.setArguments(bundle);
        return contactsFragment;
    }

    /**
     * Returns the cached rootView when there is one, so list contents and scroll state survive tab
     * switches; the IM theme is applied only before a fresh inflate.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;
        if (rootView == null) {
            getContext().getTheme().applyStyle(R.style.IMTheme, true);
            view = inflater.inflate(R.layout.wdb_fragment_msg_box, container, false);
        } else {
            view = rootView;
        }

        return view;
    }

    public MessagePresenter newPresenter(){
        return new MessagePresenter();
    }

    /**
     * initViews runs only when rootView was null, which is on the first view or after clearList; a
     * reused view keeps its adapter and listeners.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(rootView == null){
            rootView = view;
            initViews(rootView);
        }
    }

    /**
     * Decides how to fill the list, refreshes the notification banner, reconnects IM and pushes
     * page properties to analytics on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        MessageAdapter adapter = (MessageAdapter) recyclerView.getAdapter();

        /**
         * 切换tab以及返回界面的时候判断是否刷新：
         * 已有数据且允许刷新时刷新；否则优先使用预加载数据，没有预加载时首次加载
         */
        if(adapter.getCount() >0 && Counter.getInstance().boxCanFresh()){
            // Request type 3 is used only here, for a list that already has rows when Counter
            // allows the box to refresh.
            loadData(3);
        } else if(!
                PreloadManager.getInstance().subscribe("message_tab", new PreloadCallback<MsgListResponse>() {
                    @Override public void onStart() {
                        showLoadingView();
                    }

                    @Override public void onCancel() {

                    }

                    // A Status in the last argument marks a failed preload and goes to the error
                    // path as a first load (type 1); anything else hands the preloaded response to
                    // the presenter as type 1.
                    @Override public void onResult(MsgListResponse msgListResponse, Map<Object, Object> map, Object o) {
                        if(o != null && o instanceof Status){
                            showLoadError((Status) o,1);
                        }else{
                            ((MessagePresenter) getPresenter()).onListLoaded(msgListResponse, 1);
                        }
                        // The shop info is fetched when the presenter still has no userId, because
                        // the add-friend share in the menu returns early without one.
                        if(TextUtils.isEmpty(((MessagePresenter) getPresenter()).userId)){
                            ((MessagePresenter) getPresenter()).fetchShopInfo();
                        }
                    }
                })
        ) {
            // Reached when subscribe returns false, so without a usable preload the first page is
            // requested directly.
            loadData(1);
        }

        // Runs on each resume so that the banner disappears once the user enables notifications in
        // system settings.
        addNoticeHeader(adapter);

        currentPage = WDUT.getCurPage();

        //重置IM连接状态
        IMSessionManager.getInstance().checkOrConnect(true);
        //收集页面参数pageProperties
        try {
            // The base class fills pageProperties from the activity intent; a missing activity or
            // intent is caught and only printed.
            Activity activity = getActivity();
            Intent intent = activity.getIntent();
            super.handleIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new map is always sent, so an empty pageProperties still resets the page properties to
        // empty.
        Map<String, String> properties = new HashMap<>();
        if (pageProperties != null && !pageProperties.isEmpty()) {
            properties.putAll(pageProperties);
        }
        WDUT.updatePageProperties(properties);

    }

    /**
     * Saves the wrapper's own vertical scroll offset, not the inner list's item position.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recyclerView != null) {
            outState.putInt("scrollY", recyclerView.getScrollY());
        }
    }

    /**
     * Arguments are read here because the toolbar only exists after initViews has run in
     * onViewCreated.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            boolean needBackIcon = arg.getBoolean("needBackIcon", false);
            toolbar.setShowHomeAsUpEnable(needBackIcon);
        }
    }

    /**
     * Restores the saved offset and keeps the current horizontal scroll; when there is no saved
     * state, nothing moves.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && recyclerView != null) {
            recyclerView.scrollTo(recyclerView.getScrollX(), savedInstanceState.getInt("scrollY"));
        }
    }

    /**
     * Wires up the toolbar, the list, the refresh listeners and exposure reporting once per
     * inflated root view.
     */
    private void initViews(View rootView){
        toolbar = (WDToolbar) rootView.findViewById(R.id.toolbar);
        //+号未点击过时显示带红点的图标
        SharedPreferences preferences = getActivity().getSharedPreferences("wdbuyer", Context.MODE_PRIVATE);
        // The "hasClick" flag in the wdbuyer preferences is set when the plus icon is first
        // tapped, so the dotted icon shows only until then.
        boolean hasClick = preferences.getBoolean("hasClick", false);
        if (!hasClick) {
            toolbar.getMenuImageView().setImageDrawable(getResources().getDrawable(R.drawable.wdb_icon_add_dot));
        } else {
            toolbar.getMenuImageView().setImageDrawable(getResources().getDrawable(R.drawable.wdb_icon_add));
        }

        loadingView = (LoadingInfoView) rootView.findViewById(R.id.wdb_loading_view);
        recyclerView = (WdRecyclerView) rootView.findViewById(R.id.recyclerview);
        // The menu text opens the new-friend page; the plus drawable opens a popup menu whose only
        // handled item shares an invite.
        toolbar.setCallback(new WDToolbar.Callback() {
            @Override
            public void onMenuTextClick(View view) {
                WDBRoute.newFriend(getActivity());
                WDUT.commitClickEvent("msg_mine");
            }

            @Override
            public void onMenuDrawableClick(View view) {
                //点击+号后记录已点击，图标不再显示红点
                SharedPreferences preferences = getActivity().getSharedPreferences("wdbuyer", Context.MODE_PRIVATE);
                // apply() writes the flag asynchronously, and the icon is swapped at once so the
                // dot disappears without waiting for the write.
                preferences.edit().putBoolean("hasClick",true).apply();
                toolbar.getMenuImageView().setImageDrawable(getResources().getDrawable(R.drawable.wdb_icon_add));
                MenuPopup.show(getActivity(), toolbar.getMenuImageView(), new MenuPopup.OnItemClickListener() {
                    @Override public void onClick(int viewId) {
                        switch (viewId) {
                            case R.id.tv_add_friend:
                                // Sharing needs the presenter's userId from fetchShopInfo; until
                                // it arrives, the add-friend tap does nothing and records no click
                                // event.
                                if (TextUtils.isEmpty(((MessagePresenter) getPresenter()).userId)) {
                                    return;
                                }
                                AppUtil.share(getActivity(), new ShareDialog.ShareListener() {
                                    @Override public void onShare(int position) {
                                        try {
                                            // An exception while sharing, such as missing login
                                            // info, is swallowed, so the dialog just closes.
                                            ShareHelper.share(getActivity(), "我们做朋友吧", "这是一封邀请函,快来加入我的微店朋友圈吧!",
                                                    WdLogin.getInstance().getUserInfo().info.headImgUrl,
                                                    ((MessagePresenter) getPresenter()).userId, position);
                                        } catch (Exception e) {

                                        }
                                    }
                                },false);
                                WDUT.commitClickEvent("msg_more_add");
                                break;
                        }
                    }
                });
                WDUT.commitClickEvent("msg_more");
            }
        });
        toolbar.getTitleTextView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));


        // The adapter calls back into this fragment through MessageAdapter.Listener for pinning
        // and deleting rows.
        final MessageAdapter adapter = new MessageAdapter(this);

        // Single mode lets the swipe library keep only one row's swipe menu open at a time.
        adapter.setMode(Attributes.Mode.Single);
        recyclerView.setAdapter(adapter);
        // BOTH turns on pull-down (onPullDownToRefresh, type 1) and pull-up (onPullUpToRefresh,
        // type 2).
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        recyclerView.setOnRefreshListener(this);
        loadingView.setRefreshListener(this);
        // Turning off item decoration and the item animator keeps the full notifyDataSetChanged
        // refreshes used here from flickering or animating every row.
        recyclerView.setItemDecoration(null);
        recyclerView.getContentView().setItemAnimator(null);
        // Called with the visible range, 500 being the value handed to the wrapper with the
        // listener; each visible MessageInfo is reported with its type tag, shopId and adapter
        // index.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisivleItemPosition, int lastVisibleItemPosition) {
                HashMap<String, String> arg = new HashMap<>();
                // A first position of -1 means nothing is visible. The loop runs only while the
                // data holds more rows than the last visible index. For example, with 10 rows and
                // positions 2 to 5 visible, rows 2, 3, 4 and 5 are reported.
                if (firstVisivleItemPosition != -1) {
                    //当数据不足一页的时候，无需打点
                    while (adapter.getData().size() > lastVisibleItemPosition && firstVisivleItemPosition <= lastVisibleItemPosition) {
                        MessageInfo msg = (MessageInfo) adapter.getItem(firstVisivleItemPosition);
                        if (msg != null) {
                            arg.clear();
                            arg.put("type", getUtTypeName(msg));
                            arg.put("userId", msg.shopId);
                            arg.put("index", String.valueOf(firstVisivleItemPosition));
                            UtReporter.report(2201, arg, currentPage);
                        }
                        firstVisivleItemPosition++;
                    }
                }
            }
        }, 500);

        hideTitleIfNeeded(rootView);
    }

    /**
     * Maps the row's newsType to a short tag for exposure reports; a type not listed gives an
     * empty string.
     */
    private String getUtTypeName(MessageInfo msg) {
        String type = "";
        if (MessageInfo.MessageType.IM_NO_TRAN.getType() == msg.newsType) {
            //临时会话
            type = "tem";
        } else if (MessageInfo.MessageType.COMMEND_MESSAGE.getType() == msg.newsType) {
            //推荐群组
            type = "groupc";
        } else if (MessageInfo.MessageType.GROUP_DETAIL.getType() == msg.newsType) {
            //已加入小组
            type = "group";
        } else if (MessageInfo.MessageType.GROUP_MANAGER.getType() == msg.newsType) {
            //管理的群组
            type = "groupn";
        } else if (MessageInfo.MessageType.COMMUNITY_MESSAGE.getType() == msg.newsType) {
            //社群消息
            type = "commtnity";
        } else if (MessageInfo.MessageType.IM_WITH_TRAN.getType() == msg.newsType) {
            //好友
            type = "friend";
        }
        return type;
    }

    /**
     * Hides the toolbar when the page property hide_title equals "true" in any letter case;
     * INVISIBLE keeps its space in the layout.
     */
    private void hideTitleIfNeeded(View rootView) {
        if (pageProperties.containsKey("hide_title")) {
            String hideTitle = pageProperties.get("hide_title");
            if (!TextUtils.isEmpty(hideTitle) && "true".equals(hideTitle.toLowerCase())) {
                toolbar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Clearing the exposure filter lets rows already reported be reported again after the reload.
     */
    @Override
    public void onPullDownToRefresh() {
        if (recyclerView != null) {
            recyclerView.clearExpouseFilter();
        }
        loadData(1);

        // Drops the end-of-list footer so that showNoMoreFooter can add a fresh one when the new
        // pages run out again.
        if(noMoreView != null){
            recyclerView.removeFooterView(noMoreView);
            noMoreView = null;
        }
    }

    /**
     * Pull-up asks for the next page with request type 2.
     */
    @Override
    public void onPullUpToRefresh() {

        loadData(2);
    }



    /**
     * Skips the request entirely when logged out, so pull-to-refresh then never gets
     * onRefreshComplete from this path.
     */
    private void loadData(int reqType){
        if(AuthorityManager.isLogin(getContext())){
            ((MessagePresenter) getPresenter()).loadPage(reqType);
        }
    }

    /**
     * 监听是否登出状态
     * @param status
     */
    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        // Only the logout status is handled, and it sends the user to the home route.
        if(LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS == status){
            WDBRoute.home(getContext(),"home");
        }

    }

    /**
     * Retry from the loading view re-enables pull-up, which showMessageList paused at the last
     * page, and then reloads from the start.
     */
    @Override
    public void onRefresh() {
        recyclerView.reopenPullUp();
        onPullDownToRefresh();

    }

    /**
     * Shows the full-screen loading state in place of the list.
     */
    @Override
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadingView.showLoading();
    }


    /**
     * Always ends the refresh animation and shows the list; an empty contact page means the end of
     * the data, otherwise its rows are appended.
     */
    @Override
    public void showMessageList(MsgListResponse response, int reqCode) {
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.onRefreshComplete();
        MessageAdapter adapter = (MessageAdapter) recyclerView.getAdapter();


        // Pausing auto-loading stops further pull-up requests once a page returns no contacts.
        if(response.imContacts.isEmpty()){
            recyclerView.pauseAutoLoading();
            // The empty page appears only on a first load (type 1) with no rows and no header;
            // with a header shown, or on a later page, the no-more footer is used.
            if(((adapter.getData() == null || adapter.getData().isEmpty()) && adapter.getHeaderLayoutCount() == 0) && reqCode == 1){
                //数据为空且是首次加载自定义无数据页面
                showEmpty();
            }else{
                //加载更多到了最后一页
                showNoMoreFooter();
            }
        }else {
            // Null entries are stripped before appending so that the adapter never holds a null
            // row.
            response.imContacts.removeAll(Collections.singleton(null));
            adapter.addData(response.imContacts);
        }

    }

    /**
     * When notifications are enabled, any banner is removed. Otherwise the banner is inserted at
     * header position 0, unless it was closed within the last 15 days or already exists.
     */
    private void addNoticeHeader(final MessageAdapter adapter) {
        boolean accessEnable = TransactionUtil.isNotificationEnabled(getContext());
        if (accessEnable) {
            adapter.removeHeaderView(noticeHeaderView);
        } else {
            // The null check keeps resumes from stacking duplicate banners; the field stays set
            // after the close button, so the banner is not re-added in this view's lifetime.
            if (!isNoticeClosed() && noticeHeaderView == null) {
                noticeHeaderView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.wdb_view_open_notify, recyclerView.getContentView(), false);
                noticeHeaderView.findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> args = new HashMap<>(1);
                        args.put("type", "7");
                        WDUT.commitClickEvent("notification_open", args);
                        TransactionUtil.openNotificationSettings(v.getContext());
                    }
                });
                noticeHeaderView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the close time; isNoticeClosed measures the 15-day quiet period
                        // from it.
                        adapter.removeHeaderView(noticeHeaderView);
                        FileUtil.saveLong(getContext(), "notice_last_close_time", System.currentTimeMillis());
                    }
                });
                adapter.addHeaderView(noticeHeaderView, 0);
                HashMap<String, String> args = new HashMap<>(1);
                args.put("type", "7");
                WDUT.commitClickEvent("notification_up", args);
            }
        }
    }

    /**
     * True when a close time is stored and fewer than 15 whole days have passed.
     */
    private boolean isNoticeClosed() {
        long lastCloseTime = FileUtil.loadLong(getContext(), "notice_last_close_time");
        if (lastCloseTime > 0) {
            long interval = System.currentTimeMillis() - lastCloseTime;
            // The interval is divided by the milliseconds in a day (86,400,000) and truncated. For
            // example, 14.9 days gives 14, so the banner stays hidden; 15.0 days gives 15, so it
            // may return.
            if (interval / (24 * 60 * 60 * 1000) < 15)
                return true;
        }
        return false;
    }

    /**
     * The empty page replaces the list only when there is no header, so the notification banner
     * stays visible over an empty list.
     */
    @Override public void showEmpty() {

        if(recyclerView.getAdapter().getHeaderLayoutCount() == 0){
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            Bundle bundle = new Bundle();
            bundle.putString("fromPlace","ContactsFragment");
            bundle.putInt("drawableId", R.drawable.wdb_icon_message_empty_bg);
            bundle.putString("message", "消息盒子空空的");
            loadingView.showNoData(getContext(),bundle);
        }
    }

    @Override
    public void onLoadEnd() {
    }

    /**
     * Updates the row for shopId in place once the presenter has the trade count; nothing happens
     * when the row is gone.
     */
    @Override
    public void onTradeCountLoaded(String shopId, GetTradeCountResponse response) {
        MessageAdapter adapter = (MessageAdapter) recyclerView.getAdapter();
        MessageInfo msg = adapter.findMessage(shopId);
        if(msg != null){
            // For a friend, a row of newsType 0 (the value handleImMessage gives temporary chats)
            // is raised to 1, and the buy count is copied.
            if(response.friend){
                if(msg.newsType == 0){
                    msg.newsType = 1;
                }
                msg.buyNum = response.tradeCount;
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Ends the refresh animation; only a list with no rows and no header falls back to the empty
     * page, otherwise the current rows stay.
     */
    @Override
    public void onLoadFailed(int errorCode) {
        recyclerView.onRefreshComplete();
        MessageAdapter adapter = (MessageAdapter) recyclerView.getAdapter();
        if(adapter.getCount() ==0 && adapter.getHeaderLayoutCount() == 0){
            showEmpty();
        }
    }

    /**
     * Removal matches by MessageInfo equality, and the list is redrawn only when something was
     * actually removed.
     */
    @Override
    public void onMessageRemoved(MessageInfo msgInfo) {
        MessageAdapter adapter = (MessageAdapter) recyclerView.getAdapter();
        if(adapter.getData() == null){
            return;
        }

        if(adapter.getData().remove(msgInfo)){

            adapter.notifyDataSetChanged();
        }

    }

    /**
     * With nothing on screen, the full error page with retry is shown; with existing rows, they
     * stay visible and a toast reports the failure.
     */
    @Override
    public void showLoadError(Status errorStatus, int reqType) {
        recyclerView.onRefreshComplete();
        MessageAdapter adapter = (MessageAdapter) recyclerView.getAdapter();
        if(adapter.getCount() ==0 && adapter.getHeaderLayoutCount() == 0){
            showError(errorStatus);
        }else{
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            ToastManager.appDefaultToast(getContext(),errorStatus);
        }
    }

    /**
     * Passes 1 with the status to the loading view's error page, whose retry calls onRefresh.
     */
    private void showError(Status errorStatus){
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(1,errorStatus);

    }

    /**
     * Flips the pin flag, moves the row and tells the presenter. The target is computed from the
     * state before the flip, which is why findInsertPosition is called first.
     */
    @Override
    public void onToggleTop(int position, MessageInfo msgInfo) {
        MessageAdapter adapter = (MessageAdapter) recyclerView.getAdapter();
        // For example, unpinning row 0 in [A pinned, B pinned, C, D] gives target 2, the first
        // unpinned index.
        int toPosition = findInsertPosition(msgInfo.isTop, adapter, position,msgInfo.lastTime);
        msgInfo.isTop = !msgInfo.isTop;
        if (position != toPosition) {
            if (!msgInfo.isTop) {
                adapter.getData().remove(position);
                // Removing the row first shifts the later rows up by one, so it goes back in at
                // target - 1: [B, A, C, D] in the example. The clamp keeps index 0 for a target of
                // 0.
                int subPosition = toPosition - 1 >= 0 ? toPosition - 1 : 0;
                adapter.getData().add(subPosition, msgInfo);
                adapter.notifyDataSetChanged();
            } else {
                // Newly pinned rows are placed by the adapter's own sort rather than by the
                // computed index.
                adapter.sortAndRefresh();
            }
            recyclerView.smoothScrollToPosition(toPosition);
        } else {
            adapter.notifyDataSetChanged();
        }
        ((MessagePresenter) getPresenter()).onTopChanged(msgInfo);
    }


    //移除一项数据，如果是退出小组需要确认
    @Override public void onDeleteItem(final int position, final MessageInfo msgInfo) {
        // Leaving a joined group (GROUP_DETAIL) needs confirmation, and the presenter removes it
        // after the user confirms. Any other row is removed from the adapter at once and then
        // reported to the presenter.
        if (MessageInfo.MessageType.GROUP_DETAIL.getType() == msgInfo.newsType) {
            CommonDialog.newInstance()
                    .isShowLeftButton(true)
                    .setLeftButtonText("取消")
                    .setTitleText("确认退出小组")
                    .setBodyText("退出小组后，你将不再收到小组新消息，也不能查看历史记录")
                    .setCommonButtonText("确认").setCommonListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    ((MessagePresenter) getPresenter()).deleteGroup(msgInfo);
                    HashMap<String, String> args = new HashMap<>();
                    args.put("groupId", msgInfo.shopId);
                    WDUT.commitClickEvent("msg_group_del_confirm", args);
                }
            }).showDialog(getContext());
        } else {
            // Removes by position, so the position must still match the adapter data at the time
            // of the callback.
            MessageAdapter adapter = (MessageAdapter) recyclerView.getAdapter();
            adapter.getData().remove(position);
            adapter.notifyDataSetChanged();
            ((MessagePresenter) getPresenter()).removeItem(msgInfo);
        }
    }


    /**
     * 找到需要插入的位置
     *
     * @param isTop 是否是置顶
     * @param adpater
     * @param fromPostion
     * @param timestamp
     * @return
     */
    private int findInsertPosition(boolean isTop, MessageAdapter adpater, int fromPostion, long timestamp) {
        // Returns 0 when there is no adapter. Note that isTop is the row's state before toggling.
        int toPostion = 0;
        if (adpater != null) {
            ArrayList<MessageInfo> data = (ArrayList<MessageInfo>) adpater.getData();
            int size = data.size();
            // For a row being pinned, the result is the index of the first pinned row older than
            // timestamp. For example, in [A pinned t=100, B pinned t=50, C t=80] with timestamp
            // 80, the result is 1. If no pinned row is older, the result is 0.
            if (!isTop) {
                //当前未置顶：找到第一个比该消息更早的置顶项
                int i = 0;
                for (i = 0; i < size; i++) {
                    if (data.get(i).isTop && data.get(i).lastTime < timestamp) {
                        break;
                    }
                }
                toPostion = i == size ? 0 : i;
            } else {
                // For a row being unpinned, the result is the index of the first unpinned row, or
                // size when every row is pinned.
                int i = 0;
                for (i = 0; i < size; i++) {
                    if (!data.get(i).isTop) {
                        break;
                    }
                }
                //取消置顶的位置非置顶列表的第一位
                toPostion = i >= size ? size : i;
            }
        }
        return toPostion;
    }

    /**
     * 接收im消息广播之后的处理
     *
     * @param intent
     */
    private void handleNewMessage(Intent intent) {
        // A missing sender or chat type reads as 0; when the conversation manager has no matching
        // conversation, the broadcast is ignored.
        long userId = intent.getLongExtra("key_msg_from", 0);
        int chatType = intent.getIntExtra("key_chat_type", 0);
        IMConversation c = IMConversationManager.getInstance().getConversation(userId, chatType);

        if (c != null) {
            handleImMessage(c);
        }
    }

    /**
     * Merges one incoming IM message into the list. It creates or updates the sender's row, bumps
     * unread counters unless the sender is the current contact, re-sorts, and asks for the
     * relation of IM_WITH_TRAN rows.
     */
    private void handleImMessage(IMConversation c) {
        if (recyclerView == null) {
            return;
        }
        // Only chat contacts carrying a message are handled; other contact kinds are ignored.
        if (c.contact != null && c.contact instanceof IMChatContact && c.getMessage() != null) {
            IMChatContact fromContact = (IMChatContact) c.contact;
            MessageAdapter adapter = (MessageAdapter) recyclerView.getAdapter();
            MessageInfo msg = adapter.findMessage(String.valueOf(fromContact.mId));
            // A broadcast for the server message id already stored on the row is a repeat and must
            // not raise the unread counts again.
            if(msg != null && msg.imMsgInfo != null && msg.imMsgInfo.msgId == c.getMessage().mServerMsgID){
                //该条消息已经处理过，不再处理这条重复消息
                return;
            }
            // The relation comes from the JSON user data on the message; it stays null when
            // parsing returns null, and then no counters change below.
            IMRelation relation = null;

            if(c.getMessage() != null){
                relation = FastJsonUtil.fromJson(c.getMessage().getUserData(), IMRelation.class);
            }

            // A new row is appended at the end and is moved into place by sortAndRefresh below.
            if (msg == null) {
                msg = new MessageInfo();
                msg.imMsgInfo = new IMMsgInfo();
                msg.lastTime = c.getMessage().mMsgTime;
                msg.imMsgInfo.msgData = c.getMessage().getMsgBodyData();
                msg.imMsgInfo.time = c.getMessage().mMsgTime;
                msg.imMsgInfo.msgId = c.getMessage().mServerMsgID;
                msg.imMsgInfo.msgType = c.getMessage().mMsgType;
                msg.imMsgInfo.msgMediaType = c.getMessage().getMediaType();
                // Relation 0 makes an anonymous temporary row with newsType 0 and no contact
                // identity; any other relation, or no relation, makes a contact row of newsType 1
                // filled from the sender.
                if(relation != null && relation.relation == 0){
                    //临时会话
                    msg.newsType = 0;
                    msg.shopNickName = "临时会话";
                }else {
                    msg.imId = String.valueOf(fromContact.mId);
                    msg.shopHeadUrl = fromContact.mHeadUrl;
                    msg.shopNickName = fromContact.mName;
                    msg.shopId = fromContact.mSid;
                    msg.newsType = 1;
                }
                adapter.getData().add(msg);
            } else {
                // Temporary (IM_NO_TRAN) rows update only time, body and id; other rows also
                // update the message time, type and media type.
                if(MessageInfo.MessageType.IM_NO_TRAN.getType() == msg.newsType){
                    msg.lastTime = c.getMessage().mMsgTime;
                    if (msg.imMsgInfo != null) {
                        msg.imMsgInfo.msgData = c.getMessage().getMsgBodyData();
                        msg.imMsgInfo.msgId = c.getMessage().mServerMsgID;

                    }
                }else {
                    msg.lastTime = c.getMessage().mMsgTime;
                    if (msg.imMsgInfo != null) {
                        msg.imMsgInfo.msgData = c.getMessage().getMsgBodyData();
                        msg.imMsgInfo.time = c.getMessage().mMsgTime;
                        msg.imMsgInfo.msgId = c.getMessage().mServerMsgID;
                        msg.imMsgInfo.msgType = c.getMessage().mMsgType;
                        msg.imMsgInfo.msgMediaType = c.getMessage().getMediaType();
                    }
                }

            }

            // Counters change only when the sender is not the session manager's current contact.
            boolean selected = (c.getMessage().mFromContact.mId == IMSessionManager.getInstance().getCurrentContact().mId);
            // Relation 0 counts into the row's temporaryCount, and the box total is passed with it
            // unchanged. Any other relation adds 1 to both the box total and the row's unReadNum.
            if (!selected && relation != null) {
                if(relation.relation == 0){
                    //临时会话单独计数
                    msg.temporaryCount ++ ;
                    Counter.getInstance().setCount("box_msg",Counter.getInstance().getCount("box_msg"),msg.temporaryCount);
                }else {
                    Counter.getInstance().setCount("box_msg",Counter.getInstance().getCount("box_msg")+1);
                    msg.unReadNum ++ ;
                }

            }

            // Re-sorts so that a new or updated row moves to its place; this also redraws the
            // list.
            adapter.sortAndRefresh();

            //如果是好友的话,调接口获取购买数

            AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(getContext());
            // The relation request needs the logged-in user; with no stored user info it is
            // skipped.
            if(MessageInfo.MessageType.IM_WITH_TRAN.getType() == msg.newsType && userInfo != null){
                ((MessagePresenter) getPresenter()).loadRelation(userInfo.loginResponse.userId,msg.shopId,msg.imId);
            }

        }
    }


    /**
     * 处理回补的系统消息
     * @param message
     */
    private void handleBackPortMessage(IMMessage message){
        // Turns a back-port system message into a typed row, keyed by the sender id used as the
        // newsType.
        MessageAdapter adapter = (MessageAdapter) recyclerView.getAdapter();
        // The sender id is cast to int, so only its low 32 bits are used as the type.
        int newsType = (int) message.mFromContact.mId;

        // Types 5 and 6 are ignored and change neither the list nor the counters.
        if(newsType == 5 || newsType == 6){
            return;
        }

        MessageInfo msg = adapter.findMessageByType(newsType == 5 ? 8 : newsType);
        // When the body does not parse, nothing changes. Otherwise one row per type is reused or
        // created, its unread count and box total go up by 1, and its header and text are
        // replaced.
        BackPortMsgBody body = FastJsonUtil.fromJson(message.getMsgBodyData(), BackPortMsgBody.class);
        if(body != null){
            if(msg == null){
                msg = new MessageInfo();
                msg.newsType = (int) message.mFromContact.mId;
                adapter.getData().add(msg);
            }
            msg.unReadNum ++ ;
            msg.lastTime = body.createTime;
            msg.shopHeadUrl = body.senderHead;
            msg.shopNickName = newsType == 5 ? body.newSenderNick : body.senderNick;
            IMMsgInfo imMsgInfo = new IMMsgInfo();
            imMsgInfo.msgData = body.content;
            msg.imMsgInfo = imMsgInfo;
            adapter.sortAndRefresh();
            //更新消息数
            Counter.getInstance().setCount("box_msg",Counter.getInstance().getCount("box_msg")+1);

        }

    }


    /**
     * Runs on logout. It empties the list and drops the footer and the cached rootView, so the
     * next onCreateView inflates fresh and initViews runs again; the presenter is reset as well.
     */
    private void clearList(){
        if(recyclerView != null){
            MessageAdapter adapter = ( MessageAdapter) recyclerView.getAdapter();
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            if(noMoreView != null){
                recyclerView.removeFooterView(noMoreView);
                noMoreView = null;
            }
        }
        // With rootView null, MessageReceiver ignores broadcasts until a new view is set up.
        rootView = null;
        if(getPresenter() != null){
            ((MessagePresenter) getPresenter()).reset();
        }
    }

    /**
     * Listens for LoginActions.ACTION_LOGOUT on the hosting activity until onDestroy.
     */
    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginActions.ACTION_LOGOUT);
        getActivity().registerReceiver(logoutReceiver, filter);
    }

    /**
     * The logout receiver is registered here because it needs the activity, which is available
     * once the fragment is attached.
     */
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerLoginReceiver();
    }

    /**
     * Exceptions from unregistering or from ending the scroll reporting are swallowed so that
     * super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            getActivity().unregisterReceiver(logoutReceiver);

            if (recyclerView != null && recyclerView.getOnScrollListener() != null) {
                recyclerView.getOnScrollListener().destroyReport();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }


    /**
     * Clears the list on the logout broadcast.
     */
    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LoginActions.ACTION_LOGOUT)) {
                clearList();

            }
        }
    }

    /**
     * 专门处理im,backport 消息
     */
    private class MessageReceiver extends BroadcastReceiver {
        /**
         * Routes IM and back-port broadcasts to their handlers by action; any other action is
         * ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored while no view or adapter exists, for instance after clearList, since both
            // handlers use the adapter.
            if(rootView == null || recyclerView == null || recyclerView.getAdapter() == null){
                return;
            }
            // The action strings depend on the context, so they are built from it on each
            // broadcast rather than stored.
            if(intent.getAction().equals(IMUtils.ActionUtil.getNewMessageBroadcastAction(context))){
                //收到im 消息
                handleNewMessage(intent);
            }else if(intent.getAction().equals(IMUtils.ActionUtil.getBackPortBroadcastAction(context))){
                //收到系统消息，回补过的
                handleBackPortIntent(intent);
            }
        }
    }



    /**
     * Both actions go to one receiver on the hosting activity, registered in onAttach and removed
     * in onDetach.
     */
    private void registerMessageReceiver(){
        IntentFilter filter = new IntentFilter(IMUtils.ActionUtil.getNewMessageBroadcastAction(getActivity()));
        filter.addAction(IMUtils.ActionUtil.getBackPortBroadcastAction(getActivity()));
        getActivity().registerReceiver(messageReceiver,filter);

    }

    /**
     * Does nothing when the list is empty; otherwise it smooth-scrolls to the position
     * MessageAdapter.findScrollTarget picks from the visible range.
     */
    @Override public void scrollToTop() {
        //滚动到适配器根据当前可见范围算出的目标位置
        MessageAdapter adapter = (MessageAdapter) recyclerView.getAdapter();
        if(adapter != null && !adapter.getData().isEmpty()) {
            // SNAP_TO_START lines the target row up with the top edge of the list.
            RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(getContext()){
                @Override protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getContentView().getLayoutManager();
            // Positions come from the inner RecyclerView's linear layout manager, since the
            // pull-to-refresh view only wraps it.
            int lastPos = manager.findLastVisibleItemPosition();
            int firstPos = manager.findFirstVisibleItemPosition();
            int targetPos = adapter.findScrollTarget(firstPos, lastPos);
            scroller.setTargetPosition(targetPos);
            manager.startSmoothScroll(scroller);

        }
    }

    /**
     * 处理穿透过来的message
     * @param intent
     */
    private void handleBackPortIntent(Intent intent){
        // The IMMessage travels as a Serializable extra; a missing message or sender leaves the
        // list unchanged.
        IMMessage msg = (IMMessage) intent.getSerializableExtra("backport_message");
        if(msg != null && msg.mFromContact != null){
            handleBackPortMessage(msg);
        }
    }

    @Override
    public String getPageName() {
        return "message";
    }


    /**
     * Adds the footer at most once; onPullDownToRefresh and clearList null the field so that it
     * can be added again.
     */
    private void showNoMoreFooter(){
        if(noMoreView ==null){
            noMoreView = (TextView) (LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data_footview,null));
            noMoreView.setText(getString(R.string.no_data));
            recyclerView.addFooterView(noMoreView);
        }
    }

    /**
     * Receives the shopId of a deleted friend from MessageBus; only an IM_WITH_TRAN row for that
     * shop is removed.
     */
    @WDSubscribe(route = "im_delete_friend")
    public void onDltEvent(MessageEvent event) {
        String shopId = (String) event.getData();
        /**删除操作*/
        if(recyclerView != null){
            MessageAdapter adapter = (MessageAdapter) recyclerView.getAdapter();
            MessageInfo msg = adapter.findMessage(shopId);
            // Rows of other types with the same shopId are left in place.
            if(msg != null && MessageInfo.MessageType.IM_WITH_TRAN.getType() == msg.newsType){
                //删除该列表项
                adapter.remove(adapter.getData().indexOf(msg));
            }
        }
    }

    /**
     * Registering here delivers messages for the whole attachment, even while the view is
     * destroyed and cached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        registerMessageReceiver();
    }

    /**
     * Unregisters after super.onDetach; a failure is logged as a warning and not rethrown.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
           getActivity().unregisterReceiver(messageReceiver);
        }catch (Exception e){
            LogUtil.getLogger().w(e.getMessage(),e);
        }

    }



    /**
     * Returns the same "message" name as getPageName.
     */
    @Override
    public String getTrickPageName() {
        return getPageName();
    }

}
