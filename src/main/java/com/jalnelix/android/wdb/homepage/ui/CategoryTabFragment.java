/*
 * Shows one category tab of the home feed as a two-column staggered list that loads pages through
 * a per-fragment CategoryViewModel and reads shared location, request and click state from an
 * activity-scoped MarketViewModel. After the view is created the first page is requested, and each
 * result comes back through the observed category LiveData, where it either fills the adapter or
 * shows the empty or error state. Pull-down reloads from the start and pull-up appends, except
 * while a reset is pending, when the next result replaces the list. Visible feeds are reported for
 * exposure once each, and resuming the fragment may show a coupon dialog.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.BaseKeepAliveFragment;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.ScrollableHelper;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.loadingarch.paging.DataFetcher;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.CategoryViewModel;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.HomeCouponUpgradeModel;
import com.jalnelix.android.wdb.homepage.model.HomeFeedBeanVap;
import com.jalnelix.android.wdb.homepage.model.MarketViewModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.ut.ExposureTracker;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.util.FeedEdgeItemDecoration;
import com.jalnelix.android.wdb.homepage.view.RedPackageCountDownCell;
import com.jalnelix.android.wdb.homepage.view.RedPackageTipDialog;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;

import melrelor.feed2.FeedAdapter;

public class CategoryTabFragment extends BaseKeepAliveFragment implements IForbidPage, ScrollableHelper.ScrollableContainer, OnRefreshListener {

    /**
     * Tab identity passed to every list request and compared with the market model's current tab
     * type before a manual exposure report.
     */
    public int tabType;
    public String tabName;
    private View rootView;
    private WdRecyclerView recyclerView;
    private CategoryViewModel categoryViewModel;
    private MarketViewModel marketViewModel;
    private StaggeredGridLayoutManager layoutManager;
    private FeedEdgeItemDecoration itemDecoration;
    private FeedAdapter adapter;
    private String cityName;
    private WDLoadingLayout loadingLayout;
    private View placeHolder;
    private RedPackageCountDownCell countDownCell;

    /**
     * Set by resetPage; while true, pull-up loading is skipped and the next loaded page replaces
     * the adapter data instead of being appended.
     */
    boolean pendingReset = false;


    /**
     * Stores the tab values straight in fields rather than in an arguments Bundle.
     */
    public static CategoryTabFragment newInstance(int tabType, String tabName) {
        CategoryTabFragment fragment = new CategoryTabFragment();
        fragment.tabType = tabType;
        fragment.tabName = tabName;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryViewModel = new ViewModelProvider(this).get(CategoryViewModel.class);
        // Scoped to the activity so every tab shares the same location, request and click state.
        marketViewModel = new ViewModelProvider(getActivity2()).get(MarketViewModel.class);

    }

    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is kept, so inflating, view setup and observer registration run once per
        // fragment instance and a later call returns the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_homepage_cat_tab, container, false);
            initViews();
            observeViewModel();
        }

        return rootView;

    }


    @Override
    public void onViewCreated2(View view, Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        // load cat list
        loadCatList(true);
    }

    private void observeViewModel() {
        categoryViewModel.getCatTabLD().observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleCatData((HomeFeedBeanVap) obj);

            }

            // A missing result or missing feedDatas goes through the flag true path, and an empty
            // feedDatas through the false path; only a non-empty list reaches onCatDataLoaded.
            public void handleCatData(HomeFeedBeanVap data) {
                if (data != null && data.feedDatas != null) {
                    if (data.feedDatas.isEmpty()) {

                        showEmptyState(false);
                    } else {

                        onCatDataLoaded(data);
                    }
                } else {

                    showEmptyState(true);
                }
            }
        });
    }

    public void showPlaceHolder(boolean show) {
        if (placeHolder == null) {
            return;
        }
        placeHolder.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void onCatDataLoaded(HomeFeedBeanVap cards) {
        // Results can arrive after the fragment has left its activity; views are not touched then.
        if (isDetached() || !isAdded()) {

            return;
        }

        showPlaceHolder(false);
        recyclerView.onRefreshComplete();
        hideLoadingLayout();

        // The refresh indicator and loading layout are already cleared before this check, so an
        // empty page still ends the loading UI.
        if (cards == null || cards.baseFeedBeanList == null || cards.baseFeedBeanList.isEmpty()) {

            return;
        }

        // The page numbers come from the view model; the first page scrolls back to the top, and
        // the second page runs the one-time tab work: a manual exposure report if this tab is the
        // market model's current tab, and the red-package countdown shown or hidden.
        if (categoryViewModel.getPage() == 1) {
            recyclerView.setSelection(0);
        }
        if (categoryViewModel.getPage() == 2) {
            if (tabType == marketViewModel.mTabType) {
                triggerManualReport();
            }

            if (cards.getRedCountDownModel() != null) {
                countDownCell.setVisibility(View.VISIBLE);
                countDownCell.setData(cards.getRedCountDownModel());
            } else {
                countDownCell.setVisibility(View.GONE);
            }
        }

        MarketViewModel.LocationBean locationBean = marketViewModel.getLocationBeanLiveData().getValue();
        // Falls back to NO_LOCATION so getCityName is never called on null; the city is saved only
        // when non-empty, leaving an earlier saved value in place.
        if (locationBean == null) {
            locationBean = MarketViewModel.LocationBean.NO_LOCATION;
        }

        cityName = locationBean.getCityName();
        if (!TextUtils.isEmpty(cityName)) {
            FileUtil.saveString(getContext(), "home_city_name", cityName);
        }
        //update city to adapter
        adapter.setCity(cityName);



        adapter.setTabName(tabName);
        // Each loaded page gives the adapter a new session id built from the current time.
        adapter.setSessionId(String.valueOf(System.currentTimeMillis()));

        // A pending reset is consumed here: the flag is cleared, a report is called before the old
        // rows are replaced, then the new list replaces the data.
        if (pendingReset) {
            pendingReset = false;
            recyclerView.callReport();
            adapter.setNewData(cards.baseFeedBeanList);
        } else {
            adapter.addFeeds(cards.baseFeedBeanList);
        }


    }

    private void hideLoadingLayout() {
        loadingLayout.setVisibility(View.GONE);
    }

    public void showErrorState(boolean networkConnected) {
        HomeUiUtil.isNetworkConnected(getContext());
        loadingLayout.setVisibility(View.VISIBLE);
        // With the flag false a fixed message is shown through showError; with it true the layout
        // gets the generic error loading state.
        if (!networkConnected) {
            loadingLayout.showError("\u5546\u54c1\u51fa\u8d70\u4e86\uff0c\u70b9\u51fb\u5237\u65b0\u547c\u5524\u4e0b\u4ed6\u4eec\uff5e");
        } else {
            loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.error());
        }
    }

    private void showEmptyState(boolean networkConnected) {
        if (isDetached() || !isAdded()) {
            return;
        }

        showPlaceHolder(false);

        recyclerView.onRefreshComplete();

        // The error page appears only for the first page with an empty or missing adapter; a
        // failed later page only stops the refresh indicator and keeps the loaded rows.
        if (categoryViewModel.getPage() == 1) {
            if (adapter == null || adapter.isEmpty()) {
                showErrorState(networkConnected);
            }
        }
    }

    // init views
    private void initViews() {
        placeHolder = rootView.findViewById(R.id.place_holder);
        loadingLayout = rootView.findViewById(R.id.error_page);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        // Only loading from the end is set up here; pull-down refresh still reaches
        // loadCatList(true) through the retry listener and refresh().
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.removeDefaultItemDecoration();
        adapter = new FeedAdapter(AppUtil.getAppContext());
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        itemDecoration = new FeedEdgeItemDecoration(AppUtil.getAppContext());
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.setItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setTriggerRecycleToReportListener(new ExposureReportListener() {
            @Override
            public void triggerReport(int firstVisibleItemPosition, int lastVisibleItemPosition) {

                // When the list starts at the top, the last position is pulled back to the last
                // fully visible item if that lies strictly between the two ends, e.g. first 0,
                // last 6, last complete 4 reports 0 to 4. Errors from that lookup are printed and
                // the original range is used.
                if (firstVisibleItemPosition == 0) {
                    try {
                        int lastCompletePosition = ExposureUtil.getLastCompleteVisiblePosition((RecyclerView) recyclerView.getContentView());

                        if (lastCompletePosition < lastVisibleItemPosition && lastCompletePosition > firstVisibleItemPosition) {
                            lastVisibleItemPosition = lastCompletePosition;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                reportExposure(firstVisibleItemPosition, lastVisibleItemPosition);
            }
        }, 500);

        recyclerView.openPreLoading(10);
        recyclerView.getOnScrollListener().closeExpouseFilter();

        new FrescoPauseHelper.RecycleViewHelper((RecyclerView) recyclerView.getContentView());
        HomeAdapterData adapterData = new HomeAdapterData(AppUtil.getAppContext());
        adapterData.setCatJumpUrl(marketViewModel.catJumpUrl);
        adapterData.setTabName(tabName);
        adapter.setAdapterData(adapterData);
        adapter.setClickListener(new FeedAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(int position, String itemId) {
                // Only tab type 0 passes clicked item ids to the market model, which onResume
                // later checks through checkIsClicked.
                if (CategoryTabFragment.this.tabType == 0) {
                    marketViewModel.isClicked(itemId);
                }
            }
        });

        countDownCell = rootView.findViewById(R.id.layout_red_package_countdown);
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object obj) {
                refresh();
            }
        });

    }

    public void refresh() {
        onPullDownToRefresh();
    }

    /**
     * Returns 0 before the views exist.
     */
    public double getVerticalOffset() {
        if (recyclerView != null) {
            return recyclerView.getVerticalOffset();
        }
        return 0d;
    }


    /**
     * Walks first to last inclusive, but only while the adapter holds more items than the last
     * index: with 4 items and a range of 0 to 5 nothing is reported. Each feed is marked
     * hasExposure so it is sent once, and the map is cleared and refilled per feed.
     */
    private void reportExposure(int firstVisibleItemPosition, int lastVisibleItemPosition) {
        NullMap<String, String> map = new NullMap<>();

        while (adapter.getData().size() > lastVisibleItemPosition && firstVisibleItemPosition <= lastVisibleItemPosition) {
            HomeBaseFeedBean homeBaseFeedBean = adapter.getFeed(firstVisibleItemPosition);
            if (homeBaseFeedBean != null && !homeBaseFeedBean.hasExposure) {
                map.clear();
                if (!TextUtils.isEmpty(cityName)) {
                    homeBaseFeedBean.currentCity = cityName;
                }
                homeBaseFeedBean.position = firstVisibleItemPosition;
                map = ExposureTracker.fillFeedParams(map, homeBaseFeedBean, -1);
                homeBaseFeedBean.hasExposure = true;
                TrackUtil.commitTraceArgs(2201, "home", ExposureTracker.getFeedArgs(homeBaseFeedBean), "", "", map);
            }

            firstVisibleItemPosition++;
        }
    }


    @Override
    public void onPullDownToRefresh() {
        loadCatList(true);
    }

    @Override
    public void onPullUpToRefresh() {
        // no load more while a reset is pending
        if (pendingReset) {
            return;
        }
        loadCatList(false);
    }

    private void loadCatList(boolean isRefresh) {

        categoryViewModel.getCatList(isRefresh, tabType, tabName, marketViewModel.getRequest());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A refresh still running when the fragment stops has its indicator ended here, so it is
        // not left spinning.
        if (recyclerView != null && recyclerView.getPtrFrameLayout().isRefreshing()) {
            recyclerView.onRefreshComplete();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (marketViewModel != null) {
            // On success the returned coupon model is shown as a tip dialog and then handed to
            // hidePopView; errors are ignored.
            marketViewModel.checkIsClicked(new DataFetcher.Callback() {
                @Override
                public void onSuccess(Object data) {
                    showCouponDialog((HomeCouponUpgradeModel) data);
                }

                @Override
                public void onError(Throwable t) {

                }

                public void showCouponDialog(HomeCouponUpgradeModel data) {
                    RedPackageTipDialog.RedPackageTipDialogManager.showForFragment(CategoryTabFragment.this, data);
                    marketViewModel.hidePopView(getActivity2(), data);
                }
            });
        }
    }

    public void triggerManualReport() {
        // The report runs only when the view model's manualReport returns true.
        if (recyclerView != null && categoryViewModel.manualReport()) {
            recyclerView.callReport();
        }
    }

    public void resetPage() {
        categoryViewModel.resetPage();
        pendingReset = true;
    }

    /**
     * Resets the page and marks a pending reset even before the views exist; scrolling and
     * clearing happen only when the adapter has been created.
     */
    public void resetList() {
        resetPage();
        if (adapter == null) {
            return;
        }
        recyclerView.setSelection(0);
        adapter.clearFeeds();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the list and stops the countdown so its timer does not outlive the fragment.
        resetList();
        if (countDownCell != null) {
            countDownCell.cancelCountDown();
        }
    }

    @Override
    public View getScrollableView() {
        // Null until the views are created.
        if (recyclerView == null) {
            return null;
        }
        return (View) recyclerView.getContentView();
    }
}
