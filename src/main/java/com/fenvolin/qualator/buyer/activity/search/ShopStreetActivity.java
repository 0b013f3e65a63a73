/*
 * Shows a paged list of search results for one shop street, with a header view, a title built from
 * the street name and an up button tied to scrolling. onCreate builds a SearchFilterInfo from
 * mParams. loadSearchItems turns that filter into a ReqItemSearchParam of 10 rows and sends it to
 * the search service with a SearchItemsCallback. showSearchItems and handleSearchError take a
 * result list or a failure status. They share the page counter and the adapter's row count to
 * choose between the full-screen LoadingInfoView and the list. EventBus shop-collect events update
 * the adapter between onCreate and onDestroy.
 */
package com.fenvolin.qualator.buyer.activity.search;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.fenvolin.qualator.buyer.adapter.search.SearchItemAdapter;
import com.fenvolin.qualator.buyer.event.SyveVanEvent;
import com.fenvolin.qualator.buyer.model.SearchFilterInfo;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItem;
import com.fenvolin.qualator.buyer.model.search.ReqItemSearchParam;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.CommonTitlebar;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.ShopStreetHeadView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Class ShopStreetActivity.
 */
public class ShopStreetActivity extends DefaultActivity implements LoadingInfoView.RetryListener, OnRefreshListener {
	
	/** The title bar. */
	private CommonTitlebar titleBar;

	/** 上拉按钮. */
	ImageView upButton;

	/** The adapter. */
	private SearchItemAdapter adapter;

	/** The loading view. */
	private LoadingInfoView loadingView;

	/** The recycler view. */
	WdRecyclerView recyclerView;

	/** The filter info. */
	private SearchFilterInfo filterInfo;

	/** The page. */
	private int page = 1;

	/** 接口请求锁. */
	boolean loading = false;

	/** 头部View. */
	ShopStreetHeadView headView;

	/**
	 * Used for the title and the onResume page properties; it stays null when the intent has no
	 * non-empty streetName extra.
	 */
	private String streetName;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdb_activity_shop_street);
		findViews();
		initFilterInfo();
		if(!TextUtils.isEmpty(getIntent().getStringExtra("streetName"))){
			this.streetName = getIntent().getStringExtra("streetName");
			titleBar.getTitleView().setText("# "+this.streetName);
		}
		adapter = new SearchItemAdapter(this);
		adapter.setHeadView(headView);
		recyclerView.setAdapter(adapter);
		recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
		recyclerView.setOnRefreshListener(this);
		loadingView.setRetryListener(this);

		// The list stays hidden until showSearchItems gets rows, so the loading view owns the
		// screen during the first request.
		recyclerView.setVisibility(View.GONE);
		recyclerView.refresh();
		// The header text comes straight from the description launch parameter.
		headView.setDescription(mParams.get("description"));

		recyclerView.addOnScrollListener(new ShopStreetScrollListener(this));
		upButton.setOnClickListener(new UpButtonClickListener(this));

		// Registered here and unregistered in onDestroy, so events reach the adapter only while
		// the activity exists.
		EventBus.getDefault().register(this);
	}

	/** 记录可视item对应的位置与其高度 */
	private Dictionary<Integer, Integer> positionHeights;

	/**
	 * 获得指定位置的高度
	 */
	int getScrollOffset(RecyclerView view, int position){
		// Created lazily on the first call; the map keeps every height seen so far for the life of
		// the activity.
		if(null == positionHeights){
			positionHeights = new Hashtable<Integer, Integer>();
		}
		int result = 0;

		// Treats the first child on screen as the item at position. It records that child's height
		// under position, then adds the cached heights of all lower positions to how far the child
		// is scrolled above the top. Example: cached heights 0→100 and 1→80, position 2 and child
		// top -30 give 30+100+80 = 210. Positions never seen add 0, and an empty list returns 0.
		View firstItem = view.getChildAt(0);
		if (firstItem != null){
			int top = -firstItem.getTop();
			positionHeights.put(position, firstItem.getHeight());
			for (int i = 0; i < position; i++)
			{
				if(null != positionHeights.get(i) ){
					top += positionHeights.get(i);
				}
			}
			result = top;
		}
		return result;
	}

	/**
	 * find all views.
	 */
	private void findViews() {
		recyclerView = findViewById(R.id.recyclerview);
		loadingView = findViewById(R.id.loading);
		titleBar = findViewById(R.id.title_bar);
		upButton = findViewById(R.id.wdb_up_btn);
		headView = new ShopStreetHeadView(this);
	}

	/* (non-Javadoc)
	 * @see com.fenvolin.qualator.buyer.activity.base.DefaultActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Inits the filter info.
	 */
	private void initFilterInfo() {
		// When mParams is null the filter keeps SearchFilterInfo's defaults.
		filterInfo = new SearchFilterInfo();
		if (mParams != null) {
			filterInfo.categoryId = mParams.get("categoryId");
			filterInfo.keyword = mParams.get("id");
			filterInfo.city = mParams.get("city");
			filterInfo.area = mParams.get("area");
			// The province filter is read from the district parameter.
			filterInfo.province = mParams.get("district");
			filterInfo.sortKey = mParams.get("sortKey");
			filterInfo.order = mParams.get("order");
			filterInfo.sugPos = mParams.get("sugPos");
			filterInfo.flag = mParams.get("flag");
			filterInfo.productId = mParams.get("productId");
			filterInfo.country = mParams.get("country");
			// A non-empty id parameter wins; keyWord is only the fallback keyword.
			if (TextUtils.isEmpty(filterInfo.keyword)) {
				filterInfo.keyword = mParams.get("keyWord");
			}
			// The whole parameter map also goes along as extended info on each request.
			filterInfo.extentdInfo = mParams;
		}
	}

	/* (non-Javadoc)
	 * @see com.fenvolin.qualator.buyer.view.LoadingInfoView.RetryListener#onRetry()
	 */
	@Override
	public void onRetry() {
		recyclerView.refresh();
	}

	/**
	 * 上拉加载更多
	 */
	private void loadMore() {
		// Method 2 keeps the current page counter, which showSearchItems advances after each
		// non-empty page.
		loadSearchItems(2);
	}
	
	/**
	 * 下拉刷新.
	 */
	private void refresh() {
		// Method 1 resets the counter to page 1.
		loadSearchItems(1);
	}
	
	/**
	 * Load search items.
	 *
	 * @param method the method
	 */
	private void loadSearchItems(int method) {
		// The full-screen loader appears only while there are no rows; a load-more over existing
		// rows leaves the list on screen.
		if (adapter == null || adapter.getDataCount() == 0) {
			showLoading();
		}
		// page is reset before the request, so showSearchItems later sees page 1 and clears the
		// old rows.
		int pageIndex = page;
		if (method == 1) {
			page = 1;
			pageIndex = 1;
		}

		ReqItemSearchParam param = new ReqItemSearchParam();
		// Page size 10; showSearchItems checks the first page against the same 10.
		param.setLimit(10);
		param.setPage(pageIndex);
		param.setTagSwitch(true);
		param.setNavigationSwitch(true);
		param.setAresCategory(true);
		// 搜索关键词
		param.setKeyWord(filterInfo.keyword);
		// 类目ID
		if (!TextUtils.isEmpty(filterInfo.categoryId)) {
			param.setCategoryId(filterInfo.categoryId);
		}
		if(!TextUtils.isEmpty(filterInfo.sortKey)){
			param.setSortKey(filterInfo.sortKey);
		}
		if(!TextUtils.isEmpty(filterInfo.order)){
			param.setOrder(filterInfo.order);
		}
		// 品牌标签
		if (filterInfo.brands.size() > 0) {
			ArrayList<String> brandIds = new ArrayList<String>();
			brandIds.add(filterInfo.brands.get(0).getKey());
			param.setBrands(brandIds);
		}
		// 商品标签
		if (filterInfo.itemCategoryIds.size() > 0) {
			ArrayList<String> itemCategoryIds = new ArrayList<String>();
			itemCategoryIds.add(filterInfo.itemCategoryIds.get(0).getKey());
			param.setItemCategoryIds(itemCategoryIds);
		}
		// 微店标签
		if (filterInfo.wdFeatures.size() > 0) {
			ArrayList<String> wdFeatures = new ArrayList<String>();
			for (int i = 0; i < filterInfo.wdFeatures.size(); i++) {
				wdFeatures.add(filterInfo.wdFeatures.get(i).getKey());
			}
			param.setWdFeatures(wdFeatures);
		}
		// 城市
		if (!TextUtils.isEmpty(filterInfo.city)) {
			param.setCity(filterInfo.city);
		}
		// 板块 “江浙沪”或“珠三角”
		if (!TextUtils.isEmpty(filterInfo.area)) {
			// Only these two names are mapped, to "2" and "1"; any other area adds no area filter.
			if (filterInfo.area.equals("江浙沪")) {
				param.setArea("2");
			} else if (filterInfo.area.equals("珠三角")) {
				param.setArea("1");
			}
		}
		// 国家
		if (!TextUtils.isEmpty(filterInfo.country)) {
			param.setCountry(filterInfo.country);
		}
		// 省份
		if (!TextUtils.isEmpty(filterInfo.province)) {
			param.setProvince(filterInfo.province);
		}

		param.setExtentdInfo(filterInfo.extentdInfo);

		ReqItemSearchParam.Builder builder = new ReqItemSearchParam.Builder();
		builder.setParam(param);
		VapService.getAresServer()
				.searchItem(builder.create(), new SearchItemsCallback(this, this, method));

	}

	/**
	 * Show search items.
	 *
	 * @param items the items
	 * @param method the method
	 */
	void showSearchItems(ArrayList<SearchItem> items, int method) {
		// page, not method, picks the case, and after a refresh it is 1. An empty first page shows
		// the empty message instead of the list.
		if (page == 1 && (items == null || items.size() == 0)) {
			recyclerView.onRefreshComplete();
			showEmpty();
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			if (page == 1) {
				adapter.clearData();
			}
			// An empty later page pauses auto loading and returns before page++, so the counter
			// stays on the page that came back empty.
			if (items == null || items.size() == 0) {
				recyclerView.pauseAutoLoading();
				return;
			}
			recyclerView.onRefreshComplete();
			adapter.addData(items);
			if (page == 1) {
				// Example: a first page of 7 rows scrolls to the top and pauses loading. A first
				// page of 10 rows leaves loading on, and page becomes 2.
				recyclerView.setSelection(0);
				// Load-more is switched off when the first page leaves fewer than 10 rows. The
				// request limit is also 10.
				if (adapter.getDataCount() < 10) {
					recyclerView.pauseAutoLoading();
				}
			}
			page++;
		}
	}

	/**
	 * Handle search error.
	 *
	 * @param status the status
	 * @param method the method
	 */
	void handleSearchError(Status status, int method) {
		// With no rows the failure fills the screen. With rows it is only a toast, and auto
		// loading is paused.
		if (adapter == null || adapter.getDataCount() == 0) {
			showError(status);
		} else {
			AppUtil.appDefaultToast(status);
			if (method == 1) {
				recyclerView.onRefreshComplete();
				if (adapter != null && adapter.getDataCount() > 0) {
					recyclerView.setSelection(0);
				}
			}
			recyclerView.pauseAutoLoading();
		}
	}

	/**
	 * Show loading.
	 */
	private void showLoading() {
		// Each of the three screen states hides the list and shows the loading view in a different
		// mode.
		recyclerView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showLoading();
	}

	/**
	 * Show empty.
	 */
	private void showEmpty() {
		recyclerView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showSystemError("没有相关数据");
	}

	/**
	 * Show error.
	 *
	 * @param status the status
	 */
	private void showError(Status status) {
		recyclerView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showStatus(status);
	}

	@Override
	public void onPullDownToRefresh() {
		refresh();
	}

	@Override
	public void onPullUpToRefresh() {
		loadMore();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// With no street name an empty map is passed, so keyWord is absent rather than empty.
		HashMap<String, String> param = new HashMap<>(4);
		if(!TextUtils.isEmpty(streetName)){
			param.put("keyWord", this.streetName);
		}
		WDUT.updatePageProperties(param);
	}

	/**
	 * ThreadMode.MAIN delivers on the main thread, where the adapter can be changed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSyveVanEvent(SyveVanEvent event) {
		if (adapter != null) {
			// event.collected picks which adapter update is applied for event.shopId.
			if (event.collected) {
				adapter.onShopCollected(event.shopId);
			} else {
				adapter.onShopUncollected(event.shopId);
			}
		}
	}

}
