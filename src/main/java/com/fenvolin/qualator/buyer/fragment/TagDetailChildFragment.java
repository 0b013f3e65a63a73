/*
 * Shows one tag's feed as a page in a scrollable layout and loads it lazily the first time the
 * page becomes visible. The first refresh after the view is created uses feeds passed to
 * setTagParams, if there are any, or else requests page 1; pull-up then goes on page by page, 10
 * items per request. With isTagSearch the request goes to shopSearchByTag and the result to
 * handleFeeds; otherwise it goes to tagSquareData and handleFeedsResult, which also follows the
 * server's hasNext flag. The root view is cached across view destruction, and feeds of front types
 * 16, 55 and 56 send at most one exposure event each when reported visible.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.home.adapter.TagFeedAdapter;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.CategoryTagsModel;
import com.fenvolin.qualator.buyer.model.feed.GoodShopItemsFeedFlowBean;
import com.fenvolin.qualator.buyer.model.feed.GuessYouLikeItemNew;
import com.fenvolin.qualator.buyer.model.feed.HomeTagItemBean;
import com.fenvolin.qualator.buyer.model.feed.ShopTagsItemBean;
import com.fenvolin.qualator.buyer.request.ShopSearchByTagRequest;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.ut.UtReporter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.AutoLoadingView;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.vap.android.Status;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;

import java.util.ArrayList;
import java.util.List;

public class TagDetailChildFragment extends ScrollAbleFragment
        implements LoadingInfoView.RefreshListener, OnRefreshListener {
    private WdRecyclerView recyclerView;
    private LoadingInfoView loadingInfoView;
    private AutoLoadingView autoLoadingView;
    private TagFeedAdapter feedAdapter;
    /**
     * Distance the first visible child is scrolled above the list top, updated from onScroll.
     */
    private int scrollOffset = 0;
    /**
     * Page for the next request, counted from 1. loadFeeds(1) resets it to 1, each response that
     * adds feeds increments it, and the handlers treat page == 1 as a first page.
     */
    private int page = 1;
    private String tagId;
    private boolean isTagSearch;
    private String tagName;
    private String tagType;
    private LinearLayoutItemDecoration itemDecoration;
    /**
     * Feeds given by the caller. The first refresh shows them instead of sending a request, and
     * they are dropped once a first page is displayed so later refreshes go to the server.
     */
    private List<BaseFeedBean> cachedFeeds;
    /**
     * viewCreated follows onViewCreated and onDestroyView. viewInited stays true once the views
     * are found, because rootView is reused. Loading from onStart needs both.
     */
    private boolean viewCreated;
    private boolean viewInited;
    /**
     * True until the first refresh after the view is created. onDestroyView sets it again so a
     * re-created view loads afresh.
     */
    protected boolean initialLoad = true;
    /**
     * Set when the page becomes visible before its view exists, so that onStart performs the
     * deferred load.
     */
    protected boolean pendingLoad;
    /**
     * Inflated once and returned from every onCreateView until onDestroy clears it.
     */
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Only the first call builds the views. The adapter reads isTagSearch here, so
        // setTagParams has to run before the view is created.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.wdb_tag_child_item, null);
            recyclerView = rootView.findViewById(R.id.recyclerview);
            autoLoadingView = rootView.findViewById(R.id.dataloadingview);
            loadingInfoView = rootView.findViewById(R.id.loading);
            loadingInfoView.setRefreshListener(this);
            initRecyclerView();
            viewInited = true;
        }
        return rootView;
    }

    /**
     * Only stores the query and the optional cached feeds; nothing loads until the page becomes
     * visible or a refresh runs.
     */
    public void setTagParams(String tagId, boolean isTagSearch, String tagName, String tagType, List<BaseFeedBean> cachedFeeds) {
        this.tagId = tagId;
        this.isTagSearch = isTagSearch;
        this.tagName = tagName;
        this.tagType = tagType;
        this.cachedFeeds = cachedFeeds;
    }

    public void setTagParams(String tagId, boolean isTagSearch, String tagName, String tagType) {
        setTagParams(tagId, isTagSearch, tagName, tagType, null);
    }

    private void initRecyclerView() {
        // Only pull-from-end is enabled, which is why onPullDownToRefresh is empty; refreshes come
        // from onRefresh and the first visible load.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScrollStateChanged(ViewGroup recyclerView, int newState) {

            }

            @Override
            public void onScroll(ViewGroup recyclerView, int dx, int dy) {
                try {
                    // Any exception here, for example when the list has no child yet, is caught
                    // and leaves scrollOffset unchanged.
                    View firstChild = ((ReportRecycleView) TagDetailChildFragment.this.recyclerView.getContentView()).getChildAt(0);
                    TagDetailChildFragment.this.scrollOffset = Math.abs(firstChild.getTop());
                } catch (Exception e) {
                }
            }
        });
        feedAdapter = new TagFeedAdapter(AppUtil.getAppContext(), isTagSearch);
        // The decoration is created once with a zero divider height and reused if the recycler is
        // set up again.
        if (itemDecoration == null) {
            itemDecoration = new LinearLayoutItemDecoration(getActivity());
            itemDecoration.setDivideHeight(AppUtil.DensityUtil.dip2px(getActivity(), 0.0F));
        }
        recyclerView.setItemDecoration(itemDecoration);

        recyclerView.setAdapter(feedAdapter);
        recyclerView.setOnRefreshListener(this);
        // The list calls triggerReport with a start and final position, and those go straight to
        // reportExposure.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int startPosition, int finalPosition) {
                reportExposure(startPosition, finalPosition);
            }
        }, 500);
        recyclerView.getOnScrollListener().closeExpouseFilter();
        new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());
        recyclerView.openPreLoading(5);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When visible with a view, load now. When visible before onViewCreated, defer to onStart
        // through pendingLoad.
        if (isVisibleToUser) {
            if (viewCreated) {
                pendingLoad = false;
                loadIfVisible();
            } else {
                pendingLoad = true;
            }
        } else {
            onInVisible();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pendingLoad) {
            // pendingLoad is cleared only when loadIfVisible reports both view flags set;
            // otherwise a later onStart tries again.
            if (loadIfVisible()) {
                pendingLoad = false;
            }
        }
    }


    private void reportExposure(int firstPosition, int finalPosition) {
        NullMap params = new NullMap();
        int position = firstPosition;
        int lastPosition = finalPosition;
        // The size check uses the fixed lastPosition, so the loop either walks the whole range or
        // sends nothing. Example: with 10 feeds, range 3..9 checks positions 3 to 9, while 3..10
        // sends no event.
        while (feedAdapter.getData().size() > lastPosition && position <= lastPosition) {
            BaseFeedBean baseFeedBean = feedAdapter.getItem(position);
            // Other front types are skipped. For the three handled types, hasExposure is set on
            // the bean so it reports at most once, even when it is scrolled into view again.
            if (!isExposureType(baseFeedBean.frontType)) {
                position++;
                continue;
            } else if (baseFeedBean.frontType == 16) {
                GoodShopItemsFeedFlowBean targetBean = (GoodShopItemsFeedFlowBean) baseFeedBean;
                if (targetBean == null || targetBean.hasExposure || targetBean.feed == null
                        || targetBean.feed.topItems == null || targetBean.feed.topItems.isEmpty()) {
                    position++;
                    continue;
                }
                // One map is reused, so it is cleared before each bean's event.
                params.clear();
                targetBean.position = position;
                targetBean.hasExposure = true;
                params.put("shopId", targetBean.feed.shopId);
                List<String> itemIds = new ArrayList<>();
                for (GuessYouLikeItemNew item : targetBean.feed.topItems) {
                    // The size check runs before adding, so at most three ids are kept. Example:
                    // top items a, b, c, d give itemId a_b_c.
                    if (item != null && !TextUtils.isEmpty(item.itemId) && itemIds.size() <= 2) {
                        itemIds.add(item.itemId);
                    }
                }
                params.put("itemId", joinIds(itemIds, "_"));
                params.put("index", position + "");
                if (!TextUtils.isEmpty(targetBean.spoor)) {
                    params.put("spoor", targetBean.spoor);
                }
                if (!TextUtils.isEmpty(targetBean.adsk)) {
                    params.put("adsk", targetBean.adsk);
                }
                params.put("tagId",tagId);
                params.put("tagType",tagType);
                UtReporter.commitEvent(2201, params, WDUT.getCurPage());
            } else {
                CategoryTagsModel targetBean = (CategoryTagsModel) baseFeedBean;
                if (targetBean == null || targetBean.hasExposure || targetBean.feed == null
                        || targetBean.feed.labelCards == null || targetBean.feed.labelCards.isEmpty()) {
                    position++;
                    continue;
                }
                params.clear();
                targetBean.position = position;
                targetBean.hasExposure = true;
                params.put("tagId",tagId);
                if (!TextUtils.isEmpty(targetBean.spoor)) {
                    params.put("spoor", targetBean.spoor);
                }
                // Types 55 and 56 share the CategoryTagsModel branch and differ only in the name
                // value.
                if (baseFeedBean.frontType == 55) {
                    params.put("name", "similar");
                } else if (baseFeedBean.frontType == 56) {
                    params.put("name", "relate");
                }
                List<String> itemIds = new ArrayList<>();
                // Label-card tag ids are joined as they are, empty ones included; only null cards
                // are skipped.
                for (HomeTagItemBean item : targetBean.feed.labelCards) {
                    if (item != null) {
                        itemIds.add(item.tagId);
                    }
                }
                params.put("targetTagId", joinIds(itemIds, "_"));
                UtReporter.commitEvent(2201, params, WDUT.getCurPage());
            }
            position++;
        }
    }

    // 16: shop with items, 55: similar tags, 56: related tags
    private boolean isExposureType(int frontType) {
        return 16 == frontType
                || 55 == frontType
                || 56 == frontType;
    }


    private static String joinIds(List<String> ids, String separator) {
        StringBuilder sb = new StringBuilder();
        // Null or empty input returns an empty string before any trailing character is removed.
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        if (TextUtils.isEmpty(separator)) {
            separator = "_";
        }
        for (String resourceId : ids) {
            sb.append(resourceId).append(separator);
        }
        // Each id is followed by the separator, then the last character is dropped. That removes
        // the whole trailing separator only because every caller passes a one-character separator.
        // Example: [a, b] builds a_b_ and returns a_b.
        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    @Override
    public void onRefresh() {
        loadFeeds(1);
    }

    protected boolean loadIfVisible() {
        recyclerView.setVisibility(View.VISIBLE);
        // Only the first visible load after view creation fetches; later visibility changes keep
        // the current list.
        if (initialLoad) {
            loadFeeds(1);
        }
        // Tells onStart whether the deferred load can be treated as done.
        return viewInited && viewCreated;
    }

    @Override
    protected void onInVisible() {
        if (!viewInited) {
            return;
        }
    }

    public void loadFeeds(final int loadType) {
        final int type = loadType;
        // The loading spinner and the cached-feed shortcut apply only to the first refresh. Cached
        // feeds always go to handleFeeds, whichever request path isTagSearch would choose.
        if (loadType == 1 && initialLoad) {
            showLoadingState();
            initialLoad = false;
            if (cachedFeeds != null && cachedFeeds.size() > 0) {
                handleFeeds(cachedFeeds);
                return;
            }
        }
        // A refresh resets page to 1; an append uses the page left by the last response that added
        // feeds.
        int index = page;
        if (type == 1) {
            page = 1;
            index = page;
        }
        ShopSearchByTagRequest request = new ShopSearchByTagRequest();
        request.limit = 10;
        request.page = index;
        if (!TextUtils.isEmpty(tagId)) {
            request.tagId = tagId;
        }
        if (isTagSearch) {
            request.tagName = tagName;
        }
        if (isTagSearch) {
            VapClient.getInstance().shopSearchByTag(request, new FragmentVapCallback(this) {
                @Override
                protected void onFragmentResponse(Object response) {
                    handleTags((ShopTagsItemBean)response);
                }

                protected void handleTags(ShopTagsItemBean tagsItemBean) {
                    // A null response is ignored, so a spinner that is showing stays until onStop
                    // hides it.
                    if (tagsItemBean != null) {
                        List<BaseFeedBean> baseFeedBeans = tagsItemBean.parseFeedList(tagsItemBean.feedDatas);
                        handleFeeds(baseFeedBeans);
                    }
                }

                @Override
                protected void onFragmentError(Status status) {
                    handleLoadError(status, type);
                }
            });
        } else {
            VapClient.getInstance().tagSquareData(request, new FragmentVapCallback(this) {
                @Override
                protected void onFragmentResponse(Object response) {
                    handleTags((ShopTagsItemBean)response);
                }

                protected void handleTags(ShopTagsItemBean tagsItemBean) {
                    if (tagsItemBean != null) {
                        List<BaseFeedBean> baseFeedBeans = tagsItemBean.parseFeedList(tagsItemBean.squareFeed);
                        // This path passes hasNext, so handleFeedsResult can pause auto-loading
                        // when the server reports no more.
                        handleFeedsResult(baseFeedBeans,tagsItemBean.hasNext);
                    }
                }

                @Override
                protected void onFragmentError(Status status) {
                    handleLoadError(status, type);
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the spinner so it is not left running while the page is off screen.
        hideLoadingView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null && recyclerView.getOnScrollListener() != null) {
            // Stops exposure reporting on the list before the fragment goes away.
            recyclerView.getOnScrollListener().destroyReport();
        }
        // Dropping rootView makes the next onCreateView inflate and wire everything again.
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initialLoad is set again so the next visible load refetches page 1. With viewCreated
        // false, a visible hint before the next onViewCreated defers the load.
        initialLoad = true;
        viewCreated = false;
        // The cached rootView still has its old parent, and Android refuses to add a view that
        // already has one when onCreateView returns it again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        loadFeeds(2);
    }

    private void showLoadingState() {
        // Each view is changed only if it is not already in the target state, so showLoading runs
        // once per display.
        if (loadingInfoView != null && loadingInfoView.getVisibility() == View.VISIBLE) {
            loadingInfoView.setVisibility(View.GONE);
        }
        if (autoLoadingView != null && autoLoadingView.getVisibility() != View.VISIBLE) {
            autoLoadingView.setVisibility(View.VISIBLE);
            autoLoadingView.showLoading();
        }
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideLoadingView() {
        if (autoLoadingView != null && autoLoadingView.getVisibility() != View.GONE) {
            autoLoadingView.setVisibility(View.GONE);
            autoLoadingView.hideLoading();
        }
    }

    private void showNoDataView() {
        recyclerView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showNoData("很遗憾，该标签已删除", R.drawable.wdb_tag_detail_empty);
    }

    private void showErrorView(Status status) {
        recyclerView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(status);
    }

    private void handleFeeds(List<BaseFeedBean> feeds) {
        hideLoadingView();
        // page is 1 after loadFeeds(1) and also before any load, which covers cached feeds too. An
        // empty first page shows the no-data message; an empty later page only pauses
        // auto-loading.
        if (page == 1 && (feeds == null || feeds.size() == 0)) {
            recyclerView.onRefreshComplete();
            showNoDataView();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            loadingInfoView.setVisibility(View.GONE);
            if (page == 1) {
                feedAdapter.clear();
            }
            if (feeds == null || feeds.size() == 0) {
                recyclerView.pauseAutoLoading();
            } else {
                recyclerView.onRefreshComplete();
                feedAdapter.setRequestTime(String.valueOf(System.currentTimeMillis()));
                feedAdapter.addData(feeds);
                if (page == 1) {
                    recyclerView.setSelection(0);
                    // A first page with at most two content rows pauses auto-loading, so no
                    // pull-up request follows such a short list.
                    if (feedAdapter.getContentCount() <= 2) {
                        recyclerView.pauseAutoLoading();
                    }
                    // Cached feeds are dropped once a first page is shown, so the next refresh
                    // requests from the server.
                    cachedFeeds = null;
                }
                if (page == 1) {
                    // callReport is posted so the exposure check runs after the new rows are laid
                    // out, reporting the first screen without waiting for a scroll.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.callReport();
                        }
                    });
                }
                // page advances only when feeds were added.
                page++;
            }
        }
    }

    private void handleFeedsResult(List<BaseFeedBean> feeds, boolean autoLoadingSwitch) {
        hideLoadingView();
        // The no-data message needs both an empty first page and hasNext false. When hasNext is
        // false, this response's feeds are still added and auto-loading pauses.
        if (page == 1 && (feeds == null || feeds.size() == 0) && !autoLoadingSwitch) {
            recyclerView.onRefreshComplete();
            showNoDataView();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            loadingInfoView.setVisibility(View.GONE);
            if (page == 1) {
                feedAdapter.clear();
            }
            // An empty response with hasNext true still goes through the adding branch and
            // advances page. Example: page 2 returning no feeds with hasNext true makes page 3 and
            // keeps auto-loading; with hasNext false, auto-loading pauses and page stays 2.
            if (!autoLoadingSwitch && (feeds == null || feeds.size() == 0)) {
                recyclerView.pauseAutoLoading();
            } else {
                recyclerView.onRefreshComplete();
                feedAdapter.setRequestTime(String.valueOf(System.currentTimeMillis()));
                feedAdapter.addData(feeds);
                if (page == 1) {
                    recyclerView.setSelection(0);
                    if (feedAdapter.getContentCount() <= 2) {
                        recyclerView.pauseAutoLoading();
                    }
                    cachedFeeds = null;
                }
                if (page == 1) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.callReport();
                        }
                    });
                }
                page++;
                // With hasNext false, the feeds just received are kept and auto-loading is paused
                // after them.
                if (!autoLoadingSwitch) {
                    recyclerView.pauseAutoLoading();
                }
            }
        }
    }

    private void handleLoadError(Status status, int type) {
        hideLoadingView();
        // When content is shown, the error becomes a toast, the list stays and auto-loading is
        // paused after the failure. With no content, the full error view replaces the list, and
        // its retry calls onRefresh.
        if (feedAdapter != null && feedAdapter.getContentCount() != 0) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), status);
            if (type == 1) {
                recyclerView.onRefreshComplete();
                if (feedAdapter != null && feedAdapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                }
            }
            recyclerView.pauseAutoLoading();
        } else {
            showErrorView(status);
        }
    }

    @Override
    public View getScrollableView() {
        // Null until the view is created; after that, the recycler's inner content view.
        if (recyclerView == null) {
            return null;
        } else {
            return recyclerView.getContentView();
        }
    }
}
