/*
 * Base fragment for a product search results page. It drives a list that loads more when pulled
 * up, a loading layout that shows the loading, error and empty states, and floating buttons for
 * back to top, footprint, red packet and feedback. onViewCreated2 binds the views before the
 * scroll listener and list setup use them, and then builds filterInfo from mParams. Every scroll
 * event decides which buttons show: the up button appears past one screen of offset, and a fast
 * scroll shows the red packet, or the feedback entry when there is no red packet. loadData,
 * resetLoadState, onRedPacketTabSelected and onReportTriggered are empty here, and each load
 * trigger in the class goes through loadData.
 */
package com.jalnelix.android.wdb.search.fragment.searchproduct.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.DeviceUtils;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCode;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.BaseKeepAliveFragment;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FileUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.activity.SearchResultActivity;
import com.jalnelix.android.wdb.search.behavior.SearchHeaderBehavior;
import com.jalnelix.android.wdb.search.behavior.SearchTitleBehavior;
import com.jalnelix.android.wdb.search.dialog.RedPackageDialog;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.ActivityTag;
import com.jalnelix.android.wdb.search.model.response.productsearch.RemindInfo;
import com.jalnelix.android.wdb.search.util.FootprintIdManager;
import com.jalnelix.android.wdb.search.util.WdbLoggerFactory;
import com.jalnelix.android.wdb.search.util.LoginHelper2;
import com.jalnelix.android.wdb.search.util.SearchTrackingHelper;
import com.jalnelix.android.wdb.search.view.FootViewFactory;
import com.jalnelix.android.wdb.search.view.SearchTabView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager.SpeedLinearLayoutManager;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.qualator.configcenter.ConfigCenter;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 搜索商品页面基类
 */

public class SearchBaseFragment extends BaseKeepAliveFragment implements View.OnClickListener, WDLoadingLayout.OnRetryListener, SearchTitleBehavior.TitleListener, SearchPageEventHandler, SearchTabView.TabSelectListener, OnRefreshListener {

    /**
     * Red packet popup views, found in bindViews and shown at most once per install by
     * showRedPacketIfNeeded.
     */
    private TextView redPackageDescView;
    private ImageView redPackageCloseView;
    private RelativeLayout redPackageTipLayout;

    /**
     * Passed to loadData by retry, login change and pending reload, which all reload from scratch.
     */
    public static final int MODE_REFRESH = 0;

    /**
     * Passed to loadData only by onPullUpToRefresh.
     */
    public static final int MODE_LOAD_MORE = 1;

    // 分页大小
    public static int pageSize = 36;

    /**
     * Minimum per-event scroll delta dy that shows the red packet or the feedback tip; static, so
     * the config value read in bindViews applies to every instance.
     */
    protected static int showTipScrollThreshold = 16;
    // 列表
    protected WdRecyclerView recyclerView;
    // 加载组件
    protected WDLoadingLayout loadingLayout;
    // 回到顶部按钮
    protected ImageView upButton;
    //我的足迹按钮
    protected ImageView footButton;
    // 红包
    protected ImageView redPacketButton;

    //吐槽按钮
    protected View feedBackView;
    //吐槽文字显示
    protected View feedBackTipView;
    //吐槽按钮icon
    protected View feedBackIconView;
    //吐槽文字显示cancel
    protected View feedBackTipCloseView;

    // 列表footview
    protected TextView footView;
    // tab
    protected SearchTabView tabView;
    protected LinearLayout headerContainer;
    protected LinearLayout filterContainer;

    // 监听器
    protected SearchHeaderBehavior headerBehavior;

    // 搜索条件模型
    protected SearchFilterInfo filterInfo;

    // 关键词列表
    protected List<String> keywordList;
    //UI 适配高度
    protected Dictionary<Integer, Integer> itemHeights;
    // 当前页码
    protected int pageIndex = 1;
    // 红包提醒信息
    protected RemindInfo remindInfo;

    /**
     * When true, onViewRecreated refreshes once and then clears it.
     */
    public boolean pendingReload = false;

    /**
     * Last title state given to onStateChanged, stored even while the fragment is not added.
     */
    private int statusBarStyle = 0;

    // 是否显示回到顶部
    protected boolean upButtonAutoShow = true;

    // 是否允许刷新
    protected boolean refreshEnabled = true;

    protected boolean feedBackShown = false;

    /**
     * Set to true by onClick when the footprint tap fails the login check.
     */
    protected boolean footprintNeedsRefresh = false;

    // 滚动监听
    protected ScrollRecycleListener scrollListener;
    // LayoutManager
    protected SpeedLinearLayoutManager layoutManager;
    // itemDecorator
    protected LinearLayoutItemDecoration itemDecoration;

    /**
     * FileUtils boolean key; once it is saved as true, showFeedBackTip never shows the tip again.
     */
    public String feedBackTipShownKey = "search_feed_back_TIP_show";

    public int getStatusBarStyle() {
        return statusBarStyle;
    }

    /**
     * Target of the feedback icon; while it is empty, showFeedBackTip returns at once and the
     * feedback entry stays hidden.
     */
    String feedBackUrl;

    @Override
    public void onRetry(Object tag) {
        // The error view's retry button reloads in refresh mode.
        loadData(MODE_REFRESH);
    }

    @Override
    public void onViewCreated2(View view, Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        // Views must be bound first, because initScrollListener and initRecyclerView dereference
        // recyclerView.
        bindViews(view);
        initScrollListener();
        initRecyclerView();
        // Assigns the field to the same object buildFilterInfo already stored there, with the data
        // from mParams.
        filterInfo = buildFilterInfo();

    }

    /**
     * UI绑定
     *
     * @param view
     */
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.listview);
        loadingLayout = view.findViewById(R.id.loadinginfoview);
        recyclerView.openPreLoading(4);
        upButton = view.findViewById(R.id.wdb_up_btn);
        footButton = view.findViewById(R.id.wdb_foot_btn);
        redPacketButton = view.findViewById(R.id.wdb_red_packet_btn);
        feedBackView = view.findViewById(R.id.wdb_feed_back);
        feedBackTipView = view.findViewById(R.id.wdb_feed_back_tip);
        feedBackIconView = view.findViewById(R.id.wdb_feed_back_icon);
        feedBackTipCloseView = view.findViewById(R.id.wdb_feed_back_tip_close);
        headerContainer = view.findViewById(R.id.header_container);
        filterContainer = view.findViewById(R.id.filter_container);
        redPackageTipLayout = view.findViewById(R.id.red_package_tip_content);
        redPackageDescView = view.findViewById(R.id.red_package_desc);
        redPackageCloseView = view.findViewById(R.id.red_package_close);
        tabView = view.findViewById(R.id.search_tab);
        // The tab view, loading layout, footprint button and up button are used without null
        // checks, so the layout must contain them.
        tabView.setTabSelectListener(this);
        loadingLayout.setOnRetryListener(this);
        footButton.setOnClickListener(this);
        // The red packet and feedback views may be absent from the layout, so every use of them
        // here is null-checked.
        if (redPacketButton != null) {
            redPacketButton.setOnClickListener(this);
        }
        if (feedBackIconView != null) {
            feedBackIconView.setOnClickListener(this);
        }
        if (feedBackTipCloseView != null) {
            feedBackTipCloseView.setOnClickListener(this);
        }
        upButton.setOnClickListener(this);
        footView = FootViewFactory.createFootView(getContext());

        try {
            // Overwrites the static page size for all instances; any exception from the config
            // lookup falls back to 36.
            pageSize = ConfigCenter.getInstance().getConfigSync(getContext(), "searchPageSize", Integer.class);
        } catch (Exception e) {
            pageSize = 36;
        }

        try {
            // Same fallback rule for the scroll threshold, with 16 as the default.
            showTipScrollThreshold = ConfigCenter.getInstance().getConfigSync(getContext(), "kShowCouponTipIndex", Integer.class);
        } catch (Exception e) {
            showTipScrollThreshold = 16;
        }

    }

    /**
     * Never makes the up button visible; it only hides it. Without a red packet button it is
     * always GONE. Otherwise a visible up button becomes INVISIBLE, keeping its layout space while
     * the red packet shows, or GONE when it doesn't.
     */
    protected void updateUpButtonVisibility() {
        if (redPacketButton == null) {
            upButton.setVisibility(View.GONE);
        } else if (upButton.getVisibility() == View.VISIBLE) {
            upButton.setVisibility(redPacketButton.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.GONE);
        }
        // Re-layout the parent so the sibling floating buttons move into the space that was freed.
        upButton.getParent().requestLayout();
    }

    private void initScrollListener() {

        scrollListener = new ScrollRecycleListener() {
            @Override
            public void onScrollStateChanged(ViewGroup container, int scrollState) {
                // A new user drag re-enables auto-show after scrollToTop turned it off.
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    upButtonAutoShow = true;
                }
            }

            @Override
            public void onScroll(ViewGroup container, int scrollY, int dy) {
                // 控制回到顶部显示
                if (getScrollOffset((RecyclerView) container, scrollY) > DeviceUtils.getScreenHeight(Globals.getApplication()) && upButtonAutoShow) {
                    upButton.setVisibility(View.VISIBLE);
                } else {
                    updateUpButtonVisibility();
                }
                // The red packet wins. The feedback entry is shown only when the red packet is
                // not, so a slow scroll (dy below the threshold) hides the red packet again.
                if (!showRedPacketIfNeeded(dy)) {
                    hideRedPacket();
                    showFeedBackTip(dy);
                } else {
                    hideFeedBack();
                }
            }
        };
        recyclerView.setOnScrollChangeListener(scrollListener);
        // After 500 ms the list reports the visible range, and it is forwarded to
        // onReportTriggered with log code 2201.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int start, int end) {
                onReportTriggered(2201, start, end);
            }
        }, 500);
    }

    /**
     * Only sets the tip text; visibility is left to showRedPacketIfNeeded and hideRedPacket. A
     * non-null remindInfo must carry a non-null remind with content.
     */
    protected void showRedPacketTip(RemindInfo remindInfo) {
        if (remindInfo == null) {
            hideRedPacket();
        } else {
            SpannableString ss = new SpannableString(remindInfo.remind.content);
            if (!TextUtils.isEmpty(remindInfo.remind.highlight)) {
                // Only the first occurrence is highlighted. For example, content "Get 5 off now"
                // with highlight "5 off" gives start 4 and colors characters 4 to 8 (end 9,
                // exclusive).
                int start = remindInfo.remind.content.indexOf(remindInfo.remind.highlight);
                // 高亮文字不在文案中时不设置高亮
                if (start >= 0) {
                    ForegroundColorSpan span = new ForegroundColorSpan(0xFFFB5B51);
                    ss.setSpan(span, start, start + remindInfo.remind.highlight.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            redPackageDescView.setText(ss);
        }
    }

    protected boolean hasRemindInfo() {
        return remindInfo != null;
    }

    /**
     * 获取滚动距离
     *
     * @param rv
     * @param scrollIndex
     * @return
     */
    protected int getScrollOffset(RecyclerView rv, int scrollIndex) {
        if (itemHeights == null) {
            itemHeights = new Hashtable<>();
        }
        View view = rv.getChildAt(0); //取一条数据
        // An empty list has no first child, so the offset is 0.
        if (view == null) {
            return 0;
        }
        int scrollY = -view.getTop();
        itemHeights.put(scrollIndex, view.getHeight());
        for (int i = 0; i < scrollIndex; i++) {
            if (itemHeights.get(i) != null) {
                scrollY = scrollY + itemHeights.get(i);
            }
        }
        return scrollY;
    }

    /**
     * 初始化列表
     */
    protected void initRecyclerView() {
        layoutManager = new SpeedLinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        itemDecoration = new LinearLayoutItemDecoration(getContext());
        itemDecoration.setColor(Color.TRANSPARENT);

        recyclerView.setItemDecoration(itemDecoration);
        // Only pulling from the end triggers a refresh, which becomes load-more;
        // onPullDownToRefresh is never reached through this mode.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setOnRefreshListener(this);
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        loadData(MODE_LOAD_MORE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false so the event is not consumed here.
        return false;
    }

    @Override
    public boolean onBackKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    public void loadData(int loadMode) {
    }


    @Override
    public boolean shouldInterceptBack() {
        // Per SearchPageEventHandler, true means the page must not be exited.
        return true;
    }

    @Override
    public void resetLoadState() {

    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.wdb_foot_btn) {
            WDUT.commitClickEvent("SS_results_myfoot");
            // The route opens only when the login check passes; otherwise only the flag is set.
            if (LoginHelper2.checkLoginOrJump(getContext(), null)) {
                RouteUtils.route(getContext(), RouteUtils.getRouteURL("wdb_footprint"));
            } else {
                footprintNeedsRefresh = true;
            }

        } else if (i == R.id.wdb_up_btn) {
            WDUT.commitClickEvent("SS_results_backtop");
            scrollToTop();

        } else if (i == R.id.wdb_red_packet_btn) {
            openRedPacketDialog();
            WDUT.trackClickEvent("SS_redbag_icon_click");

        } else if (i == R.id.wdb_feed_back_icon) {
            // Navigates to feedBackUrl, then tracks the click with the keyword when filterInfo
            // exists.
            Nav.from(getContext()).toUri(feedBackUrl);

            HashMap<String, Object> map = new HashMap<>(1);
            if (filterInfo != null) {
                map.put("keyword", filterInfo.keyword);
            }
            WDUT.trackClickEvent("searchFeedback", map);
        } else if (i == R.id.wdb_feed_back_tip_close) {
            hideFeedBackTip();
        }
    }

    @Override
    public void onViewRecreated(View view, Bundle savedInstanceState) {
        // Runs a reload that was deferred while the view was gone, then clears the flag so it runs
        // once.
        if (pendingReload) {
            loadData(MODE_REFRESH);
            pendingReload = false;
        }
    }

    /**
     * Shows the feedback entry and logs its exposure only on the hidden-to-visible change. The tip
     * then shows only if it was never dismissed before, dy reaches the threshold and it is not
     * already visible, and it hides itself after 5000 ms.
     */
    protected void showFeedBackTip(int dy) {
        if (TextUtils.isEmpty(feedBackUrl)) {
            return;
        }
        boolean feedBackWasVisible = feedBackView.getVisibility() == View.VISIBLE;
        feedBackView.setVisibility(View.VISIBLE);
        feedBackView.getParent().requestLayout();
        if (!feedBackWasVisible) {
            WdbLoggerFactory.getLogger().d("wdb_feed_back icon");
            HashMap<String, String> map = new HashMap<>(1);
            if (filterInfo != null) {
                map.put("keyword", filterInfo.keyword);
            }
            WDUT.trackExposure(map, WDUT.getCurrentPage(), "searchFeedback");
        }
        if (FileUtils.loadBoolean(getContext(), feedBackTipShownKey, false)) {
            return;
        }
        if (dy >= showTipScrollThreshold && feedBackTipView != null && feedBackTipView.getVisibility() != View.VISIBLE) {
            WdbLoggerFactory.getLogger().d("wdb_feed_back tip");

            feedBackTipView.setVisibility(View.VISIBLE);
            // Removing the callback first stops two hide tasks from being queued.
            feedBackTipView.removeCallbacks(hideFeedBackTipTask);
            feedBackTipView.postDelayed(hideFeedBackTipTask, 5000);
        }
    }

    Runnable hideFeedBackTipTask = new Runnable() {
        @Override
        public void run() {
            hideFeedBackTip();
        }
    };

    /**
     * Saves the shown flag only when the tip was actually visible, so a close tap or the timeout
     * ends the tip for good.
     */
    protected void hideFeedBackTip() {
        if (feedBackTipView != null && feedBackTipView.getVisibility() == View.VISIBLE) {
            feedBackTipView.setVisibility(View.GONE);
            FileUtils.saveBoolean(getContext(), feedBackTipShownKey, true);
        }
    }

    /**
     * Cancels a pending auto-hide without saving the shown flag.
     */
    protected void hideFeedBack() {
        if (feedBackView != null && feedBackView.getVisibility() == View.VISIBLE) {
            feedBackView.setVisibility(View.GONE);
        }
        if (feedBackTipView != null) {
            feedBackTipView.removeCallbacks(hideFeedBackTipTask);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the auto-hide so it cannot fire while the page is paused; the flag is saved only
        // when the tip is later hidden.
        if (feedBackTipView != null) {
            feedBackTipView.removeCallbacks(hideFeedBackTipTask);
        }
    }

    /**
     * Needs both dy at or above the threshold and remindInfo. The icon exposure is tracked only on
     * the change to visible. Returns true whenever the button is shown. With threshold 16, dy 20
     * shows the button; a following dy of 5 returns false and onScroll hides it.
     */
    protected boolean showRedPacketIfNeeded(int dy) {
        if (dy >= showTipScrollThreshold && hasRemindInfo()) {
            if (redPacketButton.getVisibility() != View.VISIBLE) {
                WDUT.trackClickEvent("SS_redbag_icon_show");
            }
            redPacketButton.setVisibility(View.VISIBLE);
            redPacketButton.getParent().requestLayout();

            // The popup shows once per install, gated by a stored string that is saved as soon as
            // the popup appears, not when it is tapped.
            if (TextUtils.isEmpty(FileUtils.loadString(getContext(), "search_red_package_show"))) {
                if (!isRedPackageShown()) {
                    WDUT.trackClickEvent("SS_redbag_popup_show");
                    redPackageTipLayout.setVisibility(View.VISIBLE);
                    redPackageTipLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            redPackageTipLayout.setVisibility(View.GONE);
                            // Tapping the popup hands the activity tag to the
                            // onRedPacketTabSelected hook.
                            onRedPacketTabSelected(remindInfo.activityTag);
                            WDUT.trackClickEvent("SS_redbag_popup_click");
                        }
                    });
                    redPackageCloseView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            redPackageTipLayout.setVisibility(View.GONE);
                            WDUT.trackClickEvent("SS_redbag_popup_close");
                        }
                    });
                    FileUtils.saveString(getContext(), "search_red_package_show", "showed");
                }
            }
            return true;
        }
        return false;
    }

    protected boolean isRedPackageShown() {
        // Always false here, so only the stored string gates the popup.
        return false;
    }

    protected void onRedPacketTabSelected(ActivityTag activityTag) {
    }

    /**
     * Hides the popup and opens RedPackageDialog with remindInfo as an extra. The click callback
     * travels through a static field on RedPackageDialog, so it must be set before the activity
     * starts.
     */
    private void openRedPacketDialog() {
        redPackageTipLayout.setVisibility(View.GONE);
        Intent intent = new Intent(getContext(), RedPackageDialog.class);
        RedPackageDialog.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRedPacketTabSelected(remindInfo.activityTag);
            }
        };
        intent.putExtra("remindInfo", remindInfo);
        getContext().startActivity(intent);
    }

    /**
     * 滚动到顶部
     */
    protected void scrollToTop() {
        recyclerView.scrollBy(0, 0);
        // Stops onScroll from showing the up button again during the programmatic scroll, until
        // the user drags.
        upButtonAutoShow = false;
        updateUpButtonVisibility();
        recyclerView.smoothScrollToPosition(0);
        // After 100 ms, jumps straight to position 0 if the smooth scroll has not reached it, then
        // resets the header; headerBehavior must be non-null by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (recyclerView.getFirstVisiblePosition() > 0) {
                    recyclerView.requestFocusFromTouch();
                    recyclerView.setSelection(0);
                }
                headerBehavior.resetHeader();
            }
        }, 100);

    }


    /**
     * 初始化搜索条件
     *
     * @return
     */
    protected SearchFilterInfo buildFilterInfo() {
        // Reuses the existing object. When mParams is present it replaces all data; when it is
        // null, the current filters are kept.
        if (filterInfo == null) {
            filterInfo = new SearchFilterInfo();
        }
        if (mParams != null) {
            filterInfo.clearData();
            filterInfo.setDataFromMap(mParams);
        }
        return filterInfo;
    }


    // 通用处理
    /**
     * 显示loading
     */
    protected void showLoading() {
        // The margin update is posted, and the spinner appears only after the top margin is
        // applied.
        recyclerView.setVisibility(View.GONE);
        setLoadingVisible(false);
        updateLoadingMargin(true);
    }

    /**
     * 显示内容
     */
    protected void showContent() {
        footButton.setVisibility(View.VISIBLE);
        // Also brings back the footprint button that a network error hid.
        loadingLayout.showNormal();
        recyclerView.setVisibility(View.VISIBLE);
        setLoadingVisible(true);
    }

    protected void showRequestError(ThorException thorException) {
        resetLoadState();
        recyclerView.setVisibility(View.GONE);
        setLoadingVisible(false);
        // A network error hides the footprint button; other errors keep it. An error that needs a
        // login gets a login prompt with a red retry button instead of the server's description.
        if (thorException.isNetworkError()) {
            footButton.setVisibility(View.GONE);
            hideRedPacket();
            updateUpButtonVisibility();
            loadingLayout.showError(EmptyViewConfig.getConfig().networkErrorText);
        } else {
            footButton.setVisibility(View.VISIBLE);
            hideRedPacket();
            updateUpButtonVisibility();
            if (thorException.getCode() == ThorCode.ACCOUNT_ERROR_NEED_LOGIN.getCode()) {
                loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.error()
                        .setErrorContent("暂无搜索结果，登陆账号再来探索～")
                        .setRetryContent("立即登录")
                        .setRetryBg(R.drawable.wdb_search_reload_red_bg)
                        .setRetryTextColor(R.color.wdb_search_titlebar_bg)
                        .setErrorIconId(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found));
            } else {
                loadingLayout.showError(thorException.getDescription(), com.fenvolin.qualator.buyer.R.drawable.wdb_not_found);
            }
        }
        updateLoadingMargin(false);
    }

    protected void hideRedPacket() {
        if (redPacketButton != null && redPacketButton.getVisibility() == View.VISIBLE) {
            redPacketButton.setVisibility(View.GONE);
        }
        if (redPackageTipLayout != null && redPackageTipLayout.getVisibility() == View.VISIBLE) {
            redPackageTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示空状态
     */
    protected void showEmptyState() {
        // Clears the load state first, then swaps the list for the empty-cart message.
        resetLoadState();
        recyclerView.setVisibility(View.GONE);
        footButton.setVisibility(View.VISIBLE);
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.empty()
                .setErrorIconId(com.fenvolin.qualator.buyer.R.drawable.wdb_empty_cart)
                .setErrorContent("没有找到合适的商品\n换一个条件试试吧"));
        setLoadingVisible(false);
        updateLoadingMargin(false);
    }

    /**
     * 加载中,顶部需有足够的视觉空间
     *
     * @param hasRefreshData 是否显示loading
     */
    private void updateLoadingMargin(final boolean hasRefreshData) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) loadingLayout.getLayoutParams();
        new android.os.Handler().post(new Runnable() {
            @Override
            public void run() {
                int filterContainerHeight = filterContainer != null ? filterContainer.getHeight() : 0;
                int headerContainerHeight = headerContainer != null ? headerContainer.getHeight() : 0;
                layoutParams.setMargins(0, filterContainerHeight + headerContainerHeight + getTopOffsetPx(), 0, 0);
                loadingLayout.setLayoutParams(layoutParams);
                if (hasRefreshData) {
                    loadingLayout.showLoading();
                }
            }
        });
    }

    public int getTopOffsetPx() {
        // 39 dp converted to pixels for the current density.
        return AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 39);
    }

    private void setLoadingVisible(boolean visible) {
    }

    @Override
    public void onSelectTab(String title) {
        // Switches the activity's target fragment, resets the load state, then sends the tab name
        // as a page property.
        setTargetTab(title);
        // 通知
        resetLoadState();
        // 上传Tab选择事件
        HashMap<String, String> props = new HashMap<String, String>(2);
        props.put("tabName", title);
        SearchTrackingHelper.sendPageProperties(getContext(), props);
    }

    protected void reportExposure() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after the call, asking the list to report its visible items.
                recyclerView.callReport();
            }
        }, 500);
    }

    private boolean isActivityAttached() {
        // Returns false when there is no activity or it is finishing. When attached, any host
        // other than SearchResultActivity throws, which is what makes the cast in setTargetTab
        // hold.
        boolean attached = getActivity() != null && !getActivity().isFinishing();
        if (attached) {
            if (getActivity() instanceof SearchResultActivity) {
                return true;
            } else {
                throw new RuntimeException("searchBaseFragment's Activity must be SearchResultActivity");
            }
        }
        return false;
    }

    public void onDataCleared() {
    }

    public void onReportTriggered(int logcode, int start, int end) {
    }

    private void setTargetTab(String tab) {
        if (isActivityAttached()) {
            ((SearchResultActivity) getActivity()).setTargetFragment(tab);
        }
    }

    /**
     * 返回搜索条件
     *
     * @return
     */
    public Map<String, Object> buildRequestParams() {
        // Returns an empty map when filterInfo is null.
        Map<String, Object> map = new HashMap<>();
        if (filterInfo != null) {
            if (filterInfo.extendInfo != null) {
                map.putAll(filterInfo.extendInfo);
                // These extendInfo keys are dropped. "keyWord" is replaced by the keyword field,
                // which is always put, like footprintId, even when null.
                map.remove("keyWord");
                map.remove("wfr");
                map.remove("shouldNotIntercept");
            }
            map.put("keyword", filterInfo.keyword);
            map.put("footprintId", filterInfo.footprintId);
            // The topping lists are added only when non-null.
            if (filterInfo.recToppingItems != null) {
                map.put("recToppingItems", filterInfo.recToppingItems);
            }
            if (filterInfo.recToppingShops != null) {
                map.put("recToppingShops", filterInfo.recToppingShops);
            }
        }
        return map;
    }

    /**
     * 刷新足迹ID
     */
    public void refreshFootprint(int event) {
        // Only event 0 is handled: it takes the current footprint id and tracks the filter page.
        // Other events do nothing, and filterInfo must be non-null.
        switch (event) {
            case 0:
                filterInfo.footprintId = FootprintIdManager.getInstance().getFootprintId();
                SearchTrackingHelper.trackFilterPage(getContext(), filterInfo);
                break;
        }
    }

    /**
     * 监听登录状态变化
     *
     * @param status
     */
    @Override
    public void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        LogUtil.getLogger().d("changeLoginStatusNotify--> " + getClass().getName() + ":" + status);
        // Only a change to logged in reloads; other statuses are just logged.
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            loadData(MODE_REFRESH);
        }
    }

    /**
     * 标题栏状态变化时切换状态栏主题
     *
     * @param state
     */
    @Override
    public void onStateChanged(int state) {
        // Stored before the isAdded check so getStatusBarStyle stays current while detached. State
        // 1 selects the dark status bar; any other value selects the light one.
        statusBarStyle = state;
        if (!isAdded()) {
            return;
        }
        if (state == 1) {
            WDBStatusBarUtils.setDarkThemeTranslucent(getActivity(), 0);
        } else {
            WDBStatusBarUtils.setLightThemeTranslucent(getActivity(), 0);
        }
    }

    public interface KeywordActions {
        void addKeywords(String keyword);

        String getKeyword();

        void goToTab(String tab);

        void replaceKeywords(String keyword);
    }
}
