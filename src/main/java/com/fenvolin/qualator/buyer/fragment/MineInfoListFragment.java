/*
 * Shows one type of shop news as a paged list in a pull-to-refresh RecyclerView that sits inside a
 * scrollable layout. The root view is inflated once and reused when the view is created again.
 * Loading starts when the page becomes visible to the user, or in onStart if the view was not
 * ready yet. Refresh, pull-to-end and load-more all call loadData, which requests the current page
 * for the current type. showList, showNoFeed and showError switch between the list, an empty state
 * for the type and an error state. Loaders 101 and 102 live from onStart to onStop.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.adapter.ShopNewsAdapter;
import com.fenvolin.qualator.buyer.loader.ShopNewsCallbacks;
import com.fenvolin.qualator.buyer.loader.ShopNewsLoader;
import com.fenvolin.qualator.buyer.provider.ShopNewsProvider;
import com.fenvolin.qualator.buyer.request.ShopNewsRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.ToastTextView;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.ScrollAbleHelper;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnPullListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;

/**
 * 我的页面，订阅列表；卡劵更新列表；我的笔记；的数据呈现 Fragment
 */
public class MineInfoListFragment extends ScrollAbleFragment implements LoadingInfoView.RefreshListener, ScrollAbleHelper.OnLoadListener, OnPullListener {


	WdRecyclerView recyclerView;
	private View emptyView;
	private View rootView;
	ToastTextView tipView;
	/**
	 * Set when the page became visible before its view was ready, and consumed by onStart.
	 */
	protected boolean autoLoad;
	/**
	 * Set once, when the root view is built in onCreateView.
	 */
	private boolean viewInited;
	/**
	 * Set in onViewCreated; setUserVisibleHint can run before this, so the load is deferred
	 * through autoLoad.
	 */
	private boolean pageReady;
	private int type = 0;
	private LoadingInfoView loadingInfoView;
	ShopNewsAdapter adapter;
	private View loadingView;
	/**
	 * 1-based page number; page 1 clears the list before loading.
	 */
	int page = 1;
	/**
	 * Marks that an empty state is shown, so showList knows to restore the list background.
	 */
	private boolean loadingInfoShown = false;

	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * 初始化一个fragment，如果没有特殊数据要传递
	 */
	public static MineInfoListFragment newInstance() {
		return new MineInfoListFragment();
	}

	@Override
	public View getScrollView() {
		return this.getRecyclerView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// rootView is null only before the first inflate and after onDestroy, so views, adapter
		// and listeners are set up once per instance life.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.wdb_mine_info_list_fragment, container, false);
			recyclerView = rootView.findViewById(R.id.shopnews);
			emptyView = rootView.findViewById(R.id.noitem);
			adapter = new ShopNewsAdapter(getActivity(), 2);
			tipView = rootView.findViewById(R.id.wording);
			recyclerView.setAdapter(adapter);
			recyclerView.setOnPullListener(this);
			// Only pulling at the end is enabled, which reaches onPullToEnd and loads the next
			// request.
			recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
			loadingView = rootView.findViewById(R.id.dataloadingview);
			loadingInfoView = rootView.findViewById(R.id.loading);
			loadingInfoView.setRefreshListener(this);
			recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
			recyclerView.getContentView().setOnTouchListener(new RecyclerTouchListener(this));
			viewInited = true;
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Visible with a ready view loads page 1 at once; otherwise the load waits for
			// onStart.
			if (pageReady) {
				autoLoad = false;
				loadPage(1);
			} else {
				autoLoad = true;
			}
		} else {
			// Leaving the page hides the list and empty view, but only once the views exist.
			hideContent();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pageReady = true;
	}

	protected boolean isViewReady() {
		return viewInited && pageReady;
	}

	protected void hideContent() {
		if (viewInited) {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isAdded() && adapter != null) {
			// initLoader keeps an existing loader with the same id, so repeated onStart calls do
			// not stack loaders; onStop destroys both ids.
			getLoaderManager().initLoader(101, null, new ShopNewsLoader(new ShopNewsProvider(), getActivity(), adapter, recyclerView));
			getLoaderManager().initLoader(102, null, new ShopNewsCallbacks(getActivity(), adapter));
		}
		// Runs the load deferred by setUserVisibleHint and clears the flag so it runs once.
		if (autoLoad && isViewReady()) {
			loadPage(1);
			autoLoad = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (isAdded()) {
			getLoaderManager().destroyLoader(102);
			getLoaderManager().destroyLoader(101);
		}
		hideTip();
		hideLoading();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The next onCreateView inflates a new root after this.
		rootView = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The reused root view must leave its old parent before onCreateView returns it again,
		// since a view that already has a parent cannot be added to another.
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	public RecyclerView getRecyclerView() {
		// Returns the inner RecyclerView, or null before the view is built.
		return recyclerView == null ? null : recyclerView.getContentView();
	}

	/**
	 * Only stores the values; nothing loads until loadData or loadPage runs.
	 */
	public void setTypeAndPage(int shopNewsType, int shopNewCurPage) {
		page = shopNewCurPage;
		type = shopNewsType;
	}

	public void loadData() {
		// Needs a logged-in user id; a visible loading view means a page-1 load is running, so a
		// second call is ignored.
		if (!TextUtils.isEmpty(AccountStore.getUserId(getActivity())) && loadingView.getVisibility() != View.VISIBLE) {
			// Page 1 empties the adapter and shows the loading view in place of the list.
			if (page == 1) {
				adapter.clear();
				showContent();
			}
			ShopNewsRequest request = new ShopNewsRequest();
			request.setType(type);
			// Asks for 10 items per page of the current type.
			request.setLimit(10);
			request.setPage(page);
			request.setCurrentTime(System.currentTimeMillis());
			VapService.getAresServer().getShopNews(request, new ShopNewsCallback(this, this));
		}
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onPullToEnd() {
		loadData();
	}

	@Override
	public void onLoadMore() {  // 上拉加载下一页
		loadData();
	}

	/**
	 * loadPage(1) resets to the first page and reloads from scratch.
	 */
	public void loadPage(int page) {
		this.page = page;
		loadData();
	}

	public void resetPage() {
		page = 1;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the type is kept across recreation; the page number is not saved.
		outState.putInt("currentType", type);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("currentType");
		}
	}

	public void hideTip() {
		if (tipView != null) {
			tipView.hideImmediately();
		}
	}

	/**
	 * Shows the loading view and hides the info view and the list.
	 */
	private void showContent() {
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

	final void hideLoading() {
		if (loadingView != null && loadingView.getVisibility() != View.GONE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	final void showNoFeed() {
		loadingInfoShown = true;
		hideLoading();
		loadingInfoView.setVisibility(View.VISIBLE);
		Bundle bundle = new Bundle();
		// Types 6 (card updates), 0 (subscriptions) and 10 (notes) each get their own image and
		// source tag; any other type shows the info view without filling it.
		switch (type) {
		case 6: //卡劵更新-无更新
			bundle.putString("fromPlace", "fragmentDisountUpdate");
			bundle.putInt("drawableId", R.drawable.wdb_noupdate_small);
			bundle.putString("message", getString(R.string.wdb_collect_more_feed));
			bundle.putString("buttontext", getString(R.string.wdb_go_home));
			bundle.putString("style", "small");
			loadingInfoView.showNoData(getActivity(), bundle);
			break;
			case 0: //订阅-无订阅
			bundle.putString("fromPlace", "fragmentBaby");
			bundle.putInt("drawableId", R.drawable.wdb_nofeed_small);
			bundle.putString("message", getString(R.string.wdb_collect_more_feed));
			bundle.putString("buttontext", getString(R.string.wdb_go_home));
			bundle.putString("style", "small");
			loadingInfoView.showNoData(getActivity(), bundle);
			break;
			case 10: //笔记-无笔记
			bundle.putString("fromPlace", "fragmentBj");
			bundle.putInt("drawableId", R.drawable.wdb_nonotes_small);
			bundle.putString("message", getString(R.string.wdb_collect_more_feed));
			bundle.putString("buttontext", getString(R.string.wdb_go_home));
			bundle.putString("style", "small");
			loadingInfoView.showNoData(getActivity(), bundle);
			break;
			default:
			break;
		}
	}

	/**
	 * Only acts while an empty state is shown: with a tip view the small no-data view slides down
	 * 93 dp, without one it slides back to 0, over 500 ms.
	 */
	public void moveLoadingView(boolean hasTipView) {
		if (loadingInfoShown && loadingInfoView.getVisibility() == View.VISIBLE) {
			rootView.setBackgroundColor(getResources().getColor(R.color.wdb_white));
			View loadingView = loadingInfoView.getmSmallNoDataView();
			float y = hasTipView ? AppUtil.DensityUtil.dip2px(getActivity(), 93.0F) : 0;
			if (loadingView != null) {
				loadingView.animate().translationY(y).setDuration(500).start();
			}
		}
	}

	void showError(Status status) {
		recyclerView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		// Hides the list and the empty view before showing the error in the info view.
		loadingInfoView.setVisibility(View.VISIBLE);
		loadingInfoView.showError(1, status);
	}

	final void showList() {
		// Undoes the white background set by moveLoadingView while the empty state was up.
		if (loadingInfoShown) {
			rootView.setBackgroundColor(getResources().getColor(R.color.wdb_background));
			loadingInfoShown = false;
		}
		recyclerView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		loadingInfoView.setVisibility(View.GONE);
		hideLoading();
	}

}
