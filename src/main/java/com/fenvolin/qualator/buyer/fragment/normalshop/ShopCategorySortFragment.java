/*
 * Shows a shop's items in a two-column grid under a category and sort header, handing all loading
 * to ShopCategoryPresenter and drawing the results through the ShopItemsView callbacks showItems
 * and showError. Loading waits until the tab is both visible and has a created view:
 * setUserVisibleHint either loads at once or sets pendingLoad, which onStart then consumes. A
 * header change resets the presenter, switches category and display mode, and requests the first
 * page. Pull-up appends more pages, and showItems moves the presenter's page counter forward after
 * each non-empty response. The inflated rootView is kept across view recreation until onDestroy.
 */
package com.fenvolin.qualator.buyer.fragment.normalshop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.shop.ShopCommodityAdapter;
import com.fenvolin.qualator.buyer.model.BaseShopCommodityBean;
import com.fenvolin.qualator.buyer.model.commodity.ShopItemsResponse;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.mvp.view.ShopItemsView;
import com.fenvolin.qualator.buyer.mvp.presenter.ShopCategoryPresenter;
import com.fenvolin.qualator.buyer.view.shop.ShopCategoryHeaderView;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.base.BaseMVPFragment;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 分类排序商品Tab
 */
public class ShopCategorySortFragment extends BaseMVPFragment<ShopItemsView, ShopCategoryPresenter> implements ShopItemsView, LoadingInfoView.RefreshListener, OnRefreshListener {

    /**
     * 下拉刷新的类型
     */
    private static final int PULL_FROM_START = 1;

    /**
     * pull up to refresh
     */
    private static final int PULLUP_TO_REFRESH = 2;

    /**
     * 当前的rootView
     */
    private View rootView;

    /**
     * 商品列表
     */
    private WdRecyclerView recyclerView;

    /**
     * 商品列表适配器
     */
    private ShopCommodityAdapter adapter;

    /**
     * 网络加载对象
     */
    private LoadingInfoView loadingView;

    /**
     * 标记是否已经加载空数据
     */
    private boolean emptyShown = false;

    /**
     * 当前选中的分类
     */
    private int categoryIndex = 0;

    /**
     * 是否需要在onStart时加载
     */
    protected boolean pendingLoad;

    /**
     * 店铺Id
     */
    private String shopId;

    /**
     * view 是否已经inflate
     */
    private boolean viewInflated;

    /**
     * view是否已经创建
     */
    private boolean viewCreated;

    /**
     * Header whose SortCallback drives category and sort changes; onPullUpToRefresh also reads its
     * current sort type.
     */
    private ShopCategoryHeaderView headerView;

    /**
     * Bar at the top whose height is set in onCreateView to the title bar height plus the system
     * status bar height.
     */
    private RelativeLayout topLayout;

    @Override
    public ShopCategoryPresenter createPresenter() {
        return createCategoryPresenter();
    }

    /**
     * Builds the presenter from the shopId and categoryIndex held at the moment of the call.
     */
    public ShopCategoryPresenter createCategoryPresenter(){
        return new ShopCategoryPresenter(shopId, categoryIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without a "shop_id" argument, shopId stays null.
            shopId = getArguments().getString("shop_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflation and wiring run only while rootView is null, so later onCreateView calls return
        // the same view; onDestroyView detaches it and onDestroy clears it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_shop_category_fragment, container, false);

            topLayout = rootView.findViewById(R.id.top_view);

            int statusBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.wdb_titlebar_height);
            // A resource id of 0 means the platform has no status_bar_height dimension, and then
            // only the title bar height is used.
            int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                statusBarHeight += getResources().getDimensionPixelSize(resId);
            }
            ViewGroup.LayoutParams params = topLayout.getLayoutParams();
            params.height = statusBarHeight;
            topLayout.setLayoutParams(params);

            recyclerView = rootView.findViewById(R.id.recyclerview);

            loadingView = rootView.findViewById(R.id.wdb_loading);
            adapter = new ShopCommodityAdapter();
            // Mode 7 is what resolveSortMode returns for the initial category 0 (0 + 7).
            adapter.setDisplayMode(7);
            recyclerView.setAdapter(adapter);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.removeDefaultItemDecoration();
            recyclerView.setOnRefreshListener(this);
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            loadingView.setRefreshListener(this);
            headerView = rootView.findViewById(R.id.category_header);
            headerView.setCategoryCallback(new ShopCategoryHeaderView.SortCallback() {
                @Override
                public void onSortChanged(int i, ShopCategoryHeaderView.SortType type) {
                    // The list's exposure filter is cleared before its content is replaced by the
                    // new category.
                    if(recyclerView!=null){
                        recyclerView.clearExpouseFilter();
                    }
                    categoryIndex = i;
                    // The order matters: reset the presenter, set the new category, pick the
                    // display mode from that index and sort type, then request with 1, which
                    // equals PULL_FROM_START, so showItems replaces the data rather than
                    // appending.
                    getPresenter().reset();
                    getPresenter().setCategory(categoryIndex);
                    adapter.setDisplayMode(resolveSortMode(i, type));
                    getPresenter().loadSortedItems(1, type);
                }
            });

            // Read by showListAndLoad and onInVisible to know the list views exist.
            viewInflated = true;

            recyclerView.openPreLoading(10);
            recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
                @Override
                public void triggerReport(int startIndex, int endIndex) {
                    // Reports only a range that lies inside the loaded data; with 20 items, (18,
                    // 20) is reported but (20, 22) is not, since startIndex must be below the size
                    // and endIndex at most the size.
                    if (startIndex >= 0 && endIndex >= 0 && adapter != null && adapter.getData() != null && !adapter.getData().isEmpty() && endIndex <= adapter.getData().size() && startIndex < adapter.getData().size()) {
                        getPresenter().reportExposure(startIndex, endIndex, adapter.getData());
                    }
                }
            }, 500);
        }
        return rootView;
    }

    /**
     * Maps category and sort type to an adapter display mode: indices 0 and 1 give 7 and 8; index
     * 5 gives 5 for DEFAULT or UP and 6 for any other type; any other index maps to itself, for
     * example 3 gives 3.
     */
    private int resolveSortMode(int categoryIndex, ShopCategoryHeaderView.SortType type) {
        int shopExState = 0;
        if (categoryIndex <= 1) {
            shopExState = categoryIndex +7;
        } else if (categoryIndex == 5) {
            if (type == ShopCategoryHeaderView.SortType.DEFAULT) {
                shopExState = categoryIndex;
            } else if (type == ShopCategoryHeaderView.SortType.UP) {
                shopExState = 5;
            } else {
                shopExState = 6;
            }
        } else {
            shopExState = categoryIndex;
        }
        return shopExState;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible loads at once if the view exists; otherwise pendingLoad defers the load
        // to onStart.
        if(isVisibleToUser) {
            if(viewCreated) {
                pendingLoad = false;
                showListAndLoad();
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

    /**
     * 当屏幕可见，且view已经创建完毕且inflate，则显示recyclerview并且加载网络数据
     */
    protected boolean showListAndLoad() {
        // Loads only while the presenter's firstLoad is set, and dereferences recyclerView first,
        // so the view must already be inflated; the result reports whether both view flags are
        // set, and it is computed after the load call.
        boolean success = true;
        recyclerView.setVisibility(View.VISIBLE);
        if(getPresenter().firstLoad) {
            getPresenter().loadItems(PULL_FROM_START);
        }
        success = viewInflated && viewCreated;
        return success;
    }

    @Override
    protected void onInVisible() {
        if(viewInflated) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // pendingLoad is cleared only when showListAndLoad confirms inflation and creation;
        // otherwise it stays set for the next onStart.
        if(pendingLoad) {
            if(showListAndLoad()) {
                pendingLoad = false;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The loading view is left up while the empty state is shown, so the no-data message
        // survives a stop.
        if(!emptyShown) {
            hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scroll listener's exposure reporting before the fragment goes away.
        if(recyclerView!=null && recyclerView.getOnScrollListener()!=null){
            recyclerView.getOnScrollListener().destroyReport();
        }
        // Clearing the cached root makes the next onCreateView inflate and wire a fresh view.
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached root is removed from its old parent because adding a view that still has a
        // parent throws IllegalStateException on the next onCreateView.
        if(rootView!=null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void showError(Status status, int pageNo) {
        // With no content loaded, the error fills the screen; otherwise a toast appears and the
        // pending refresh or load-more is ended.
        hideLoading();
        // 首次加载失败
        if (adapter == null || adapter.getContentCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError(1, status);
        } else {
            ToastManager.appDefaultToast(Globals.getApplication(), status);
            // pageNo here is the load kind (PULL_FROM_START or PULLUP_TO_REFRESH), not a page
            // number.
            if(pageNo == PULL_FROM_START) {
                recyclerView.onRefreshComplete();
                if(adapter != null && adapter.getContentCount()> 0){
                    recyclerView.setSelection(0);
                }
            } else if (pageNo == PULLUP_TO_REFRESH) {
                recyclerView.pauseAutoLoading();
            }
        }
    }

    @Override
    public void showLoading() {
        // Changes visibility only when needed, so repeated calls don't restart the loading
        // animation.
        if (loadingView!=null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if (loadingView!=null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        // onStop and showContent both read this flag.
        emptyShown = true;
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData(getEmptyText(), R.drawable.wdb_all_category_nogoods);
    }

    /**
     * 列表加载网络数据加载完成
     */
    private void showContent() {
        if(emptyShown) {
            // The background is restored only once, on leaving the empty state.
            rootView.setBackgroundColor(getResources().getColor(R.color.wdb_background));
            emptyShown = false;
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    public String getEmptyText() {
        return "暂无商品";
    }

    @Override
    public void onRefresh() {
        getPresenter().loadItems(PULL_FROM_START);
    }

    @Override
    public void showItems(ShopItemsResponse shopItemsResponse, int pageNo) {
        hideLoading();
        // For an empty response, the empty state appears only if nothing is loaded yet or the
        // presenter is on its first page; the refresh is still completed, and the page counter is
        // not advanced.
        if (shopItemsResponse == null || shopItemsResponse.shopItems == null || shopItemsResponse.shopItems.items == null || shopItemsResponse.shopItems.items.isEmpty()) {
            if(adapter.getData() == null || adapter.getData().isEmpty() || getPresenter().isFirstPage()){
                showEmpty();
            }
            recyclerView.onRefreshComplete();
            // For example, after two successful pages the page is 3, so auto-loading pauses
            // instead of retrying at the end.
            if(getPresenter().page > 1) {
                recyclerView.pauseAutoLoading();
            }
            return;
        }

        showContent();

        // Uses the server time when it is positive, otherwise the device clock.
        if(shopItemsResponse!=null && shopItemsResponse.systemTime != null
                && shopItemsResponse.systemTime > 0){
            getPresenter().systemTime = shopItemsResponse.systemTime;
        } else{
            getPresenter().systemTime = System.currentTimeMillis();
        }

        List<WeiShopCommodityBean> items = shopItemsResponse.shopItems.items;

        List<BaseShopCommodityBean> datas = new ArrayList<BaseShopCommodityBean>();

        // 分类为4时记录最后一件商品的时间
        if (getPresenter().categoryIndex == 4 && items.size() >0) {
            // The last item's time is passed to the presenter as the cursor for the next page.
            getPresenter().setMaxTime(items.get(items.size()-1).time);
        }

        datas.addAll(items);
        if(pageNo == PULL_FROM_START) {
            adapter.setNewData(datas);
            recyclerView.onRefreshComplete();
            if(adapter != null && adapter.getContentCount()> 0){
                recyclerView.setSelection(0);
            }
            // Triggers an exposure report after the list is replaced.
            recyclerView.callReport();
        } else if (pageNo == PULLUP_TO_REFRESH) {
            recyclerView.onAutoLoadingFinish();
            adapter.addData(datas);
        }

        // Runs for both refresh and append, but only after non-empty data.
        getPresenter().page++;
    }

    @Override
    public void onPullDownToRefresh() {
        if(recyclerView!=null){
            recyclerView.clearExpouseFilter();
        }
        // A pull-down clears the exposure filter and reloads from the start.
        getPresenter().loadItems(PULL_FROM_START);
    }

    @Override
    public void onPullUpToRefresh() {
        // Category 5 keeps its header sort order when loading more pages; other categories use the
        // plain item request.
        if (categoryIndex == 5) {
            getPresenter().loadSortedItems(PULLUP_TO_REFRESH, headerView.getSortType());
        } else {
            getPresenter().loadItems(PULLUP_TO_REFRESH);
        }
    }
}
