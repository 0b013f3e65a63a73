/*
 * Shows a paged list of addresses for the user to pick from. It lists addresses near the last
 * known location, or search results for the typed keyword. loadNearbyPage and loadSearchPage each
 * cancel the pending AddressSearchTask, record the mode and the requested page, and start a new
 * task whose reply comes back through the handler to onRequestSuccess or onRequestFail. page is
 * the page in flight, while currentPage moves only when a non-empty page arrives, and loadMore
 * builds on currentPage. Pull-up drives paging, and the retry button and the text watcher start
 * new first-page loads.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.SeachAddressAdapter;
import com.fenvolin.qualator.buyer.request.AddressSearchResult;
import com.fenvolin.qualator.buyer.request.AddressSearchTask;
import com.fenvolin.qualator.buyer.util.GeoLocation;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.RetryListener;
import com.fenvolin.widget.newpulltorefresh.OnPullRefreshListener;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;

public class SeachAddressActivity extends BaseActivity implements RetryListener,
		OnPullRefreshListener {
	
	/**
	 * Both message ids are handled the same way on success and failure; they only tag which kind
	 * of request produced the reply.
	 */
	private static final int MSG_ID_SEARCH = 1001;
	private static final int MSG_ID_NEARBY = 1002;
	/**
	 * Sent as the request limit; a reply with fewer rows than this ends paging.
	 */
	private static final int PAGE_SIZE = 15;
	private static final int FIRST_PAGE = 1;
	
	@InjectView(R.id.seach_address_edit)
	EditText editSearch;
	
	@InjectView(R.id.icon_search_address_clear)
	ImageView ivClear;
	
	@InjectView(android.R.id.list)
	PullAndAutoLoadListView listView;
	
	@InjectView(R.id.title)
	TextView textTitle;
	
	@InjectView(R.id.search_address_loading_info_view)
	LoadingInfoView loadingInfoView;
	
	private AddressSearchTask searchTask;
	private SeachAddressAdapter adapter = new SeachAddressAdapter();
	/**
	 * Set by each load method before its request goes out, so loadMore continues in the mode of
	 * the last load.
	 */
	private int searchMode = 1;// 1加载周边，2加载搜索
	
	private GeoLocation location;
	
	private String title;

	/** 当前加载的页码， 从1开始 */
	private int page;
	/** 当前页面的内容所对应的页码，加载过程中该值不改变，加载成功时更新为当前加载的页码 */
	private int currentPage;

	/**
	 * Starts the screen for a result without a title extra, so the layout's own title stays.
	 */
	public final static void launch(Activity launcher, int reqCode) {
		Intent intent = new Intent(launcher, SeachAddressActivity.class);
		launcher.startActivityForResult(intent, reqCode);
	}
	
	/**
	 * The title extra is read by initData; an empty or missing title leaves the layout title
	 * unchanged.
	 */
	public final static void launchWithTitle(Activity launcher, int reqCode, String title) {
		Intent intent = new Intent(launcher, SeachAddressActivity.class);
		intent.putExtra("title", title);
		launcher.startActivityForResult(intent, reqCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.seach_address);
		// Injection must come before setupListeners and initData, because both use the injected
		// views.
		ButterKnife.inject(this);

		setupListeners();
		
		initData();
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AddressListListener(this));
		loadingInfoView.setRetryListener(this);
		
		// onCreate shows the loading state and loads nearby addresses when a location exists.
		if (location != null) {
			loadingInfoView.showLoading();
			loadingInfoView.setVisibility(View.VISIBLE);
			loadNearbyPage(FIRST_PAGE);
		}
	}
	
	private void initData() {
		// The location is read once here; if it is null, onCreate loads nothing and later requests
		// go out without lat and lng.
		location = LocationHelper.getLastLocation();
		title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title))
			textTitle.setText(title);
	}
	
	@OnClick(R.id.back)
	void onBack() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void loadMore() {
		// Example: after pages 1 and 2 load, currentPage is 2 and page 3 is asked for; if page 3
		// fails or comes back empty, currentPage stays 2, so the next pull asks for page 3 again.
		int targetPage = currentPage + 1;
		logger.debug("load more page +" + targetPage);
		// The mode of the last load decides the next page, not the current text. Note that this
		// path reads the text untrimmed, unlike onRetry.
		if (searchMode == 1) {
			loadNearbyPage(targetPage);
		} else {
			String text = editSearch.getText().toString();
			loadSearchPage(text, targetPage);
		}
	}

	private void setupListeners() {
		editSearch.setFilters(new InputFilter[] { new InputLengthFilter(this) });
		editSearch.addTextChangedListener(new SearchTextWatcher(this));
		
		ivClear.setOnClickListener(new ClearClickListener(this));
		
		listView.setOnRefreshListener(this);
	}

	@Override
	public void onRetry() {
		String text = editSearch.getText().toString().trim();
		if (!TextUtils.isEmpty(text)) {
			loadSearchPage(text, FIRST_PAGE);
		} else {
			loadNearbyPage(FIRST_PAGE);
		}
	}
	
	private void loadSearchPage(String keyword, int pageToLoad) {
		if (searchTask != null) {
			searchTask.cancel();
		}
		searchMode = 2;
		page = pageToLoad;
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("key_word", keyword);
		Message msg = handler.obtainMessage(MSG_ID_SEARCH);
		
		if (location != null) {
			args.put("lat", String.valueOf(location.latitude));
			args.put("lng", String.valueOf(location.longitude));
		}
		args.put("page", String.valueOf(this.page));
		args.put("limit", String.valueOf(PAGE_SIZE));
		
		searchTask = new AddressSearchTask(this, args, msg);
		searchTask.execute();
	
		// Only a first-page load swaps the list for the loading view; later pages keep the list
		// visible and use its footer.
		if (page == 1) {
			showLoadingView();
		}
	}
	
	private void loadNearbyPage(int pageToLoad) {
		if (searchTask != null) {
			searchTask.cancel();
		}
		
		searchMode = 1;
		this.page = pageToLoad;
		//加载周边数据
		HashMap<String, String> args = new HashMap<String, String>();
		if (location != null) {
			args.put("lat", String.valueOf(location.latitude));
			args.put("lng", String.valueOf(location.longitude));
		}
		args.put("page", String.valueOf(this.page));
		args.put("limit", String.valueOf(PAGE_SIZE));
		Message msg = handler.obtainMessage(MSG_ID_NEARBY);
		searchTask = new AddressSearchTask(this, args, msg);
		searchTask.execute();
		
		if (this.page == 1) {
			showLoadingView();
		}
	}
	
	@Override
	protected void onRequestSuccess(int msgId, Object result) {
		super.onRequestSuccess(msgId, result);
		if (msgId == MSG_ID_NEARBY|| msgId == MSG_ID_SEARCH) {// 赋值数据
			AddressSearchResult searchResult = (AddressSearchResult) result;
			showListView();
			if (searchResult != null
					&& searchResult.getItems() != null
					&& searchResult.getItems().size() > 0) {
				ArrayList list = searchResult.getItems();
				// The one place currentPage advances, and only for a page that has rows.
				currentPage = page;
				if (page == 1) {
					// A first page replaces the rows and scrolls to the top, while later pages are
					// appended below the existing rows.
					adapter.setItems(list);
					listView.setAdapter(adapter);
					listView.setSelection(0);
				} else {
					adapter.appendItems(list);
				}
				// Example: a full page of 15 rows marks the load complete so pulling can continue;
				// 7 rows mark the end of data.
				if (list.size() < PAGE_SIZE)
					listView.onNoMoreData();
				else
					listView.onLoadComplete();
				
				showListView();
			} else {
				// With no rows, the footer is reset. Only a first page switches to the empty view,
				// and later pages leave the existing rows shown.
				listView.onLoadComplete();
				if (page == FIRST_PAGE) {
					showEmptyView();
				}
			}
		}
	}

	@Override
	protected void onRequestFail(int msgId, NetError error) {
		super.onRequestFail(msgId, error);
		// The error screen shows only while the list has no rows. With rows present, a failed
		// first page shows them again as they are, and a failed later page is reported in the footer.
		if (adapter == null || adapter.getCount() == 0) {
			showErrorView();
		} else {
			if (page != FIRST_PAGE) {
				listView.onLoadFailed();
			} else {
				showListView();
			}
		}
	}
	
	private void showListView() {
		listView.setVisibility(View.VISIBLE);
		loadingInfoView.setVisibility(View.INVISIBLE);
	}
	
	private void showLoadingView() {
		listView.setVisibility(View.GONE);
		loadingInfoView.setVisibility(View.VISIBLE);
		loadingInfoView.showLoading();
	}
	
	private void showEmptyView() {
		listView.setVisibility(View.GONE);
		loadingInfoView.setVisibility(View.VISIBLE);
		loadingInfoView.showNoData();
	}
	
	private void showErrorView() {
		listView.setVisibility(View.GONE);
		loadingInfoView.setVisibility(View.VISIBLE);
		loadingInfoView.showError(true);
	}

	/**
	 * Pull-down does nothing; only pull-up loads pages.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		loadMore();
	}


}
