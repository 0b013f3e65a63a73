/*
 * Shows the buyer-saying feed as a scrollable tab in a two-column staggered list, with its data
 * coming from the activity-scoped VideoScrollerViewModel instead of a direct request. requestData
 * asks the view model for the current page, and the LiveData observer passes each result to
 * showFeeds or showError, but only while refreshing is set. Becoming visible triggers a page-1
 * refresh, and the host can also call reset, refresh and scrollToTop. Vertical scroll distance is
 * summed in scrollOffset and reported back to the view model, and visible items are reported for
 * exposure once each.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.VideoScrollerViewModel;
import com.jalnelix.android.wdb.homepage.ut.FeedUtParams;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.FeedSpacingItemDecoration;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;

import java.util.List;

import melrelor.feed2.PersonalFeedAdapter;

/**
 * @function: 客户说
 */
public class BuyerTipsFragment extends ScrollAbleFragment implements IForbidPage, OnRefreshListener {

    /**
     * This comes from the host activity's scope, so it is shared with anything else in that
     * activity that uses VideoScrollerViewModel.
     */
    private VideoScrollerViewModel viewModel;
    private View rootView;
    private PersonalFeedAdapter adapter;
    private WdRecyclerView recyclerView;
    private ImageView errorImage;
    private TextView errorText;
    private View pageError;
    private StaggeredGridLayoutManager layoutManager;
    private FeedSpacingItemDecoration itemDecoration;
    private int page = 1;
    private boolean loading = false;
    /**
     * Set when a pull-down refresh starts and cleared only by reset; while it is false, LiveData
     * updates are ignored.
     */
    private boolean refreshing = false;
    /**
     * Sum of vertical scroll deltas since the last return to the top, passed on to
     * viewModel.onTabScrolled.
     */
    private int scrollOffset = 0;

    public static BuyerTipsFragment newInstance() {
        return new BuyerTipsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is kept across view re-creation, so the observer and list setup run once per
        // fragment instance and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_homepage_seller_tab_layout, container, false);
            bindViewModel();
            initViews();
        }
        return rootView;
    }

    private void bindViewModel() {
        viewModel = ViewModelProviders.of(getActivity()).get(VideoScrollerViewModel.class);
        viewModel.getPersonalExperienceLD().observe(this, new Observer() {

            @Override
            public void onChanged(Object feeds) {
                handleFeeds((List<HomeBaseFeedBean>) feeds);
            }

            public void handleFeeds(List<HomeBaseFeedBean> feeds) {
                // Values that arrive before the first refresh, or after reset, are dropped; a null
                // or empty list goes to showError rather than showFeeds.
                if (!refreshing) {
                    return;
                }
                if (feeds != null && !feeds.isEmpty()) {
                    showFeeds(feeds);
                } else {
                    showError();
                }
            }
        });
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.my_recycler);
        errorText = rootView.findViewById(R.id.error_text);
        errorImage = rootView.findViewById(R.id.error_img);
        // With 10dp of top padding and clipToPadding turned off, items scroll up through the
        // padding instead of being cut off at its edge.
        int tabHeight = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10f);
        recyclerView.getContentView().setPadding(0, tabHeight, 0, 0);
        recyclerView.getContentView().setClipToPadding(false);
        // Only pull-up is enabled on the list itself, so page 1 is requested through refresh,
        // either from onVisible or from the host.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.removeDefaultItemDecoration();
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        itemDecoration = new FeedSpacingItemDecoration(AppUtil.getAppContext(), 7.5F);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemDecoration(itemDecoration);
        recyclerView.setOnRefreshListener(this);
        startPreLoading();
        adapter = new PersonalFeedAdapter(AppUtil.getAppContext());
        recyclerView.setAdapter(adapter);
        pageError = rootView.findViewById(R.id.page_error);
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstItemPosition, int lastItemPosition) {
                reportExposure(firstItemPosition, lastItemPosition);
            }
        }, 500);
        recyclerView.getOnScrollListener().closeExpouseFilter();
        new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());
        recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means scrolling down: a scroll of 120 followed by one of -40
                // leaves scrollOffset at 80.
                if (dy != 0) {
                    scrollOffset += dy;
                    viewModel.onTabScrolled(scrollOffset);
                }
            }
        });
    }

    @Override
    public View getScrollableView() {
        // Returns null until onCreateView has built the views.
        if (recyclerView == null) {
            return null;
        }
        return recyclerView.getContentView();
    }

    private void startPreLoading() {
        if(loading) {
            return;
        }
        recyclerView.openPreLoading(5);
        loading = true;
    }

    private void stopPreLoading() {
        if(!loading) {
            return;
        }
        recyclerView.closePreLoading();
        loading = false;
    }


    private void requestData() {
        // Until bindViewModel has run, no request is sent, although the page counter has still
        // been changed.
        if (viewModel == null) {
            return;
        }
        viewModel.getPersonExperience(page);
    }

    /**
     * page, refreshing and scrollOffset reset even before the views exist; the adapter and views
     * change only after initViews has run, and the next refresh can send again.
     */
    public void reset() {
        page = 1;
        refreshing = false;
        scrollOffset = 0;
        if (adapter == null) {
            return;
        }
        adapter.clearData();
        recyclerView.setSelection(0);
        pageError.setVisibility(View.GONE);
    }

    public void refresh() {
        onPullDownToRefresh();
    }

    public void scrollToTop() {
        scrollOffset = 0;
        recyclerView.getContentView().scrollToPosition(0);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Every time the tab becomes visible a page-1 request is attempted, which
        // onPullDownToRefresh skips while refreshing is set.
        refresh();
    }

    private void reportExposure(int firstItemPosition, int lastItemPosition) {
        NullMap<String, String> utParams = new NullMap<>();
        // With first 0, last 3 and data of size 4, positions 0 to 3 are checked; when the data
        // holds fewer than last + 1 items, none are reported.
        while (adapter.getData().size() > lastItemPosition && firstItemPosition <= lastItemPosition) {
            HomeBaseFeedBean feed = adapter.getFeed(firstItemPosition);
            if (feed != null && !feed.hasExposure) {
                feed.position = firstItemPosition;
                utParams = FeedUtParams.buildExposureMap(utParams, feed);
                feed.hasExposure = true;
                // Exposures from this tab use a fixed page name rather than an spm() value.
                UTUtil.commitItemExposure(2201, utParams, "seller_profile_page");
            }
            firstItemPosition++;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPullDownToRefresh() {
        // While refreshing is set, a further pull-down or onVisible call sends no new page-1
        // request.
        if (refreshing) {
            return;
        }
        refreshing = true;
        page = 1;
        requestData();
    }

    @Override
    public void onPullUpToRefresh() {
        // Pull-up does not check refreshing, so its result is shown only if a refresh had already
        // set that flag.
        page += 1;
        requestData();
    }

    private void showFeeds(List<HomeBaseFeedBean> feedBeanList) {
        recyclerView.onRefreshComplete();
        pageError.setVisibility(View.GONE);
        if(feedBeanList == null || feedBeanList.isEmpty()) {
            stopPreLoading();
            return;
        }
        if(page == 1) {
            adapter.setNewData(feedBeanList);
            // A new page 1 resets scrollOffset together with the scroll position, so the view
            // model again receives offsets counted from the top.
            scrollOffset = 0;
            recyclerView.getContentView().scrollToPosition(0);
        } else {
            adapter.addData(feedBeanList);
        }
        startPreLoading();
    }

    private void showError() {
        recyclerView.onRefreshComplete();
        stopPreLoading();
        //第一页请求错误放到pageError当中
        if (page != 1 && !adapter.isEmpty()) {
            // A failed later page with data already shown stops auto loading, so pages are not
            // requested again and again. page steps back so the next pull-up asks for it again.
            page -= 1;
            recyclerView.pauseAutoLoading();
            return;
        }

        pageError.setVisibility(View.VISIBLE);
        // Connected but empty or failing shows the no-data state and reports the empty tab to the
        // view model; offline shows the network tip, and the list stays visible.
        if (HomeUiUtil.isNetworkConnected(AppUtil.getAppContext())) {
            errorImage.setImageDrawable(AppUtil.getAppContext().getResources().getDrawable(com.fenvolin.qualator.buyer.R.drawable.wdb_no_data));
            errorText.setText(AppUtil.getAppContext().getString(R.string.wdb_homepage_empty_bought));
            viewModel.commitTabEmpty(4);
        } else {
            String errorMsg = HomeUiUtil.getNetworkTip(AppUtil.getAppContext());
            errorImage.setImageDrawable(AppUtil.getAppContext().getResources().getDrawable(com.fenvolin.qualator.buyer.R.drawable.wdb_system_network_error));
            errorText.setText(errorMsg);
        }
    }
}
