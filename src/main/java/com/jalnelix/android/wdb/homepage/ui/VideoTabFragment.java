/*
 * Shows a profile page's video feed as a two-column staggered grid that loads one page at a time,
 * tracked by pageIndex. Data arrives through the activity-scoped VideoScrollerViewModel's live
 * data. Requests are sent by onPullDownToRefresh (run when the tab becomes visible), by pull-up
 * loading, and by refreshData (run on a matching "user_top_refresh" message). The observer renders
 * results only while the refreshing flag is set. Page 1 replaces the list and later pages append
 * to it, while an empty result either shows the empty or network page or steps pageIndex back. The
 * fragment also adds up scroll offsets for the view model and reports each visible card's exposure
 * once.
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
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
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
 * 首页-卖家主页
 * 视频Tab
 */
public class VideoTabFragment extends ScrollAbleFragment implements IForbidPage, OnRefreshListener {
    /**
     * Inflated only once in onCreateView and then reused, so the observer and list setup are not
     * repeated when the view is requested again.
     */
    private View rootView;
    private WdRecyclerView recyclerView;
    private View errorPage;
    private TextView errorText;
    private ImageView errorImage;
    private StaggeredGridLayoutManager layoutManager;
    private PersonalFeedAdapter adapter;
    private VideoScrollerViewModel viewModel;
    private FeedSpacingItemDecoration itemDecoration;
    /**
     * 1-based page number for the next request: set to 1 on refresh, raised on pull-up, and
     * lowered again when a later page comes back empty.
     */
    private int pageIndex;
    /**
     * Mirrors whether pre-loading is currently open on the list, so startPreLoading and
     * stopPreLoading each act at most once per state change.
     */
    private boolean preLoading;//是否加载更多
    /**
     * Set only by onPullDownToRefresh and cleared only in reset(). While false the observer drops
     * every update, and while true further pull-down refreshes are ignored.
     */
    private boolean refreshing;//是否下拉刷新
    /**
     * Running total of vertical scroll since the list was last at the top; zeroed by reset,
     * scrollToTop and a first-page render.
     */
    private int scrollDistance;

    public VideoTabFragment() {
        pageIndex = 1;
        preLoading = false;
        refreshing = false;
        scrollDistance = 0;
        // Registers in the constructor, before any view exists, so onUserTopRefresh can receive
        // bus messages for the fragment's whole lifetime.
        WDMessager.getInstance().register(this);
    }

    public static VideoTabFragment newInstance() {
        return new VideoTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_homepage_seller_tab_layout, container, false);
            observeVideos();
            initViews();
        }
        return rootView;
    }

    //视频数据变更
    private void observeVideos() {
        // Scoped to the activity, so this fragment shares the instance and its data with anything
        // else in the same activity; observe(this) binds delivery to this fragment's lifecycle.
        viewModel = ViewModelProviders.of(getActivity()).get(VideoScrollerViewModel.class);
        viewModel.getPersonalVideosLD().observe(this, new Observer<List<HomeBaseFeedBean>>() {
            @Override
            public void onChanged(List<HomeBaseFeedBean> list) {
                // Updates that arrive before a pull-down refresh, or after reset(), are ignored
                // entirely.
                if (!refreshing) {
                    return;
                }
                if (list == null || list.isEmpty()) { //列表空状态
                    showEmptyState();
                } else {
                    renderList(list);
                }
            }
        });
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.my_recycler);
        errorText = rootView.findViewById(R.id.error_text);
        errorImage = rootView.findViewById(R.id.error_img);
        errorPage = rootView.findViewById(R.id.page_error);
        //屏蔽左右padding
        int padding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10.0F);
        recyclerView.getContentView().setPadding(0, padding, 0, 0);
        recyclerView.getContentView().setClipToPadding(false);
        //设置上拉加载
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.removeDefaultItemDecoration();
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        itemDecoration = new FeedSpacingItemDecoration(AppUtil.getAppContext(), 7.5f);
        // GAP_HANDLING_NONE keeps the layout from moving items between the two columns to fill
        // gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemDecoration(itemDecoration);
        recyclerView.getContentView().setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setOnRefreshListener(this);

        // Opens pre-loading before the adapter is attached, so the flag is already true when the
        // first page renders.
        startPreLoading();
        adapter = new PersonalFeedAdapter(AppUtil.getAppContext());
        recyclerView.setAdapter(adapter);
        // The list reports its visible index range through this callback, which forwards the range
        // to reportExposure.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisibleItem, int lastVisibleItem) {
                reportExposure(firstVisibleItem, lastVisibleItem);
            }
        }, 500);
        recyclerView.getOnScrollListener().closeExpouseFilter();
        new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());

        recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only real vertical movement is added; the total can go down when the user
                // scrolls back up, since dy is negative then.
                if (dy != 0) {
                    scrollDistance += dy;
                    viewModel.onTabScrolled(scrollDistance);
                }
            }
        });
    }

    /**
     * 视频流上报
     */
    private void reportExposure(int firstVisibleItem, int lastVisibleItem) {
        NullMap<String, String> params = new NullMap<>();
        // Walks the range firstVisibleItem through lastVisibleItem inclusive, but only while
        // lastVisibleItem is inside the adapter data. For example, with 10 items and range 3..6,
        // positions 3 to 6 are checked, but with range 3..10 nothing is reported at all.
        while (adapter.getData().size() > lastVisibleItem && firstVisibleItem <= lastVisibleItem) {
            HomeBaseFeedBean feedBean = adapter.getFeed(firstVisibleItem);
            // hasExposure lives on the bean, so each card is reported at most once until new bean
            // objects replace it.
            if (feedBean != null && !feedBean.hasExposure) {
                feedBean.position = firstVisibleItem;
                // The same map is refilled for every card; buildExposureMap clears it first.
                params = FeedUtParams.buildExposureMap(params, feedBean);
                feedBean.hasExposure = true;
                UTUtil.commitItemExposure(2201, params, "seller_profile_page");
            }
            firstVisibleItem++;
        }
    }

    @Override
    public View getScrollableView() {
        // Null until onCreateView has built the list.
        if (recyclerView == null) {
            return null;
        }
        return recyclerView.getContentView();
    }

    private void startPreLoading() {
        if (preLoading) {
            return;
        }
        recyclerView.openPreLoading(5);
        preLoading = true;
    }

    private void stopPreLoading() {
        if (!preLoading) {
            return;
        }
        recyclerView.closePreLoading();
        preLoading = false;
    }

    private void requestVideos() {
        viewModel.getPersonalVideos(pageIndex, false);
    }

    /**
     * 状态重置
     */
    public void reset() {
        pageIndex = 1;
        scrollDistance = 0;
        refreshing = false;
        // Before the view exists, only the counters and flag are reset.
        if (adapter == null) {
            return;
        }
        recyclerView.setSelection(0);
        adapter.clearData();
        errorPage.setVisibility(View.GONE);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        //进入自动刷新
        onPullDownToRefresh();
    }

    public void scrollToTop() {
        scrollDistance = 0;
        recyclerView.getContentView().scrollToPosition(0);
    }

    @Override
    public void onPullDownToRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        pageIndex = 1;
        requestVideos();
    }

    /**
     * Unlike onPullDownToRefresh, this skips the refreshing guard, but its result still reaches
     * the list only while refreshing is true.
     */
    public void refreshData() {
        pageIndex = 1;
        requestVideos();
    }

    @Override
    public void onPullUpToRefresh() {
        // Rolled back by showEmptyState if this page comes back empty, so the next pull-up asks
        // for the same page again.
        pageIndex++;
        requestVideos();
    }


    private void renderList(List<HomeBaseFeedBean> list) {
        recyclerView.onRefreshComplete();
        errorPage.setVisibility(View.GONE);
        adapter.setLoaded(viewModel.isHost);
        adapter.setUserId(viewModel.userId);
        if (list == null || list.isEmpty()) {
            stopPreLoading();
        } else {
            // Page 1 replaces the data and jumps to the top; any later page is appended. For
            // example, after one pull-up, pageIndex is 2 and the new list is added below page 1.
            if (pageIndex == 1) {
                adapter.setNewData(list);
                scrollDistance = 0;
                recyclerView.getContentView().scrollToPosition(0);
            } else {
                adapter.addData(list);
            }
            startPreLoading();
        }
    }

    private void showEmptyState() {
        recyclerView.onRefreshComplete();
        stopPreLoading();
        // The empty or network page appears only for an empty first page with no cached data. It
        // shows an empty-data image and text and reports the empty tab when online, or the network
        // tip when offline.
        if (pageIndex == 1 && adapter.isEmpty()) {
            errorPage.setVisibility(View.VISIBLE);
            if (HomeUiUtil.isNetworkConnected(AppUtil.getAppContext())) {
                errorImage.setImageDrawable(AppUtil.getAppContext().getResources().getDrawable(com.fenvolin.qualator.buyer.R.drawable.wdb_no_data));
                errorText.setText(AppUtil.getAppContext().getString(R.string.wdb_homepage_empty_video));
                viewModel.commitTabEmpty(3);
            } else {
                String text = HomeUiUtil.getNetworkTip(AppUtil.getAppContext());
                errorImage.setImageDrawable(AppUtil.getAppContext().getResources().getDrawable(com.fenvolin.qualator.buyer.R.drawable.wdb_system_network_error));
                errorText.setText(text);
            }
        } else {
            // For example, if page 3 comes back empty, pageIndex drops to 2 and auto loading
            // pauses until the user pulls up again.
            if (pageIndex > 1) {
                pageIndex--;
            }
            recyclerView.pauseAutoLoading();
        }
    }

    /**
     * 主页内容部分下拉刷新
     */
    @WDSubscribe(route = "user_top_refresh")
    public void onUserTopRefresh(WDMessage message) {
        // Refreshes only when the message value equals the current user id; equals is called on
        // the view model's id, not on the message value.
        if (viewModel.getCurrentUserId().equals((String) message.getValue())) {
            refreshData();
        }
    }
}
