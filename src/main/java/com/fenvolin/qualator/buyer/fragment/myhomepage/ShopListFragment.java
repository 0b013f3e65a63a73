/*
 * Shows the first page of a shop's products in a list, loading it once the fragment is visible and
 * its view exists. Visibility hints and onViewCreated set flags, and if the fragment turns visible
 * before its view is created, pendingLoad defers the request to onStart. loadShopList swaps the
 * list for a loading view and requests page 1 for category "-1". The callback then switches to the
 * list, no-data or error state. The inflated root view is kept when the view is recreated and is
 * only dropped in onDestroy.
 */
package com.fenvolin.qualator.buyer.fragment.myhomepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ShopListAdapter;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailFilterSearchBean;
import com.fenvolin.qualator.buyer.request.WeiShopDetailFilterSearchRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.view.ToastTextView;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

/**只负责加载数据和处理相应事件*/
public class ShopListFragment extends ScrollAbleFragment implements LoadingInfoView.RefreshListener, OnRefreshListener {

    //recycleView下面的主要views
    private WdRecyclerView recyclerView;
    private LoadingInfoView loadingInfoView;
    private ToastTextView wordingView;
    private ShopListAdapter adapter;
    private View rootView;
    private View emptyView;
    /**
     * Visible while a request is in flight, and loadShopList treats its visibility as a busy flag,
     * so resetViews shows it and the list, no-data and error paths all hide it again.
     */
    private View loadingView;

    /**
     * Set once the root view and its children exist; onInVisible checks it before touching them.
     */
    private boolean viewInflated;
    private boolean viewCreated;
    //可见时视图尚未创建，等待在onStart中加载数据
    protected boolean pendingLoad;
    //是否显示过无数据状态
    private boolean noDataShown = false;
    /**店铺id，加载数据时使用*/
    private String shopId;

    @Override
    public View getScrollableView() {
        return getRecyclerView();
    }


    /**
     * The view tree is built only while rootView is null, so a recreated view reuses the same
     * rootView, adapter and listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 第一次inflate的时候初始化指向
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_mine_info_list_fragment, container, false);
            recyclerView = (WdRecyclerView) rootView.findViewById(R.id.shopnews);
            emptyView = rootView.findViewById(R.id.noitem);
            adapter = new ShopListAdapter();
            wordingView = (ToastTextView) rootView.findViewById(R.id.wording);
            recyclerView.setAdapter(adapter);
            recyclerView.setOnRefreshListener(this);
            // Pull gestures are turned off, so loads come from visibility changes, onStart and the
            // LoadingInfoView retry through onRefresh.
            recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
            loadingView = rootView.findViewById(R.id.dataloadingview);
            loadingInfoView = (LoadingInfoView) rootView.findViewById(R.id.loading);
            loadingInfoView.setRefreshListener(this);
            recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
                @Override
                public void onScrollStateChanged(ViewGroup view, int scrollState) {
                    // Only scroll states 1 and 2 stop the wording animation; any other state
                    // leaves it running.
                    switch (scrollState) {
                        case 1:
                        case 2:
                            stopWordingAnimation();
                            break;
                    }
                }

                @Override
                public void onScroll(ViewGroup viewGroup, int firstVisibleItem, int totalItem) {

                }
            });
            viewInflated = true;
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (viewCreated) {
                // 如果viewCreated为true，说明生命周期已到onViewCreated，可以立即加载数据
                pendingLoad = false;
                loadShopList();
            } else {
                // 生命周期还未调用到onViewCreated，标记pendingLoad，在onStart中调用数据加载
                pendingLoad = true;
            }
        } else {
            // Hiding the fragment hides the list and empty view, but a request already running
            // still updates them when its callback arrives.
            onInVisible();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    /**
     * Both flags are true only after onCreateView and onViewCreated have both run.
     */
    protected boolean isReadyToLoad() {
        return viewInflated && viewCreated;
    }

    @Override
    protected void onInVisible() {
        if (viewInflated) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load deferred by setUserVisibleHint runs here, and pendingLoad is cleared only after
        // the request has been issued.
        if (pendingLoad && isReadyToLoad()) {
            loadShopList();
            pendingLoad = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hiding loadingView on stop also releases the busy check in loadShopList, so a later call
        // can start a new request.
        stopWordingAnimation();
        hideLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the retained rootView from its old parent lets the next onCreateView return it
        // again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * recycleview的下面的ContentView.
     */
    public RecyclerView getRecyclerView() {
        // Gives the inner RecyclerView of the pull-to-refresh wrapper, which getScrollableView
        // exposes; null before inflation.
        return recyclerView == null ? null : recyclerView.getContentView();
    }

    /**
     * Returns without requesting when there is no token, when loadingView is already visible
     * because a request is running, or when shopId is empty; otherwise resetViews swaps the list
     * for the loading view before the request goes out.
     */
    public void loadShopList() {
        String token = AuthorityManager.getFenvolinToken(getActivity());
        if (TextUtils.isEmpty(token)) {
            return;
        }

        if(loadingView.getVisibility()==View.VISIBLE){
            return ;
        }
        if (TextUtils.isEmpty(shopId))
            return;
        resetViews();
        WeiShopDetailFilterSearchRequest request = new WeiShopDetailFilterSearchRequest();
        request.setShopId(shopId);
        adapter.setShopId(shopId);
        request.setCategoryId("-1");
        request.setPage(1);  //只查询第一页
        VapClient.getInstance().getProductsInCategory(request, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object result) {
                handleResult((WeiShopDetailFilterSearchBean) result);
            }

            protected void handleResult(WeiShopDetailFilterSearchBean data) {
                if (data != null && data.items != null && data.items.size() != 0) {
                    showList();
                    int shopCount = data.items.size();// 商品数量
                    List shopClassify = new ArrayList<>();// 二栏显示
                    // Takes the first half of the items, rounded up: for 5 items (5 + 1) / 2 = 3,
                    // so items 0 to 2 go to setNewData while setAllItems receives all 5 for the
                    // two-column rows.
                    for (int i = 0; i < ((shopCount + 1) / 2); i++) {
                        shopClassify.add(data.items.get(i));
                    }

                    //设置bean对象数据
                    adapter.setAllItems(data.items);

                    //适配器两栏显示
                    adapter.setNewData(shopClassify);
                    recyclerView.onRefreshComplete();
                    recyclerView.setSelection(0);
                    // Only the first page is requested, so auto loading is paused once the list is
                    // filled.
                    recyclerView.pauseAutoLoading();
                    //重置无网络提示标记
                    if (AppUtil.isHasToastNoNetWrok()) {
                        AppUtil.setHasToastNoNetWrok(false);
                    }
                } else {
                    recyclerView.onRefreshComplete();
                    if(null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                    showNoData();
                }
            }

            @Override
            protected void onFragmentError(Status status) {
                recyclerView.onRefreshComplete();

                // A toast appears only if none has been shown since the last successful load; the
                // error view is shown either way.
                if (!AppUtil.isHasToastNoNetWrok()) {
                    ToastManager.appDefaultToast(Globals.getApplication(), status);
                    AppUtil.setHasToastNoNetWrok(true);
                }
                showError(status);
            }
        });
    }

    @Override
    public void onPullDownToRefresh() {
        loadShopList();
    }

    @Override
    public void onPullUpToRefresh() {
        loadShopList();
    }


    /**
     * Does nothing until onCreateView has set wordingView.
     */
    public void stopWordingAnimation() {
        if (wordingView != null) {
            wordingView.stopAnimation();
        }
    }

    /**
     * 发起请求前调用
     */
    private void resetViews() {
        // Hides the retry view and the list and shows loadingView, which is what marks a request
        // as running.
        if (loadingInfoView != null && loadingInfoView.getVisibility() == View.VISIBLE) {
            loadingInfoView.setVisibility(View.GONE);
        }
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }


    // 各类UI显示的方法
    private void hideLoading() {
        // Hides only loadingView; loadingInfoView and the list are left to the caller.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets noDataShown so the next showList restores the background colour.
     */
    private void showNoData() {
        noDataShown = true;
        hideLoading();
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showNoData();
    }

    /**
     * Error code 1 and the status go to LoadingInfoView, whose retry reaches onRefresh and
     * reloads.
     */
    private void showError(Status status) {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(1, status);
        loadingView.setVisibility(View.GONE);
    }

    private void showList() {
        if (noDataShown) { //从无数据状态回来需要改变背景色
            rootView.setBackgroundColor(getResources().getColor(R.color.wdb_background));
            noDataShown = false;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.GONE);
        hideLoading();
    }

    @Override
    public void onRefresh() {
        // Called by LoadingInfoView from the error or no-data state and repeats the same
        // first-page request.
        loadShopList();
    }
}
