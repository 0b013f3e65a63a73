/*
 * Shows collected shops fetched 10 at a time through VapService with a CollectListCallback;
 * pull-down reloads and pull-up requests the adapter's current page. onShopsLoaded appends a
 * non-empty result and advances the page, and onLoadError picks the error display based on the
 * page. While the fragment is started, a CursorLoader reads the local collect-shop records, and
 * the shop ids with status 0 for the current user are passed to adapter.syncShops. Tapping a row
 * reports an analytics event and opens the shop detail activity.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.analytics.AnalyticsEvent;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.jalnelix.android.wdb.shop.activity.WeiShopDetailTemplateContainerActivity;
import com.fenvolin.qualator.buyer.adapter.CollectShopAdapter;
import com.fenvolin.qualator.buyer.model.shop.CollectShopRecordBean;
import com.fenvolin.qualator.buyer.model.shop.WeiSyveVanItemBean;
import com.fenvolin.qualator.buyer.model.shop.WeishopCollectShopBean;
import com.fenvolin.qualator.buyer.provider.ProviderContract;
import com.fenvolin.qualator.buyer.request.WeiSyveVanListRequest;
import com.fenvolin.qualator.buyer.stat.StatReporter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.VapService;
import com.fenvolin.qualator.buyer.widget.titlemenu.TitleMenuItem;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

public class WeiSyveVanFragment extends TitleBarFragment implements AdapterView.OnItemClickListener ,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private CollectShopAdapter adapter;

	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected View createContentView(ViewGroup container) {
		View view = View.inflate(getActivity(), R.layout.wdb_shop_collect_fragment_layout, null);
		listView = view.findViewById(R.id.wdb_shop_collect_list);
		listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
		listView.setOnRefreshListener(this);
		return view;
	}

	@Override
	protected boolean hasTitleMenu() {
		return false;
	}

	@Override
	protected List<TitleMenuItem> getTitleMenuItems() {
		return null;
	}

	@Override
	protected void onTitleMenuClick(int funcId) {

	}

	@Override
	public void onStart() {
		super.onStart();
		// Loader 1101 starts on each onStart and is destroyed in onStop, so local records are
		// observed only while the fragment is started.
		getLoaderManager().initLoader(1101, null, new CollectShopLoaderCallbacks());
	}

	@Override
	public void onStop() {
		super.onStop();
		getLoaderManager().destroyLoader(1101);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		if (adapter != null) {
			Object object = adapter.getItem(position);
			// Rows whose item is not a WeiSyveVanItemBean are ignored.
			if (object instanceof WeiSyveVanItemBean) {
				WeiSyveVanItemBean itemBean = (WeiSyveVanItemBean) object;
				openShop(itemBean);
			}
		}
	}


	@Override
	protected void initViews() {
		getTitleBar().setVisibility(View.GONE);
		adapter = new CollectShopAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setLoadMoreEnabled(false);
		// The first page loads once the list is set up; later ones by pulling.
		reloadList();
	}

	@Override
	protected boolean hasBackButton() {
		return false;
	}

	@Override
	protected boolean hasTitleText() {
		return false;
	}

	PullAndAutoLoadListView listView;

	/**
	 * Starts true and turns false on the first response or error; onCursorLoaded shows the empty
	 * tip only when it is false, so an empty local cursor before any response shows nothing.
	 */
	private boolean loading = true;

	void onShopsLoaded(WeishopCollectShopBean data) {
		loading = false;
		if (adapter != null) {
			List<WeiSyveVanItemBean> shops = data.shops;
			if (shops != null && shops.size() > 0) {
				// Page 1 is a fresh load: old rows are cleared and the content view replaces the
				// loading view before the rows are appended.
				if (adapter.getPage() == 1) {
					adapter.clear();
					showContent();
				}
				adapter.addShops(shops);
				listView.completeRefresh();
				// The page advances only after a non-empty result, e.g. after page 1 returns rows,
				// the next pull-up asks for page 2.
				adapter.nextPage();
			} else {
				// An empty result on the first page with no rows shows the empty tip; otherwise it
				// marks the end of the data.
				if (adapter.getCount() == 0 && adapter.getPage() == 1) {
					showEmpty(getString(R.string.wdb_no_shop_collect), R.drawable.wdb_tip);
				} else {
					listView.onNoMoreData();
				}
			}
		}
	}

	void onLoadError(Status status) {
		loading = false;
		// A first-page failure shows the error view only if no rows are listed, and a
		// ReloadRunnable is posted to the list.
		if (adapter != null && adapter.getPage() == 1) {
			if (adapter.getCount() == 0) {
				showError(status);
			}
			listView.post(new ReloadRunnable(this));
		} else {
			// A later-page failure marks the footer as failed and shows a toast.
			listView.onLoadFailed();
			AppUtil.appDefaultToast(status);
		}
	}

	@Override
	public void finishRefresh() {
		listView.completeRefresh();
		listView.setLoadMoreEnabled(false);
	}
	private void reloadList() {
		if (adapter != null) {
			// The page counter is reset before the request, and the request then uses whatever
			// page the adapter reports.
			adapter.resetPage();
			requestCollectList();
		}
	}

	private void loadMore() {
		// The page is not changed here, because onShopsLoaded already advanced it after the last
		// result.
		requestCollectList();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		reloadList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	@Override
	protected void showEmpty(String tip, int resId) {
		super.showEmpty(tip, resId);
		listView.setVisibility(View.GONE);
	}

	@Override
	protected void showLoading() {
		super.showLoading();
		listView.setVisibility(View.GONE);
	}

	@Override
	protected void showContent() {
		super.showContent();
		listView.setVisibility(View.VISIBLE);
	}


	private void requestCollectList() {
		if (adapter != null) {
			// The loading view appears only when nothing is listed on the first page, so a
			// pull-down over existing rows keeps them visible.
			if (adapter.getCount() == 0 && adapter.getPage() == 1) {
				showLoading();
			}
			WeiSyveVanListRequest request = new WeiSyveVanListRequest();
			request.setLimit(10);
			request.setPage(adapter.getPage());
			VapService.getAresServer().getSyveVanList(request,new CollectListCallback(this,this));
		}
	}

	private final class CollectShopLoaderCallbacks implements LoaderManager.LoaderCallbacks {
		/**
		 * onCursorLoaded reads these three columns by name.
		 */
		private final String[] projection = new String[] { "shop_id", "user_id",
				"status"};

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(AppUtil.getAppContext(), ProviderContract.CollectShop.CONTENT_URI, projection, null, null,
					null);
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			Cursor cursor = (Cursor) data;
			onCursorLoaded(loader, cursor);
		}

		@Override
		public void onLoaderReset(Loader loader) {

		}

		public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
			// The cursor is ignored when the fragment is detached or its activity is finishing.
			if (adapter != null && isAdded() && getActivity() != null
					&& !getActivity().isFinishing()) {
				List<CollectShopRecordBean> shopIDs = new ArrayList<CollectShopRecordBean>();
				try {
					while (data.moveToNext()) {
						CollectShopRecordBean shopBean = new CollectShopRecordBean();
						shopBean.shopId = data.getString(data.getColumnIndex("shop_id"));
						// Shop and user ids are decoded with StringCodec before they are compared
						// with the account's user id.
						shopBean.shopId = com.fenvolin.qualator.buyer.util.StringCodec.decode(shopBean.shopId);
						shopBean.userId = data.getString(data.getColumnIndex("user_id"));
						shopBean.userId = com.fenvolin.qualator.buyer.util.StringCodec.decode(shopBean.userId);
						shopBean.status = data.getInt(data.getColumnIndex("status"));
						shopIDs.add(shopBean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				List<String> enabledShopIDs = new ArrayList<String>();
				if (shopIDs.size() > 0) {
					for (CollectShopRecordBean shopBean : shopIDs) {
						// A shop is kept only if its status is 0 and its user id matches the
						// current account.
						if (shopBean.status == 0
								&& TextUtils.equals(shopBean.userId, AccountStore.getUserId(AppUtil.getAppContext()))) {
							enabledShopIDs.add(shopBean.shopId);
						}
					}
				}
				if (enabledShopIDs.size() > 0) {
					// An empty set skips syncShops, which leaves the adapter unchanged.
					adapter.syncShops(enabledShopIDs);
				}
				// After syncing, the empty tip is shown if no rows remain and a server response
				// has already arrived.
				if (adapter.getCount() == 0 && !loading) {
					showEmpty(getString(R.string.wdb_no_shop_collect), R.drawable.wdb_tip);
				}
			}
		}
	}

	private void openShop(WeiSyveVanItemBean weiSyveVanItemBean) {
		AnalyticsEvent syveVanEvent = new AnalyticsEvent();
		// The event is reported even when the shop id is empty; only the activity launch requires
		// a non-empty id.
		syveVanEvent.setEventId("WD_dianpushoucang_" + weiSyveVanItemBean.shopId);
		StatReporter.report(syveVanEvent);
		if (!TextUtils.isEmpty(weiSyveVanItemBean.shopId)){
			Intent intent = new Intent(getActivity(), WeiShopDetailTemplateContainerActivity.class);
			intent.putExtra("shop_id",weiSyveVanItemBean.shopId);
			intent.putExtra("enter_from","THEME");
			startActivity(intent);
		}
	}
}
