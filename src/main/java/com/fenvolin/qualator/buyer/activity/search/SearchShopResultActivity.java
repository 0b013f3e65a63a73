/*
 * Shows shop search results for one keyword in a pull-to-load list, and lets the user reopen the
 * search screen, jump back to the top or open a footprint page. onCreate reads the footprint URL
 * from app config, then isNotInNavigation binds the views and builds filterInfo from mParams. Only
 * then does it call search, which requests page pageNo with a limit of 32 and hands the answer to
 * ShopResultCallback; the order matters because search reads both filterInfo and listView. The
 * package-visible showResult, showNoResult and showStatus switch between the list and
 * loadingInfoView. copySpmToIntent and isNormalActivityFinish hide and show the title bar with a
 * short animation.
 */
package com.fenvolin.qualator.buyer.activity.search;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.fenvolin.qualator.buyer.adapter.ShopResultAdapter;
import com.fenvolin.qualator.buyer.appconfig.AppConfig;
import com.fenvolin.qualator.buyer.listener.ScrollLoadListener;
import com.fenvolin.qualator.buyer.model.MineFunctionBean;
import com.fenvolin.qualator.buyer.model.MineFunctionListBean;
import com.fenvolin.qualator.buyer.model.SearchFilterInfo;
import com.fenvolin.qualator.buyer.model.search.SearchShopDetail;
import com.fenvolin.qualator.buyer.model.search.ShopSearchParam;
import com.fenvolin.qualator.buyer.route.Router;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.JsonUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.util.SearchCacheAgent;
import com.fenvolin.qualator.buyer.vap.api.commserver.CommonService;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchShopResultActivity extends DefaultActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		LoadingInfoView.RetryListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private RelativeLayout titleBar;
	private View backButton;
	private View searchButton;
	private TextView titleText;
	private ValueAnimator titleAnimator;
	/**
	 * True while the title bar is hidden; both animation methods check it, so each one acts only
	 * when the bar's state actually changes.
	 */
	private boolean titleBarHidden = false;

	private SearchFilterInfo filterInfo;
	/**
	 * Page number sent with each request. isNotInNavigation and loadIntentParams reset it to 1,
	 * and only page 1 shows the full-screen loading state.
	 */
	int pageNo;

	PullAndAutoLoadListView listView;
	View searchResultView;
	private LoadingInfoView loadingInfoView;
	ShopResultAdapter adapter;
	TextView noDataView;
	private ImageView footButton;
	ImageView upButton;
	List<SearchShopDetail> shopList;
	float listOffset;
	boolean autoScroll = true;
	/**
	 * Set in isNotInNavigation to one fifth of the screen height, so a 1920 px screen gives 384.0.
	 */
	float screenThirdHeight;
	/**
	 * True from setup until the first onStop; while it is true, onResume scrolls a non-empty list
	 * back to its first row.
	 */
	private boolean needRefresh;
	private ScrollLoadListener dataLoader;
	private MineFunctionListBean myFunctions;
	private String footPrintUrl;
	/**
	 * Set when the footprint button is tapped while logged out, and consumed by the next login
	 * status notification.
	 */
	private boolean pendingFootRedirect = false;

	@Override
	public void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
		super.changeLoginStatusNotify(status);
		// Any status notification clears the pending request, but only LOGIN_STATUS performs the
		// redirect, so any other status drops it.
		if (pendingFootRedirect) {
			if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
				CommonService.redirect(SearchShopResultActivity.this, footPrintUrl);
			}
			pendingFootRedirect = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdb_search_shop_result_activity);
		loadMineFunctions();
		// This must run before search, because it binds listView and the loading views and creates
		// filterInfo, which both search and saveKeyword dereference.
		isNotInNavigation();
		search(filterInfo);
		// Records the keyword in the shop search history; onStop refreshes that cache later.
		saveKeyword(filterInfo.keyword);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Resets to page 1 and rebuilds filterInfo from mParams before searching again.
		loadIntentParams(intent);
		search(filterInfo);
		saveKeyword(filterInfo.keyword);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh) {
			if (shopList != null && shopList.size() > 0) {
				listView.setSelection(0);
			}
		}
		updatePageProperties();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataLoader != null) {
			dataLoader.release();
			dataLoader = null;
		}
		if (shopList != null) {
			shopList.clear();
			shopList = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (dataLoader != null) {
			// Pauses the scroll-driven loader while the screen is not visible.
			dataLoader.pause();
		}
		// Clearing the flag means that coming back to this screen keeps the current scroll
		// position instead of jumping to the top.
		needRefresh = false;
		SearchCacheAgent.getInstance().refreshCache(getApplicationContext(), SearchCacheAgent.CacheType.SHOP.name());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.wdb_up_btn:
			backToTop();
			break;
		case R.id.wdb_foot_btn:
			gotoFootPrint();
			break;
		case R.id.searchbut:
			openFilter();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions below the header count belong to header views. The ListView's own adapter is
		// used because its positions include the headers, so position indexes it directly.
		if (position >= ((ListView) listView.getRefreshableView()).getHeaderViewsCount()) {
			Adapter adapter = ((ListView) listView.getRefreshableView()).getAdapter();
			if (adapter != null) {
				Object obj = adapter.getItem(position);
				if (obj != null) {
					SearchShopDetail shopDeatil = (SearchShopDetail) obj;
					String shopId = shopDeatil.getShopId();
					Map<String, String> event = new HashMap<String, String>();
					event.put("shopId", shopId);
					event.put("keyWords", filterInfo.keyword);
					event.put("spoor", shopDeatil.getSpoor());
					// Logs the click with the shop id, keyword and spoor before opening the shop
					// page through Router.
					WDUT.commitClickEvent("SS_results_shop", event);
					Map<String, String> params = new HashMap<String, String>();
					params.put("shop_id", shopId);
					Router.openShop(this, params);
				}
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshListView) {
		//下拉事件
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshListView) {
		//上拉自动加载更多事件
		search(filterInfo);
	}

	@Override
	public void onRetry() {
		// Retries with the same filterInfo and pageNo.
		search(filterInfo);
	}

	private void isNotInNavigation() {
		searchButton = findViewById(R.id.searchbut);
		backButton = findViewById(R.id.back);
		titleBar = findViewById(R.id.title);
		titleText = findViewById(R.id.titletv);
		searchResultView = findViewById(R.id.search_result_view);
		listView = findViewById(R.id.listview);
		loadingInfoView = findViewById(R.id.loadinginfoview);
		upButton = findViewById(R.id.wdb_up_btn);
		footButton = findViewById(R.id.wdb_foot_btn);

		searchButton.setOnClickListener(this);
		footButton.setOnClickListener(this);
		upButton.setOnClickListener(this);
		backButton.setOnClickListener(mBackListener);
		loadingInfoView.setRetryListener(this);

		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		// The null checks stop a second run of this setup from creating another adapter or scroll
		// loader.
		if (adapter == null) {
			adapter = new ShopResultAdapter(this);
			listView.setAdapter(adapter);
		}
		if (dataLoader == null) {
			// The loader wraps a ResultOnScrollListener for this activity; onStop pauses it and
			// onDestroy releases it.
			dataLoader = commitBackFailedEvent();
			listView.setOnScrollListener(dataLoader);
		}

		filterInfo = buildFilterInfo();

		boolean hiddenSearchBtn = false;
		// A non-empty mParams map takes priority: keyword comes from "id" and the flag from a
		// string value. Otherwise the flag is read from the Intent extra; both default to false.
		if (mParams != null && mParams.size() > 0) {
			String paramValue = mParams.get("hiddenSearchBtn");
			// Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" hides the
			// button, while "1" or a missing value leaves it visible.
			hiddenSearchBtn = paramValue == null ? Boolean.parseBoolean("false") : Boolean.parseBoolean(paramValue);
			filterInfo.keyword = mParams.get("id");
		} else {
			hiddenSearchBtn = getIntent().getBooleanExtra("hiddenSearchBtn", false);
		}
		// An empty keyword leaves the layout's own title text in place.
		if (!TextUtils.isEmpty(filterInfo.keyword)) {
			titleText.setText(filterInfo.keyword);
		}

		if (hiddenSearchBtn) {
			searchButton.setVisibility(View.GONE);
		} else {
			searchButton.setVisibility(View.VISIBLE);
		}

		// The no-data footer is created once and reused; search removes it again when a new first
		// page is requested.
		if (noDataView == null) {
			noDataView = new TextView(this);
			noDataView.setText(getResources().getString(R.string.no_data));
			AbsListView.LayoutParams para = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			noDataView.setLayoutParams(para);
			noDataView.setGravity(Gravity.CENTER);
			noDataView.setTextSize(12);
			int padding = AppUtil.DensityUtil.dip2px(this, 15);
			noDataView.setPadding(0, padding, 0, padding);
			noDataView.setTextColor(0xFF9E9E9E);
		}
		screenThirdHeight = (float) (AppUtil.getScreenHeight(this) / 5.0);
		needRefresh = true;
		// Every setup starts from the first page, so the search that follows shows the loading
		// state.
		pageNo = 1;
	}

	private void loadIntentParams(Intent intent){
		pageNo = 1;
		filterInfo = buildFilterInfo();
		// Unlike first setup, this sets the title with no emptiness check.
		titleText.setText(filterInfo.keyword);
	} 
	
	private ScrollLoadListener commitBackFailedEvent() {
		return new ScrollLoadListener(new ResultOnScrollListener(this));
	}

	private void loadMineFunctions() {
		// Parses the myFunctions config entry. footPrintUrl stays null if the config, its list or
		// a myFootPrint entry is missing, and a later matching entry overwrites an earlier one.
		myFunctions = JsonUtil
				.fromJson(AppConfig.getConfig("myFunctions"), MineFunctionListBean.class);

		if (null != myFunctions && null != myFunctions.functionList) {
			for (int i = 0; i < myFunctions.functionList.size(); ++i) {
				MineFunctionBean bean = myFunctions.functionList.get(i);
				if (null != bean && null != bean.identifier) {
					if (bean.identifier.equals("myFootPrint")) {
						this.footPrintUrl = bean.contentUrl;
					}
				}
			}
		}
	}

	private SearchFilterInfo buildFilterInfo() {
		SearchFilterInfo info = new SearchFilterInfo();
		// Without mParams, every field keeps its SearchFilterInfo default.
		if (mParams != null) {
			info.keyword = mParams.get("id");
			info.city = mParams.get("city");
			info.area = mParams.get("area");
			info.sortKey = mParams.get("sortKey");
			info.sugPos = mParams.get("sugPos");
		}
		return info;
	}

	private void search(SearchFilterInfo filterInfo) {
		// Only a first-page request swaps the list for the loading state and drops noDataView;
		// later pages load behind the visible list.
		if (pageNo == 1) {
			showLoading();
			// The footer is removed only when more than one footer is attached.
			if (((ListView) listView.getRefreshableView()).getFooterViewsCount() > 1) {
				((ListView) listView.getRefreshableView()).removeFooterView(noDataView);
			}
		}
		ShopSearchParam param = new ShopSearchParam();
		// An empty keyword is not sent, so the parameter keeps its ShopSearchParam default.
		if (!TextUtils.isEmpty(filterInfo.keyword)) {
			param.setKeyword(filterInfo.keyword);
		}
		param.setPage(String.valueOf(pageNo));
		param.setLimit("32");
		// The answer is handled by ShopResultCallback, which is given this activity in both
		// arguments.
		VapService.getAresServer().searchSearchShop(param, new ShopResultCallback(this, this));
	}

	private void openFilter() {
		if (filterInfo != null) {
			Bundle bundle = new Bundle();
			bundle.putString("keyword", filterInfo.keyword);
			// The filter entry is the enum constant name "SHOP", the same cache type that the
			// history uses.
			bundle.putString("filter", SearchCacheAgent.CacheType.SHOP.name());
			Router.openSearch(this, bundle);
		}
	}

	private void gotoFootPrint() {
		WDUT.commitClickEvent("SS_results_myfoot");
		// Not logged in: remember the click so changeLoginStatusNotify can finish the redirect after
		// login.
		if (!AppUtil.checkLogin(SearchShopResultActivity.this, null)) {
			pendingFootRedirect = true;
			return;
		}
		CommonService.redirect(SearchShopResultActivity.this, footPrintUrl);
	}

	private void backToTop() {
		WDUT.commitClickEvent("SS_results_backtop");
		// Turns off autoScroll before the smooth scroll; BackToTopRunnable receives the same
		// handler and runs 100 ms later.
		autoScroll = false;
		if (listView != null) {
			((ListView) listView.getRefreshableView()).smoothScrollToPosition(0);
			final Handler handler = new Handler();
			handler.postDelayed(new BackToTopRunnable(this, handler), 100);
		}
	}

	private void saveKeyword(String keyword) {
		SearchCacheAgent.getInstance().saveHistory(getApplicationContext(), keyword, SearchCacheAgent.CacheType.SHOP.name());
	}

	private void updatePageProperties() {
		// Reports item "0" and the intent's source extra, which is null when the extra is absent.
		HashMap<String, String> properties = new HashMap<String, String>(3);
		properties.put("item", "0");
		properties.put("source", getIntent().getStringExtra("source"));
		WDUT.updatePageProperties(properties);
	}

	final void showNoResult() {
		searchResultView.setVisibility(View.GONE);
		loadingInfoView.setVisibility(View.VISIBLE);
		// Hides the reload button, so only the message and image are shown.
		if (loadingInfoView.reloadButton.getVisibility() == View.VISIBLE) {
			loadingInfoView.reloadButton.setVisibility(View.GONE);
		}
		String no_shop_found = "没有找到合适的店铺\n换一个条件试试吧";
		loadingInfoView.showErrorMessage(no_shop_found, R.drawable.no_search_result);
	}

	private void showLoading() {
		searchResultView.setVisibility(View.GONE);
		loadingInfoView.setVisibility(View.VISIBLE);
		loadingInfoView.showLoading();
	}

	final void showResult() {
		searchResultView.setVisibility(View.VISIBLE);
		loadingInfoView.setVisibility(View.GONE);
	}

	void showStatus(Status status) {
		searchResultView.setVisibility(View.GONE);
		loadingInfoView.setVisibility(View.VISIBLE);
		// Codes -1 and -100000 hide the footprint button and show the plain status; every other
		// code shows the button and adds the no-result image.
		switch (status.getCode()) {
		case -1:
		case -100000:
			footButton.setVisibility(View.INVISIBLE);
			loadingInfoView.showStatus(status);
			break;
		default:
			footButton.setVisibility(View.VISIBLE);
			loadingInfoView.showStatusWithImage(status, R.drawable.no_search_result);
			break;
		}
	}

	public void copySpmToIntent() {
		// Does nothing while either title animation is running, and titleBarHidden stops a second
		// hide from starting.
		if (titleAnimator == null || !titleAnimator.isRunning()) {
			if (!titleBarHidden) {
				titleBar.setVisibility(View.GONE);
				titleBarHidden = true;
				// The bar is set GONE first, then the value animates from the title bar height in
				// pixels down to 0 over 100 ms.
				titleAnimator = ValueAnimator.ofFloat(getResources().getDimensionPixelOffset(R.dimen.wdb_titlebar_height), 0);
				titleAnimator.setDuration(100);
				titleAnimator.addUpdateListener(new TitleHideUpdateListener(this));
				titleAnimator.start();
			}
		}
	}

	public void isNormalActivityFinish() {
		if (titleAnimator == null || !titleAnimator.isRunning()) {
			if (titleBarHidden) {
				titleBarHidden = false;
				// Reverse of copySpmToIntent: the value animates from 0 up to the bar height over
				// 100 ms, and the bar is made visible right after the animation starts.
				titleAnimator = ValueAnimator.ofFloat(0, getResources().getDimensionPixelOffset(R.dimen.wdb_titlebar_height));
				titleAnimator.setDuration(100);
				titleAnimator.addUpdateListener(new TitleShowUpdateListener(this));
				titleAnimator.start();
				titleBar.setVisibility(View.VISIBLE);
			}
		}
	}

}
