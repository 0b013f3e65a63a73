/*
 * Lists the goods of one shop that match a keyword in a two-column grid loaded 32 at a time, then
 * appends similar goods when the results run out. onCreate closes the screen unless a shopId extra
 * is present, binds the views and calls loadGoods(1). loadGoods takes action 1 to reload page 1 or
 * action 2 to fetch the stored next page, and ShopRelateCallback passes the answer with that
 * action to handleResponse or handleError. The fields page, firstPage and hasMore carry state
 * between these steps. The first response with items adds the shop header and a keyword row, and
 * commitBackFailedEvent appends the suggestions and foot view and pauses automatic loading.
 */
package com.fenvolin.qualator.buyer.activity.search;

import android.content.Intent;
import android.os.Bundle;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.commodity.CommodityGridAdapter;
import com.fenvolin.qualator.buyer.model.BaseShopCommodityBean;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.model.search.ShopRelateResponse;
import com.fenvolin.qualator.buyer.request.ShopRelateRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.search.SearchFootView;
import com.fenvolin.qualator.buyer.view.search.SearchHeaderView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

public class ShopRelateGoodsActivity extends DefaultActivity implements LoadingInfoView.RetryListener, OnRefreshListener {

	private String shopId;
	private String keyword;

	private WdRecyclerView recyclerView;
	private CommodityGridAdapter goodsAdapter;
	private List<WeiShopCommodityBean> similarItems;
	private LoadingInfoView loadingView;
	/**
	 * Next page to fetch. It starts at 1, is set to 1 on refresh and goes up by one after each
	 * response with items. For example, the first load leaves it at 2, a pull-up at 3, and a
	 * pull-down brings it back to 2.
	 */
	private int page = 1;
	/**
	 * True until the first response with items; only that response gets the header view and the
	 * keyword row.
	 */
	private boolean firstPage = true;
	/**
	 * addShopHeader sets this false when the first page has fewer than 32 goods.
	 */
	private boolean hasMore = true;
	private SearchHeaderView headerView;
	private SearchFootView footView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdb_shop_relate_goods);
		// Without a shopId the screen closes before any view is bound or any request is sent.
		if (!readIntentParams(getIntent(), mParams)) {
			finish();
			return;
		}
		isNotInNavigation();
	}

	private boolean readIntentParams(Intent intent, ArrayMap<String, String> intentParams) {
		shopId = intent.getStringExtra("shopId");
		keyword = intent.getStringExtra("keyword");
		if (TextUtils.isEmpty(shopId)) {
			return false;
		}
		return true;
	}

	private void isNotInNavigation() {
		recyclerView = findViewById(R.id.recyclerview);
		loadingView = findViewById(R.id.wdb_loading);
		goodsAdapter = new CommodityGridAdapter();
		recyclerView.setAdapter(goodsAdapter);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		
		recyclerView.setOnRefreshListener(this);
		recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
		loadingView.setRetryListener(this);
		if (footView == null) {
			// The foot view is created once with the shop id and attached only by
			// commitBackFailedEvent.
			footView = new SearchFootView(this, shopId);
		}
		loadGoods(1);
	}

	private void showHeader(ShopRelateResponse.SearchShopInfo shopInfo, boolean mcShopMark) {
		if (headerView != null) {
			// Removing the old header first keeps only one header in the list.
			recyclerView.removeHeadView(headerView);
		}
		headerView = new SearchHeaderView(this, shopInfo, mcShopMark);
		recyclerView.addHeaderView(headerView);
	}

	@Override
	public void onPullDownToRefresh() {
		loadGoods(1);
	}

	@Override
	public void onPullUpToRefresh() {
		loadGoods(2);
	}

	public void loadGoods(final int action) {
		// The grid is hidden behind the loading view only while page is 1, which means before the
		// first successful load.
		if (page == 1) {
			showLoading();
		}
		// Action 1 always fetches page 1; any other action fetches the stored page.
		int pageToLoad = (action == 1) ? 1 : page;
		ShopRelateRequest shopRelateRequest = new ShopRelateRequest();
		shopRelateRequest.setSellerId(this.shopId);
		shopRelateRequest.setKeyWord(this.keyword);
		shopRelateRequest.setPage(pageToLoad);
		shopRelateRequest.setLimit(32);
		VapService.getAresServer().getShopRelate(shopRelateRequest, new ShopRelateCallback(this, action));
	}

	private void handleResponse(ShopRelateResponse response, int action) {
		showContent();
		if (response != null && response.items != null) {
			// Similar goods are replaced only by a non-empty list, so an empty answer keeps the
			// earlier suggestions.
			if (response.similarityItems != null && response.similarityItems.size() > 0) {
				similarItems = response.similarityItems;
			}
			List<WeiShopCommodityBean> goodsList = null;
			// addShopHeader runs before the action check below, so hasMore is already set when the
			// first refresh decides whether to append suggestions.
			if (firstPage) {
				firstPage = false;
				showHeader(response.shopInfo, response.mcShopMark);
				goodsList = addShopHeader(response.items, keyword);
			} else {
				goodsList = response.items;
			}
			List<BaseShopCommodityBean> goodsBases = new ArrayList<>();
			goodsBases.addAll(goodsList);
			if (action == 1) {
				goodsAdapter.setData(goodsBases);
				recyclerView.onRefreshComplete();
				page = 1;
				// Removing the foot view before a refresh stops it from being attached twice when
				// commitBackFailedEvent adds it again.
				recyclerView.removeFooterView(footView);
				if (goodsAdapter != null && goodsAdapter.getDataCount() > 0) {
					recyclerView.setSelection(0);
				}
				if (!hasMore) {
					commitBackFailedEvent();
				}

			} else if (action == 2) {
				recyclerView.onRefreshComplete();
				goodsAdapter.addData(goodsBases);
			}
			page++;
		} else {
			// With no items, an empty adapter shows the empty message, and when page is above 1
			// the list is closed off with suggestions and the foot view.
			if (goodsAdapter.getData() == null || goodsAdapter.getData().isEmpty()) {
				showEmpty();
			}
			recyclerView.onRefreshComplete();
			if (page > 1) {
				commitBackFailedEvent();
			}
		}
	}

	private void commitBackFailedEvent() {
		if (similarItems != null && similarItems.size() > 0) {
			List<BaseShopCommodityBean> list = new ArrayList<BaseShopCommodityBean>();
			// A heading row, built with 4 as the constructor's second argument, comes before the
			// similar goods.
			list.add(new WeiShopCommodityBean("其他相关推荐", 4));
			list.addAll(similarItems);
			goodsAdapter.addData(list);
		}
		recyclerView.addFooterView(footView);
		// Automatic loading stays paused once the foot view is added.
		recyclerView.pauseAutoLoading();
	}

	private List<WeiShopCommodityBean> addShopHeader(List<WeiShopCommodityBean> cList, String keyword) {
		if (cList == null || cList.size() == 0){
			return cList;
		}
		WeiShopCommodityBean temp = new WeiShopCommodityBean(keyword);
		// Mutates the response list. hasMore is checked before inserting the keyword row: fewer
		// than 32 goods sets it false. An empty list returns unchanged and leaves hasMore true.
		if (cList.size() < 32) {
			hasMore = false;
		}
		cList.add(0, temp);
		return cList;
	}

	private void handleError(Status status, int action) {
		showContent();
		// If nothing is on screen, the error replaces the grid; otherwise the grid stays and the
		// error appears as a toast.
		if (goodsAdapter == null || goodsAdapter.getDataCount() == 0) {
			showError(status);
		} else {
			AppUtil.appDefaultToast(status);
			if (action == 1) {
				recyclerView.onRefreshComplete();
				if (goodsAdapter != null && goodsAdapter.getDataCount() > 0) {
					recyclerView.setSelection(0);
				}
			} else if (action == 2) {
				recyclerView.onRefreshComplete();
				// A failed next-page load also pauses automatic loading.
				recyclerView.pauseAutoLoading();
			}
		}
	}

	private void showError(Status status) {
		recyclerView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showErrorStatus(1, status);
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showLoading();
		recyclerView.setVisibility(View.GONE);

	}

	private void showContent() {
		recyclerView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);

	}

	private void showEmpty() {
		loadingView.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		loadingView.showMessageWithImage("暂无相关商品", R.drawable.wdb_all_category_nogoods);
	}

	@Override
	public void onRetry() {
		loadGoods(1);
	}

	/** The answer to loadGoods, while the page is still open. */
	private static class ShopRelateCallback extends ActivityVapCallback<ShopRelateResponse> {
		/**
		 * Kept so the handlers know whether to replace the data (1) or append to it (2).
		 */
		private final int action;

		ShopRelateCallback(ShopRelateGoodsActivity activity, int action) {
			super(activity);
			this.action = action;
		}

		@Override
		protected void onActivityResponse(ShopRelateResponse response) {
			((ShopRelateGoodsActivity) getActivity()).handleResponse(response, action);
		}

		@Override
		protected void onActivityError(Status status) {
			((ShopRelateGoodsActivity) getActivity()).handleError(status, action);
		}
	}
}
