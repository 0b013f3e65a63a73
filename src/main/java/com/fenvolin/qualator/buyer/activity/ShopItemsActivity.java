/*
 * Shows one seller's items in a paged pull-to-refresh list and hands the item the user picks back
 * to the caller. The list's refresh and load-more callbacks call loadPage with action type 1 or 2.
 * That type travels as the handler message's what and comes back to onRequestSuccess or
 * onRequestFail, which switch between the full-screen loadingView and the list. pageNumber is
 * shared paging state: a refresh asks for page 1, load-more asks for pageNumber, and each
 * non-empty result advances it. Tapping an item opens SearchTagActivity for a result, and an OK
 * result is passed back before this screen closes.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ShopItemAdapter;
import com.fenvolin.qualator.buyer.model.feed.FeedBaseItem;
import com.fenvolin.qualator.buyer.model.feed.FeedItemsResult;
import com.fenvolin.qualator.buyer.request.ShopItemsRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.OnRetryListener;
import com.fenvolin.widget.newpulltorefresh.LoadListener;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;

import java.util.HashMap;
import java.util.Map;

public class ShopItemsActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnRetryListener, LoadListener {

	/**
	 * Read from the "shopId" extra and sent as seller_id; it stays null if the extra is absent.
	 */
	private String shopId;

	private LoadingInfoView loadingView;
	private PullAndAutoLoadListView listView;

	private ShopItemAdapter itemAdapter;

	/**
	 * Next page for load-more. It is reset to 1 on a successful refresh and incremented after each
	 * non-empty page, so a refresh returning 20 items leaves it at 2 and the next load-more asks
	 * for page 2.
	 */
	private int pageNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.shopId = getIntent().getStringExtra("shopId");

		setContentView(R.layout.activity_shop_items);
		
		findViewById(R.id.iv_title_back).setOnClickListener(backClickListener);
		((TextView) findViewById(R.id.tv_title)).setText("添加商品");

		loadingView = findViewById(R.id.loading_info_view);

		listView = findViewById(R.id.pull_refresh_list);
		listView.setLoadListener(this);
		listView.setItemClickListener(this);
		
		loadingView.setOnRetryListener(this);

		itemAdapter = new ShopItemAdapter(this);
		listView.setListAdapter(itemAdapter);
		
		listView.setRefreshing(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is looked up through the parent's adapter so that the position matches the
		// adapter the clicked row came from; rows that are not FeedBaseItem do nothing.
		Object adapterItem = parent.getAdapter().getItem(position);
		if (adapterItem instanceof FeedBaseItem) {
			FeedBaseItem item = (FeedBaseItem) adapterItem;
			
			Intent intent = new Intent(this, SearchTagActivity.class);
			intent.putExtra("id", item.itemId);
			intent.putExtra("tag", "点击购买");
			// Request code 99 is the one onActivityResult waits for.
			startActivityForResult(intent , 99);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only an OK result for request 99 is relayed: the returned intent becomes this activity's
		// result unchanged, and the activity finishes; a cancel leaves the user on the list.
		if (resultCode == RESULT_OK && requestCode == 99) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	// == actions ==
	public void loadPage(int actionType) {

		// The full-screen spinner is used only while nothing is listed; otherwise the list's own
		// indicator covers the load.
		if(itemAdapter == null || itemAdapter.getCount() == 0) {
			this.showLoading();
		}

		// A local copy lets a refresh ask for page 1 without touching the field, which changes
		// only on success, so a failed refresh keeps the paging position.
		int pageNumber = this.pageNumber;
		if ( actionType == 1 ) {
			pageNumber = 1;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("seller_id", shopId);
		params.put("page", String.valueOf(pageNumber));
		params.put("limit", String.valueOf(20));

		// The action type rides as the message's what so the callbacks can tell refresh from
		// load-more.
		Message msg = handler.obtainMessage(actionType);
		new ShopItemsRequest(this, params, msg).execute();
	}

	@Override
	public void onRetry() {
		listView.loadComplete();
		listView.setRefreshing(false);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		loadPage(1);
	}

	@Override
	public void onLoadMore(PullToRefreshBase refreshView) {
		loadPage(2);
	}


	@Override
	protected void onRequestSuccess(int actionType, Object data) {

		FeedItemsResult response = (FeedItemsResult) data;

		// The empty state shows when nothing is on screen yet or a refresh returns nothing. An
		// empty later page keeps the list and just ends paging.
		if( (actionType == 1 || itemAdapter == null || itemAdapter.getCount() == 0) && (response.items == null || response.items.size() == 0) ) {
			showEmpty();
		} else {

			listView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);

			// A refresh replaces the data and scrolls to the top; a load-more appends; other
			// action types change no data.
			if ( actionType == 1 ) {
				pageNumber = 1;
				itemAdapter.setData(response.items);
				listView.scrollToPosition(0);
			} else if(actionType == 2) {
				itemAdapter.addItems(response.items);
			}

			if (response.items == null || response.items.size() == 0) {
				listView.setNoMoreData();
			} else {
				listView.loadComplete();
				pageNumber++;
			}
		}
	}

	@Override
	protected void onRequestFail(int actionType, NetError error) {
		// With nothing on screen, a failure swaps in the retryable error view. Otherwise the list
		// stays, a toast appears only for error code 11, and the list indicator stops: marked
		// complete for a refresh, failed for anything else.
		if( itemAdapter == null || itemAdapter.getCount() == 0) {
			showError();
		} else {
			if(error.getCode() == 11) {
				AppUtil.makeToast(this, "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
			}
			if(listView != null) {
				if(actionType == 1) {
					listView.loadComplete();
				} else {
					listView.loadFailed();
				}
			}
		}
	}

	// show
	private void showLoading() {
		// Each show helper hides the list and puts the shared loadingView into one state: loading,
		// empty or error.
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showLoading();
	}

	private void showEmpty() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showMessageWithImage(getString(R.string.empty_order_list_string), R.drawable.wdb_no_data);
	}

	private void showError() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showError(true);
	}

}
