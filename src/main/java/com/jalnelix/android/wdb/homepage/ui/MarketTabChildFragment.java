/*
 * Shows one market tab's feed as a two-column staggered grid, fed by an activity-scoped
 * MarketViewModel that every tab child shares. Pull-down, retry, fetch and the first onVisible
 * reset pageNum to 1 and request that page, while pull-up requests the next one. The child-tab
 * observer ignores other tab types, then replaces the list, appends to it or shows an error page.
 * The adapter's feedback listener records a pending slot; on a later resume at least 2000 ms after
 * it started, reportFeedbackIfNeeded marks the slot and may request recommendations, which only
 * tab type 1 observes and inserts. Exposure of visible cards is tracked once per bean.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.loadingarch.paging.DataFetcher;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.FeedbackParam;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.HomeFeedBeanVap;
import com.jalnelix.android.wdb.homepage.model.MarketViewModel;
import com.jalnelix.android.wdb.homepage.model.RecommendItemsModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.ut.ExposureTracker;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.util.FeedSpacingItemDecoration;
import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;

import melrelor.feed2.FeedAdapter;
import melrelor.fetch.Fetcher;

public class MarketTabChildFragment extends ScrollAbleFragment implements IForbidPage, OnRefreshListener, Fetcher<HomeFeedBeanVap> {
    public static final int TYPE_DEFAULT = 0;
    /**
     * Feedback type that, besides marking the slot, also requests a recommendation list in
     * reportFeedbackIfNeeded; TYPE_DEFAULT means nothing is pending.
     */
    public static final int TYPE_FEEDBACK = 3;
    /**
     * Minimum time in ms between the feedback start time and the resume that reports it.
     */
    public static final int FEEDBACK_DELAY_MS = 2000;
    public static final int REFRESH_INTERVAL_MS = 600000; // 10分钟

    /**
     * Obtained from the activity, so every tab child gets the same instance; results carry a
     * tabType that the observers match against this fragment's.
     */
    private MarketViewModel viewModel;
    /**
     * Kept across onCreateView calls so views, adapter and observers are built only once per
     * fragment instance.
     */
    private View rootView;

    private WdRecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private FeedSpacingItemDecoration itemDecoration;
    private FeedAdapter adapter;
    private View errorPage;
    private ImageView errorImage;
    private TextView errorText;
    private View retryView;
    private String cityName;
    /**
     * Makes the first resume after building the view skip reportFeedbackIfNeeded.
     */
    private boolean isFirstResume = true;

    /**
     * -1 means no recommendation slot is pending. Written by the adapter's feedback listener and
     * cleared by the recommendation observer, or after the request on tabs without that observer.
     */
    private volatile int pendingPosition = -1;
    private volatile int feedbackType = TYPE_DEFAULT;
    /**
     * Start time in ms copied from FeedbackParam; 0 means none, and any value at or below 0 blocks
     * the report.
     */
    private long feedbackStartTime = 0;
    private FeedbackParam feedbackParam;

    /**
     * Used to filter shared LiveData results, sent with each data request and passed to exposure
     * tracking and the adapter.
     */
    private int tabType;
    /**
     * 1-based page; page 1 replaces the list and higher pages append to it.
     */
    private int pageNum = 1;

    /**
     * The tab type goes into both the field and the arguments, so onCreate can restore it when the
     * system recreates the fragment.
     */
    public static MarketTabChildFragment newInstance(int tabType){
        MarketTabChildFragment tabChildFragment = new MarketTabChildFragment();
        tabChildFragment.tabType = tabType;
        Bundle args = new Bundle();
        args.putInt("tabType", tabType);
        tabChildFragment.setArguments(args);
        return tabChildFragment;
    }

    /**
     * Set after the first onVisible load so later visibility changes don't reload; resetState
     * clears it.
     */
    private boolean hasLoaded = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The current field value is the default when the key is missing.
            tabType = getArguments().getInt("tabType", tabType);
        }
        viewModel = ViewModelProviders.of(getActivity()).get(MarketViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Building only once keeps a single adapter and a single set of observers on this
        // fragment.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_homepage_market_child, container, false);
            isFirstResume = true;
            initObservers();
            initViews();
        }
        return rootView;
    }

    private void initObservers() {
        viewModel.getChildTabLD().observe(this, new Observer<HomeFeedBeanVap>() {
            @Override
            public void onChanged(@Nullable HomeFeedBeanVap tabData) {
                onTabData(tabData);
            }

            public void onTabData(@Nullable final HomeFeedBeanVap tab) {
                // The child-tab LiveData is shared by all tabs, so data for another tab type is
                // dropped.
                if (tab == null || tab.tabType != tabType) {
                    return;
                }
                // Null feed data counts as a failed load and an empty list as no content; only the
                // failure rolls the page number back.
                if (tab.feedDatas == null) {
                    handleLoadError(true);
                } else if(tab.feedDatas.isEmpty()) {
                    handleLoadError(false);
                } else {
                    showFeed(tab);
                }
            }
        });
        // Only tab type 1 listens for recommendation results; other tabs clear their feedback
        // state in reportFeedbackIfNeeded instead.
        if (tabType != 1) {
            return;
        }
        viewModel.getFeedbackLiveData().observe(this, new Observer<RecommendItemsModel>() {
            @Override
            public void onChanged(@Nullable RecommendItemsModel model) {
                onRecommend(model);
            }

            public void onRecommend(@Nullable RecommendItemsModel model) {
                // Feedback state is cleared on every result, empty ones included, so a later
                // resume does not report it again.
                feedbackType = TYPE_DEFAULT;
                feedbackStartTime = 0;

                // Results with fewer than 4 items are dropped and the pending slot is cleared
                // without inserting anything.
                if (model == null || model.feed == null || model.feed.itemList == null
                        || model.feed.itemList.size() < 4) {
                    pendingPosition = -1;
                    return;
                }

                // Inserts the recommendation card at the slot recorded by the feedback listener.
                adapter.insertFeed(pendingPosition, model);
                pendingPosition = -1;
            }
        });
    }

    /**
     * 视图已创建时刷新第一页
     */
    @Override
    public void fetch(DataFetcher.Callback<HomeFeedBeanVap> callback) {
        // Results reach the UI through the child-tab observer rather than the callback, and before
        // the view exists there is nothing to refresh.
        if(rootView == null) return;
        onPullDownToRefresh();
    }

    private void showFeed(@Nullable HomeFeedBeanVap tab) {
        // Stops the pull indicator even when nothing is shown.
        recyclerView.onRefreshComplete();
        if (tab == null || tab.baseFeedBeanList == null || tab.baseFeedBeanList.isEmpty()) {
            return;
        }

        // The error page only appears for page 1, so only a first page hides it.
        if (pageNum == 1) {
            hideErrorPage();
        }
        // Falls back to NO_LOCATION when no location has been posted; a non-empty city name is
        // saved under home_city_name and reused in exposure tracking.
        MarketViewModel.LocationBean bean = viewModel.getLocationBeanLiveData().getValue();
        if (bean == null){
            bean = MarketViewModel.LocationBean.NO_LOCATION;
        }
        cityName = bean.getCityName();
        if(!TextUtils.isEmpty(cityName)){
            FileUtil.saveString(getContext(),"home_city_name",cityName);
        }

        adapter.setCity(cityName);
        adapter.setTabName(tab.tabName);
        // Every delivered page gets a new session id taken from the current time.
        adapter.setSessionId(String.valueOf(System.currentTimeMillis()));
        if (pageNum == 1) {
            adapter.setNewData(tab.baseFeedBeanList);
        } else {
            adapter.addFeeds(tab.baseFeedBeanList);
        }
    }

    private void hideErrorPage() {
        errorPage.setVisibility(View.GONE);
    }

    /**
     * With startLoad false the load returned no items; otherwise connectivity chooses between the
     * network and the system error, and only the system error shows retry.
     */
    public void showError(boolean startLoad) {
        boolean netWorkConnected = HomeUiUtil.isNetworkConnected(getContext());
        errorPage.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        if (!startLoad) {
            showErrorView("无内容", com.fenvolin.qualator.buyer.R.drawable.wdb_no_data);
        } else if (!netWorkConnected) {
            showErrorView("网络不太顺畅哦", com.fenvolin.qualator.buyer.R.drawable.wdb_system_network_error);
        } else {
            showErrorView("系统有点累啦", com.fenvolin.qualator.buyer.R.drawable.wdb_system_error);
            retryView.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorView(String errorContent, int resId) {
        errorText.setText(errorContent);
        errorImage.setImageResource(resId);
    }

    private void handleLoadError(boolean startLoad){
        recyclerView.onRefreshComplete();
        // The error page only replaces the feed on page 1 with nothing shown, so a failed refresh
        // keeps existing cards.
        if (pageNum == 1 && (adapter == null || adapter.isEmpty())) {
            showError(startLoad);
        }
        // Undoes the increment from onPullUpToRefresh: a failed request for page 3 leaves pageNum
        // at 2, so the next pull-up asks for page 3 again.
        if (startLoad && pageNum > 1) {
            pageNum -= 1;
        }
    }

    private void initViews() {
        errorPage = rootView.findViewById(R.id.error_page);
        errorImage = rootView.findViewById(R.id.error_img);
        errorText = rootView.findViewById(R.id.error_text);
        retryView = rootView.findViewById(R.id.tv_retry);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });

        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.removeDefaultItemDecoration();

        adapter = new FeedAdapter(AppUtil.getAppContext());
        // Two vertical columns; GAP_HANDLING_NONE keeps the layout from moving items between spans
        // to close gaps.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        itemDecoration = new FeedSpacingItemDecoration(AppUtil.getAppContext(), 7.0F);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        // Visible ranges from the scroll listener go to reportExposure.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int start, int end) {
                reportExposure(start, end);
            }
        }, 500);
        recyclerView.getOnScrollListener().closeExpouseFilter();
        recyclerView.openPreLoading(8);

        // fresco pause helper
        new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());


        // Adapter config carries the category jump URL and this tab's type as tabId.
        HomeAdapterData holder = new HomeAdapterData(AppUtil.getAppContext());
        holder.setCatJumpUrl(viewModel.catJumpUrl);
        holder.tabId = tabType;
        adapter.setAdapterData(holder);
        // Only records the request; the slot is acted on by reportFeedbackIfNeeded on a later
        // resume.
        adapter.setFeedbackListener(new FeedAdapter.FeedbackListener() {
            @Override
            public void onFeedbackRequested(int type, FeedbackParam param) {
                feedbackType = type;
                feedbackParam = param;
                pendingPosition = param.position;
                feedbackStartTime = param.startTime;
            }
        });
    }

    public void retry() {
        onPullDownToRefresh();
    }

    private void reportExposure(int firstVisibleItemPosition, int lastVisibleItemPosition) {
        int curIndex = firstVisibleItemPosition;
        NullMap<String, String> exposureMap = new NullMap<>();
        // Runs only if the adapter holds an item at lastVisibleItemPosition: with 10 items, range
        // 4..9 reports positions 4 to 9, while range 4..10 reports nothing.
        while (adapter.getData().size() > lastVisibleItemPosition && curIndex <= lastVisibleItemPosition) {
            HomeBaseFeedBean bean = adapter.getFeed(curIndex);
            // The bean's hasExposure flag makes each card report once, however often it scrolls
            // into view.
            if (bean != null && !bean.hasExposure) {
                // The map is reused across beans, so it is emptied before each build.
                exposureMap.clear();
                if(!TextUtils.isEmpty(cityName)){
                    // city不为空的时候更新埋点
                    bean.currentCity = cityName;
                }
                bean.position = curIndex;
                // 通用上报
                exposureMap = ExposureTracker.buildExposureMap(exposureMap, bean, tabType);
                bean.hasExposure = true;
                TrackUtil.commitTraceArgs(2201, "home", ExposureTracker.buildBeanArgs(bean), "", "", exposureMap);
            }
            curIndex++;
        }
    }

    @Override
    public void onPullDownToRefresh() {
        pageNum = 1;
        loadData();
    }

    @Override
    public void onPullUpToRefresh() {
        // The page number advances before the request, and a failed load-more steps it back.
        pageNum +=1;
        loadData();
    }

    private void loadData() {
        viewModel.getChildTabData(pageNum, tabType);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends a refresh still running when the page stops.
        if(recyclerView!=null && recyclerView.getPtrFrameLayout().isRefreshing()){
            recyclerView.onRefreshComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        reportFeedbackIfNeeded();
    }


    @Override
    public View getScrollableView() {
        if(recyclerView==null)
            return null;
        return recyclerView.getContentView();
    }

    private void reportFeedbackIfNeeded() {
        // Slots at or below position 0 are not reported, and neither is state without a type or a
        // start time.
        if (pendingPosition <= 0) {
            return;
        }
        if (feedbackType == TYPE_DEFAULT || feedbackStartTime <= 0) {
            return;
        }
        // Example: feedback started at 10000 ms and a resume at 11500 ms gives 1500, under 2000,
        // so the state stays pending for a later resume.
        long duration = System.currentTimeMillis() - feedbackStartTime;
        if (duration < FEEDBACK_DELAY_MS) {
            return;
        }
        adapter.markRecommended(pendingPosition);
        if (feedbackType == TYPE_FEEDBACK) {
            // Sends the elapsed duration with item, shop and item type from the stored
            // FeedbackParam; the result reaches the tab-1 observer.
            viewModel.getFeedbackList(feedbackParam.itemId, feedbackParam.shopId, duration, feedbackParam.itemType);
        }
        // Only tab type 1 observes the result, so other tabs clear the state here.
        if (tabType != 1) {
            pendingPosition = -1;
            feedbackType = TYPE_DEFAULT;
            feedbackStartTime = 0;
        }
    }

    /**
     * Returns the tab to its initial paging and feedback state; a non-null adapter shows that
     * initViews has run, so recyclerView exists too.
     */
    public void resetState() {
        pageNum = 1;
        feedbackParam = null;
        pendingPosition = -1;
        feedbackType = TYPE_DEFAULT;
        feedbackStartTime = 0;
        hasLoaded = false;

        if(adapter==null)
            return;
        recyclerView.setSelection(0);
        adapter.clearFeeds();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (hasLoaded)
            return;
        // The first visibility loads page 1; later ones do nothing until resetState runs.
        onPullDownToRefresh();
        hasLoaded = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears paging, feedback and the adapter's feeds as the fragment is destroyed.
        resetState();
    }
}
