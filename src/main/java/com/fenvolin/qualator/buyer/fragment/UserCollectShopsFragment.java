/*
 * Shows a paged list of one user's shop groups, fetched through VapClient with the id given to
 * setUserId. Loading is lazy: setUserVisibleHint loads page 1 when the view already exists, and
 * otherwise sets pendingLoad so that onStart does it. Each request carries a mode, refresh (1) or
 * load more (2), which the callback passes on to onGroupsLoaded or onLoadFailed; these fill the
 * adapter, move the page counter and switch among spinner, list, empty and error views. The
 * inflated root and its views are kept across onCreateView calls until onDestroy.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ShopGroupAdapter;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroup;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroups;
import com.fenvolin.qualator.buyer.request.GetUserOpenFollowGroupsRequest;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

public class UserCollectShopsFragment extends ScrollAbleFragment implements LoadingInfoView.RefreshListener,
        OnRefreshListener {

    /**
     * Rows per request; a response shorter than this pauses auto-loading.
     */
    private static int pageSize = 10;
    private ShopGroupAdapter adapter;
    /**
     * Set when the page becomes visible before onViewCreated; onStart consumes it.
     */
    protected boolean pendingLoad;
    private boolean viewCreated;
    /**
     * Next page to request in load-more mode; a successful refresh leaves it at 2.
     */
    private int page = 1;
    private View loadingProgress;
    private LoadingInfoView loadingInfoView;
    private WdRecyclerView recyclerView;
    private View emptyView;
    /**
     * Set by showEmptyState, so that showContentView resets the root background once, when rows
     * come back.
     */
    private boolean hasNoData = false;
    private View rootView;
    private String userId;
    private boolean viewInflated;
    /**
     * When true, an empty result shows the inline noitem text instead of the LoadingInfoView
     * message.
     */
    private boolean emptyTextMode;
    private TextView noItemText;

    @Override
    public View getScrollableView() {
        return getRecyclerView();
    }

    public void setEmptyTextMode(boolean emptyTextMode) {
        this.emptyTextMode = emptyTextMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and adapter are built once and reused until onDestroy clears rootView.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_mine_collect_shops_fragment, container, false);
            recyclerView = rootView.findViewById(R.id.shopnews);
            emptyView = rootView.findViewById(R.id.noitem);
            adapter = new ShopGroupAdapter(userId, 3);
            recyclerView.setAdapter(adapter);
            recyclerView.removeDefaultItemDecoration();
            recyclerView.setOnRefreshListener(this);
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            loadingProgress = rootView.findViewById(R.id.dataloadingview);
            loadingInfoView = rootView.findViewById(R.id.loading);
            loadingInfoView.setRefreshListener(this);
            viewInflated = true;
            noItemText = rootView.findViewById(R.id.noitem_tv);
        }
        // Runs on every call, so a userId set after the first inflation still reaches the adapter.
        adapter.setUserId(userId);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            if(viewCreated) {
                pendingLoad = false;
                // Visible with a view: page 1 is loaded now; without a view the load waits for
                // onStart.
                setPageAndLoad(1);
            } else {
                pendingLoad = true;
            }
        } else {
            onInVisible();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    protected boolean isReadyToLoad() {
        return viewInflated && viewCreated;
    }

    @Override
    protected void onInVisible() {
        // Hides the list and empty view when the page leaves the screen; before the first
        // inflation those views do not exist.
        if(viewInflated) {
            //恢复初始状态
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Performs the load that setUserVisibleHint deferred, once both flags show the view is
        // ready.
        if(pendingLoad && isReadyToLoad()) {
            setPageAndLoad(1);
            pendingLoad = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hideLoadingProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the root cleared, the next onCreateView builds the views and a new adapter.
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the kept root, so the next onCreateView can return it to a new parent.
        if(rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    public RecyclerView getRecyclerView() {
        // Null before the first inflation.
        return recyclerView == null ? null : recyclerView.getContentView();
    }

    public void loadPage(int loadMode){
        // Only a load with page 1 resets to the spinner; a pull-down refresh while page is higher
        // keeps the list on screen.
        if(page==1){
            resetLoadingViews();
        }
        // Example: refresh always asks for page 1; load more with page at 3 asks for page 3.
        int p = (loadMode == 1) ? 1 : page;
        GetUserOpenFollowGroupsRequest stateRequest = new GetUserOpenFollowGroupsRequest();
        stateRequest.setUserId(userId);
        stateRequest.setPage(p);
        stateRequest.setLimit(pageSize);
        // The mode is captured for the callback, which routes both success and failure with it.
        final int mode = loadMode;
        VapClient.getInstance().getUserOpenFollowGroups(stateRequest, new FragmentVapCallback<ShopGroups>(this) {
            @Override
            protected void onFragmentResponse(ShopGroups response) {
                handleGroups(response);
            }

            protected void handleGroups(ShopGroups groups){
                onGroupsLoaded(groups, mode);
            }

            @Override
            protected void onFragmentError(Status status) {
                onLoadFailed(status, mode);
            }
        });
    }

    public void setPageAndLoad(int p){
        page = p;
        // Page 1 means refresh mode; any other page means load-more mode for that page.
        if(page==1){
            loadPage(1);
        } else {
            loadPage(2);
        }
    }

    private void resetLoadingViews(){
        if(loadingInfoView != null && loadingInfoView.getVisibility() == View.VISIBLE){
            loadingInfoView.setVisibility(View.GONE);
        }
        if(loadingProgress != null && loadingProgress.getVisibility() != View.VISIBLE){
            loadingProgress.setVisibility(View.VISIBLE);
        }
        if(recyclerView != null && recyclerView.getVisibility() == View.VISIBLE){
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideLoadingProgress(){
        if(loadingProgress != null && loadingProgress.getVisibility() != View.GONE){
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the spinner; the empty message comes either from the inline text or from the
     * LoadingInfoView, chosen by emptyTextMode.
     */
    private void showEmptyState(){
        hasNoData = true;
        hideLoadingProgress();
        if (this.emptyTextMode) {
            noItemText.setVisibility(View.VISIBLE);
        } else {
            loadingInfoView.setVisibility(View.VISIBLE);
            loadingInfoView.showNoData("暂无数据");
        }
    }

    private void showErrorView(Status status){
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(1, status);
    }

    private void showContentView(){
        noItemText.setVisibility(View.GONE);
        //显示主view,隐藏loading,empty等view
        if(hasNoData) {
            rootView.setBackgroundColor(getResources().getColor(R.color.wdb_background));
            hasNoData = false;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.GONE);
        hideLoadingProgress();
    }

    /**
     * 刷新回调方法
     */
    @Override
    public void onRefresh() {
        loadPage(LOAD_MODE_REFRESH);
    }

    /**
     * A null response hides the spinner and changes nothing else.
     */
    private void onGroupsLoaded(ShopGroups groups, int mode) {
        hideLoadingProgress();
        if (groups != null) {
            List<ShopGroup> list = groups.getGroups();
            // Content shows if rows are already there or new rows came in; only when both are
            // empty does the empty state show.
            if(adapter != null && adapter.getContentCount() != 0 || (list != null && list.size() != 0)){
                showContentView();
                if (mode == LOAD_MODE_REFRESH) {
                    // An empty refresh clears the rows already shown.
                    adapter.setNewData(list != null ? list : new ArrayList<ShopGroup>());
                    recyclerView.onRefreshComplete();
                    if (adapter != null && adapter.getContentCount() > 0) {
                        recyclerView.setSelection(0);
                        // Example: 10 rows with a page size of 10 keep auto-loading on; 7 rows
                        // pause it.
                        if (groups == null || list == null || list.size() < pageSize) {
                            recyclerView.pauseAutoLoading();
                        }
                    } else {
                        recyclerView.pauseAutoLoading();
                        showEmptyState();
                    }
                    // Set to 1 here and incremented below, so the next load more asks for page 2.
                    page = 1;
                } else if (mode == LOAD_MODE_LOADING) {
                    // A short page pauses auto-loading; a full page signals it may load again.
                    if(groups == null || list == null || list.size() < pageSize) {
                        recyclerView.pauseAutoLoading();
                    } else {
                        recyclerView.onAutoLoadingFinish();
                    }
                    if(list != null && list.size() > 0) {
                        adapter.addData(list);
                    }
                }
                // Runs in both modes, also when a load more returned no rows.
                page ++;
                recyclerView.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
            }else {
                showEmptyState();
            }
        }
    }

    private void onLoadFailed(Status e,int mode) {
        hideLoadingProgress();
        // With rows already shown, a toast reports the error and the list stays; without rows the
        // error view replaces it.
        if(adapter != null && adapter.getContentCount() != 0) {
            ToastManager.appDefaultToast(Globals.getApplication(), e);
            if (mode == LOAD_MODE_REFRESH) {
                recyclerView.onRefreshComplete();
                if (adapter != null && adapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                }
            } else if (mode == LOAD_MODE_LOADING) {
                // Load more stops auto-loading after a failure.
                recyclerView.pauseAutoLoading();
            }
        } else {//adapter为空时，显示errorview
            showErrorView(e);
        }

    }

    /**
     * Values match the literals used by setPageAndLoad: 1 for refresh, 2 for load more.
     */
    public static final int LOAD_MODE_REFRESH = 1;
    public static final int LOAD_MODE_LOADING = 2;

    /**
     * 下拉刷新方法
     */
    @Override
    public void onPullDownToRefresh() {
        // Pull-down always reloads from page 1.
        loadPage(LOAD_MODE_REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        // Pull-up requests the page held in the page field.
        loadPage(LOAD_MODE_LOADING);
    }

    public void setUserId(String userId) {
        // Used by later requests and passed to the adapter on the next onCreateView.
        this.userId = userId;
    }
}
