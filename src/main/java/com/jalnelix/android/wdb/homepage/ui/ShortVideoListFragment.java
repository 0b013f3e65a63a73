/*
 * Shows one tab's short-video feed as a two-column staggered grid, loading pages from an
 * activity-scoped ShortVideoListVM that several tabs share. onVisible starts the first load, or a
 * login check on tab 0. Pull-down and pull-up set pageIndex and call getVideoList. The list
 * LiveData then fills the adapter and asks for play URLs, which arrive on a second LiveData and
 * are applied to the adapter. A null or empty result, or a missing login, goes to showErrorPage.
 * pageIndex, hasLoaded and scrollOffset are the state shared by the load, error and reset paths.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BatchVideoUrlBean;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.ShortVideoListVM;
import com.jalnelix.android.wdb.homepage.result.ShortVideoListResult;
import com.jalnelix.android.wdb.homepage.ut.FeedUtParams;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.FeedSpacingItemDecoration;
import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;

import java.util.List;

import melrelor.feed2.ShortVideoAdapter;

public class ShortVideoListFragment extends ScrollAbleFragment implements IForbidPage, OnRefreshListener {
    private ShortVideoAdapter adapter;
    private WdRecyclerView recyclerView;
    private View rootView;
    /**
     * Set only by newInstance. Every result from the shared view model is compared with it, so
     * this fragment ignores other tabs' data.
     */
    private int tabType;
    /**
     * One-based page number. Pull-down and resetList set it to 1, pull-up increments it, and a
     * failed later page decrements it back.
     */
    private int pageIndex = 1;
    private ShortVideoListVM viewModel;
    private TextView errorText, errorButton;
    private View errorPage;
    private View loadingView;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Tracks whether preloading is on, so openPreLoading and closePreLoading are only called when
     * the state actually changes.
     */
    private boolean preLoading = false;
    private Handler loginHandler;
    /**
     * Becomes true once a first load has been started. With a non-empty adapter it stops onVisible
     * from reloading, and resetList clears it so the next visit loads again.
     */
    private boolean hasLoaded = false;
    private FeedSpacingItemDecoration itemDecoration;
    /**
     * Sum of vertical scroll deltas for the current list. It is zeroed when page 1 replaces the
     * data and by resetList.
     */
    private int scrollOffset = 0;

    public static ShortVideoListFragment newInstance(int tabType) {
        ShortVideoListFragment fragment = new ShortVideoListFragment();
        fragment.tabType = tabType;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Observers are registered once per fragment instance. onDestroyView detaches rootView
        // and clears it, so a recreated view is inflated and built again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_homepage_short_video_tab, container, false);
            if (viewModel == null) {
                observeData();
            }
            initViews();
        }
        return rootView;
    }

    private void observeData() {
        // The view model is scoped to the activity, not to this fragment, so every tab fragment
        // observes the same LiveData. This is why each callback checks tabType.
        viewModel = ViewModelProviders.of(getActivity()).get(ShortVideoListVM.class);
        viewModel.getVideoListLiveData().observe(this, new Observer<ShortVideoListResult>() {
            @Override
            public void onChanged(@Nullable ShortVideoListResult result) {
                // 切换了Tab
                if (result == null || result.tabType != tabType) {
                    return;
                }
                // 有数据，fetch播放链接
                if (result.videoList != null && !result.videoList.isEmpty()) {
                    onVideoListLoaded(result.videoList);
                    viewModel.requestVideoUrl(result.videoList, tabType);
                    return;
                }
                // A null list maps to type 0, the network-error page, and an empty list maps to
                // type 1, the empty page with a shopping button.
                showErrorPage(result.videoList == null ? 0 : 1);
            }
        });
        viewModel.getVideoUrlsLD().observe(this, new Observer<BatchVideoUrlBean>() {
            @Override
            public void onChanged(@Nullable BatchVideoUrlBean urlBean) {
                // URL batches for other tabs are dropped, as are any that arrive before initViews
                // has created the adapter.
                if (tabType != urlBean.tabType || adapter == null) {
                    return;
                }
                adapter.applyVideoUrls(urlBean);
            }
        });
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.my_recycler);
        errorText = rootView.findViewById(R.id.error_text);
        errorButton = rootView.findViewById(R.id.error_btn);
        errorPage = rootView.findViewById(R.id.error_page);
        loadingView = rootView.findViewById(R.id.loading);
        // A 10dp top padding with clipping off puts a gap above the first row, while items still
        // scroll through the padded area.
        int padding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10f);
        recyclerView.getContentView().setPadding(0, padding, 0, 0);
        recyclerView.getContentView().setClipToPadding(false);
        // BOTH enables pull-down, which calls onPullDownToRefresh, and pull-up, which calls
        // onPullUpToRefresh.
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        recyclerView.removeDefaultItemDecoration();
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        itemDecoration = new FeedSpacingItemDecoration(AppUtil.getAppContext(), 10.5f);
        // GAP_HANDLING_NONE stops the layout manager from moving items between the two columns to
        // fill gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemDecoration(itemDecoration);
        recyclerView.setOnRefreshListener(this);
        startPreLoading();
        adapter = new ShortVideoAdapter(AppUtil.getAppContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int start, int end) {
                reportExposure(start, end);
            }
        }, 500);
        recyclerView.getOnScrollListener().closeExpouseFilter();
        new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());
        recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy == 0) {
                    return;
                }
                // The offset adds up dy since the last resetList or first page. The dy == 0
                // callbacks are skipped, so the ViewModel is told only of real scrolls.
                scrollOffset += dy;
                viewModel.onTabScrolled(scrollOffset);
            }
        });
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Reports items start through end inclusive, each at most once, using its hasExposure flag.
     * The loop only runs while end is a valid index: with 10 items, range 6–9 reports four cards,
     * but range 6–10 reports none. The same recordMap is passed back into buildCardMap on every
     * pass.
     */
    private void reportExposure(int start, int end) {
        NullMap<String, String> recordMap = new NullMap<>();
        while (adapter.getData().size() > end && start <= end) {
            HomeBaseFeedBean bean = adapter.getFeed(start);
            if (bean != null && !bean.hasExposure) {
                // The adapter index is stored on the bean before its map is built, so the report
                // carries the card's position.
                bean.position = start;
                recordMap = FeedUtParams.buildCardMap(recordMap, bean);
                bean.hasExposure = true;
                UTUtil.commitItemExposure(2201, recordMap, "seller_profile_page");
            }
            start++;
        }
    }

    @Override
    public View getScrollableView() {
        // Null until onCreateView has built the views.
        if (recyclerView == null) {
            return null;
        }
        return recyclerView.getContentView();
    }

    // 开启数据预加载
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

    private void requestVideoList() {
        viewModel.getVideoList(pageIndex, tabType);
    }

    /**
     * Resets paging and scroll state even before the views exist. Once the adapter exists, it also
     * scrolls to the top, empties the list and hides the error page, so the next onVisible loads
     * page 1 again.
     */
    public void resetList() {
        pageIndex = 1;
        scrollOffset = 0;
        hasLoaded = false;
        // 滚动到顶部
        if (adapter == null) {
            return;
        }
        recyclerView.setSelection(0);
        adapter.clearData();
        // 恢复errorPage
        errorPage.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // 同步滑动距离
        viewModel.onTabScrolled(scrollOffset);
        if (hasLoaded && adapter != null && !adapter.isEmpty()) {
            return;
        }
        // 加载前判断登录
        if (tabType == 0) {
            checkLoginAndLoad();
            return;
        }
        onPullDownToRefresh();
        hasLoaded = true;
    }

    @Override
    public void onPullDownToRefresh() {
        pageIndex = 1;
        requestVideoList();
    }

    @Override
    public void onPullUpToRefresh() {
        // Incremented before the request. If that page fails, showErrorPage decrements it: page 3
        // failing puts it back to 2, and the next pull-up asks for 3 again.
        pageIndex++;
        requestVideoList();
    }

    /**
     * Page 1 replaces the list and scrolls to the top, resetting scrollOffset to match; later
     * pages append. Preloading is turned back on after a successful load and off for an empty one.
     */
    private void onVideoListLoaded(List<HomeBaseFeedBean> videoList) {
        recyclerView.onRefreshComplete();
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        errorPage.setVisibility(View.GONE);
        if (videoList == null || videoList.isEmpty()) {
            stopPreLoading();
            return;
        }
        if (pageIndex == 1) {
            adapter.setNewData(videoList);
            scrollOffset = 0;
            recyclerView.getContentView().scrollToPosition(0);
        } else {
            adapter.addData(videoList);
        }
        startPreLoading();
    }

    /**
     * The full-page error shows only when page 1 failed and nothing is displayed. In that case
     * type 2 asks for login, type 1 offers a switch to tab 1, and anything else offers a retry.
     * Otherwise the current items stay on screen and auto-loading is paused.
     */
    private void showErrorPage(int errorType) {
        recyclerView.onRefreshComplete();
        hideLoading();
        stopPreLoading();
        if (pageIndex == 1 && adapter.isEmpty()) {
            errorPage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            if (errorType == 2) {
                errorText.setText(AppUtil.getAppContext().getString(R.string.wdb_homepage_video_error_unlogin));
                errorButton.setText(AppUtil.getAppContext().getString(R.string.wdb_homepage_video_btn_login));
                errorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToLogin();
                    }
                });
                return;
            }
            if (errorType == 1) {
                errorText.setText(AppUtil.getAppContext().getString(R.string.wdb_homepage_video_error_empty));
                errorButton.setText(AppUtil.getAppContext().getString(R.string.wdb_homepage_video_btn_shopping));
                errorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewModel.switchTab(1);
                    }
                });
                return;
            }
            errorText.setText(AppUtil.getAppContext().getString(R.string.wdb_homepage_video_error_network));
            errorButton.setText(AppUtil.getAppContext().getString(R.string.wdb_homepage_video_btn_refresh));
            errorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showLoading hides the button label by making its colour fully transparent.
                    // hideLoading restores it to white when the next result arrives.
                    onPullDownToRefresh();
                    showLoading();
                }
            });
            return;
        }

        if (pageIndex > 1) {
            pageIndex--;
        }
        recyclerView.pauseAutoLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears paging state and the adapter's data when the fragment itself is destroyed.
        resetList();
    }

    private void checkLoginAndLoad() {
        if (!AuthorityManager.isLogin(AppUtil.getAppContext())) {
            showErrorPage(2);
            return;
        }
        onPullDownToRefresh();
        hasLoaded = true;
    }

    /**
     * The Handler is created once and reused. If checkLogin returns false, loading is left to
     * handleMessage, which runs the same refresh as the already-logged-in path below.
     */
    private void goToLogin() {
        if (loginHandler == null) {
            loginHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    onPullDownToRefresh();
                    hasLoaded = true;
                }
            };
        }
        if (!LoginHelper.checkLogin(AppUtil.getAppContext(), loginHandler)) {
            return;
        }
        onPullDownToRefresh();
        hasLoaded = true;
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        errorButton.setTextColor(Color.WHITE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorButton.setTextColor(0x0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            rootView = null;
        }
    }
}
