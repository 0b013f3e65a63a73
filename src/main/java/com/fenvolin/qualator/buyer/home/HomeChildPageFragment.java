/*
 * Shows one tab of the buyer home screen as a paged feed list, requesting 12 items per page and
 * reporting each item's exposure once. The host supplies tag, city and an optional preloaded feed
 * through the setters, and onCreateView reads the arguments bundle. The first load starts when the
 * page becomes visible (setUserVisibleHint) or, if that happened before the view existed, in
 * onStart. A pull-up gesture fetches the next page. Results go through onFeedLoaded or
 * handleLoadError, which switch among the spinner, the list and the empty/error panel, while the
 * fields page and firstLoad decide whether a load replaces the list or appends to it.
 */
package com.fenvolin.qualator.buyer.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.home.adapter.HomeFeedAdapter;
import com.fenvolin.qualator.buyer.home.model.HomeFeedBeanVap;
import com.fenvolin.qualator.buyer.home.model.HomeFeedListRequest;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.ut.FeedUtHelper;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.ut.UtReporter;
import com.jalnelix.android.wdb.business.tool.AppUtil;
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

import java.util.List;

/**
 * Implements LoadingInfoView.RefreshListener so the panel's retry reaches onRefresh, and
 * OnRefreshListener so the list's pull gestures reach onPullUpToRefresh.
 */
public class HomeChildPageFragment extends ScrollAbleFragment implements LoadingInfoView.RefreshListener, OnRefreshListener {

    private WdRecyclerView recyclerView;
    private LoadingInfoView loadingInfoView;
    private HomeFeedAdapter adapter;
    private View rootView;
    private AutoLoadingView autoLoadingView;
    private NestedScrollView loadingLayout;

    /**
     * viewCreated is set in onViewCreated and cleared in onDestroyView, while viewInitialized is
     * set once, when the cached view is first built, and is never cleared.
     */
    private boolean viewCreated;
    private boolean viewInitialized;

    /**
     * A tagId of "-1" marks a page whose first content comes from the host's feedList instead of a
     * request.
     */
    private String tagId;
    private String city;
    private List<BaseFeedBean> feedList;
    private boolean isPriceText;
    private String pageName;

    private LinearLayoutItemDecoration itemDecoration;

    /**
     * Next page number to request: a type-1 load resets it to 1, and each non-empty result
     * advances it, so after the first page loads it holds 2.
     */
    private int page = 1;
    /**
     * Records that the page became visible before its view was created, so onStart performs the
     * deferred load.
     */
    protected boolean needRefresh;
    protected boolean firstLoad = true;
    private int scrollOffset = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is built once and reused when the view is recreated; onDestroyView
        // detaches it from its old parent so it can be returned again, and onDestroy drops it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_home_page_child, null);
            recyclerView = rootView.findViewById(R.id.recyclerview);
            autoLoadingView = rootView.findViewById(R.id.dataloadingview);
            loadingInfoView = rootView.findViewById(R.id.loading);
            loadingLayout = rootView.findViewById(R.id.loading_nested_layout);
            loadingInfoView.setRefreshListener(this);
            initRecyclerView();
            viewInitialized = true;
        }
        // Runs on every view creation and requires a non-null arguments bundle.
        readArguments();
        return rootView;
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        this.pageName = arguments.getString("page");
        // A city set through setFeedInfo wins over the argument, but isPriceText below is always
        // overwritten by the argument, defaulting to false.
        if (TextUtils.isEmpty(city)) {
            this.city = arguments.getString("city");
        }
        if (TextUtils.isEmpty(pageName)) {
            pageName = WDUT.getCurPage();
        }
        isPriceText = arguments.getBoolean("isPriceText", false);
    }

    public void setFeedList(List<BaseFeedBean> feedList, String tagId) {
        this.feedList = feedList;
        this.tagId = tagId;
    }

    public void setFeedInfo(String tagId, String city, List<BaseFeedBean> feedList, boolean isPriceText) {
        this.tagId = tagId;
        this.city = city;
        this.feedList = feedList;
        this.isPriceText = isPriceText;
    }

    public void setFeedInfoWithoutList(String tagId, String city, boolean isPriceText) {
        setFeedInfo(tagId, city, null, isPriceText);
    }

    private void initRecyclerView() {
        // Only the pull-up gesture is enabled; it loads the next page, while onPullDownToRefresh
        // does nothing.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScrollStateChanged(ViewGroup viewGroup, int scrollState) {

            }

            @Override
            public void onScroll(ViewGroup viewGroup, int firstVisibleItem, int lastVisibleItem) {
                try {
                    // Child 0 is the topmost attached row, so its top gives the scroll distance;
                    // any exception (no rows, or another content view type) leaves the previous
                    // offset in place.
                    scrollOffset = Math.abs(((ReportRecycleView) recyclerView.getContentView()).getChildAt(0).getTop());
                } catch (Exception e) {
                }
            }
        });
        adapter = new HomeFeedAdapter(AppUtil.getAppContext());
        // The divider is created once per fragment instance and is 6dp high.
        if (itemDecoration == null) {
            itemDecoration = new LinearLayoutItemDecoration(getActivity());
            itemDecoration.setDivideHeight(AppUtil.DensityUtil.dip2px(getActivity(), 6.0F));
        }
        recyclerView.setItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        // Reports exposure for the visible range start..end; 500 is passed along with the
        // callback.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int start, int end) {
                reportExposure(start, end);
            }
        }, 500);
        recyclerView.getOnScrollListener().closeExpouseFilter();
        new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());
        recyclerView.openPreLoading(5);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If the view does not exist yet, the load is deferred to onStart through needRefresh.
        if (isVisibleToUser) {
            if (viewCreated) {
                needRefresh = false;
                loadIfReady();
            } else {
                needRefresh = true;
            }
        } else {
            onInVisible();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (needRefresh == true) {
            boolean refreshed = loadIfReady();
            // needRefresh stays true while loadIfReady reports the view as not ready, so the next
            // onStart tries again.
            needRefresh = refreshed ? false : true;
        }

    }

    private void reportExposure(int start, int end) {
        BaseFeedBean feed;
        NullMap<String, String> customMap = new NullMap<>();
        int lastVisiblePosition = end;
        int firstVisiblePosition = start;
        // Walks start..end inclusive, but only while end is below the data size: with 10 items,
        // start 3 and end 9 report items 3 to 9, while start 3 and end 10 report nothing.
        while (adapter.getData().size() > lastVisiblePosition && firstVisiblePosition <= lastVisiblePosition) {
            feed = adapter.getFeed(firstVisiblePosition++);
            // hasExposure lives on the bean, so each item is reported once however often it
            // scrolls back into view.
            if (feed != null && !feed.hasExposure) {
                customMap.clear();
                if (!TextUtils.isEmpty(city)) {
                    feed.currentCity = city;
                }
                // The index was already incremented when the feed was read, so subtracting 1 gives
                // that feed's position.
                feed.position = (firstVisiblePosition - 1);
                customMap = FeedUtHelper.buildFeedArgs(customMap, feed, tagId);
                feed.hasExposure = true;
                UtReporter.commitEvent(2201, customMap, pageName);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Retry from the panel shows the spinner and requests page 1 from the network, since
        // firstLoad is already false by then.
        showLoading();
        loadFeedPage(1);
    }

    /**
     * Makes the list visible and requests page 1 only on the first load; the result tells onStart
     * whether the view is both initialized and created.
     */
    protected boolean loadIfReady() {
        recyclerView.setVisibility(View.VISIBLE);
        if (firstLoad) {
            loadFeedPage(1);
        }
        return viewInitialized && viewCreated;
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.setSelection(0);
        }
    }

    @Override
    protected void onInVisible() {
        if (!viewInitialized) {

        }
    }

    public void loadFeedPage(final int type) {
        // On the first page-1 load, a "-1" tag skips the spinner, and a host-supplied feedList is
        // shown directly (non-empty) or handled as an error with a null status (empty), with no
        // request. A null feedList falls through to the request. firstLoad is cleared here and
        // reset in onDestroyView.
        if (type == 1 && firstLoad) {
            if (!"-1".equals(tagId)) {
                showLoading();
            }
            firstLoad = false;
            if ("-1".equals(tagId) && feedList != null) {
                this.page = 1;
                if (feedList.size() > 0) {
                    onFeedLoaded(feedList);
                    return;
                } else {
                    handleLoadError(null, type);
                    return;
                }
            }
        }
        // Type 1 resets page to 1 and requests it; type 2 requests the current page, for example
        // page 3 after two successful loads.
        final int pageToLoad = (type == 1 ? (this.page = 1) : this.page);
        HomeFeedListRequest request = new HomeFeedListRequest();
        request.limit = 12;
        request.page = pageToLoad;
        request.tagId = resolveTagId();
        request.city = city;
        // The response is cast to HomeFeedBeanVap, and a null response is ignored.
        VapClient.getInstance().getFeedList(request, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object object) {
                HomeFeedBeanVap response = (HomeFeedBeanVap) object;
                handleFeed(response);
            }

            protected void handleFeed(HomeFeedBeanVap response) {
                if (response != null) {
                    HomeChildPageFragment.this.onFeedLoaded(response.parseFeedList(isPriceText));
                }
            }

            @Override
            protected void onFragmentError(Status status) {
                // The original type is passed on so handleLoadError knows whether this was a
                // first-page load.
                handleLoadError(status, type);
            }
        });
    }

    private String resolveTagId() {
        // Falls back to the parent's current tag and caches it; if the parent is not a
        // HomePageFragment, the exception is swallowed and tagId stays empty.
        if (TextUtils.isEmpty(tagId)) {
            try {
                tagId = ((HomePageFragment) getParentFragment()).getCurrentTagId();
            } catch (Exception e) {
            }
        }
        return tagId;
    }

    @Override
    public void onStop() {
        super.onStop();
        hideLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null && recyclerView.getOnScrollListener() != null) {
            // Stops the list's exposure reporting when the fragment is destroyed.
            recyclerView.getOnScrollListener().destroyReport();
        }
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.viewCreated = false;
        // Resetting firstLoad makes the recreated view load page 1 again the next time it is
        // shown.
        this.firstLoad = true;
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // 这里不做刷新
    }

    @Override
    public void onPullUpToRefresh() {
        loadFeedPage(2);
    }

    private void showLoading() {
        // The spinner replaces both the panel and the list; onFeedLoaded or loadIfReady makes the
        // list visible again.
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (autoLoadingView != null && autoLoadingView.getVisibility() != View.VISIBLE) {
            autoLoadingView.setVisibility(View.VISIBLE);
            autoLoadingView.showLoading();
        }
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if (autoLoadingView != null && autoLoadingView.getVisibility() != View.GONE) {
            autoLoadingView.setVisibility(View.GONE);
            autoLoadingView.hideLoading();
        }
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingInfoView.showNoData("\u5f88\u9057\u61be\uff0c\u8be5\u6807\u7b7e\u5df2\u5220\u9664", R.drawable.wdb_tag_detail_empty);
    }

    private void showError(Status status) {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // A null status, as from an empty preloaded list, shows the default no-data state instead
        // of an error.
        if (status != null) {
            loadingInfoView.showError(status);
        } else {
            loadingInfoView.showNoData();
        }
    }

    private void onFeedLoaded(List<BaseFeedBean> list) {
        //先隐藏加载状态
        hideLoading();

        // The check uses page rather than the request type: page 1 means the result replaces the
        // list, so an empty first page shows the empty panel, while an empty later page only
        // pauses auto loading.
        if (page == 1 && (list == null || list.size() == 0)) { //没有数据
            recyclerView.onRefreshComplete();
            showEmpty();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);

            if (page == 1) {
                adapter.clearData();

            }
            if (list == null || list.size() == 0) { //无更多
                recyclerView.pauseAutoLoading();
            } else {
                recyclerView.onRefreshComplete();
                adapter.setRequestTime(String.valueOf(System.currentTimeMillis()));
                adapter.addFeeds(list, tagId);
                if (page == 1) {
                    recyclerView.setSelection(0);
                    // A first page with at most 2 items also pauses auto loading, so no pull-up
                    // request follows.
                    if (adapter.getContentCount() <= 2) {
                        recyclerView.pauseAutoLoading();
                    }
                }
                if (page == 1) {
                    // Posted so the exposure report runs after the new rows are laid out.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.callReport();
                        }
                    });
                }
                // The page advances only when rows were added, so a failed or empty page is
                // requested again.
                page++;
            }
        }
    }

    private void handleLoadError(Status status, int type) {
        hideLoading();
        // With no content shown, the full error panel appears; otherwise the list stays, the
        // status is toasted and auto loading pauses.
        if (adapter == null || adapter.getContentCount() == 0) {
            showError(status);
        } else {
            if (status != null) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), status);
            }
            if (type == 1) {
                recyclerView.onRefreshComplete();
                if (adapter != null && adapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                }
            }
            recyclerView.pauseAutoLoading();
        }
    }

    @Override
    public View getScrollableView() {
        // Returns the inner scrolling view for the scroll-able parent, or null before the view
        // exists.
        return recyclerView == null ? null : recyclerView.getContentView();
    }

    public int getScrollOffset() {
        return scrollOffset;
    }
}
