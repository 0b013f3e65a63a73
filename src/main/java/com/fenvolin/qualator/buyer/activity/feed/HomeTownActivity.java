/*
 * Shows a paged list of town cards fetched by getCityInfoList, LIMIT items per page, in a
 * pull-to-refresh recycler view. A LoadingInfoView covers the loading, empty and error states.
 * Pull-down and the loading view's retry both lead to a refresh that resets the page to 1, while
 * pull-up requests currentPage. handleTowns clears the adapter for page 1, appends the results and
 * advances currentPage only after a non-empty page. Auto-loading pauses when a page comes back
 * empty, when the first page is short, or when an error hits an already filled list.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.os.Bundle;
import android.view.View;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.TownCardAdapter;
import com.fenvolin.qualator.buyer.model.feed.LikeTownModel;
import com.fenvolin.qualator.buyer.request.BasePageRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.vap.android.Status;

import java.util.List;

public class HomeTownActivity extends DefaultActivity implements LoadingInfoView.RefreshListener, OnRefreshListener {

    public static final int SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH = 1;
    public static final int SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_LOAD_MORE = 2;
    /**
     * Page size sent with every request. It is also the threshold below which a first page ends
     * auto-loading.
     */
    public static final int LIMIT = 20;

    private WdRecyclerView recyclerView;

    private LoadingInfoView loadingInfoView;

    private CommonTitlebar titlebar;

    private TownCardAdapter townAdapter;
    /**
     * Next page to request, counting from 1. A refresh resets it, and each non-empty response
     * increments it.
     */
    private int currentPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_home_town_activity_layout);
        recyclerView = findViewById(R.id.recyclerview);
        loadingInfoView = findViewById(R.id.loading);
        titlebar = findViewById(R.id.title_bar);
        if (townAdapter == null) {
            townAdapter = new TownCardAdapter();
        }
        recyclerView.setAdapter(townAdapter);
        recyclerView.setOnRefreshListener(this);
        loadingInfoView.setRefreshListener(this);
        LinearLayoutItemDecoration linearLayoutItemDecoration = new LinearLayoutItemDecoration(this);
        linearLayoutItemDecoration.setDivideHeight(AppUtil.DensityUtil.dip2px(this, -8.0f));
        recyclerView.setItemDecoration(linearLayoutItemDecoration);
        // The list stays hidden until data arrives. refresh() is the same call the loading view's
        // retry uses to start a load.
        recyclerView.setVisibility(View.GONE);
        recyclerView.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Retry from the loading view reruns the list's refresh instead of calling loadData directly.
     */
    @Override
    public void onRefresh() {
        recyclerView.refresh();
    }

    private void loadMore() {
        loadData(SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_LOAD_MORE);
    }

    private void refreshData() {
        loadData(SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH);
    }

    private void loadData(final int mode) {
        // Starts from currentPage. Refresh mode forces 1 and writes it back so handleTowns treats
        // the response as page 1.
        int page = currentPage;
        // The full-screen loading view appears only when no cards are shown. With cards already
        // visible, loading stays inside the list.
        if (townAdapter == null || townAdapter.getContentCount() == 0) {
            showLoadingState();
        }
        if (mode == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH) {
            page = 1;
            currentPage = page;
        }
        BasePageRequest pageRequest = new BasePageRequest();
        pageRequest.setLimit(LIMIT);
        pageRequest.setPage(page);
        // mode is captured so the callbacks know whether a refresh or a load-more finished.
        VapClient.getInstance().getCityInfoList(pageRequest, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object o) {
                List<LikeTownModel.TownCardBean> towns = (List<LikeTownModel.TownCardBean>) o;
                handleTownList(towns);
            }

            protected void handleTownList(List<LikeTownModel.TownCardBean> towns) {
                handleTowns(towns, mode);
            }

            @Override
            protected void onActivityError(Status status) {
                handleError(status, mode);
            }
        });
    }

    private void handleTowns(List<LikeTownModel.TownCardBean> towns, int mode) {
        // Page 1 with no items shows the empty state. The check uses currentPage, not mode.
        if (currentPage == 1 && (towns == null || towns.isEmpty())) {
            recyclerView.onRefreshComplete();
            showEmptyState();
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        loadingInfoView.setVisibility(View.GONE);
        // A first-page response replaces the old content, so the adapter is cleared before adding.
        if (currentPage == 1) {
            townAdapter.getData().clear();
        }

        // An empty later page pauses auto-loading and leaves currentPage unchanged, so the next
        // pull-up asks for the same page again.
        if (towns == null || towns.size() == 0) {
            recyclerView.pauseAutoLoading();
            return;
        } else {
            recyclerView.onRefreshComplete();
        }
        townAdapter.addData(towns);
        if (currentPage == 1) {
            recyclerView.setSelection(0);
            // Auto-loading pauses when the first page holds fewer than LIMIT items. For example, 19
            // items returned on page 1 gives a count of 19, which is fewer than 20, so auto-loading
            // pauses.
            if (townAdapter.getContentCount() < LIMIT) {
                recyclerView.pauseAutoLoading();
            }
        }
        // For example, after page 1 returns 20 items, currentPage becomes 2, and the next pull-up
        // requests page 2.
        currentPage++;
    }

    private void handleError(Status status, int mode) {
        // With nothing shown, the error replaces the list. Otherwise a toast reports it and the
        // existing cards stay visible.
        if (townAdapter == null || townAdapter.getContentCount() == 0) {
            showErrorState(status);
        } else {
            ToastManager.appDefaultToast(this, status);
            if (mode == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH) {
                recyclerView.onRefreshComplete();
                if (townAdapter != null && townAdapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                }
            }
            // Auto-loading stops after any error while cards are shown.
            recyclerView.pauseAutoLoading();
        }
    }

    private void showLoadingState() {
        recyclerView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showLoading();
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showMessage("没有相关数据");
    }

    private void showErrorState(Status errStatus) {
        recyclerView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(errStatus.getCode(), errStatus.getDescription());
    }

    @Override
    public void onPullDownToRefresh() {
        refreshData();
    }

    @Override
    public void onPullUpToRefresh() {
        loadMore();
    }
}
