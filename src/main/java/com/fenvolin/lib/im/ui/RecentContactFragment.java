/*
 * Shows the recent-conversation list as a two-column staggered ByRecyclerView. The list has a
 * header (search entry, consult-source filter, reply notice, offline tip and host-supplied views)
 * and a footer filled through an IFooterListener. Broadcasts, the unread listener, lifecycle
 * callbacks and loader callbacks all call refresh(). refresh() throttles through mRefreshHandler,
 * builds the filtered and optionally folded list in conversationFilter, and hands it to
 * refreshInUIThread, which swaps the adapter data and updates the empty state and spinners.
 * Load-more pulls further pages from RecentContactLoader and GroupDataLoader, then switches to
 * footer data once contacts run out or the fold limit is reached. Receivers registered in onCreate
 * are removed in onDestroy, and those registered in onResume are removed in onPause.
 */
package com.fenvolin.lib.im.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvolin.lib.im.ChainShopRefreshManager;
import com.fenvolin.lib.im.ILoginListener;
import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMChatGroupManager;
import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMGUFConversation;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMRecentContact;
import com.fenvolin.lib.im.IMRecentContactManager;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.NewSpaseConversation;
import com.fenvolin.lib.im.PurpleChatConversation;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.RecentContactLoader;
import com.fenvolin.lib.im.WFInitData;
import com.fenvolin.lib.im.WeChatFolderConversation;
import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.extension.AbsContactItemViewProxy;
import com.fenvolin.lib.im.extension.ExtensionConfigManager;
import com.fenvolin.lib.im.group.GroupDataLoader;
import com.fenvolin.lib.im.notify.NotifyManager;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.UserNoticeBean;
import com.fenvolin.lib.im.ui.costomview.CustomDialog;
import com.fenvolin.lib.im.ui.costomview.IMLoadStatusView;
import com.fenvolin.lib.im.ui.costomview.RecentFilterMaskView;
import com.fenvolin.lib.im.ui.costomview.RecentItemDialog;
import com.fenvolin.lib.im.ui.costomview.widget.CustomRefreshHeaderView;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.NetworkUtil;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportView;
import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import me.jingbin.library.ByRecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.chatdb.RoamingCache;

/**
 * Of the ILoginListener callbacks, only onConnectionSuccess does any work; the other connection
 * callbacks are empty.
 */
public class RecentContactFragment extends IMFragment implements ILoginListener {

    /**
     * Message code for the handler field. Each such message runs one handleScrollToNextUnread
     * pass.
     */
    public static final int                              REQUEST_POS_CODE          = 1;
    private             LinearLayout                     mHeaderViewRoot;
    private             View                              mAddHeaderTopView;
    private             View                              mAddHeaderTopestView;
    private             View                              mSpecialRecentView;
    private             LinearLayout                     mFootViewRoot;
    private             View                              mReplyTipInnerParentView;
    private             View                              mOfflineTipInnerParentView;
    private             View                              mFilterLL;
    private             ImageView                        mFilterIV;
    private             TextView                         mFilterTV;
    private             RecentFilterMaskView              mFilterMaskView;
    private             ByRecyclerView                    mRecyclerView;
    private             RecentContactAdapter             mAdapter;
    private             SwipeRefreshLayout                mSwipeRefreshLayout;
    private             IMLoadStatusView                 mLoadStatusView;             //加载等待状态view
    private             RelativeLayout                    mLoadEmptyView;              //无内容状态view
    private             LinearLayout                     mLoadEmptyWithAdsView;         //无内容状态广告view
    private             IFooterListener                   mIFooterListener;
    /**
     * Wrappers built by addFooterData. Each wrapper's index is the list size at the moment it was
     * created, so indices run 0..n-1 in arrival order. The list is emptied on refresh and on
     * kick-out, and initData re-applies it to a new adapter.
     */
    private             List<IMGUFConversation>            footerConversations    = new ArrayList<>();
    private             ExposureRecyclerScrollListener       mExposureListener;
    private             NoticeBean                         mNoticeBean;
    /**
     * Stays -1 when the fragment has no arguments; then conversationFilter returns the manager's
     * list untouched and onResume runs the general notification check. If arguments exist but lack
     * the key, getInt yields 0.
     */
    private             int                                mShowType                    = -1;
    private             boolean                            mShouldShowPadding        = false;
    private             boolean                            isCustomRefresh            = false;
    /**
     * Set when an unread search found nothing below the visible area. The next list update then
     * re-sends REQUEST_POS_CODE to retry the search. Any touch on the list clears it, and
     * scrollToNextUnreadPosition does nothing while it is set.
     */
    private             boolean                            isNotifyCheckScroll        = false;
    /**
     * Defaults to true without arguments, but becomes false when arguments exist and lack the key,
     * because of the getBoolean default.
     */
    private             boolean                            isShowReplyTipView        = true;
    /**
     * Only compared in onDialogItemClick to decide whether the pin click gets an extra report;
     * nothing shown here changes it from 3.
     */
    private             int                                mFriendType                = 3;     //好友类型
    private             ReceiveNewMessageBraodcastReceiver mReceiveNewMessageBroadcastReceiver;
    private             ConversationChangeBroadcastReceiver mConversationChangeReceiver;
    private             boolean                            mHidden;
    private             ISpecialRecentListener            mSpecialRecentListener;
    private             IRecentTopViewListener            mTopViewListener;
    private             IRecentTopViewListener            mTopestViewListener;
    private             boolean                            isFoldContact            = false;      //是否是折叠联系人样式
    /**
     * Cleared by the fold-load-all broadcast so checkFoldContact passes lists through unchanged.
     * onResume sets it back to true when the logged-in uid changes and folding is on.
     */
    private             boolean                            foldContactStatus        = true;         //是否需要折叠
    /**
     * Layout position recorded on scroll-state changes and after smoothTo while folded;
     * unfoldContact scrolls back to it together with mCurrentFirstOffset.
     */
    private             int                               mCurrentFirstItem;     //折叠时记录定位项
    private             int                               mCurrentFirstOffset;   //折叠时记录定位偏移量
    /**
     * The consult-source types picked in the filter mask. A non-empty list turns on source
     * filtering, hides group conversations and leaves group unread out of the next-unread count.
     */
    private              List<IMClientConfManager.RecentSourceItem> mRecentSourceItems = new ArrayList<>();
    /**
     * Snapshot of the last filtered list while a source filter is active. Conversations in it stay
     * listed even if their source field no longer matches. It is copy-on-write so onFilterRefresh
     * can iterate it while it is being replaced.
     */
    private             List<IMConversation>               mRecentFilterList         = new CopyOnWriteArrayList<>();
    private             RecentItemDialog                  mItemClickDialog;
    /**
     * Makes the "show all" fold entry report its show event at most once per fragment instance.
     */
    private             boolean                            isReportShow            = false;
    /**
     * Last uid seen in onResume; a different uid means a new account, which resets the fold state.
     */
    private             long                               oldCurrentUid;
    //首次加载底部数据后开启预取
    private             boolean                            hasFirstLoadMore        = false;
    private             IMContactManager.IUnreadCountChangeListener unreadCountChangeListener;

    /**
     * Refreshes only while the fragment is not hidden. onHiddenChanged refreshes when it becomes
     * visible again, so broadcasts missed while hidden are caught up.
     */
    private BroadcastReceiver mOnlyRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mHidden) {
                refresh();
            }
        }
    };

    /**
     * Re-evaluates the sub-account offline tip whenever online status changes, visible or not.
     */
    private BroadcastReceiver mOnlineStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setOfflineTipStatus();
        }
    };

    /**
     * Subtracts the cleared count from the folder conversation's real unread count, but only when
     * that count is at least as large. Example: real 5, cleared 3 gives 4-3... precisely 5-3 = 2
     * and a change notification; real 2, cleared 3 leaves it unchanged. The cast assumes the
     * conversation under this id is a WeChatFolderConversation.
     */
    private void onWechatContactClearUnread(int unreadCount) {
        if (unreadCount <= 0) {
            return;
        }
        WeChatFolderConversation conversation = (WeChatFolderConversation) IMConversationManager.getConversation(7800000000000000000L, 0);
        int realUnreadCount = conversation.getRealUnreadCount();
        if (realUnreadCount >= unreadCount) {
            conversation.updateUnreadMsgCount(realUnreadCount - unreadCount);
            IMConversationManager.notifyConversationChange();
        }
    }
    /**
     * Same subtraction as onWechatContactClearUnread, applied to the folder conversation under the
     * other id.
     */
    private void onWechatAppContactClearUnread(int unreadCount) {
        if (unreadCount<=0) {
            return;
        }
        WeChatFolderConversation conversation = (WeChatFolderConversation) IMConversationManager.getConversation(7810000000000000000L, 0);
        int realUnreadCount = conversation.getRealUnreadCount();
        if (realUnreadCount >= unreadCount) {
            conversation.updateUnreadMsgCount(realUnreadCount - unreadCount);
            IMConversationManager.notifyConversationChange();
        }
    }

    @Override
    public void createContentView(ViewGroup panelMainpane) {
        // The layout is inflated into the container that IMFragment passes in; it holds the swipe
        // layout, the list, the status views and the filter mask.
        LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_msglist_fragment_new, panelMainpane);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read first so later setup sees the show type. The unread listener is
        // stored in a field so onDestroy can remove the same instance.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mShowType = getArguments().getInt("key_show_type");
            isShowReplyTipView = getArguments().getBoolean("key_reply_config", false);
        }

        IMContactManager.addUnreadCountChangeListener(unreadCountChangeListener = new IMContactManager.IUnreadCountChangeListener() {
            @Override
            public void unReadCountChange(int unreadCount) {
                RecentContactFragment.this.refresh();
            }
        });

        // Fills the top conversations before the first refresh reads the conversation manager.
        RoamingCache.getInstance().fillTopConversations();
        IMSessionManager.getInstance().addConnListener(this);
        // When the IM helper has no context yet, it gets the application context, so later calls
        // that read the package name from it do not fail.
        if (IMHelper.getInstance().getAppContext() == null) {
            IMHelper.getInstance().initContext(getActivity().getApplication());
        }
        IntentFilter intentFilter = new IntentFilter(IMUtils.ActionUtil.getRefreshRecentAction(getActivity()));
        // This receiver and the online-status one are unregistered in onDestroy, not onPause, so
        // they also fire while the fragment is paused.
        getActivity().registerReceiver(mOnlyRefreshReceiver, intentFilter);

        //检查是否需要刷新表情打开开关
        FaceManager.getInstance().checkMemoryUpdate();

        IntentFilter onlineFilter = new IntentFilter(IMUtils.ActionUtil.getOnlineStatusChangeAction(getActivity()));
        getActivity().registerReceiver(mOnlineStatusChangeReceiver, onlineFilter);
        // Notification channels exist from Android 8 (API 26), so the channel is created only
        // there.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){ //针对android版本8，创建channel
            NotifyManager.getInstance().createNotificationChannel(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Wires the refresh sources, empty views, header, footer, layout manager, caches and
        // scroll and exposure listeners. It reads flags that must be set before the view is
        // created, such as isCustomRefresh and the host header views.
        mSwipeRefreshLayout = view.findViewById(R.id.im_id_swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.im_id_listview);

        // With a custom header, pull-to-refresh comes from ByRecyclerView and passes true, which
        // onRefresh uses to re-check the special conversations. Otherwise SwipeRefreshLayout
        // drives it.
        if (isCustomRefresh) {
            mRecyclerView.setRefreshHeaderView(new CustomRefreshHeaderView(getActivity()));
            mRecyclerView.setOnRefreshListener(() -> onRefresh(true));
        } else {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.wd_color_101);
            mSwipeRefreshLayout.setOnRefreshListener(() -> onRefresh(false));
        }
        // Returning true tells SwipeRefreshLayout the child can still scroll up, so its own pull
        // gesture never starts in custom-header mode. This prevents two refresh headers from
        // firing.
        mSwipeRefreshLayout.setOnChildScrollUpCallback((parent, child) -> {
            if (isCustomRefresh) {
                return true; //自定义头部刷新不触发swipereferelayout的刷新事件
            } else {
                return false;
            }
        });

        mRecyclerView.setOnLoadMoreListener(() -> onLoadMore());

        mLoadStatusView = view.findViewById(R.id.load_status);
        mLoadEmptyView = view.findViewById(R.id.im_chat_no_message_container);
        mLoadEmptyView.setOnClickListener((v) -> {
            onRefresh(false);
        });
        // Inflated without a parent and added to the header root below, so the empty state with
        // footer ads scrolls as part of the list header.
        mLoadEmptyWithAdsView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_recent_empty_withads, null);
        mLoadEmptyWithAdsView.setVisibility(View.GONE);
        mLoadEmptyWithAdsView.setOnClickListener((v) -> {
            onRefresh(false);
        });

        //初始化头部view
        mHeaderViewRoot = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_recent_header_view, null);
        if ((mShowType & 0) == 0) {
            View searchViewParent = mHeaderViewRoot.findViewById(R.id.im_id_rct_header_searchview_parent);
            searchViewParent.setVisibility(View.VISIBLE);
            // For one specific host package the search entry is hidden again right after being
            // shown.
            if ("com.fenvolin.qualator.buyer".equals(IMHelper.getInstance().getAppContext().getPackageName())) {
                searchViewParent.setVisibility(View.GONE);
            }
            TextView searchTV = searchViewParent.findViewById(R.id.im_id_rct_header_search_tv);
            if (IMClientConfManager.EnterConfig.openSearchMsg == 0) {
                searchTV.setText("搜索联系人 / 群");
            } else {
                searchTV.setText("搜索联系人 / 群 / 聊天记录");
            }
            // Reports the click, then opens the inner search screen with the request code 257.
            searchViewParent.setOnClickListener((v) -> {
                IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(),
                        "au2a3g.n5aoxzmbekd2uvtrj_l7.bxjflgt5gw.0");
                IMInnerActivityManager.startActivity(getActivity(), 257);
            });
            setupRecentFilter(view);
        }
        mReplyTipInnerParentView = mHeaderViewRoot.findViewById(R.id.im_id_recent_reply_parent).findViewById(R.id.im_id_recent_reply_parent);
        mOfflineTipInnerParentView = mHeaderViewRoot.findViewById(R.id.im_id_recent_offline_parent);
        //新增头部view
        if (mAddHeaderTopView != null) {
            if (mAddHeaderTopView.getParent() != null) {
                ((ViewGroup) mAddHeaderTopView.getParent()).removeView(mAddHeaderTopView);
            }
            mHeaderViewRoot.addView(mAddHeaderTopView);
        }
        if (mSpecialRecentView != null) {
            if (mSpecialRecentView.getParent() != null) {
                ((ViewGroup) mSpecialRecentView.getParent()).removeView(mSpecialRecentView);
            }
            mHeaderViewRoot.addView(mSpecialRecentView);
        }
        if (mAddHeaderTopestView != null) {
            if (mAddHeaderTopestView.getParent() != null) {
                ((ViewGroup) mAddHeaderTopestView.getParent()).removeView(mAddHeaderTopestView);
            }
            mHeaderViewRoot.addView(mAddHeaderTopestView, 0);
        }
        // The ads-empty view must stay last in the header root; each add method removes and
        // re-adds it to keep that order.
        mHeaderViewRoot.addView(mLoadEmptyWithAdsView);
        mRecyclerView.addHeaderView(mHeaderViewRoot);

        //初始化底部view
        mFootViewRoot = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_recent_foot_root, null);
        mRecyclerView.addFooterView(mFootViewRoot);

        // Two vertical spans, which is why the visible-position helpers take the min or max over
        // two entries.
        WrapStaggeredGridLayoutManager wrapStaggeredGridLayoutManager = new WrapStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Prefetch stays off until addFooterData switches it on after the first footer page.
        wrapStaggeredGridLayoutManager.setItemPrefetchEnabled(false); // 预先关闭列表项预取功能
        mRecyclerView.setLayoutManager(wrapStaggeredGridLayoutManager);
        mAdapter = new RecentContactAdapter(getActivity(), new ArrayList<IMConversation>());
        mAdapter.setRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        // 预先设置 ViewHolder 缓存数量
        mRecyclerView.setItemViewCacheSize(RECENT_ITEM_VIEW_CACHE_SIZE);
        // 预先设置复用池中可缓存的 ViewHolder 数量
        RecyclerView.RecycledViewPool pool = mRecyclerView.getRecycledViewPool();
        // View types 0, 3 and 10102 get their own recycle pool limits so frequent row types are
        // not inflated again while scrolling.
        pool.setMaxRecycledViews(0, RECENT_COMMON_POOL_SIZE);
        pool.setMaxRecycledViews(3, RECENT_GROUP_POOL_SIZE);
        pool.setMaxRecycledViews(10102, RECENT_NEW_SPACE_GROUP_POOL_SIZE);
        // Change animations and move and change durations are zeroed, so resetData swaps rows
        // without flicker or cross-fade.
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            // 关闭Item变化时的动画
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        if (animator != null) {
            animator.setChangeDuration(0);
            animator.setMoveDuration(0);
        }

        mRecyclerView.setOnLoadMoreListener(() -> onLoadMore());
        setTopPaddingVisible(mShouldShowPadding);
        mRecyclerView.setOnItemLongClickListener(new IMOnItemLongClickListener());
        mRecyclerView.setOnItemClickListener(new IMOnItemClickListener());
        // Replaces any swipe listener set above; a swipe refresh now always calls
        // onRefresh(false).
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            onRefresh(false);
        });

        // A user touch cancels a pending follow-up unread scroll so the list does not jump under
        // the finger. Returning false lets the touch through.
        mRecyclerView.setOnTouchListener((v, event) -> {
            isNotifyCheckScroll = false;
            return false;
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (mTopViewListener != null)
                        mTopViewListener.onScrollStateChanged(recyclerView, newState);
                    if (mTopestViewListener != null)
                        mTopestViewListener.onScrollStateChanged(recyclerView, newState);
                    if (mIFooterListener != null) {
                        mIFooterListener.onScrollStateChanged(recyclerView, newState);
                    }
                    if (isFoldContact && foldContactStatus && IMClientConfManager.EnterConfig.foldContactsShowCount > 0) {
                        mCurrentFirstItem = getFirstVisiblePosition();
                        if (mRecyclerView.getChildAt(0) != null) {
                            mCurrentFirstOffset = mRecyclerView.getChildAt(0).getTop();
                        }

                    }
                } catch (IndexOutOfBoundsException e) {
                    ImLog.error("RecentContactFragment onScrollStateChanged IndexOutOfBoundsException", e);
                } catch (Exception e) {
                    ImLog.error("RecentContactFragment onScrollStateChanged Exception", e);
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    super.onScrolled(recyclerView, dx, dy);
                    ByRecyclerView byRecyclerView = (ByRecyclerView) recyclerView;
                    int firstVisible = getFirstVisiblePosition();
                    int lastVisible = getLastVisiblePosition();
                    int itemCount = mAdapter.getItemCount();
                    if (mIFooterListener != null && lastVisible > 3 && firstVisible > 0) {
                        int messageCount = 0;
                        if (mAdapter.getAllMessageData() != null && !mAdapter.getAllMessageData().isEmpty()) {
                            messageCount = mAdapter.getAllMessageData().size();
                        }
                        int customTopViewCount = byRecyclerView.getCustomTopItemViewCount();
                        firstVisible = Math.max(0, firstVisible - customTopViewCount);
                        lastVisible = Math.max(0, lastVisible - customTopViewCount);
                        if (lastVisible >= messageCount && messageCount > 0) {
                            int leftTotal = itemCount - messageCount;
                            // No footer items remain beyond the conversations, so there is nothing
                            // for the footer listener to track.
                            if (leftTotal <= 0)
                                return;
                            firstVisible = Math.max(0, firstVisible - messageCount);
                            lastVisible = lastVisible - messageCount + 1;
                            mIFooterListener.onScroll(recyclerView, firstVisible, lastVisible, leftTotal);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    ImLog.error("RecentContactFragment onScrolled IndexOutOfBoundsException", e);
                } catch (Exception e) {
                    ImLog.error("RecentContactFragment onScrolled Exception", e);
                }
            }
        });

        // Exposure positions come from the shared utility so they match the positions the exposure
        // listener works with.
        ExposureReportView exposureReportView = new ExposureReportView() {
            @Override
            public int getFirstVisiblePosition() {
                return ExposureUtil.getFirstVisiblePosition(mRecyclerView);
            }

            @Override
            public int getLastVisiblePosition() {
                return ExposureUtil.getLastVisiblePosition(mRecyclerView);
            }
        };

        mExposureListener = new ExposureRecyclerScrollListener(exposureReportView);
        mExposureListener.setTriggerRecycleToReport(new ExposureReportListener() {
            @Override
            public void triggerReport(int startPos, int endPos) {
                // A -1 at either end skips the report for that pass.
                if (startPos != -1 && endPos != -1) {
                    RecentContactFragment.this.reportListExposure(startPos, endPos);
                }
            }
        }, 500);
        mRecyclerView.addOnScrollListener(mExposureListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData runs here, after onViewCreated has created mAdapter; refresh() returns early
        // without one.
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Refreshes the list, lets the footer source load its first data, and re-attaches footer items
     * kept from an earlier view to the new adapter.
     */
    private void initData() {
        refresh();
        if (null != mIFooterListener) {
            mIFooterListener.initData();
        }
        if (this.footerConversations != null && !this.footerConversations.isEmpty()) {
            mAdapter.resetFooterData(footerConversations);
        }
    }

    /**
     * The trigger row lives in the header, but the mask view is found in the fragment layout, so
     * it overlays the list instead of scrolling with it.
     */
    private void setupRecentFilter(View view) {
        mFilterLL = mHeaderViewRoot.findViewById(R.id.im_id_recent_filter_ll);
        mFilterTV = mHeaderViewRoot.findViewById(R.id.im_id_recent_filter_tv);
        mFilterIV = mHeaderViewRoot.findViewById(R.id.im_id_recent_filter_iv);
        mFilterMaskView = view.findViewById(R.id.im_id_recent_filter_mask_view);
        mFilterLL.setOnClickListener((v) -> {
            onShowFilter();
        });
        mFilterMaskView.setFilterListener(new RecentFilterMaskView.RecentFilterListener() {
            @Override
            public void onFilterResult(List<IMClientConfManager.RecentSourceItem> items) {
                // A new selection replaces the old one completely, then reloads from the database
                // through onFilterRefresh.
                mRecentSourceItems.clear();
                mRecentSourceItems.addAll(items);
                checkFilterStatus();
                onFilterRefresh();
            }

            @Override
            public void onFilterCancel() {
                // Cancelling reverts the highlighted icon to match the unchanged selection.
                checkFilterStatus();
            }
        });
    }

    /**
     * The icon and text are highlighted only while at least one source is selected.
     */
    private void checkFilterStatus() {
        if (mRecentSourceItems != null && !mRecentSourceItems.isEmpty()) {
            mFilterIV.setImageResource(R.drawable.lib_im_ic_filter_selected);
            mFilterTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.im_recent_filter_select));
        } else {
            mFilterIV.setImageResource(R.drawable.lib_im_ic_filter_normal);
            mFilterTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.im_recent_filter_normal));
        }
    }

    private void onShowFilter() {
        // Highlights immediately; checkFilterStatus restores the right look once the user confirms
        // or cancels.
        mFilterIV.setImageResource(R.drawable.lib_im_ic_filter_selected);
        mFilterTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.im_recent_filter_select));
        int headerViewH = mHeaderViewRoot.getHeight();
        Rect rect = new Rect();
        mHeaderViewRoot.getLocalVisibleRect(rect);
        int top = rect.top;
        ImLog.debug("-lz-recent-filter- top: " + top + ", height:" + headerViewH);
        // Passes the visible height of the header so the mask starts just under it. Example:
        // header 300 px with 120 px scrolled off gives rect.top 120, so the mask opens at 180.
        mFilterMaskView.showFilter(headerViewH - top, mRecentSourceItems);
    }

    private void unfoldContact() {
        // Rebuilds the list with folding already cleared by the caller. The list is reset in fold
        // mode, then a post waits for layout before scrolling back to the recorded item.
        List<IMConversation> conversationList = conversationFilter(IMConversationManager.getAllConversation());
        safeUpdateAdapterData(conversationList, true);
        mRecyclerView.post(() -> {
            safeScrollToPosition(mCurrentFirstItem);
        });
        checkEmptyDataUIStatus(conversationList);
        if (isNotifyCheckScroll) {
            isNotifyCheckScroll = false;
            handler.sendEmptyMessage(REQUEST_POS_CODE);
        }
    }

    /**
     * Refreshes host headers, clears footer data and restarts the footer source, then reloads
     * single and group contacts. Each loader callback calls onRefreshSuccess, so one pull can
     * refresh twice; handleRefresh coalesces these. A group load failure is treated as success so
     * the list still redraws from memory.
     */
    public void onRefresh(boolean isRecoverRecentAllLoad) {
        if (mTopViewListener != null) {
            mTopViewListener.refresh();
        }
        if (mTopestViewListener != null) {
            mTopestViewListener.refresh();
        }
        if (mIFooterListener != null) {
            mAdapter.clearFooterData();
            footerConversations.clear();
            mRecyclerView.setStateViewEnabled(false);
            mIFooterListener.refresh();
        }
        RecentContactLoader.loadContactList(new RecentContactLoader.LoadCallback() {
            @Override
            public void onLoadContactComplete() {
                onRefreshSuccess();
                // Only the custom refresh header passes true, which forces the special
                // conversations to refetch.
                if (isRecoverRecentAllLoad) {
                    checkNewSpace(true);
                }
            }

            @Override
            public void onLoadFail(int errorCode, String failText) {
                onRefreshFail();
            }
        });
        GroupDataLoader.getInstance().loadGroupContacts(new GroupDataLoader.ContactLoadCallback() {
            @Override
            public void onLoadContactComplete() {
                onRefreshSuccess();
            }

            @Override
            public void onLoadFail(int errorCode, String failText) {
                onRefreshSuccess();
            }
        });
    }

    public void onForcedUpdate() {
        // Like onRefresh but leaves headers and footer data alone. It clears the exposure filter
        // first so rows already reported are reported again after the forced reload.
        try {
            if (mExposureListener != null) {
                mExposureListener.clearExposureFilter();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            ImLog.error("RecentContactFragment onForcedUpdate clearExposureFilter error", e);
        }
        RecentContactLoader.loadContactList(new RecentContactLoader.LoadCallback() {
            @Override
            public void onLoadContactComplete() {
                onRefreshSuccess();
            }

            @Override
            public void onLoadFail(int errorCode, String failText) {
                onRefreshFail();
            }
        });
        GroupDataLoader.getInstance().loadGroupContacts(new GroupDataLoader.ContactLoadCallback() {
            @Override
            public void onLoadContactComplete() {
                onRefreshSuccess();
            }

            @Override
            public void onLoadFail(int errorCode, String failText) {
                onRefreshSuccess();
            }
        });
    }

    public void onFilterRefresh() {
        // Clears the memory-only source marks that filterChatConversation set on previously
        // matched conversations. It then empties the conversation manager and reloads the first
        // page from the database restricted to the selected types. An empty selection passes an
        // empty type list.
        for (IMConversation conversation : mRecentFilterList) {
            conversation.mRecentContact.mConsultSourceFromOnlyMemory = 0;
        }
        mRecentFilterList.clear();
        IMConversationManager.clear();
        List<Integer> consultTypes = new ArrayList<>();
        for (IMClientConfManager.RecentSourceItem sourceItem : mRecentSourceItems) {
            consultTypes.add(sourceItem.type);
        }
        WFInitData.fillFirstConversationFromDB(consultTypes, () -> onRefreshSuccess());
    }

    private void onLoadMore() {
        // Logged out: stop the load-more indicator and do nothing.
        if (!IMSessionManager.getInstance().isLogin()) {
            mRecyclerView.setStateViewEnabled(false);
            return;
        }
        ImLog.logRoaming("begin to load more conversation in onLoad~");
        //如果一条会话都没有，则刷新下
        if (mAdapter.getItemCount() == 0) {
            List<IMConversation> conversationList = IMConversationManager.getAllConversation();
            refresh();
            if (conversationList.size() >= 20) {
                mRecyclerView.setStateViewEnabled(false);
                return;
            }
        }
        int unfoldContactSize = IMConversationManager.getAllConversation().size();
        // While folded, footer data loads once more than the fold count is in memory or the loader
        // is exhausted; otherwise another contact page loads. Example: fold count 10 with 15
        // loaded goes to the footer.
        if (isFoldContact && foldContactStatus && IMClientConfManager.EnterConfig.foldContactsShowCount > 0) {
            if (unfoldContactSize > IMClientConfManager.EnterConfig.foldContactsShowCount
                    || !RecentContactLoader.getInstance().hasMoreConversations()) {
                loadMoreFooterData();
            } else {
                loadMoreContact();
            }
        } else {
            loadMoreContact();
        }
    }

    private void loadMoreFooterData() {
        // Without more footer data, load-more is completed with false, which turns load-more off.
        if (mIFooterListener != null && mIFooterListener.hasMore()) {
            mIFooterListener.loadMore();
        } else {
            mRecyclerView.setStateViewEnabled(false);
            loadMoreComplete(false);
        }
    }

    private void loadMoreContact() {
        // Single-chat pages load with the selected source types and the keys already held, so the
        // loader knows which conversations are present. Group pages load only without a source
        // filter. Both completions report whether more contacts remain.
        if ((mShowType & 0) == 0) {
            List<Integer> types = new ArrayList<>();
            for (IMClientConfManager.RecentSourceItem item : mRecentSourceItems) {
                types.add(item.type);
            }
            RecentContactLoader.getInstance().loadConversationsAsync(0,
                    types, getHashLoadData(0), () -> onLoadMoreSuccess(RecentContactLoader.getInstance().hasMoreConversations()));
        }
        if ((mShowType & 1) == 1 && mRecentSourceItems.size() == 0) {
            GroupDataLoader.getInstance().loadConversationsByIds(getHashLoadData(1),
                    () -> onLoadMoreSuccess(RecentContactLoader.getInstance().hasMoreConversations()));
        }
        // hasMoreConversations is read right after the async loads start, so it reflects the state
        // before they finish. When already exhausted, the footer loads in the same pass.
        if (!RecentContactLoader.getInstance().hasMoreConversations()
                && null != mIFooterListener
                && mIFooterListener.hasMore()) {
            mIFooterListener.loadMore();
        }
    }

    /**
     * 刷新列表失败
     */
    private void onRefreshFail() {
        // Only stops both spinners; the list keeps its current data.
        SystemUtils.runInUIThread(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
            mRecyclerView.setRefreshing(false);
        });
    }

    private void onRefreshSuccess() {
        // Clears the exposure filter and refreshes on the UI thread. Top conversations are
        // re-filled right away on the calling thread, independent of that posted work.
        SystemUtils.runInUIThread(() -> {
            try {
                if (null != mExposureListener) {
                    mExposureListener.clearExposureFilter();
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                ImLog.error("RecentContactFragment onRefreshSuccess clearExposureFilter error", e);
            }
            refresh();
        });
        RoamingCache.getInstance().fillTopConversations();

    }

    private void onLoadMoreSuccess(boolean isLoadAll) {
        // The state view is disabled in every branch. The "full" footer row is shown only when a
        // footer listener exists, it has no more data and the argument is false. Load-more then
        // completes with the same argument.
        SystemUtils.runInUIThread(() -> {
            if (isLoadAll) {
                mRecyclerView.setStateViewEnabled(false);
                mFootViewRoot.findViewById(R.id.lib_im_recent_foot_root_full).setVisibility(View.GONE);
            } else {
                if (mIFooterListener != null && mIFooterListener.hasMore()) {
                    mRecyclerView.setStateViewEnabled(false);
                    mFootViewRoot.findViewById(R.id.lib_im_recent_foot_root_full).setVisibility(View.GONE);
                } else {
                    if (mIFooterListener != null) {
                        mFootViewRoot.findViewById(R.id.lib_im_recent_foot_root_full).setVisibility(View.VISIBLE);
                    }
                    mRecyclerView.setStateViewEnabled(false);
                }
            }
            loadMoreComplete(isLoadAll);
        });
    }

    public void loadMoreComplete(boolean isLoadAll) {
        // Load-more stays enabled while the argument is true or the footer source has more.
        // Example: false with no footer listener disables it.
        mRecyclerView.loadMoreComplete();
        if (mIFooterListener == null) {
            mRecyclerView.setLoadMoreEnabled(isLoadAll);
        } else {
            mRecyclerView.setLoadMoreEnabled(isLoadAll || mIFooterListener.hasMore());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming visible forces an exposure report and a refresh, catching up on broadcasts
        // skipped while hidden.
        super.onHiddenChanged(hidden);
        mHidden = hidden;
        if (!hidden) {
            try {
                if (mExposureListener != null) {
                    mExposureListener.callReportForce();
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                ImLog.error("RecentContactFragment onHiddenChanged exposure error", e);
            }
            refresh();
        }
    }

    @Override
    public void onPause() {
        WDUT.onPageHide(this);
        super.onPause();
        // Removes the receivers registered in onResume. The new-message receiver object is kept
        // for reuse; the conversation-change receiver is nulled and a new one is made on the next
        // resume.
        if (mReceiveNewMessageBroadcastReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mReceiveNewMessageBroadcastReceiver);
        }
        if (mConversationChangeReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mConversationChangeReceiver);
            mConversationChangeReceiver = null;
        }
    }

    @Override
    public String spm() {
        return IMReportManager.IMReportInnerConstantPage.RECENT_CONTACT_MAIN.getValue();
    }

    @Override
    public void onResume() {
        WDUT.onPageShow(this);
        super.onResume();
        ChainShopRefreshManager.getInstance().showRefreshDialog(getActivity());
        // A uid change means another account logged in, so folding is re-armed for it.
        if (oldCurrentUid != IMSessionManager.getInstance().getCurrentUid()) {
            oldCurrentUid = IMSessionManager.getInstance().getCurrentUid();
            if (isFoldContact) foldContactStatus = true;
        }
        if (!mHidden) refresh();
        // The new-message receiver is registered only when the host does not notify this fragment
        // itself. Its priority 10 is above the change receiver's 5. For ordered broadcasts it
        // therefore runs first, and its abortBroadcast keeps a visible fragment from refreshing
        // twice.
        if (!IMChatConfig.mSupportRecentContactFragmentNotify) {
            if (mReceiveNewMessageBroadcastReceiver == null) {
                mReceiveNewMessageBroadcastReceiver = new ReceiveNewMessageBraodcastReceiver();
            }
            IntentFilter intentFilter = new IntentFilter(IMUtils.ActionUtil.getNewMessageBroadcastAction(getActivity()));
            intentFilter.setPriority(10);
            getActivity().registerReceiver(mReceiveNewMessageBroadcastReceiver, intentFilter);
        }

        // One receiver handles every list-affecting action; ConversationChangeBroadcastReceiver
        // dispatches on the action string.
        mConversationChangeReceiver = new ConversationChangeBroadcastReceiver();
        IntentFilter intentFilterPop = new IntentFilter(IMUtils.ActionUtil.getNewMessageBroadcastAction(getActivity()));
        intentFilterPop.addAction(IMUtils.ActionUtil.getLoadHistoryContactAction(getActivity()));
        intentFilterPop.addAction(IMUtils.ActionUtil.getGroupContactLoadSuccessAction(getActivity()));
        intentFilterPop.addAction(IMUtils.ActionUtil.getConversationChangeAction(getActivity()));
        intentFilterPop.addAction(IMUtils.ActionUtil.getKickoutOutActionForWeishopAction(getActivity()));
        intentFilterPop.addAction(IMUtils.ActionUtil.getFoldContactLoadAllBroadcastAction(getActivity()));
        intentFilterPop.addAction(IMUtils.ActionUtil.notifyWeChatSingleContactClearUnread(getActivity()));
        intentFilterPop.addAction(IMUtils.ActionUtil.notifyWeChatAppSingleContactClearUnread(getActivity()));
        intentFilterPop.setPriority(5);
        getActivity().registerReceiver(mConversationChangeReceiver, intentFilterPop);

        IMSessionManager.getInstance().checkOrConnect(true);

        // 检测下通知栏消息提醒，是否有关闭铃声和震动
        if(IMHelper.getInstance().getAppContext() != null){
            // -1 checks the general notification setting; otherwise the check runs per chat type,
            // for single chat and for group chat.
            if(mShowType == -1){
                NotifyManager.getInstance().checkNotifySetting();
            } else {
                if ((mShowType & 0) == 0) {
                    NotifyManager.getInstance().checkChatTypeNotifySetting(0);
                }
                if ((mShowType & 1) == 1) {
                    NotifyManager.getInstance().checkChatTypeNotifySetting(1);
                }
            }
            // Skipped when the helper has no context yet; otherwise it loads or requests the reply
            // notice.
            getNoticeInfo();
        }
        setOfflineTipStatus();
        hideKeyboard();
        checkNewSpace(false);
    }

    private void checkNewSpace(boolean isNeedUpdate) {
        // Only for one host package, and only the first of the two special conversations present
        // is handled per call. A conversation with no last message is deleted. Otherwise it is
        // optionally marked for refetch and asked to update; its callback refreshes the list if
        // the fragment is still attached.
        if (getActivity().getPackageName().equals("com.fenvolin.qualator.buyer")
                && IMConversationManager.hasConversation(7070000000000000000L)) {
            IMConversation conversation = IMConversationManager.getConversation(7070000000000000000L, 0, false);
            if (conversation.mRecentContact == null || conversation.mRecentContact.mRcLastMessage == null) {
                IMConversationManager.deleteConversation(7070000000000000000L, 0, false, null);
            } else if (conversation instanceof NewSpaseConversation) {
                if (isNeedUpdate) {
                    ((NewSpaseConversation) conversation).setNeedRefresh(0, 0);
                }
                ((NewSpaseConversation) conversation).checkAndUpdate(new NewSpaseConversation.NewSpaseRefreshCallback() {
                    @Override
                    public void onRefresh() {
                        if (getActivity() != null) {
                            refresh();
                        }
                    }
                });
            }
        } else if (getActivity().getPackageName().equals("com.fenvolin.qualator.buyer")
                && IMConversationManager.hasConversation(7090000000000000000L)) {
            IMConversation conversation = IMConversationManager.getConversation(7090000000000000000L, 0, false);
            if (conversation.mRecentContact == null || conversation.mRecentContact.mRcLastMessage == null) {
                IMConversationManager.deleteConversation(7090000000000000000L, 0, false, null);
            } else if (conversation instanceof PurpleChatConversation) {
                if (isNeedUpdate) {
                    ((PurpleChatConversation) conversation).setNeedRefresh(0, 0);
                }
                ((PurpleChatConversation) conversation).checkAndUpdate(new PurpleChatConversation.PurpleChatRefreshCallback() {
                    @Override
                    public void onRefresh() {
                        if (getActivity() != null) {
                            refresh();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // The exposure listener's pending runnables are cleared first so none run after teardown.
        // Then the receivers and unread listener from onCreate are removed and the shared data
        // cache is emptied.
        if (mExposureListener != null) {
            mExposureListener.clearRunnable();
            mExposureListener = null;
        }
        super.onDestroy();
        IMSessionManager.getInstance().removeConnListener(this);
        if (mOnlyRefreshReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mOnlyRefreshReceiver);
        }
        if (mOnlineStatusChangeReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mOnlineStatusChangeReceiver);
        }
        if (null != unreadCountChangeListener) {
            IMContactManager.removeUnreadCountChangeListener(unreadCountChangeListener);
        }
        IMDataTransfer.IMDataCacheManager.getInstance().clear();
    }

    public void refresh() {
        ImLog.logRoaming("recent fragment begin to refreshInUIThread");
        // Before onViewCreated there is no adapter, so early refresh calls are ignored;
        // onActivityCreated refreshes once the adapter exists.
        if (mAdapter == null) {
            return;
        }
        handleRefresh();
        SystemUtils.runInUIThread(() -> {
            try {
                if (mExposureListener != null) {
                    mExposureListener.callReport();
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                ImLog.error("RecentContactFragment refresh exposure error", e);
            }
        });
    }

    private void handleRefresh() {
        // Refreshes more than 400 ms apart send a message now and update mRefreshTime. Within that
        // window, the pending message is replaced by one delayed by the time since the last
        // immediate refresh. Example: last at 1000 ms, now 1250 ms gives a 250 ms delay, with
        // mRefreshTime left at 1000.
        long time = System.currentTimeMillis();
        if (time - mRefreshTime < mRefreshDelay) {
            mRefreshHandler.removeMessages(REFRESH_RECENT_CONTACT);
            mRefreshHandler.sendEmptyMessageDelayed(REFRESH_RECENT_CONTACT, time - mRefreshTime);
        } else {
            mRefreshTime = time;
            mRefreshHandler.sendEmptyMessage(REFRESH_RECENT_CONTACT);
        }
    }

    private void refreshInUIThread(final List conversationList) {
        // Order matters: new data first, then the exposure filter reset and forced report against
        // the new rows. Then the empty state is updated, any pending unread scroll is retried, and
        // spinners and load-more are stopped.
        SystemUtils.runInUIThread(() -> {
            ImLog.logRoaming("refreshInUIThread() and conversationlist size:" + conversationList.size());
            safeUpdateAdapterData(conversationList);
            try {
                if (mExposureListener != null) {
                    mExposureListener.clearExposureFilter();
                    mExposureListener.callReportForce();
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                ImLog.error("RecentContactFragment refreshInUIThread exposure error", e);
            }

            checkEmptyDataUIStatus(conversationList);
            if (isNotifyCheckScroll) {
                isNotifyCheckScroll = false;
                handler.sendEmptyMessage(REQUEST_POS_CODE);
            }
            mSwipeRefreshLayout.setRefreshing(false);
            mRecyclerView.setRefreshing(false);

            mRecyclerView.loadMoreComplete();
        });
    }

    private List<IMConversation> conversationFilter(final List<IMConversation> conversationList) {
        // -1 means no filtering or folding. Otherwise hidden contact types are dropped,
        // participant id 100 joins the group bucket, chat type 0 is single and 1 is group, and
        // other chat types are dropped. Groups are included only without a source filter. The
        // result is sorted, then folded.
        if (mShowType == -1) {
            return conversationList;
        }
        List<IMConversation> sigleChatList = new ArrayList<>();
        List<IMConversation> otherConversations = new ArrayList<>();
        List<IMConversation> returnList = new ArrayList<>();
        for (IMConversation comversation : conversationList) {
            //隐藏掉类型--
            if (ExtensionConfigManager.getInstance().getHideContactTypeList().contains(comversation.getParticipant().getContactType())) {
                continue;
            }
            if ((comversation.mParticipant.mId == 100L)) {
                otherConversations.add(comversation);
                continue;
            }
            if (comversation.mChatType == 0) {
                sigleChatList.add(comversation);
            } else if (comversation.mChatType == 1) {
                otherConversations.add(comversation);
            }
        }

        if ((mShowType & 0) == 0) {
            returnList.addAll(filterChatConversation(sigleChatList));
        }
        if ((mShowType & 1) == 1 && mRecentSourceItems.size() == 0) {
            returnList.addAll(otherConversations);
        }
        IMConversationManager.sort(returnList);
        returnList = checkFoldContact(returnList);
        return returnList;
    }

    private List<IMConversation> checkFoldContact(final List<IMConversation> conversations) {
        // Walks the sorted list, counting pinned and normal rows, and stops once the normal count
        // reaches the fold limit. Pinned rows after the cut are dropped. When more rows exist in
        // the list or in storage, a virtual "show all" entry is appended.
        if (isFoldContact && foldContactStatus && (IMClientConfManager.EnterConfig.foldContactsShowCount > 0)) {
            int topCount = 0;
            int normalCount = 0;
            List<IMConversation> foldContactList = new ArrayList<>();
            int breakContactUnreadCount = 0;
            List<Integer> hideTypeList = ExtensionConfigManager.getInstance().getHideContactTypeList();
            // 统计所有被隐藏的未读消息数
            for (IMConversation conversation : IMConversationManager.getAllConversation()) {
                if (hideTypeList.contains(conversation.getParticipant().getContactType())) {
                    if (conversation.getUnreadCount() > 0) {
                        breakContactUnreadCount += conversation.getUnreadCount();
                    }
                }

            }
            int unreadBreakCount = 0;
            for (IMConversation conversation : conversations) {
                if (conversation.mRecentContact.mTopStatus == 1) {
                    topCount ++;
                } else {
                    normalCount ++;
                }
                // Shown unread excludes the two special conversation classes and do-not-disturb
                // groups, so their unread stays in the "show all" badge.
                if (conversation.getUnreadCount() > 0
                        && !(conversation instanceof NewSpaseConversation)
                        && !(conversation instanceof PurpleChatConversation)
                        ) unreadBreakCount += conversation.isGroupSetDisturb() ? 0 : conversation.getUnreadCount();//折叠情况下的未读数
                foldContactList.add(conversation);
                if (normalCount == IMClientConfManager.EnterConfig.foldContactsShowCount) {
                    break;
                }
            }
            // 还有更多的数据 || 本地有更多的数据
            if (normalCount == IMClientConfManager.EnterConfig.foldContactsShowCount
                    && (conversations.size() > normalCount + topCount || RecentContactLoader.getInstance().hasMoreConversations())) {
                if(!isReportShow) {
                    IMReportManager.getInstance().simpleReport(IMReportManager.getInstance().getShowEventID(),
                            "a68b3f.list.show_all.0", IMReportManager.IMReportInnerConstantPage.RECENT_CONTACT_MAIN.getValue());
                    isReportShow = true;
                }
                IMConversation conversation = IMConversationManager.createVirtualConversation
                        (5000000000000000001L, 6, null);
                conversation.mRecentContact.mUnreadCount = IMContactManager.getAllUnreadCount() - unreadBreakCount - breakContactUnreadCount;
                foldContactList.add(conversation);
            }
            return foldContactList;
        }
        return conversations;
    }

    private List<IMConversation> filterChatConversation(List<IMConversation> sigleChatList) {
        // With a source filter, rows from the last filtered snapshot are kept, and others are kept
        // only if their source matches a selected type, which is recorded in the memory-only
        // field. Without a filter, temporary conversations are dropped and, for one host package,
        // special entries are inserted at the front.
        List<IMConversation> conversations = new ArrayList<>();
        if (mRecentSourceItems.size() > 0) {
            /*按咨询来源筛选，命中的会话记下来源type*/
            for (IMConversation conversation : sigleChatList) {
                if (mRecentFilterList.contains(conversation)) {
                    conversations.add(conversation);
                } else {
                    for (IMClientConfManager.RecentSourceItem item : mRecentSourceItems) {
                        if (conversation.mRecentContact.mConsultSourceFrom == item.type) {
                            conversation.mRecentContact.mConsultSourceFromOnlyMemory = item.type;
                            conversations.add(conversation);
                            break;
                        }
                    }
                }
            }
        } else {
            for (IMConversation conversation : sigleChatList) {
                /*临时会话不在首页展示*/
                if(conversation.isTempConversation()){
                    continue;
                }
                conversations.add(conversation);
            }
            //小店添加助手会话
            IMConversation wdzsConversation = null;
            IMConversation wechatFolderAppConversation = null;
            if (IMConversationManager.hasConversation(8000000000000000000L)) {
                wdzsConversation = IMConversationManager.getConversation(8000000000000000000L, 0);
            }
            // The entry is added only if a recent contact with a last message exists; that message
            // seeds a virtual conversation when the manager has none. Because conversationFilter
            // sorts afterwards, "front" here does not fix the final position.
            IMRecentContact contact = IMRecentContactManager.getRecentContact(8000000000000000000L);
            if (contact != null && contact.mRcLastMessage != null &&
                    getContext() != null && "com.fenvolin.weishop".equals(getContext().getPackageName())) {
                if (wdzsConversation == null) {
                    List<IMMessage> messages = new ArrayList<>();
                    messages.add(contact.mRcLastMessage);
                    wdzsConversation = IMConversationManager.createVirtualConversation(8000000000000000000L,
                            5, messages);
                }
                conversations.add(0, wdzsConversation);
            }

            IMConversation adConversation = null;
            if (IMConversationManager.hasConversation(7900000000000000000L)) {
                adConversation = IMConversationManager.getConversation(7900000000000000000L, 0);
            }
            // Unlike the other special entries, this one needs only a recent contact, not a last
            // message, and its virtual conversation is created without messages.
            if (IMRecentContactManager.getRecentContact(7900000000000000000L) != null && getContext() != null
                    && "com.fenvolin.weishop".equals(getContext().getPackageName())) {
                conversations.add(0, adConversation == null
                        ? IMConversationManager.createVirtualConversation(7900000000000000000L, 10091, null)
                        : adConversation);
            }

            //微信Conversation
            IMConversation wechatFolderConversation = null;
            if (IMConversationManager.hasConversation(7800000000000000000L)) {
                wechatFolderConversation = IMConversationManager.getConversation(7800000000000000000L, 0);
            }
            IMRecentContact contactWechat = IMRecentContactManager.getRecentContact(7800000000000000000L);
            if (contactWechat != null && contactWechat.mRcLastMessage != null && getContext() != null
                    && "com.fenvolin.weishop".equals(getContext().getPackageName())) {
                if (wechatFolderConversation == null) {
                    List<IMMessage> messages = new ArrayList<>();
                    messages.add(contactWechat.mRcLastMessage);
                    wechatFolderConversation = IMConversationManager.createVirtualConversation(7800000000000000000L,
                            10090, messages);
                }
                conversations.add(0, wechatFolderConversation);
            }

            //微信appConversation
            if (IMConversationManager.hasConversation(7810000000000000000L)) {
                wechatFolderAppConversation = IMConversationManager.getConversation(7810000000000000000L, 0);
            }
            IMRecentContact contactWechatApp = IMRecentContactManager.getRecentContact(7810000000000000000L);
            if (contactWechatApp != null && contactWechatApp.mRcLastMessage != null && getContext() != null
                    && "com.fenvolin.weishop".equals(getContext().getPackageName())) {
                if (wechatFolderAppConversation == null) {
                    List<IMMessage> messages = new ArrayList<>();
                    messages.add(contactWechatApp.mRcLastMessage);
                    wechatFolderAppConversation = IMConversationManager.createVirtualConversation(7810000000000000000L,
                            10092, messages);
                }
                conversations.add(0,wechatFolderAppConversation);
            }
        }
        ImLog.debug("UserFriendRelation: filter relation type end and size is " + conversations.size());
        return conversations;
    }

    private void checkEmptyDataUIStatus(final List conversationList) {
        // Skipped after the view or activity is gone, since it touches views and resources.
        if (conversationList == null || getView() == null || getActivity() == null) {
            return;
        }
        if (conversationList.isEmpty()) {
            // Without a footer listener, the plain empty view is shown. With one, the ads-empty
            // header row is shown and footer data is requested to fill the page.
            if (mIFooterListener == null) {
                mLoadEmptyView.setVisibility(View.VISIBLE);
                mLoadEmptyView.findViewById(R.id.im_img_chat_no_message).setBackgroundResource(R.drawable.lib_im_chat_no_message);
                ((TextView) mLoadEmptyView.findViewById(R.id.im_tv_list_no_message_desc)).setText(getResources().getText(R.string.list_no_message));
            } else {
                mLoadEmptyWithAdsView.setVisibility(View.VISIBLE);
                mLoadEmptyView.setVisibility(View.GONE);
                mIFooterListener.loadMore();
            }
        } else {
            //有内容则隐藏
            mLoadEmptyWithAdsView.setVisibility(View.GONE);
            mLoadEmptyView.setVisibility(View.GONE);
            if (null != mIFooterListener) {
                // Fewer than 20 rows and no more stored contacts: footer data is requested now so
                // the page is not left short.
                if (conversationList.size() < 20 && !RecentContactLoader.getInstance().hasMoreConversations()) {
                    mIFooterListener.loadMore();
                }
            }
        }
    }


    public void setTopPaddingVisible(boolean show) {
        // Stored so onViewCreated can apply it when the status view is created later.
        mShouldShowPadding = show;
        if (mLoadStatusView != null) {
            mLoadStatusView.setTopPaddingVisible(show);
        }
        if (getView() == null) {
            return;
        }
    }

    /**
     * 延时刷新会话列表
     */
    Handler mRefreshHandler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs the special-header refresh, builds the filtered list and snapshots it while a
            // source filter is active, then posts it to the UI. The building goes through
            // AppUtils2.executePacket.
            if (msg.what == REFRESH_RECENT_CONTACT) {
                AppUtils2.executePacket(() -> {
                    if (mSpecialRecentListener != null)
                        mSpecialRecentListener.refresh();
                    List<IMConversation> conversationList = IMConversationManager.getAllConversation();
                    List<IMConversation> filterList = conversationFilter(conversationList);
                    if (mRecentSourceItems.size() > 0) {
                        mRecentFilterList.clear();
                        mRecentFilterList.addAll(filterList);
                    }
                    refreshInUIThread(filterList);
                });
            }
        }
    };

    /**
     * 设置是否折叠联系人列表
     */
    public void setFoldContact(boolean foldContact) {
        // Read on every filter pass, so it takes effect on the next refresh.
        this.isFoldContact = foldContact;
    }
    /**
     *  是否需要自定义刷新的view
     */
    public void setCustomRefresh(boolean customRefresh) {
        // Read only in onViewCreated, so it must be set before the view is created.
        this.isCustomRefresh = customRefresh;
    }


    Handler                           handler                      = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_POS_CODE) {
                handleScrollToNextUnread();
            }
        }
    };

    /**
     * 滚动到下一条未读
     */
    public void scrollToNextUnreadPosition() {
        // Ignored while a follow-up search is pending from an earlier pass.
        if (isNotifyCheckScroll) {
            return;
        }
        handler.sendEmptyMessage(REQUEST_POS_CODE);
        IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(),
                "au2a3g.c2evz9qt.JUbegk9aQF.0");
    }

    /**
     * 滑动到下一个未读分组或有未读的会话
     */
    private void handleScrollToNextUnread() {
        // Total unread comes from the chat manager for the selected sources, plus group unread
        // when groups are supported and no filter is active. Positions are turned into adapter
        // indices by subtracting the header count, plus one for the custom refresh header.
        List<Integer> filterTypes = new ArrayList<>();
        for (IMClientConfManager.RecentSourceItem item : mRecentSourceItems) {
            filterTypes.add(item.type);
        }
        int unreadCount = IMChatManager.getInstance().getUnreadCount(filterTypes);
        if (IMChatConfig.mSupportGroup&&mRecentSourceItems.size()==0) {
            unreadCount += IMChatGroupManager.getInstance().getUnreadCount();
        }
        int headerViewCount = mRecyclerView.getHeaderViewCount();
        if (isCustomRefresh) {
            headerViewCount++;
        }
        int firstVisible = getFirstVisiblePosition() - headerViewCount;
        int lastVisible = getLastVisiblePosition() - headerViewCount;
        if (firstVisible < 0) {
            firstVisible = -1;
        }
        if (lastVisible >= mAdapter.getItemCount()) {
            lastVisible = mAdapter.getItemCount() - 1;
        }
        int index = 0;
        if (unreadCount > 0) {
            boolean hasGroupTag = false;
            int unreadNum = 0;
            // Scans rows from the top through the first visible one. When their non-disturbed
            // unread alone makes up the total, the list goes back to the first of them. Example: 1
            // header, first visible 4 becomes 3; unread 2 at row 1 and 3 at row 3 with total 5
            // scrolls to 1 + 1 = 2.
            for (int i = 0; i <= firstVisible; i++) {
                IMConversation conversation = mAdapter.getItemData(i);
                if (conversation != null && conversation.getUnreadCount() > 0 && !conversation.isGroupSetDisturb()) {
                    if (!hasGroupTag) {
                        index = i;
                        hasGroupTag = true;
                    }
                    unreadNum += conversation.getUnreadCount();
                    if (unreadNum == unreadCount) {
                        smoothTo(index + headerViewCount);
                        return;
                    }
                }
            }
        }
        // At the bottom, or with no rows below the first visible one, the list goes to the first
        // unread row found above, or to row 0.
        if (lastVisible == mAdapter.getItemCount() - 1) {
            smoothTo(index + headerViewCount);
            return;
        }
        if (firstVisible + 1 >= mAdapter.getItemCount()) {
            smoothTo(index + headerViewCount);
            return;
        }
        int leftIndex = -1;
        // Looks below the first visible row for the next unread conversation. Do-not-disturb
        // groups are skipped only when the total unread is positive.
        for (int i = firstVisible + 1; i < mAdapter.getItemCount(); i++) {
            IMConversation conversation = mAdapter.getItemData(i);
            if (unreadCount > 0) {
                if (conversation != null && conversation.getUnreadCount() > 0 && !conversation.isGroupSetDisturb()) {
                    leftIndex = i;
                    break;
                }
            } else {
                if (conversation != null && conversation.getUnreadCount() > 0) {
                    leftIndex = i;
                    break;
                }
            }
        }
        if (leftIndex < 0) {
            if (unreadCount > 0) {
                // Nothing found below although unread exists. smoothTo rejects Integer.MAX_VALUE
                // as out of range, so no scroll happens now; the flag makes the next list update
                // repeat the search, for example after another page loads.
                isNotifyCheckScroll = true;
                smoothTo(Integer.MAX_VALUE);
            } else {
                smoothTo(index + headerViewCount);
            }
        } else {
            smoothTo(leftIndex + headerViewCount);
        }
    }

    private void smoothTo(int position) {
        // Rows above the viewport use a smooth scroll. Visible rows scroll by their own top so
        // they align with the list top. Rows below jump with offset 0. The fold anchor is then
        // recorded after layout.
        try {
            // 先检查数据一致性
            if (!isDataConsistent()) {
                ImLog.warn("RecentContactFragment smoothTo: data inconsistent, skipping scroll to position " + position);
                return;
            }
            
            // 检查 position 是否有效
            if (position < 0 || position >= mAdapter.getItemCount()) {
                ImLog.warn("RecentContactFragment smoothTo: invalid position " + position + ", itemCount=" + mAdapter.getItemCount());
                return;
            }
            
            ImLog.info("滚动到 " + position);
            int firstVisible = getFirstVisiblePosition();
            if (position < firstVisible) {
                mRecyclerView.smoothScrollToPosition(position);
            } else if (position <= getLastVisiblePosition()) {
                int movePosition = position - firstVisible;
                // findViewByPosition can return null here; the catch falls back to a plain smooth
                // scroll.
                if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                    try {
                        int top = mRecyclerView.getLayoutManager().findViewByPosition(position).getTop();
                        mRecyclerView.smoothScrollBy(0, top);
                    } catch (Exception e) {
                        ImLog.error("RecentContactFragment smoothTo: error getting view position", e);
                        mRecyclerView.smoothScrollToPosition(position);
                    }
                }
            } else {
                try {
                    ((WrapStaggeredGridLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                } catch (Exception e) {
                    ImLog.error("RecentContactFragment smoothTo: error scrolling to position", e);
                    mRecyclerView.smoothScrollToPosition(position);
                }
            }
            
            mRecyclerView.post(() -> {
                if (isFoldContact && foldContactStatus && IMClientConfManager.EnterConfig.foldContactsShowCount > 0) {
                    mCurrentFirstItem = getFirstVisiblePosition();
                    if (mRecyclerView.getChildAt(0) != null) {
                        mCurrentFirstOffset = mRecyclerView.getChildAt(0).getTop();
                    }
                }
            });
        } catch (IndexOutOfBoundsException e) {
            ImLog.error("RecentContactFragment smoothTo IndexOutOfBoundsException: position=" + position + 
                ", itemCount=" + (mAdapter != null ? mAdapter.getItemCount() : "null"), e);
        } catch (Exception e) {
            ImLog.error("RecentContactFragment smoothTo Exception: position=" + position, e);
        }
    }

    @Override
    public void onStartConnect() {
    }

    @Override
    public void onReceivingData() {

    }

    @Override
    public void onReceiveDataComplete() {
    }



    @Override
    public void onConnectionSuccess() {
        if (getActivity() == null) {
            return;
        }
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (mNoticeBean == null) {
                    getNoticeInfo();
                }
                setOfflineTipStatus();
            }
        });
    }

    @Override
    public void onConnectionClosed() {

    }

    @Override
    public void onReconnecting(int reconnectStep) {

    }

    @Override
    public void onReconnectionFailed() {

    }

    private class ConversationChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Kick-out clears footer data. Fold-load-all unfolds. The two clear-unread actions
            // adjust folder badges. Conversation change refreshes, or forces a reload after 500 ms
            // when the forced flag is set. Every other registered action refreshes when the
            // fragment is visible.
            if (intent.getAction().equals(IMUtils.ActionUtil.getKickoutOutActionForWeishopAction(context))) {
                clearFootData();
            } else if (intent.getAction().equals(IMUtils.ActionUtil.getFoldContactLoadAllBroadcastAction(context))) {
                foldContactStatus = false;
                unfoldContact();
            } else if (intent.getAction().equals(IMUtils.ActionUtil.notifyWeChatSingleContactClearUnread(context))) {
                int unreadCount = intent.getIntExtra("unreadCount", 0);
                if (unreadCount > 0) {
                    onWechatContactClearUnread(unreadCount);
                }
            } else if (intent.getAction().equals(IMUtils.ActionUtil.notifyWeChatAppSingleContactClearUnread(context))) {
                int unreadCount = intent.getIntExtra("unreadCount", 0);
                if (unreadCount > 0) {
                    onWechatAppContactClearUnread(unreadCount);
                }
            } else if (intent.getAction().equals(IMUtils.ActionUtil.getConversationChangeAction(context))) {
                boolean forcedUpdate = intent.getBooleanExtra("key_forced_update", false);
                if (forcedUpdate) {
                    // The delay lets the sender's change settle before onForcedUpdate reloads from
                    // the loaders.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onForcedUpdate();
                        }
                    }, 500);
                } else if (!mHidden) {
                    refresh();
                }
            } else if (!mHidden) {
                refresh();
            }
        }
    }

    @Override
    public boolean isRegisterKickReceiver() {
        return true;
    }


    private class ReceiveNewMessageBraodcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Aborting only affects ordered broadcasts. There it stops lower-priority receivers of
            // the same new-message action, such as the change receiver, from refreshing again.
            if (!mHidden) {
                refresh();
                abortBroadcast();
            }
        }
    }

    @Deprecated
    public void scrollToFirstUnreadPosition() {

    }

    /**
     * 设置下子账号下线提示信息
     */
    private void setOfflineTipStatus() {
        // Only sub-account sessions touch the tip; for other accounts it keeps whatever visibility
        // the layout gave it.
        if (IMSessionManager.getInstance().isChildCustomService()) {
            if (mOfflineTipInnerParentView != null) {
                if (IMChatManager.getInstance().isChildCustomServiceOffline()) {
                    mOfflineTipInnerParentView.setVisibility(View.VISIBLE);
                } else {
                    mOfflineTipInnerParentView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void getNoticeInfo() {
        // Only for logged-in main accounts with the reply tip enabled. The local lookup can return
        // null while a server request runs; that request later sets mNoticeBean and redraws.
        if (isShowReplyTipView && IMSessionManager.getInstance().isLogin()
                && !IMSessionManager.getInstance().isChildCustomService()
                && (mShowType & 0) == 0) {
            mNoticeBean = getNoticeFromLocal();
            configNoticeView();
        }
    }

    private void configNoticeView() {
        // Draws the current notice first, then installs a click handler that opens the notice link
        // if one is stored.
        notifyRefreshNotice();
        if (getActivity() == null || mReplyTipInnerParentView == null) {
            return;
        }
        mReplyTipInnerParentView.setOnClickListener((v) -> {
            if (mNoticeBean == null || TextUtils.isEmpty(mNoticeBean.url)) {
                return;
            }
            IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(),
                    "au2a3g.c2evz9qt.JUbegk9aQF.1");
            IMUtils.processUrlInMsg(getActivity(), mNoticeBean.url);
        });
    }

    private void notifyRefreshNotice() {
        if (getActivity() == null || mReplyTipInnerParentView == null) {
            return;
        }

        // Visible only with non-empty notice text; each time it is shown, a report is sent.
        if (mNoticeBean != null && !TextUtils.isEmpty(mNoticeBean.notice)) {
            mReplyTipInnerParentView.setVisibility(View.VISIBLE);
            TextView textView = mReplyTipInnerParentView.findViewById(R.id.im_id_recent_reply_top_tip);
            textView.setText(mNoticeBean.notice);
            IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(),
                    "au2a3g.c2evz9qt.JUbegk9aQF.2");
        } else {
            mReplyTipInnerParentView.setVisibility(View.GONE);
        }
    }

    private NoticeBean getNoticeFromLocal() {
        // The cache is kept per uid. A stored entry is used for 12 hours (43,200,000 ms), measured
        // in either direction so a clock set back also expires it. Example: 11 h old is used; 13 h
        // old triggers a server request and returns null.
        long currentId = IMSessionManager.getInstance().getCurrentUid();
        String fromUserStr = IMUtils.getPreferenceEntry().getString(currentId + "_notice_key_recentcontact", "");
        if (TextUtils.isEmpty(fromUserStr)) {
            requestNoticeFromServer();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(fromUserStr);
                long updateTime = jsonObject.optLong("time");
                long currentTime = System.currentTimeMillis();
                if (updateTime > 0 && Math.abs(currentTime - updateTime) < (12 * 60 * 60 * 1000)) {
                    NoticeBean bean = new NoticeBean();
                    bean.notice = jsonObject.optString("notice");
                    bean.url = jsonObject.optString("url");
                    return bean;
                } else {
                    requestNoticeFromServer();
                }
            } catch (JSONException e) {
                requestNoticeFromServer();
            }
        }
        return null;
    }

    private void updateNoticeInLocal(String noticeStr, String url) {
        // Stores the notice with the current time as JSON under the uid key, sets mNoticeBean and
        // redraws on the UI thread, since the server callback may arrive off it.
        if (!IMSessionManager.getInstance().isLogin()) {
            return;
        }
        long currentId = IMSessionManager.getInstance().getCurrentUid();
        long currentTime = System.currentTimeMillis();
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("time", currentTime);
            jsObject.put("notice", noticeStr);
            jsObject.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IMUtils.getPreferenceEntry().putString(currentId + "_notice_key_recentcontact", jsObject.toString());
        mNoticeBean = new NoticeBean(noticeStr, url);
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                notifyRefreshNotice();
            }
        });
    }

    private void requestNoticeFromServer() {
        // Sends the uid, the value 3 and a JSON extension holding the source type. A null response
        // stores a built-in default notice and link. Errors are only logged, so with nothing
        // cached the next check asks again.
        if (!IMSessionManager.getInstance().isLogin()) {
            return;
        }
        ImLog.debug("http getNotice need to load from server");
        long currentId = IMSessionManager.getInstance().getCurrentUid();
        JSONObject jsObject = new JSONObject();
        int sourceType = IMUtils.getSourceTypeValue(getActivity());
        String extejson = "";
        try {
            jsObject.put("sourceType", sourceType);
            extejson = jsObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.sendThorRequest(HttpRequestFactory.createGetUserNoticeThor(currentId, 3, extejson), new IRespCallback<UserNoticeBean>() {
            @Override
            public void onSuccess(UserNoticeBean userNoticeBean) {
                if (userNoticeBean != null) {
                    updateNoticeInLocal(userNoticeBean.notice, userNoticeBean.url);
                } else {
                    updateNoticeInLocal("客服提效!可按售前售后/客户/商品/咨询来源分流", "https://notice.example/help/notice.html");
                }
            }

            @Override
            public void onError(int code, String msg) {
                ImLog.debug("http getNotice fail:" + msg);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    private static class NoticeBean {
        /**
         * Text and link of the reply notice; either may be empty when the cache or response lacks
         * it.
         */
        String notice;
        String url;

        public NoticeBean() {
        }

        public NoticeBean(String notice, String url) {
            this.notice = notice;
            this.url = url;
        }
    }

    /**
     * Keys of conversations of this chat type already held in memory; loaders receive them when
     * fetching the next page.
     */
    private Set<Long> getHashLoadData(int chatType) {
        return IMConversationManager.getConvesationKeyByType(chatType);
    }

    @Override
    public void onStart() {
        // Passes the start event to both host header listeners.
        super.onStart();
        if (mTopViewListener != null) {
            mTopViewListener.onFragmentStart();
        }
        if (mTopestViewListener != null) {
            mTopestViewListener.onFragmentStart();
        }
    }

    public void setRecentTopViewListener(IRecentTopViewListener recentTopViewListener) {
        // Only stores the view; onViewCreated attaches it. After the view exists, addRecentTopView
        // must be used instead. A null view replaces the listener but keeps any earlier view.
        mTopViewListener = recentTopViewListener;
        View topView = recentTopViewListener.createView();
        if (topView == null) {
            return;
        }
        mAddHeaderTopView = topView;
    }

    public void setRecentTopestViewListener(IRecentTopViewListener recentTopestViewListener) {
        // Same as setRecentTopViewListener, but onViewCreated inserts this view at index 0, above
        // the built-in header rows.
        mTopestViewListener = recentTopestViewListener;
        View topView = recentTopestViewListener.createView();
        if (topView == null) {
            return;
        }
        mAddHeaderTopestView = topView;
    }

    public void removeRecentTopView() {
        // Detaches and forgets the view; the listener stays registered and still gets refresh and
        // scroll calls.
        if (mAddHeaderTopView != null) {
            mHeaderViewRoot.removeView(mAddHeaderTopView);
            mAddHeaderTopView = null;
        }
    }

    public void removeRecentTopestView() {
        if (mAddHeaderTopestView != null) {
            mHeaderViewRoot.removeView(mAddHeaderTopestView);
            mAddHeaderTopestView = null;
        }
    }

    /**
     * Needs the header root from onViewCreated. The ads-empty view is removed and re-added so it
     * stays last. The top view listener is not changed.
     */
    public void addRecentTopView(View view) {
        if (mAddHeaderTopView != null) {
            removeRecentTopView();
        }
        mAddHeaderTopView = view;
        mHeaderViewRoot.addView(mAddHeaderTopView);
        mHeaderViewRoot.removeView(mLoadEmptyWithAdsView);
        mHeaderViewRoot.addView(mLoadEmptyWithAdsView);
    }

    public void addRecentTopView(IRecentTopViewListener recentTopViewListener) {
        // Replaces both the listener and its view. If createView returns null, the old view is
        // already removed and nothing is added.
        if (mAddHeaderTopView != null) {
            removeRecentTopView();
        }
        mTopViewListener = recentTopViewListener;
        View topView = recentTopViewListener.createView();
        if (topView == null) {
            return;
        }
        mAddHeaderTopView = topView;
        mHeaderViewRoot.addView(mAddHeaderTopView);
        mHeaderViewRoot.removeView(mLoadEmptyWithAdsView);
        mHeaderViewRoot.addView(mLoadEmptyWithAdsView);
    }

    public void addRecentTopestView(IRecentTopViewListener recentTopestViewListener) {
        // Inserted at index 0, so the ads-empty view stays last without being moved.
        if (mAddHeaderTopestView != null) {
            removeRecentTopestView();
        }
        mTopestViewListener = recentTopestViewListener;
        View topView = recentTopestViewListener.createView();
        if (topView == null) {
            return;
        }
        mAddHeaderTopestView = topView;
        mHeaderViewRoot.addView(mAddHeaderTopestView, 0);
    }

    /**
     * createView is called once per registration. refresh comes from onRefresh, onFragmentStart
     * from onStart, and onScrollStateChanged from the list scroll listener.
     */
    public interface IRecentTopViewListener {
        View createView();

        void onFragmentStart();

        void refresh();

        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onScrollStateChanged(RecyclerView recyclerView, int newState);

    }

    /**
     * refresh is called from each throttled list refresh, before the conversations are filtered.
     */
    public interface ISpecialRecentListener {
        View createView();

        void refresh();
    }

    /** 宿主加在列表头部的行被点时回调（消息盒子的各个消息区） */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, long id);
    }

    private OnItemClickListener mHeaderItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mHeaderItemClickListener = listener;
    }

    /**
     * 按布局依次加一行到列表头部的末尾，返回这些行；列表还没建好时返回 null
     */
    public View[] addHeaderViews(int[] resIds) {
        // Rows are inflated with the header root as parent for layout params but attached by hand.
        // Each row's index is passed as both position and id. They go after the ads-empty view
        // until a later add call moves that view back to the end.
        if (mHeaderViewRoot == null || getActivity() == null) {
            return null;
        }
        View[] views = new View[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            final int position = i;
            final View view = LayoutInflater.from(getActivity()).inflate(resIds[i], mHeaderViewRoot, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHeaderItemClickListener != null) {
                        mHeaderItemClickListener.onItemClick(view, position, position);
                    }
                }
            });
            mHeaderViewRoot.addView(view);
            views[i] = view;
        }
        return views;
    }

    public void setSpecialRecentListener(ISpecialRecentListener specialRecentListener) {
        // The old special view is removed first. Adding the new one needs the header root, so
        // calls before onViewCreated must not pass a listener whose createView returns a view.
        if (mSpecialRecentView != null) {
            mHeaderViewRoot.removeView(mSpecialRecentView);
            mSpecialRecentView = null;
        }
        mSpecialRecentListener = specialRecentListener;
        View view = specialRecentListener.createView();
        if (view == null) {
            return;
        }
        mSpecialRecentView = view;
        mHeaderViewRoot.addView(mSpecialRecentView);
        mHeaderViewRoot.removeView(mLoadEmptyWithAdsView);
        mHeaderViewRoot.addView(mLoadEmptyWithAdsView);
    }

    public void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Hides the soft keyboard only when the window is not already in the hidden input state
        // and some view has focus.
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && activity.getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public RecyclerView getListView() {
        return mRecyclerView;
    }

    public void setFooterListener(IFooterListener footerListener) {
        // Presence of a listener changes the empty state, load-more and scroll forwarding, so set
        // it before initData runs.
        this.mIFooterListener = footerListener;
    }

    public List<IMGUFConversation> getFooterConversations() {
        return footerConversations;
    }

    public <Data> void addFooterData(List<Data> dataList) {
        // Load-more state is settled first, even for empty input. New items get running indices,
        // the adapter footer is reset with the full list, and prefetch is switched on once.
        onLoadMoreSuccess(RecentContactLoader.getInstance().hasMoreConversations());
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        List<IMGUFConversation> updateList = new ArrayList<>();
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            IMGUFConversation conversation = new IMGUFConversation(footerConversations.size(), dataList.get(i));
            updateList.add(conversation);
            footerConversations.add(conversation);
        }
        mAdapter.resetFooterData(footerConversations);
        if (!hasFirstLoadMore && mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            hasFirstLoadMore = true;
            mRecyclerView.getLayoutManager().setItemPrefetchEnabled(true);
        }
    }

    public void clearFootData() {
        // Nothing is cleared without a footer listener, since no footer data can exist then.
        if (mIFooterListener != null) {
            mAdapter.clearFooterData();
            footerConversations.clear();
            mRecyclerView.setStateViewEnabled(false);
        }
    }

    /**
     * onScroll gets footer-relative start and end positions and the number of footer items;
     * initData runs from initData, and refresh from onRefresh.
     */
    public interface IFooterListener {
        void initData();

        void refresh();

        boolean hasMore();

        void loadMore();

        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onScroll(RecyclerView recyclerView, int startPos, int endPos, int totalItem);
    }

    private static final int REFRESH_RECENT_CONTACT           = 100; // 延时刷新会话列表的消息类型
    private static final int RECENT_COMMON_POOL_SIZE          = 12; // 普通布局的对象池上限设置
    private static final int RECENT_GROUP_POOL_SIZE           = 8;  // 普通群的对象池上限设置
    private static final int RECENT_NEW_SPACE_GROUP_POOL_SIZE = 12; // 新空间群的对象池上限设置
    private static final int RECENT_ITEM_VIEW_CACHE_SIZE      = 12; // ViewHolder 缓存数量设置
    /**
     * Time of the last immediate refresh message; handleRefresh compares it against the 400 ms
     * window in mRefreshDelay.
     */
    private       long                               mRefreshTime  = 0;
    private       long                               mRefreshDelay = 400;

    private int getFirstVisiblePosition() {
        // With two spans, each span reports its own first visible item; the smaller one is the top
        // of the list. Example: [4, 5] gives 4.
        int[] first = ((WrapStaggeredGridLayoutManager) mRecyclerView.getLayoutManager())
                .findFirstVisibleItemPositions(null);

        return Math.min(first[0], first[1]);
    }

    private int getLastVisiblePosition() {
        // The larger of the two spans' last visible positions is the lowest row on screen.
        int[] last = ((WrapStaggeredGridLayoutManager) mRecyclerView.getLayoutManager())
                .findLastVisibleItemPositions(null);
        return Math.max(last[0], last[1]);
    }

    public void changeHidden(boolean hidden) {
        // Lets the host mark visibility without onHiddenChanged; unlike that callback, it neither
        // refreshes nor reports exposure.
        this.mHidden = hidden;
    }

    private class IMOnItemLongClickListener implements ByRecyclerView.OnItemLongClickListener {

        @Override
        public boolean onLongClick(View view, int position) {
            IMConversation imConversation = mAdapter.getItemData(position);
            if(imConversation == null
                    || imConversation instanceof IMGUFConversation){
                return false;
            }

            if(mItemClickDialog == null) {
                mItemClickDialog = new RecentItemDialog(getActivity());
            }
            Map<Integer, RecentItemDialog.DialogBean> dialogBeanMap = mItemClickDialog.getDatas();
            mItemClickDialog.clearShowFlag();
            // Sub-accounts get no menu for this conversation, but the press is still consumed.
            if (IMSessionManager.getInstance().isChildCustomService() && imConversation.mParticipant.mId == 8000000000000000000L) {
                return true;
            }
            if(imConversation instanceof WeChatFolderConversation) {
                int remindFlag = ((WeChatFolderConversation) imConversation).getRemindFlag();
                if(remindFlag == 1) {
                    dialogBeanMap.get(12).isShow = true;
                } else {
                    dialogBeanMap.get(11).isShow = true;
                }
            } else if (imConversation instanceof NewSpaseConversation
                    || imConversation instanceof PurpleChatConversation) {
                return true;
            } else {
                if(imConversation.mRecentContact.mTopStatus != 1) {
                    dialogBeanMap.get(1).isShow = true;
                } else {
                    dialogBeanMap.get(2).isShow = true;
                }

                // Mark-unread is offered only when the switch is on and for single chats with
                // contact type 0 that have no unread and have a last message.
                if(IMClientConfManager.tagUnreadSwitch() && imConversation.mChatType == 0
                        && imConversation.mParticipant.getContactType() == 0
                        && imConversation.getUnreadCount() == 0 && imConversation.getLastMsg() != null)
                {
                    dialogBeanMap.get(4).isShow = true;
                }
                if(imConversation.mChatType == 0){
                    IMChatContact contact = (IMChatContact)imConversation.mParticipant;
                    if(contact.getContactType() == 0 ||
                            contact.getContactType() == 10060) {
                        dialogBeanMap.get(3).isShow = true;
                    } else if (contact.getContactType() == 6 || contact.getContactType() == 10091){
                        // These contact types get no menu, even though pin flags were already set
                        // above.
                        return false;
                    }
                } else {
                    dialogBeanMap.get(3).isShow = true;
                }

            }
            mItemClickDialog.updateView(dialogBeanMap);
            mItemClickDialog.setOnDialogItemClickListener(new RecentItemDialog.OnDialogItemClickListener() {
                @Override
                public void onItemClick(int operation) {
                    onDialogItemClick(operation, imConversation, position);
                    mItemClickDialog.dismiss();
                }
            });
            mItemClickDialog.show();
            return true;
        }

    }

    private class IMOnItemClickListener implements ByRecyclerView.OnItemClickListener {

        @Override
        public void onClick(View view, int position) {
            if (mAdapter == null) {
                return;
            }
            IMConversation imConversation = mAdapter.getItemData(position);
            if (imConversation == null || imConversation instanceof IMGUFConversation) {
                return;
            }
            if (imConversation.mParticipant.mId == 7835695076875894975L) {//官方通知
                HashMap<String, String> params = new HashMap<>();
                if ("com.fenvolin.weishop".endsWith(getActivity().getPackageName())) {
                    params.put("im_apptype", "xd");
                } else if ("com.fenvolin.qualator.buyer".endsWith(getActivity().getPackageName())) {
                    params.put("im_apptype", "wdb");
                }
                params.put("im_platform", "android");
                IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(),
                        "a68b3f.detail.weidianzhushou.0", params);
            }
            if (imConversation instanceof WeChatFolderConversation) { //子账号下线
                if (IMSessionManager.getInstance().isChildCustomServiceOffline()) {
                    showSubAccountOfflineDialog();
                    return;
                }
            }
            ((AbsContactItemViewProxy) view.getTag(R.id.im_id_contact_view))
                    .onItemClick(getContext(), imConversation);
        }
    }

    public boolean isDataConsistent() {
        // Blocks scroll and data updates when the adapter count differs from its data list, the
        // count is negative, or the layout manager is missing; any exception also counts as
        // inconsistent.
        if (mAdapter == null || mRecyclerView == null) {
            ImLog.warn("RecentContactFragment isDataConsistent: adapter or recyclerView is null");
            return false;
        }
        
        try {
            int adapterCount = mAdapter.getItemCount();
            int dataCount = mAdapter.getData() != null ? mAdapter.getData().size() : 0;
            
            if (adapterCount != dataCount) {
                ImLog.warn("RecentContactFragment data inconsistency: adapterItemCount=" + adapterCount + ", dataSize=" + dataCount);
                return false;
            }
            
            // 检查 itemCount 是否为负数
            if (adapterCount < 0) {
                ImLog.warn("RecentContactFragment isDataConsistent: negative item count");
                return false;
            }
            
            // 检查 layoutManager 是否存在
            if (mRecyclerView.getLayoutManager() == null) {
                ImLog.warn("RecentContactFragment isDataConsistent: layoutManager is null");
                return false;
            }
            
            return true;
        } catch (Exception e) {
            ImLog.error("RecentContactFragment isDataConsistent Exception", e);
            return false;
        }
    }

    private void safeScrollToPosition(int position) {
        // Restores the fold anchor with the recorded pixel offset, so the same row sits at the
        // same height as before unfolding.
        if (!isDataConsistent()) {
            ImLog.warn("RecentContactFragment safeScrollToPosition: data inconsistent, skipping scroll to position " + position);
            return;
        }
        if (position >= 0 && position < mAdapter.getItemCount()) {
            try {
                ((WrapStaggeredGridLayoutManager) mRecyclerView.getLayoutManager())
                        .scrollToPositionWithOffset(position, mCurrentFirstOffset);
            } catch (Exception e) {
                ImLog.error("RecentContactFragment safeScrollToPosition Exception: position=" + position, e);
            }
            return;
        }
        ImLog.warn("RecentContactFragment safeScrollToPosition: invalid position " + position + ", itemCount="
                + mAdapter.getItemCount());
    }

    public void safePrefetchControl(boolean enable) {
    }

    public void setRVPrefetch(boolean enable) {
    }

    public void scrollToFooterPosition(int position, int offset){
    }

    public void scrollToTop(){
        // Jumps instantly to the first row, but only when there are rows and the data is
        // consistent.
        try {
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                // 先检查数据一致性
                if (!isDataConsistent()) {
                    ImLog.warn("RecentContactFragment scrollToTop: data inconsistent, skipping scroll");
                    return;
                }
                mRecyclerView.scrollToPosition(0);
            }
        } catch (Exception e) {
            ImLog.error("RecentContactFragment scrollToTop Exception", e);
        }
    }

    /**
     * 更新列表数据
     * @param conversations 要更新的数据
     */
    private void safeUpdateAdapterData(final List<IMConversation> conversations) {
        // Normal refreshes use the non-fold reset.
        safeUpdateAdapterData(conversations, false);
    }

    /**
     * 数据一致时才更新列表数据
     * @param conversations 要更新的数据
     */
    private void safeUpdateAdapterData(final List<IMConversation> conversations, final boolean isFold) {
        // An inconsistent adapter keeps its old rows instead of being reset. Fold mode uses
        // resetFoldData, as unfoldContact needs.
        try {
            safePrefetchControl(false);
            
            // 检查数据一致性
            if (!isDataConsistent()) {
                ImLog.warn("RecentContactFragment safeUpdateAdapterData: data inconsistent, skipping update");
                safePrefetchControl(true);
                return;
            }
            
            // 更新数据
            if(isFold){
                mAdapter.resetFoldData(conversations);
            }else {
                mAdapter.resetData(conversations);
            }
            
            new android.os.Handler().postDelayed(() -> {
                safePrefetchControl(true);
            }, 100);
            
        } catch (Exception e) {
            ImLog.error("RecentContactFragment safeUpdateAdapterData Exception", e);
            safePrefetchControl(true);
        }
    }

    /**
     * 从GapWorker异常中恢复的方法
     */
    public void recoverFromGapWorkerException() {
        // When data is inconsistent, the adapter is emptied on the UI thread and a refresh
        // rebuilds it; otherwise nothing is reloaded.
        try {
            ImLog.info("RecentContactFragment: 开始从GapWorker异常恢复...");
            
            safePrefetchControl(false);
            
            // 检查数据一致性
            if (!isDataConsistent()) {
                ImLog.warn("RecentContactFragment: 数据不一致，重新加载数据...");
                
                // 清空数据后重新刷新
                SystemUtils.runInUIThread(() -> {
                    try {
                        if (mAdapter != null) {
                            mAdapter.resetData(new ArrayList<>());
                        }
                        
                        // 重新触发数据刷新
                        refresh();
                        
                    } catch (Exception e) {
                        ImLog.error("RecentContactFragment: 恢复过程中刷新失败", e);
                    }
                });
            } else {
                ImLog.info("RecentContactFragment: 数据一致，重新启用预取...");
                safePrefetchControl(true);
            }
            
        } catch (Exception e) {
            ImLog.error("RecentContactFragment: 恢复过程失败", e);
            safePrefetchControl(true);
        }
    }

    /**
     * 上报列表曝光
     */
    private void reportListExposure(int startPos, int endPos) {
        // Exposure positions include the custom top items, so those are subtracted and only
        // conversation rows are reported. Example: 1 top item, range 0..5 and 3 conversations
        // reports indices 0..2 and skips -1, 3 and 4.
        if (mAdapter == null || mRecyclerView == null) {
            return;
        }
        int headerViewCount = 0;
        if (mRecyclerView != null) {
            headerViewCount = mRecyclerView.getCustomTopItemViewCount();
        }
        int messageCount = 0;
        if (mAdapter.getAllMessageData() != null) {
            messageCount = mAdapter.getAllMessageData().size();
        }
        for (int i = startPos; i <= endPos; i++) {
            int adapterPos = i - headerViewCount;
            if (adapterPos >= 0 && adapterPos < messageCount) {
                IMConversation conversation = mAdapter.getItemData(adapterPos);
                if (conversation != null && !(conversation instanceof IMGUFConversation)
                        && conversation.mParticipant != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("contact_type", String.valueOf(conversation.getParticipant().getContactType()));
                    params.put("contact_id", String.valueOf(conversation.mParticipant.mId));
                    params.put("position", String.valueOf(adapterPos));
                    IMReportManager.getInstance().simpleReport("2201", "sessionExposure", IMReportManager.IMReportInnerConstantPage.RECENT_CONTACT_MAIN.getValue(), params);
                }
            }
        }
    }

    /**
     * 映射会话类型
     */
    private String mapConversationType(IMConversation conversation) {
        // The special conversation classes are checked before the contact-type switch; for folder
        // conversations, 10092 selects the app variant. Any other contact type gives "unknown".
        int contactType = conversation.mParticipant.getContactType();
        
        // 特殊会话类型
        if (conversation instanceof NewSpaseConversation) {
            return "new_space";
        }
        if (conversation instanceof PurpleChatConversation) {
            return "purple_chat";
        }
        if (conversation instanceof WeChatFolderConversation) {
            return contactType == 10092 ? "wechat_app" : "wechat";
        }
        
        // 通用类型判断
        switch (contactType) {
            case 0:
                return "single";
            case 1:
                return "temp";
            case 3:
                return "group";
            case 5:
                return "subaccount";
            case 6:
                return "fold";
            case 10040:
                return "ads";
            case 10102:
                return "new_space_group";
            default:
                return "unknown";
        }
    }
    
    /**
     * 映射群类型子类型
     */
    private String mapGroupSubType(IMConversation conversation) {
        // Returns an empty string for contact types outside the four listed.
        int contactType = conversation.mParticipant.getContactType();
        switch (contactType) {
            case 3:
                return "normal_group";
            case 10099:
                return "new_space_folder";
            case 10101:
                return "purple_chat";
            case 10102:
                return "new_space_group";
            default:
                return "";
        }
    }

    public static boolean isSettingsButtonVisible() {
        // Returns a constant true.
        return true;
    }

    private void onDialogItemClick(final int operation, final IMConversation chatData, final int position) {
        // On success the list refreshes; errors show a toast on the UI thread if the activity is
        // still there. Report parameters are built from the conversation before the operation
        // switch.
        NetworkCallbackFactory.AbsRespDefaultCallback callback = new NetworkCallbackFactory.
                AbsRespDefaultCallback() {
            @Override
            public void onSuccess(Object result) {
                refresh();
            }

            @Override
            public void onError(int code, final String msg) {
                SystemUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        final FragmentActivity activity = getActivity();
                        if (activity != null) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        
        // 构建上报参数
        Map<String, String> params = new HashMap<>();
        params.put("contact_type", String.valueOf(chatData.getParticipant().getContactType()));
        params.put("contact_id", String.valueOf(chatData.mParticipant.mId));
        params.put("position", String.valueOf(position));
        
        switch (operation) {
            case 1:
            case 2:
                if(chatData != null && chatData.mParticipant != null){
                    // Pinning needs a network; without it a toast is shown and no request is sent.
                    if (!(NetworkUtil.isNetworkAvailable(getActivity()))) {
                        Toast.makeText(getActivity(), "设置失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(operation == 1){
                        IMChatManager.getInstance().setTopContact(chatData.mParticipant.mId, 1, callback);
                        if(mFriendType == 1) {
                            IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(),
                                    "au2a3g.c2evz9qt.vivzp5vcxr.0");
                        }
                        params.put("if_pin", "1"); // 置顶
                    } else {
                        IMChatManager.getInstance().setTopContact(chatData.mParticipant.mId, 2, callback);
                        params.put("if_pin", "0"); // 取消置顶
                    }
                    
                    // 上报点击事件
                    IMReportManager.getInstance().simpleReport(IMReportManager.getInstance().getClickEventID(),
                            "pin", IMReportManager.IMReportInnerConstantPage.RECENT_CONTACT_MAIN.getValue(), params);
                }
                break;
            case 4:
                if(chatData != null && chatData.getLastMsg() != null){
                    // A last message without a server id falls back to the newest message that has
                    // one. If none exists, the error callback fires instead of sending the
                    // request.
                    long serverMsgId = chatData.getLastMsg().mServerMsgID;
                    if(serverMsgId <= 0){
                        List<IMMessage> messages = chatData.getAllMessage();
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            IMMessage message = messages.get(i);
                            if(message != null && message.mServerMsgID > 0){
                                serverMsgId = message.mServerMsgID;
                                break;
                            }
                        }
                        if(serverMsgId <= 0){
                            callback.onError(1, "无法标记未读");
                            return;
                        }
                    }
                    IMChatManager.getInstance().setTagUnread(chatData.mParticipant.mId, serverMsgId, callback);
                    
                    // 上报点击事件（设置未读）
                    IMReportManager.getInstance().simpleReport(IMReportManager.getInstance().getClickEventID(),
                            "a68b3f.list.set_noread.0", 
                            IMReportManager.IMReportInnerConstantPage.RECENT_CONTACT_MAIN.getValue(), params);
                }else{
                    callback.onError(1, "没有消息无法标记未读");
                }
                break;
            case 3:
                deleteConversation(chatData, position ,params);
                break;
            case 11:
            case 12:
                // Only folder conversations toggle their reminder; the callback does nothing
                // extra, so the list is not refreshed from here.
                if(chatData instanceof WeChatFolderConversation){
                    ((WeChatFolderConversation)chatData).setRemind(new NetworkCallbackFactory.AbsRespDefaultCallback(){
                        @Override
                        public void onSuccess(Object result) {
                            super.onSuccess(result);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * 删除会话
     * @param chatData 会话数据
     * @param position 会话位置
     * @param params 上报参数
     */
    private void deleteConversation(final IMConversation chatData, final int position, final Map<String,String> params) {
        // Deletion runs only after the user confirms and a network is available. It passes true to
        // the manager, and the report is sent only from the success callback.
        CustomDialog dialog = new CustomDialog(this.getActivity());
        dialog.setMessage("确定要删除此联系人？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (chatData != null && chatData.mParticipant != null) {
                    if(!(NetworkUtil.isNetworkAvailable(getActivity()))) {
                        Toast.makeText(getActivity(), "删除失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        ImLog.debug("begin to delete conversation - onContextItemSelected");
                        IMConversationManager.deleteConversation(chatData.mParticipant.mId, chatData.mChatType, true,
                                new IMConversationManager.DeleteCallback() {

                                    @Override
                                    public void onSuccess() {
                                        IMReportManager.getInstance().simpleReport(IMReportManager.getInstance().getClickEventID(),
                                                "delete", IMReportManager.IMReportInnerConstantPage.RECENT_CONTACT_MAIN.getValue(), params);
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        final FragmentActivity activity = getActivity();
                                        if (activity != null) {
                                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                    }
                }
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

}
