/*
 * Shows the home page's follow feed: a pull-to-refresh list of dynamics from followed shops,
 * filtered by a shop group and content types picked in the title view. Loading starts in refresh
 * or loadFeed, or by attaching to a preload when the view is built, and every follow-feed response
 * ends in handleFeedResult. That method fills the adapter and caches page 1 to a file, or falls
 * back to an empty, no-data or recommendation view. Failures go through showFailure, which may
 * restore the cached page instead of showing an error. Fields such as selectedGroup, selectedIds,
 * page, needPreload and showingEmptyHeader are shared between these callbacks, and broadcasts and
 * MessageBus routes trigger automatic refreshes or in-place adapter updates.
 */
package com.fenvolin.qualator.buyer.fragment.attention;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.FeedAdapter;
import com.fenvolin.qualator.buyer.cache.viewpool.ViewPoolPreloader;
import com.fenvolin.qualator.buyer.event.SyveVanEvent;
import com.fenvolin.qualator.buyer.event.TweetEvent;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroup;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.FeedMessageCommentNum;
import com.fenvolin.qualator.buyer.model.feed.FollowFeedBeanVap;
import com.fenvolin.qualator.buyer.model.feed.FollowOfthenShopsBean;
import com.fenvolin.qualator.buyer.model.feed.FollowRecTagBean;
import com.fenvolin.qualator.buyer.model.feed.ShowGuideBean;
import com.fenvolin.qualator.buyer.request.BaseVapRequest;
import com.fenvolin.qualator.buyer.request.CityWideFlowRequest;
import com.fenvolin.qualator.buyer.request.FeelFlowRequest;
import com.fenvolin.qualator.buyer.request.feed.FollowRecFeedRequest;
import com.fenvolin.qualator.buyer.ut.FeedUtHelper;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.ut.UtReporter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.FollowMsgManager;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.view.feed.HomeCategoryTv;
import com.fenvolin.qualator.buyer.widget.HomeFollowMsgNotice;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.preload.PreloadCallback;
import com.jalnelix.android.preload.PreloadManager;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.login.WdLogin;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base fragment supplies recyclerView, page, needPreload, currentType, extraParams and the
 * refresh hooks used here; the click listener serves the create_dynamic_message button.
 */
public class AttentionListFragment extends BaseHomeFeedFragment implements View.OnClickListener {

    /**
     * True while the logged-out or empty-follow header is shown; resetViewState reads it to
     * restore the background colour, then clears it once real data arrives.
     */
    private boolean showingEmptyHeader;
    /**
     * Built once and kept in the field, so recreating the view reuses the same divider instead of
     * making a new one.
     */
    private LinearLayoutItemDecoration itemDecoration;
    private FeedAdapter adapter;
    private LoadingInfoView loadingView;
    /**
     * Inflated lazily by addFooter under the recommendation list; every path that loads real
     * follow data removes it again.
     */
    private View footerView;
    private PublishReceiver publishReceiver;

    private View rootView;
    /**
     * Captured in onResume and passed with every exposure report, so reports name the page that
     * was current when the tab resumed.
     */
    private String curPage;
    private HomeCategoryTv categoryTv;
    private HomeFollowMsgNotice followMsgNotice;
    private View attentionTipView;
    /**
     * Set by the category listener. A null group is treated like the all-group in most checks, so
     * no group filter is sent until one is chosen.
     */
    private ShopGroup selectedGroup;
    /**
     * Content-type ids chosen in the title view; sent with the request only when non-null and
     * mapped to a tracking type code in updateUtPageProperties.
     */
    private List<Integer> selectedIds;

    public AttentionListFragment() {
         try {
             showingEmptyHeader = false;
         } finally {
             MessageBus.getInstance().register(this);
         }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // rootView survives across onCreateView calls. It is inflated and wired only the first
        // time, onDestroyView detaches it so it can be added again, and onDestroy nulls it so the
        // next view is built fresh.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_home_attention_list_fragment, container, false);
            recyclerView = (WdRecyclerView) rootView.findViewById(R.id.recycler_view);

            adapter = new FeedAdapter(getActivity(), 1);
            recyclerView.setAdapter(adapter);
            recyclerView.setOnRefreshListener(this);
            loadingView = rootView.findViewById(R.id.loading);
            loadingView.setRefreshListener(this);

            recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
                @Override
                public void triggerReport(int firstVisibleItem, int lastVisibleItem) {
                    reportVisibleItems(firstVisibleItem, lastVisibleItem);
                }
            }, 500);

            categoryTv = rootView.findViewById(R.id.title_tv);
            // Choosing a category only stores the filter and then calls autoRefresh; the next
            // loadFeed reads selectedGroup and selectedIds to build its request.
            categoryTv.setOnCategorySelectListener(new HomeCategoryTv.OnCategorySelectListener() {
                @Override
                public void onCategorySelected(ShopGroup group, List<Integer> types) {
                    WDUT.commitClickEvent("follow_refresh");
                    selectedGroup = group;
                    selectedIds = types;
                    autoRefresh();
                }
            });
            followMsgNotice = rootView.findViewById(R.id.home_follow_notice);

            // Must run after rootView and categoryTv are bound, because it looks up attention_tip
            // and split_line in rootView and restyles the title.
            refreshTipState();
            
            if (itemDecoration == null) {
                itemDecoration = new LinearLayoutItemDecoration(getActivity());
                itemDecoration.setDivideHeight(AppUtil.DensityUtil.dip2px(getActivity(), 7));
                itemDecoration.setColor(getResources().getColor(R.color.wdb_background));
            }
            recyclerView.setItemDecoration(itemDecoration);
            new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());

            recyclerView.openPreLoading(10);

            // The preload path is tried when the base class asked for it or the list is still
            // empty, and only for a logged-in user. If attach returns false, the page is fetched
            // directly with refresh(1).
            if (needPreload || (adapter != null && adapter.isEmpty())) {
                if (WdLogin.getInstance().isLogin()) {
                    needPreload = true;
                    if (!PreloadManager.getInstance().attach("follow_tab", new PreloadCallback<FollowFeedBeanVap>() {
                        @Override
                        public void onStart() {
                            // Prepares the list the same way loadFeed does: it removes the
                            // recommendation footer and restores BOTH mode, which loadRecommend
                            // had narrowed to PULL_FROM_START. Clearing needPreload stops refresh
                            // from showing the loading view a second time.
                            showLoading();
                            if (footerView != null) {
                                recyclerView.removeFooterView(footerView);
                            }
                            if (recyclerView.getCurrentMode() != WdPullToRefreshBase.Mode.BOTH) {
                                recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
                            }
                            needPreload = false;
                        }

                        @Override
                        public void onFinish() {
                            hideLoading();
                        }

                        @Override
                        public void onResult(FollowFeedBeanVap data, Map<Object, Object> objectMap, Object serviceFailure) {
                            // A non-null failure object is cast to Status and handled like a
                            // network error; otherwise the preloaded data is treated as page 1.
                            if (serviceFailure != null) {
                                showFailure((Status) serviceFailure);
                            } else {
                                handleFeedResult(data, 1);
                            }
                        }
                    })) {
                        refresh(1);
                    }
                }
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver auto-refreshes the tab after a publish succeeds; it is registered on the
        // app's local broadcast manager and unregistered in onDestroy.
        publishReceiver = new PublishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.action.publish.success");
        intentFilter.addCategory("android.intent.category.DEFAULT");
        //注册本地接收器，收到消息后让tab自动下拉刷新
        AppUtil.getLocalBroadcastManager().registerReceiver(publishReceiver, intentFilter);
        MessageBus.getInstance().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment becomes visible, an empty list reloads page 1; a list that
        // already has items is only reloaded when its cached copy is six hours old or more.
        if (categoryTv != null) {
            categoryTv.updateTipIcon();
        }
        if (recyclerView != null && adapter != null && (adapter.getData() == null || adapter.getData().isEmpty())) {
            refresh(1);
        } else {
            checkCacheExpired();
        }
    }

    /**
     * Restores the last saved page 1 only when the file holds non-empty JSON and the adapter is
     * empty, so it never mixes cached items into a live list. It returns whether anything was
     * restored, and callers show an empty or error view on false.
     */
    private boolean restoreFeedCache() {
        String feedJsonData = FileUtil.loadString(getActivity(), "home_follow_cache");
        boolean flag = false;
        if (!TextUtils.isEmpty(feedJsonData) && adapter.getData().isEmpty()) {
            resetViewState();
            FollowFeedBeanVap feedVap = FastJsonUtil.fromJson(feedJsonData, FollowFeedBeanVap.class);
            adapter.addData(FollowFeedBeanVap.parseFollowFeedList(feedVap));
            flag = true;
        }
        return flag;
    }

    /**
     * Called only for page 1 results. It stores the raw response as JSON and the current time, and
     * checkCacheExpired reads that time to decide when to reload.
     */
    private void saveFeedCache(FollowFeedBeanVap response) {
        FileUtil.saveString(getActivity(), "home_follow_cache", FastJsonUtil.toJson(response));
        FileUtil.saveLong(getActivity(), "follow_cache_dead_line", System.currentTimeMillis());
    }

    /**
     * 6小时失效
     */
    private void checkCacheExpired() {
        long dead_line = FileUtil.loadLong(getActivity(), "follow_cache_dead_line");
        long now = System.currentTimeMillis();
        // 21600000 ms is 6 × 60 × 60 × 1000. For example, with a page saved at T, opening the tab
        // at T + 6 h resets the feed and loads again. A stored time of 0 skips the reload.
        if (now - dead_line >= 21600000L && dead_line != 0) {
            resetFeed();
            loadFeed(page);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUtPageProperties();
        curPage = WDUT.getCurPage();
    }

    /**
     * Builds the page tracking properties from the current filter. groupId is added only for a
     * specific group. The type code comes from the filter: ACTIVITY gives "2", NOTEIMG "3", SXCX
     * "1", and ALL or any other value "0". pageType is always "1", and city is added when the city
     * request has one.
     */
    private void updateUtPageProperties() {
        if (categoryTv != null) {
            Map<String, String> extraParams = new HashMap<>();
            if (selectedGroup != null && !categoryTv.isAllGroup(selectedGroup)) {
                extraParams.put("groupId", selectedGroup.getGroupId());
            }
            FeelFlowRequest.FilterType filter = FeelFlowRequest.getFilterByList(selectedIds);
            int typeCode = 0;
            if (filter != FeelFlowRequest.FilterType.ALL) {
                if (filter == FeelFlowRequest.FilterType.ACTIVITY) {
                    typeCode = 2;
                } else if (filter == FeelFlowRequest.FilterType.NOTEIMG) {
                    typeCode = 3;
                } else if (filter == FeelFlowRequest.FilterType.SXCX) {
                    typeCode = 1;
                }
            }
            extraParams.put("type", String.valueOf(typeCode));
            extraParams.put("pageType", "1");
            extraParams.put("tabTest", categoryTv.getTitleType());
            if (cityRequest != null && !TextUtils.isEmpty(cityRequest.city)) {
                extraParams.put("city", cityRequest.city);
            }
            // Any exception while reading the activity's intent is printed and ignored, so the
            // page properties are still updated.
            try {
                super.parseIntentParams(getActivity().getIntent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The base class's intent parameters are merged last, so they replace any key of the
            // same name set above.
            if (this.extraParams != null && !this.extraParams.isEmpty()) {
                extraParams.putAll(this.extraParams);
            }
            WDUT.updatePageProperties(extraParams);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends a running refresh animation, hides the follow notice and the
        // loading view, and shows the list, so no stale loading state remains on return.
        if (recyclerView != null && recyclerView.getPtrFrameLayout().isRefreshing()) {
            recyclerView.onRefreshComplete();
        }
        if (followMsgNotice != null) {
            followMsgNotice.hideNotice();
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onDestroy() {
        // Unsubscribes from MessageBus first, so no event handler runs against a fragment that is
        // being destroyed.
        MessageBus.getInstance().unregister(this);
        super.onDestroy();
        if (recyclerView != null && recyclerView.getOnScrollListener() != null) {
            recyclerView.getOnScrollListener().destroyReport();
        }
        // Clearing the cached root makes the next onCreateView inflate and wire a fresh layout.
        rootView = null;
        if (publishReceiver != null) {
            AppUtil.getLocalBroadcastManager().unregisterReceiver(publishReceiver);
            publishReceiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Saves the follow message cache each time the view is torn down.
        FollowMsgManager.getInstance().saveMsgCache();

        // The reused rootView must leave its old parent, because Android throws
        // IllegalStateException when a view that still has a parent is added to another.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the create_dynamic_message button is handled; it opens the title view's send
        // dialog.
        switch (view.getId()) {
            case R.id.create_dynamic_message:
                categoryTv.showSendDialog();
                break;
        }
    }

    /**
     * Fetches one page of the follow feed. Without a list it only hides the loading view. A
     * logged-out user gets the logged-out header and recommendations instead of a request.
     */
    public void loadFeed(final int page) {
        if (recyclerView == null) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            return;
        }

        if (!AuthorityManager.isLogin(getContext())) {
            recyclerView.onRefreshComplete();
            showLoggedOutView();
            return;
        }

        // Removes the recommendation footer and restores two-way pulling so load-more works again
        // after a recommendation list.
        if (footerView != null) {
            recyclerView.removeFooterView(footerView);
        }
        if (recyclerView.getCurrentMode() != WdPullToRefreshBase.Mode.BOTH) {
            recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        }
        FeelFlowRequest request = new FeelFlowRequest();
        // Pages hold 10 items; page is the number passed in, with 1 meaning a fresh list.
        request.setLimit(10);
        request.setPage(page);
        // A specific group is sent as groupId; insertAd set here is replaced by the isAllSelected
        // check below.
        if (selectedGroup != null && !categoryTv.isAllGroup(selectedGroup)) {
            request.setGroupId(selectedGroup.getGroupId());
            request.insertAd = false;
        } else {
            request.insertAd = true;
        }
        if (selectedIds != null) {
            request.setTypes(selectedIds);
        }
        // The final insertAd value depends only on whether the title view has everything selected.
        if (categoryTv.isAllSelected()) {
            request.insertAd = true;
        } else {
            request.insertAd = false;
        }
        // Both outcomes are handled on the fragment: data goes to handleFeedResult with the same
        // page number, and errors to showFailure.
        VapClient.getInstance().getFeedFlow(request, new VapCallback<FollowFeedBeanVap>() {
            @Override
            public void onResponse(final FollowFeedBeanVap followFeedBeanVap) {
                handleFeedResult(followFeedBeanVap, page);
            }

            @Override
            public void onError(Status status) {
                showFailure(status);
            }
        });
    }

    /**
     * A null response ends the refresh and restores the cache, falling back to the follow-empty
     * view. An empty page 1 shows no-data for a specific group or the follow-empty recommendations
     * otherwise, while an empty later page pauses auto loading.
     */
    private void handleFeedResult(FollowFeedBeanVap response, int page) {
        boolean refreshPage = page == 1;

        if (response == null) {
            recyclerView.onRefreshComplete();
            if (!restoreFeedCache()) {
                showFollowEmpty();
            }
            return;
        }
        //如果是关注列表为空，会从推荐那边拿数据
        if (response.feedDatas == null || response.feedDatas.isEmpty()) {
            if (refreshPage) {
                recyclerView.onRefreshComplete();
                if (selectedGroup != null && !categoryTv.isAllGroup(selectedGroup)) {
                    showNoDataView();
                } else {
                    showFollowEmpty();
                }
            } else {
                resetViewState();
                recyclerView.pauseAutoLoading();
            }
            return;
        }

        // From here the response has items, so any empty, error or recommendation decoration is
        // removed first.
        resetViewState();

        List<BaseFeedBean> data = FollowFeedBeanVap.parseFollowFeedList(response);
        if (refreshPage) {
            // Page 1 replaces the list: it saves the cache, stamps the refresh time, clears old
            // items, may preload the view pool and shows the new-feed count.
            saveFeedCache(response);
            adapter.setRefreshTime(String.valueOf(System.currentTimeMillis()));
            adapter.clearData();
            preloadViewPool(data);
            followMsgNotice.showUpdateCount(response.newFeedCount);
            // Extra items are inserted into data before addData, so they appear above the first
            // feed.
            addExtraItems(response, data);
            // Only an unfiltered refresh clears the title's red notice and tells the listener, so
            // a filtered view does not mark the newest dynamics as seen.
            if (selectedGroup == null || categoryTv.isAllGroup(selectedGroup)) {
                categoryTv.hideRedNotice();
                if (listener != null) {
                    listener.onFeedRefreshed();
                }
            }
        }
        adapter.addData(data);
        if (refreshPage) {
            // After a fresh page the list jumps to the top and reports what is visible now.
            recyclerView.setSelection(0);
            recyclerView.callReport();
        }
        // The next page to load is stored for pull-up; for example, page 1 with 10 items leaves
        // page at 2, so the next onPullUpToRefresh calls loadFeed(2).
        this.page = page + 1;
        recyclerView.onRefreshComplete();
    }

    /**
     * Inserts optional items at the head of data. Favourite shops go to index 0 and move the next
     * insert to index 1, so a response with both gives [shops, tags, feeds…]. Without tags, a zero
     * new-feed count in the all-group inserts a BaseFeedBean(1000) and commits follow_pop_up.
     */
    private void addExtraItems(FollowFeedBeanVap response, List<BaseFeedBean> data) {
        if (response == null) {
            return;
        }
        if (data == null) {
            data = new ArrayList<>();
        }
        int index = 0;
        if (response.favouriteShops != null && !response.favouriteShops.isEmpty()) {
            index = 1;
            FollowOfthenShopsBean followOfthenShopsBean = new FollowOfthenShopsBean();
            followOfthenShopsBean.shops = response.favouriteShops;
            data.add(0, followOfthenShopsBean);
        }
        if (response.recommendTags != null && !response.recommendTags.isEmpty()) {
            FollowRecTagBean item = new FollowRecTagBean();
            item.recommendTags = response.recommendTags;
            data.add(index, item);
        } else if (response.newFeedCount == 0 && categoryTv.isAllGroup(selectedGroup)) {
            data.add(index, new BaseFeedBean(1000));
            WDUT.commitClickEvent("follow_pop_up");
        }
    }

    /**
     * Preloads item views only for a non-empty page and only when the recycler has no recycled
     * view pool yet.
     */
    private void preloadViewPool(List<BaseFeedBean> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (recyclerView.getContentView().getRecycledViewPool() == null) {
            new ViewPoolPreloader().preload(adapter, recyclerView.getContentView());
        }
    }

    /**
     * Keeps a non-empty list and only toasts the error. For an empty list it tries the cached page
     * first: a restored cache also just toasts. Otherwise a specific group gets an error view
     * inside the list, and the unfiltered feed gets the full-screen error.
     */
    private void showFailure(Status status) {
        recyclerView.onRefreshComplete();
        hideLoading();
        if (!adapter.getData().isEmpty()) {
            ToastManager.appDefaultToast(getContext(), status);
        } else {
            if (selectedGroup != null && !categoryTv.isAllGroup(selectedGroup)) {
                if (!restoreFeedCache()) {
                    showErrorView(status);
                } else {
                    ToastManager.appDefaultToast(Globals.getApplication(), status);
                }
            } else if (!restoreFeedCache()) {
                showLoadError(status);
            } else {
                ToastManager.appDefaultToast(Globals.getApplication(), status);
            }
        }
    }

    /**
     * Reports one exposure event under 2201 for each non-null item from first to last visible
     * position. The loop runs only while the last index is inside the data, so a range that
     * reaches past the end reports nothing. Each reported item's position is set to its index, and
     * isSug marks recommended items.
     */
    private void reportVisibleItems(int firstVisibleItem, int lastVisibleItem) {
        int firstVisibleIndex = firstVisibleItem;
        int lastVisibileIndex = lastVisibleItem;

        NullMap<String, String> map = new NullMap<>();
        while (adapter.getData().size() > lastVisibileIndex && firstVisibleIndex <= lastVisibileIndex) {
            BaseFeedBean feedBean = adapter.getItem(firstVisibleIndex);
            if (null == feedBean) {
                //TODO 如果报这个点什么都不用做
            } else {
                // The map is reused, so it is cleared first, and the map returned by fillParams is
                // the one carried on.
                map.clear();
                feedBean.position = firstVisibleIndex;
                map = FeedUtHelper.fillParams(map, feedBean);
                map.put("isSug", feedBean.isFollowRecommend ? "1" : "0");
                UtReporter.report(2201, map, curPage);
            }
            firstVisibleIndex++;
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // A manual pull-down is tracked like a category refresh and always reloads page 1.
        WDUT.commitClickEvent("follow_refresh");
        refresh(1);
        if (recyclerView != null) {
            recyclerView.clearExpouseFilter();
        }
    }

    @Override
    public void onPullUpToRefresh() {
        // Pull-up loads the page number that the last handleFeedResult stored.
        loadFeed(page);
    }

    /**
     * Stores the page before loading so that loadFeed and the later page advance agree. On page 1
     * a pending preload shows the full loading view once and then clears the flag.
     */
    public void refresh(int page) {
        this.page = page;
        if (recyclerView == null) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            return;
        }
        if (this.page == 1 && needPreload) {
            showLoading();
            needPreload = false;
        }
        loadFeed(this.page);
    }

    @Override
    public void autoRefresh() {
        if (recyclerView != null) {
            if (adapter != null && adapter.isEmpty()) {
                onRefresh();
            } else {
                if (!recyclerView.getPtrFrameLayout().isRefreshing()) {
                    recyclerView.onRefreshComplete();
                    if (recyclerView != null && recyclerView.getVisibility() == View.GONE) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    recyclerView.setSelection(0);
                    if (recyclerView != null) {
                        recyclerView.refreshWithAnimation();
                    }
                }
            }
        }
    }

    /**
     * Hides the list while loading is shown; hideLoading only stops the animation, so each caller
     * sets the list and loading visibility itself.
     */
    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.dimissLoading();
        }
    }

    /**
     * Used when the follow feed has nothing for the unfiltered view. It replaces all headers with
     * one explaining the empty state, marks the header state for resetViewState and loads
     * recommendations below it.
     */
    private void showFollowEmpty() {
        showingEmptyHeader = true;
        hideLoading();
        recyclerView.removeAllHeadView();
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        if (getActivity() != null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.follow_header_login_nodata, null);
            TextView no_data_tx = view.findViewById(R.id.no_data_tx_small);
            no_data_tx.setText("你还没有收藏店铺或者收藏的店铺最近没有发动态");
            recyclerView.addHeaderView(view);
        }
        loadRecommend();
    }

    /**
     * Used for an empty page 1 in a specific group. It clears the items and shows a full-size
     * no-data view as the adapter's empty view, without loading recommendations.
     */
    private void showNoDataView() {
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        LoadingInfoView mLoadingInfoView = new LoadingInfoView(getActivity());
        Bundle bundle = new Bundle();
        bundle.putInt("drawableId", R.drawable.wdb_attention_category_nodata);
        bundle.putString("message", "暂无动态");
        bundle.putString("style", "small");
        mLoadingInfoView.showNoData(getActivity(), bundle);
        mLoadingInfoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLoadingInfoView.setVisibility(View.VISIBLE);

        adapter.clearData();
        adapter.setEmptyView(mLoadingInfoView);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the error inside the list as the adapter's empty view, at content height, after
     * clearing the adapter's items.
     */
    private void showErrorView(Status status) {
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        LoadingInfoView mLoadingInfoView = new LoadingInfoView(getActivity());
        mLoadingInfoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mLoadingInfoView.showError(status);
        mLoadingInfoView.setVisibility(View.VISIBLE);

        adapter.getData().clear();
        adapter.setEmptyView(mLoadingInfoView);
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the list and shows a header with a login button, then loads recommendations so the
     * tab is not blank for a logged-out user.
     */
    private void showLoggedOutView() {
        showingEmptyHeader = true;

        loadingView.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.clearData();
        }
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.removeAllHeadView();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.follow_header_login_nodata, null);
        TextView no_data_tx = view.findViewById(R.id.no_data_tx_small);
        no_data_tx.setText("登录后查看你常逛店铺的动态");
        View no_data_bt = view.findViewById(R.id.no_data_bt_small);
        no_data_bt.setVisibility(View.VISIBLE);
        no_data_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("follow_find");
                AppUtil.goLogin(AppUtil.getAppContext());
            }
        });
        recyclerView.addHeaderView(view);
        loadRecommend();
    }


    /**
     * Narrows the list to pull-down only, so no load-more runs on recommendations, and asks for
     * the first 20 recommended dynamics. Ads are inserted for a logged-out user or when everything
     * is selected.
     */
    private void loadRecommend() {
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_START);

        FollowRecFeedRequest request = new FollowRecFeedRequest();
        request.setLimit(20);
        request.setPage(1);

        if (!WdLogin.getInstance().isLogin()) {
            request.insertAd = true;
        } else if (categoryTv != null && categoryTv.isAllSelected()) {
            request.insertAd = true;
        } else {
            request.insertAd = false;
        }

        VapClient.getInstance().getFeedRecommond(request, new FragmentVapCallback<FollowFeedBeanVap>(this) {
            @Override
            protected void onFragmentResponse(FollowFeedBeanVap followFeedBeanVap) {
                handleRecommend(followFeedBeanVap);
            }

            @Override
            protected void onFragmentError(Status status) {
                // Recommendation errors are toasted only in debug builds; an empty list also drops
                // its footers so the button under the list does not stand alone.
                if (BPluginDebugUtil.isDebug()) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), status);
                }
                if (adapter.isEmpty()) {
                    recyclerView.removeAllFooterView();
                }
            }

            // The adapter is cleared before the null and empty checks, so an empty answer leaves
            // only the header. Each recommended item is flagged isFollowRecommend, which exposure
            // reports send as isSug "1". A BaseFeedBean with frontType 997 is placed above them,
            // and the footer goes last.
            protected void handleRecommend(FollowFeedBeanVap followFeedBeanVap) {
                recyclerView.onRefreshComplete();
                adapter.clearData();
                if (followFeedBeanVap != null) {
                    if (followFeedBeanVap.feedDatas == null || followFeedBeanVap.feedDatas.size() == 0) {
                        return;
                    }
                    adapter.setRefreshTime(String.valueOf(System.currentTimeMillis()));
                    List<BaseFeedBean> data = FollowFeedBeanVap.parseFollowFeedList(followFeedBeanVap);
                    for (BaseFeedBean bean : data) {
                        bean.isFollowRecommend = true;
                    }
                    BaseFeedBean followRecTipBean = new BaseFeedBean();
                    followRecTipBean.frontType = 997;
                    data.add(0, followRecTipBean);
                    adapter.addData(data);
                    addFooter();
                }
            }
        });
    }

    /**
     * The footer is inflated once, and its button listener is set again on each call. Removing
     * before adding keeps exactly one copy attached.
     */
    private void addFooter() {
        if (footerView == null) {
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.wdb_follow_nodata_foot, null);
        }
        footerView.findViewById(R.id.to_home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDBRoute.homeTop(getActivity(), "home");
            }
        });

        recyclerView.removeFooterView(footerView);
        recyclerView.addFooterView(footerView);
    }

    /**
     * Replaces the list with the full-screen loading view in its error state.
     */
    private void showLoadError(Status status) {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(1, status);
        hideLoading();
    }

    /**
     * Undoes what the empty, logged-out, no-data and error views changed: background colour,
     * headers, the adapter's empty view, the loading view and the recommendation footer. Callers
     * run it before showing real follow data.
     */
    private void resetViewState() {
        if (showingEmptyHeader) {
            rootView.setBackgroundColor(getResources().getColor(R.color.wdb_background));
            showingEmptyHeader = false;
        }

        if (recyclerView.getHeaderLayoutCount() > 0) {
            recyclerView.removeAllHeadView();
        }
        adapter.setEmptyView(null);
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        if (footerView != null) {
            recyclerView.removeFooterView(footerView);
        }
    }

    @Override
    public void onRefresh() {
        // Used by the loading view's retry and by autoRefresh on an empty list: full-screen
        // loading, then page 1.
        showLoading();
        refresh(1);
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            selectedGroup = null;
            if (recyclerView != null) {
                if (adapter != null) {
                    adapter.clearData();
                }
                needPreload = true;
                refresh(1);
            }
            refreshTipState();
        } else if (status == LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS) {
            showLoggedOutView();
            refreshTipState();
            selectedGroup = null;
        }
    }

    /**
     * The guide tip is only for logged-in users while the stored flag home_attention_to_feed is
     * true, which is its default. When the server says no guide, the flag is saved as false, so
     * the request is not made again.
     */
    private void refreshTipState() {
        if (attentionTipView == null) {
            attentionTipView = rootView.findViewById(R.id.attention_tip);
        }
        if (AuthorityManager.isLogin(AppUtil.getAppContext())) {
            categoryTv.refreshTitleStyle(true);
            if (FileUtil.loadBoolean(getContext(), "home_attention_to_feed", true)) {
                VapClient.getInstance().feedIsShowGuide(new BaseVapRequest(), new VapCallback<ShowGuideBean>() {
                    @Override
                    public void onResponse(ShowGuideBean response) {
                        showGuide(response);
                    }

                    public void showGuide(final ShowGuideBean response) {
                        if (response != null) {
                            if (!response.showGuide) {
                                FileUtil.saveBoolean(getContext(),
                                        "home_attention_to_feed", false);
                            } else {
                                attentionTipView.setVisibility(View.VISIBLE);
                                TextView showCollectTv = attentionTipView.findViewById(R.id.show_collect_tv);
                                View toSendFeed = attentionTipView.findViewById(R.id.to_send_feed);
                                showCollectTv.setText("你有" + AppUtil.getTweetNum(response.collectNum) +
                                        "个店铺收藏者经常在这里逛，发动态能提升订单数");
                                // Tapping the tip's send button hides the tip, opens the send
                                // dialog, tracks the click and saves the flag as false, so the tip
                                // does not return.
                                toSendFeed.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        attentionTipView.setVisibility(View.GONE);
                                        attentionTipView.setOnClickListener(this);
                                        categoryTv.showSendDialog();
                                        WDUT.commitClickEvent("popsend_gotosend");
                                        FileUtil.saveBoolean(getContext(),
                                                "home_attention_to_feed", false);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Status status) {
                        attentionTipView.setVisibility(View.GONE);
                    }
                });
            } else {
                attentionTipView.setVisibility(View.GONE);
            }
            // The split line under the title is hidden only when the title type is "1".
            if ("1".equals(categoryTv.getTitleType())) {
                rootView.findViewById(R.id.split_line).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.split_line).setVisibility(View.VISIBLE);
            }
        } else {
            categoryTv.refreshTitleStyle(false);
            attentionTipView.setVisibility(View.GONE);
            rootView.findViewById(R.id.split_line).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageName() {
        return "follow";
    }

    private AttentionListListener listener;
    private CityWideFlowRequest cityRequest;

    public static AttentionListFragment newInstance() {
        return new AttentionListFragment();
    }

    /**
     * The tab of the home page this list stands in (0 the city tab, 1 the follow tab).
     */
    public void setType(int type) {
        currentType = type;
    }

    /**
     * The home page that holds the follow tab, told when its newest dynamics are loaded.
     */
    void setListener(AttentionListListener listener) {
        this.listener = listener;
    }

    /**
     * The city the home page located; the page's tracking names it.
     */
    public void setCityRequest(CityWideFlowRequest cityRequest) {
        this.cityRequest = cityRequest;
    }

    /**
     * Loads the list from the given page, as the home page asks after the city changed.
     */
    public void loadData(int page) {
        refresh(page);
    }

    /**
     * Checks the action again before acting, so only the publish-success broadcast triggers an
     * auto refresh.
     */
    private class PublishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.android.action.publish.success", intent.getAction())) {
                autoRefresh();
            }
        }
    }

    /**
     * Updates the collect state of the given shop in the loaded items without reloading; events
     * that arrive before the adapter exists are dropped.
     */
    @WDSubscribe(route = "shop_collect_from_Shop")
    public void onSyveVanEvent(MessageEvent event) {
        if (adapter != null) {
            SyveVanEvent data = (SyveVanEvent) event.getData();
            if (data.collected) {
                adapter.onShopCollected(data.shopId, -1);
            } else {
                adapter.onShopUncollected(data.shopId, -1);
            }
        }
    }

    /**
     * Updates the tweeted state of the given feed in place; events that arrive before the adapter
     * exists are dropped.
     */
    @WDSubscribe(route = "main_feed_tab_tweet_message")
    public void onFeedTweetEvent(MessageEvent event) {
        if (adapter != null) {
            TweetEvent data = (TweetEvent) event.getData();
            if (data.tweeted) {
                adapter.markTweeted(data.feedId, -1);
            } else {
                adapter.markUntweeted(data.feedId, -1);
            }
        }
    }

    /**
     * A count of zero or more on a non-empty list shows the title's red notice and auto-refreshes
     * 600 ms later; an empty list ignores the event.
     */
    @WDSubscribe(route = "main_follow_tab_message_count")
    public void onFollowCount(MessageEvent event) {
        if (recyclerView != null && adapter != null && !adapter.isEmpty()) {
            int count = ((Integer) event.getData());
            if (count >= 0) {
                categoryTv.showRedNotice();
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoRefresh();
                    }
                }, 600);
            }
        }
    }

    /**
     * positionInList arrives as a string and is parsed to an int. A value that is not a number
     * throws inside the try, so it is printed and the count is left unchanged.
     */
    @WDSubscribe(route = "feed_comment_num")
    public void updateCommentNum(MessageEvent event) {
        if (recyclerView == null) {
            return;
        }
        if (adapter != null && !adapter.isEmpty()) {
            Object eventBean = event.getData();
            if (eventBean != null) {
                if (eventBean instanceof FeedMessageCommentNum) {
                    FeedMessageCommentNum msgNum = (FeedMessageCommentNum) eventBean;
                    try {
                        adapter.updateCommentNum(msgNum.feedId,
                                Integer.parseInt(msgNum.positionInList), msgNum.newCommentNum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
