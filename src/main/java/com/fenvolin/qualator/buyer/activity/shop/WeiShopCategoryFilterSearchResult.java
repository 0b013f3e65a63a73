/*
 * Lists the products of one shop category and pages through them with pull-down refresh and
 * pull-up load-more. onCreate reads the shop id and category from the launch intent, wires the
 * list, adapter, loading view and title bar, and starts the first load. loadData builds a paged
 * request and passes it on together with a callback, and showResult merges a response into the
 * adapter. mCurrentPage, fxOffset and wdOffset carry paging state from one response to the next
 * load-more, while a refresh starts over from page 1 with zero offsets. The list and
 * LoadingInfoView take turns: each show method makes one of them visible and hides the other.
 */
package com.fenvolin.qualator.buyer.activity.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.base.DefaultActivity;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailFilterCategoryBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailFilterSearchBean;
import com.fenvolin.qualator.buyer.request.WeiShopDetailFilterSearchRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.CommonTitlebar;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;

/**
 * The class is its own retry listener for the loading view and its own pull listener for the list,
 * so both the error view's retry and the list gestures come back here.
 */
public class WeiShopCategoryFilterSearchResult extends DefaultActivity implements LoadingInfoView.RetryListener, PullToRefreshBase.OnPullRefreshListener<ListView> {
    PullAndAutoLoadListView mListView;
    com.fenvolin.qualator.buyer.adapter.shop.ShopCommodityAdapter mAdapter;
    private LoadingInfoView mLoadingInfoView;
    private CommonTitlebar mTitlebar;
    private String mShopId;
    private TextView mTitleView;
    private com.fenvolin.qualator.buyer.listener.ScrollLoadListener mScrollLoadListener ;
    private WeiShopDetailFilterCategoryBean mCategory;
    /**
     * Next page to ask for on load-more. It starts at 1 and rises by one after each response that
     * brought items, so once the first page is shown it is 2.
     */
    private int mCurrentPage = 1;
    /**
     * Each instance of this screen keeps its own offsets. A refresh resets them to 0.
     */
    private int fxOffset = 0;
    private int wdOffset = 0;
    /**
     * This field is cancelled in onDestroy when it is set and not already cancelled.
     */
    private com.fenvolin.net.NetRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_wei_shop_detail_filter_search_result);

        // intentParams is inherited from DefaultActivity. When it is null, neither the shop id nor
        // the category is set, and the screen goes straight to the error view.
        if (intentParams != null) {
            mShopId = intentParams.get("shopId");
            if(mCategory == null) {
                mCategory = new WeiShopDetailFilterCategoryBean();
            }

            mCategory.id= intentParams.get("categoryId");
            mCategory.name = intentParams.get("categoryName");
            // A serialized category extra replaces the category built from categoryId and
            // categoryName, whatever those held.
            if(getIntent().getSerializableExtra("category") != null){
                mCategory = (WeiShopDetailFilterCategoryBean)getIntent().getSerializableExtra("category");

            }
        }
        mTitlebar = (CommonTitlebar) findViewById(R.id.titlebar);
        mTitleView = mTitlebar.getTitleView();
        mListView = (PullAndAutoLoadListView) findViewById(R.id.wdb_search_result_list);
        mLoadingInfoView = (LoadingInfoView) findViewById(R.id.wdb_loading);
        mListView.setOnRefreshListener(this);
        mLoadingInfoView.setRetryListener(this);
        mAdapter = new com.fenvolin.qualator.buyer.adapter.shop.ShopCommodityAdapter(this);
        mListView.setAdapter(mAdapter);
        // With no shop id or category no request is made, but the scroll listener and title bar
        // items below are still attached.
        if(TextUtils.isEmpty(mShopId) || mCategory == null ){
            showError(new Status());
        }else {
            mTitleView.setText(mCategory.name);
            loadData(1);
        }

        mScrollLoadListener = new com.fenvolin.qualator.buyer.listener.ScrollLoadListener(new ScrollLoadHandler(this));

        mListView.setOnScrollListener(mScrollLoadListener);

        WDBMoreMenu menu = new WDBMoreMenu(this);
        mTitlebar.addIconItem(CommonTitlebar.Position.Right, R.drawable.wdb_shop_category_btn, 18, 18, new CategoryButtonClickListener(this));
        mTitlebar.addViewItem(CommonTitlebar.Position.Right,menu, -2, -1, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != request && !request.isCanceled()){
            request.cancel();
        }
    }

    @Override
    public void onRetry() {
        // Retries through the list's own refresh state rather than by calling loadData directly.
        // The pending refresh is completed first and then restarted.
        mListView.onRefreshComplete();
        mListView.setRefreshing();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(2);

    }

    // loadType: 1 = refresh, 2 = load more
    private void loadData(final int loadType) {
        // Without network the user gets a toast. The error view replaces the list only when
        // nothing is loaded yet. The runnable goes to the list's queue with loadType, so it runs
        // after this method has returned and no request is sent.
        if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
            AppUtil.makeToast(AppUtil.getAppContext(), R.string.wdb_network_disable,
                    Toast.LENGTH_SHORT).show();
            if (mAdapter != null && mAdapter.getCount() == 0) {
                showError(new Status());
            }
            mListView.post(new NetworkUnavailableRunnable(this, loadType));
            return;
        }
        if (mAdapter != null && mAdapter.getCount() == 0) {
            showLoading();
        }

        // Load-more sends mCurrentPage with the offsets saved from the last response, while
        // refresh sends page 1 with both offsets zeroed. For example, after the first page
        // mCurrentPage is 2, so a pull-up asks for page 2 with the server's offsets, and a
        // pull-down asks for page 1 with offsets 0.
        int page = mCurrentPage;

        if (loadType == 1) {
            page = 1;
            fxOffset = 0;
            wdOffset = 0;
        }

        WeiShopDetailFilterSearchRequest request = new WeiShopDetailFilterSearchRequest();
        request.setShopId(mShopId);
        request.setCategoryId(mCategory.id);
        request.setPage(page);
        // Page 1 always goes out with zero offsets, even on a load-more made before any page was
        // counted.
        request.setfxOffset(page == 1 ? 0 : fxOffset);
        request.setWdOffset(page == 1 ? 0 : wdOffset);
        request.setLimit(32);
        // The result arrives through a callback built from this activity and loadType; nothing
        // here waits for it.
        VapService.getAresServer().getProductsInCategory(request, new ProductsInCategoryCallback(this, this, loadType));

    }

    /**
     * Refresh replaces the list and load-more appends to it. mCurrentPage and the offsets advance
     * only when items came back, so an empty load-more ends paging without moving that state.
     */
    private void showResult(WeiShopDetailFilterSearchBean response, int loadType) {
        List<WeiShopCommodityBean> commodityBeanList = response.items;
        // An empty first result or an empty refresh clears the adapter and shows the empty message.
        if ((mAdapter.getCount() == 0 || loadType == 1) && (commodityBeanList == null || commodityBeanList.size() == 0)) {
            mAdapter.clear();
            showEmpty();
        } else {
            if (loadType == 1) {
                mAdapter.clear();
                // Set to 1 here and raised to 2 below when the refresh brought items.
                mCurrentPage = 1;
            }
            // This branch is reached on an empty load-more while items are already shown, and it
            // tells the list there is no more data.
            if (commodityBeanList == null || commodityBeanList.size() <= 0) {
                mListView.setNoMoreData();
            } else {
                mAdapter.addData(commodityBeanList);
                mListView.onRefreshComplete();
                mCurrentPage++;
                if(response.offset != null){
                    //服务端下发的offset偏移量
                    fxOffset = response.offset.fxOffset;
                    wdOffset = response.offset.wdOffset;
                }
            }
            mListView.setVisibility(View.VISIBLE);
            mLoadingInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the indicator that matches loadType: onRefreshComplete for 1 and onLoadMoreComplete for
     * 2. Any other value does nothing.
     */
    private void finishLoading(final int loadType, final Status errorInfo) {
        if(loadType == 1){
            mListView.onRefreshComplete();
        }else if(loadType == 2) {
            mListView.onLoadMoreComplete();
        }
    }


    /**
     * This method, showEmpty and showError all hide the list and show LoadingInfoView in a
     * different mode. In this class only showResult makes the list visible again.
     */
    private void showLoading() {
        mListView.setVisibility(View.GONE);
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showLoading();
    }



    private void showEmpty() {
        mListView.setVisibility(View.GONE);
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showMessage("没有相关数据");
    }

    private void showError(Status errorInfo) {
        mListView.setVisibility(View.GONE);
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showError(errorInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Capacity 2 fits both keys. shopId is put even when it is null, and categoryId only when
        // a category exists. The properties are sent on every resume.
        HashMap<String, String> properties = new HashMap<String, String>(2);
        properties.put("shopId", mShopId);
        if(mCategory != null) {
            properties.put("categoryId", mCategory.id);
        }
        WDUT.updatePageProperties(properties);
    }
}
