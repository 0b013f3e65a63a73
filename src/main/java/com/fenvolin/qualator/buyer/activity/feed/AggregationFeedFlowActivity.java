/*
 * Shows a paged list of feed posts for one tag taken from the launching intent, with a header
 * filled from the reply's header info and a button for posting one's own feed. The list view's
 * refresh and load-more callbacks go through refresh or loadMore into requestFeeds, which sends a
 * FeedListRequest tagged with type 1 (refresh) or 2 (load more). onRequestSuccess and
 * onRequestFail branch on that same type to replace or append rows. A UserTagRequest tagged with
 * type 3 stores cost info that handleActionClick later checks. pageIndex is shared between the
 * reply handler and requestFeeds. The list and the loading view swap visibility to show loading,
 * empty or error states.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.UserManager;
import com.fenvolin.qualator.buyer.activity.BaseActivity;
import com.fenvolin.qualator.buyer.adapter.AggregationFeedAdapter;
import com.fenvolin.qualator.buyer.dialog.ConfirmDialog;
import com.fenvolin.qualator.buyer.model.FeedCostInfo;
import com.fenvolin.qualator.buyer.model.feed.FeedPageData;
import com.fenvolin.qualator.buyer.provider.FeedCostProvider;
import com.fenvolin.qualator.buyer.provider.FeedListProvider;
import com.fenvolin.qualator.buyer.request.FeedListRequest;
import com.fenvolin.qualator.buyer.request.FeedListResponse;
import com.fenvolin.qualator.buyer.request.UserTagRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.JsAssetReader;
import com.fenvolin.qualator.buyer.util.ListEvent;
import com.fenvolin.qualator.buyer.view.DynamicMessageMoreFunctionBtn;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.OnRetryListener;
import com.fenvolin.qualator.buyer.view.feed.FeedAggregationMessageHeader;
import com.fenvolin.widget.newpulltorefresh.LoadListener;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;

import java.util.HashMap;
import java.util.Map;

public class AggregationFeedFlowActivity extends BaseActivity implements View.OnClickListener, OnRetryListener, LoadListener {

	// 记录页码
	private int pageIndex = 1;
	private String tag; // 标签
	/**
	 * Filled only by a type 3 reply. While it is null, handleActionClick skips both score checks
	 * and opens the picker.
	 */
	FeedCostInfo costInfo;

	AggregationFeedAdapter adapter;
	PullAndAutoLoadListView listView;
	private FeedAggregationMessageHeader messageHeader;
	private LoadingInfoView loadingView;

	private ImageButton backButton; // 返回
	private ImageButton moreButton; // 更多功能
	private Button actionButton; // “我也来发一个”

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903119);

		// With a null or empty tag the screen goes straight to the error state below, because
		// every feed request sends this tag.
		tag = getIntent().getStringExtra("tag");

		backButton = findViewById(R.id.back_button); // 返回按钮
		moreButton = findViewById(R.id.more_button); // 更多功能
		actionButton = findViewById(R.id.feed_action_button); // “我也来发一个”按钮

		messageHeader = new FeedAggregationMessageHeader(this);
		listView = findViewById(R.id.feed_list_view); // listview和LoadingView
		loadingView = findViewById(R.id.loading_view);

		// Added as non-selectable, so taps on it are not item clicks. As a header it takes list
		// position 0, ahead of the adapter rows.
		listView.addHeaderView(messageHeader, null, false);
		listView.setLoadListener(this); // 设置加载监听

		loadingView.setOnRetryListener(this);
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);

		adapter = new AggregationFeedAdapter(this);
		listView.setAdapter(adapter); // 初始化完了设置listView内容

		if(adapter !=null && adapter.getCount() <= 0) { // 如果一打开就发现listview里面没内容
			if(TextUtils.isEmpty(tag)) // 如果没传tag过来,是加载不成的了,所以报错
				showError();
			else // 触发刷新
				listView.autoRefresh(false);
		}
		listView.setOnTouchListener(new FeedTouchListener((this)));

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, but the request only goes out when a user id is stored, so without
		// one costInfo is never filled.
		requestUserTag();

		// Loaders 301 to 303 are created here and destroyed in onStop, so each start builds them
		// afresh instead of reusing a retained loader with the same id.
		getSupportLoaderManager().initLoader(303, null, new FeedCostLoader(this, new FeedCostProvider()));

		getSupportLoaderManager().initLoader(302, null, new UserTagLoader(this));

		getSupportLoaderManager().initLoader(301, null, new FeedListLoader(this, new FeedListProvider()));

		// Checked on every start, so the button state follows a login made on another screen once
		// the user returns here.
		if (UserManager.isLoggedIn(AppUtil.getAppContext())) { // 判断一下是否登陆，登陆了打开activity的时候自动显示我也来发那个按钮
			actionButton.setVisibility(View.VISIBLE);
		} else {
			actionButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		hideMoreFunctionButtons(); // 收起列表里的更多功能按钮
	}

	@Override
	protected void onStop() {
		super.onStop();
		getSupportLoaderManager().destroyLoader(303);
		getSupportLoaderManager().destroyLoader(302);
		getSupportLoaderManager().destroyLoader(301);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button: // 返回按钮
			finish();
			break;
		case R.id.feed_action_button: // 我也来发一个的按钮
			handleActionClick();
			break;
		}
	}

	@Override
	public void onRetry() { // 重试
		listView.autoRefresh(false);
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// Offline, the pull still has to be ended with completeLoading, or the list would stay in
		// its refreshing state. The error view replaces the list only when nothing is listed.
		if (!AppUtil.hasNetWork(AppUtil.getAppContext())) { // 首先判断是否有网络
			AppUtil.makeToast(AppUtil.getAppContext(), 2131362032, Toast.LENGTH_SHORT).show();
			if (adapter == null || adapter.getCount() == 0) {
				showError();
			}
			if (listView != null) {
				listView.completeLoading();
			}
		} else {
			requestFeeds(1); // 调用请求方法
		}
	}

	private void loadMore() { // 上拉加载
		if (!AppUtil.hasNetWork(AppUtil.getAppContext())) { // 首先判断是否有网络
			AppUtil.makeToast(AppUtil.getAppContext(), 2131362032, Toast.LENGTH_SHORT).show();
			if (adapter == null || adapter.getCount() == 0) { // 如果listview里面没有内容,就显示错误界面
				showError();
			}
			// The runnable is posted to the list's message queue, so it runs after this load-more
			// callback has returned.
			listView.post(new FeedReloadRunnable(this));
		} else {
			requestFeeds(2); // 否则照样调用请求方法
		}
	}

	@Override
	protected void onRequestSuccess(int dataType, Object result) { // 请求结束返回数据到这里
		super.onRequestSuccess(dataType, result);
		switch (dataType) {
		case 1: // 刷新
		case 2: // 加载更多
			// Types 1 and 2 share this cast, so only feed-list replies may use these message
			// types.
			FeedListResponse response = (FeedListResponse) result;
			FeedPageData data = response.data;
			if (data != null) {
				// The empty view appears only when nothing is listed and the reply has no feed
				// list at all. A non-null but empty list falls through and just ends loading.
				if ((adapter == null || adapter.getCount() == 0) && data.feeds == null) {
					// 数据为空显示为空界面
					showEmpty();
					return;
				}
				if (data.headerInfo != null && messageHeader != null) {
					// The header is set only while pageIndex is still 1. After the first
					// successful refresh pageIndex is at least 2, so later replies leave the
					// existing header as it is.
					if (pageIndex == 1) {
						messageHeader.setHeaderInfo(data.headerInfo); // 给加进去了
					}
				}
				// Clearing first makes a refresh replace the rows, while a load-more reply appends
				// to them.
				if (adapter != null && dataType == 1) { // 如果是刷新,listview先置空
					adapter.clear();
				}
				if (adapter != null) {
					adapter.setPageInfo(data.pageInfo);
				}
				if (data.feeds != null && data.feeds.size() > 0) {
					adapter.addFeeds(data.feeds); // 先判断有没有内容,然后加载新内容，这里指的是Feed内容区
				}
				if (dataType == 1) {
					listView.completeLoading();
					if (adapter != null && adapter.getCount() > 0) {
						listView.setSelection(0); // 重回最高处
					}
					// Example: after a refresh has shown page 1, pageIndex becomes 2, so the next
					// loadMore asks for page 2. Every later refresh puts it back to 2.
					pageIndex = 1;
					pageIndex = pageIndex + 1; // 这里用于记录需要请求的页码
				} else if (dataType == 2) {
					// Example: a load-more for page 2 that returns 10 feeds moves pageIndex to 3.
					// An empty list leaves it at 2 and shows the no-more-data footer.
					if (data.feeds == null || data.feeds.size() > 0) {
						pageIndex = pageIndex + 1;
						listView.completeLoading();
					} else
						// 显示没有更多了
						listView.showNoMoreData();
				} else if (dataType == 3){
					costInfo = (FeedCostInfo) result;
				}
				// Any reply with data ends the loading state. A reply whose data is null leaves
				// whatever view was already showing.
				listView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
			}
			break;
		case 3:
			costInfo = (FeedCostInfo) result;
			break; // 这里是"我也来发部分"服务结束的部分
		}
	}

	@Override
	protected void onRequestFail(int dataType, NetError result) { // 请求出错啦
		super.onRequestFail(dataType, result);
		switch (dataType) {
		case 1:
		case 2:
			// With rows already listed, a failure keeps them and only ends the pull or marks the
			// footer as failed. Type 3 failures fall outside the switch, so costInfo keeps its
			// last value.
			if (adapter == null || adapter.getCount() == 0) { // adapter里面原来没东西,直接等于出错.
				showError();
			} else { // 原来有东西,照样显示
				if (result.getCode() == 11) { // 这种情况是无网络
					AppUtil.makeToast(AppUtil.getAppContext(), "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
				}
				if (dataType == 1) {
					listView.completeLoading();
					if (adapter != null && adapter.getCount() > 0) {
						listView.setSelection(0);
					}
				} else if (dataType == 2) {
					listView.showLoadMoreFailed();
				}
			}
			break;
		}

	}

	@Override
	protected void onListEvent(ListEvent event) {
		super.onListEvent(event);
		// 清空列表并重新加载一次
		if (adapter != null) {
			adapter.clear();
			// Emptying the list first means the refresh that follows sees a count of 0, so
			// requestFeeds shows the full-screen loading view.
			listView.autoRefresh(false);
		}

	}

	/**
	 * 请求帖子列表
	 */
	private void requestFeeds(int type) { // 请求
		// The full-screen loading view replaces the list only when nothing is listed yet.
		if (adapter == null || adapter.getCount() == 0) {
			showLoading();
		}
		int page = 1;
		// Example: with pageIndex 3, type 2 asks for page 3, while type 1 always asks for page 1.
		// Both ask for 10 items.
		if (type != 1) // 如果不是新拉出帖子,那么就请求下一页的
			page = pageIndex;// 不同状态需要带不同的页码
		Message msgRequest = handler.obtainMessage(type); // type是1是初始,2是加载更多

		Map<String, String> params = new HashMap<String, String>();
		params.put("tag", tag);
		params.put("page", String.valueOf(page));
		params.put("limit", "10");

		// requestId and enterFrom are inherited fields. Each is sent only when it is non-empty.
		if (!TextUtils.isEmpty(requestId)) {
			params.put("reqID", requestId);
		}

		if (!TextUtils.isEmpty(enterFrom)) {
			params.put("enter_from", enterFrom);
		}

		new FeedListRequest(this, params, msgRequest).execute();
	}

	private void requestUserTag() { // “我也来发一个”这个请求
		if (!TextUtils.isEmpty(UserManager.getUserId(AppUtil.getAppContext()))) {
			Message msg = handler.obtainMessage(3);
			new UserTagRequest(this, null, msg).execute();
		}
	}

	private void handleActionClick() { // 点了我也来发一个
		// The branches are checked in order. A user short on score gets the buy dialog if a buy
		// link exists, otherwise a toast. Failing that, a one-time cost tip is shown while the
		// stored cost_score_tip flag (default true) is still true, and the flag is then cleared.
		// Every other case, including a null costInfo, opens the picker directly. Example: with
		// needScore set, userScore 5 and costScore 10, the first branch is taken.
		if (costInfo != null && costInfo.needScore && costInfo.userScore < costInfo.costScore) {

			if(TextUtils.isEmpty(costInfo.buyUrl))
			{
				AppUtil.makeToast(AppUtil.getAppContext(), 2131362102, Toast.LENGTH_SHORT).show();
			}
			else
			{
				showConfirmDialog();
			}
		} else if (costInfo != null && costInfo.needScore && costInfo.costScore > 0 &&
				JsAssetReader.getBoolean(AppUtil.getAppContext(), "cost_score_tip", true)) {
			showScoreTipDialog();
			JsAssetReader.putBoolean(AppUtil.getAppContext(), "cost_score_tip", false);
		} else {
			openReturnFeedsPicker();
		}
	}

	private void showScoreTipDialog() {
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setMessageText(getString(2131362101, costInfo.costScore));
		confirmDialog.setLeftButton(2131361955, new ScoreTipClickListener(this));
		confirmDialog.show();
	}

	private void showConfirmDialog() {
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setMessage(2131362102);
		confirmDialog.setLeftButton(2131361829, null);
		confirmDialog.setRightButton(2131362150, new ConfirmClickListener(this));
		confirmDialog.show();
	}

	final void openReturnFeedsPicker() {
		// 跳转到图片选择的页面
		Intent intent = new Intent(AggregationFeedFlowActivity.this, SelectPictureDialogActivity.class);
		intent.putExtra("returnFeeds", true);
		startActivity(intent);
	}

	/**
	 * Only the child views currently laid out are visited, because a list view holds views just
	 * for the rows it is showing. Children without the button, such as the header, return null and
	 * are skipped.
	 */
	final void hideMoreFunctionButtons() {
		if (listView != null) {
			int count = listView.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = listView.getChildAt(i);
				if (view != null) {
					DynamicMessageMoreFunctionBtn moreFuncBtnLayout = view.findViewById(R.id.more_function_btn_layout);
					if (moreFuncBtnLayout != null) {
						moreFuncBtnLayout.dismiss();
					}
				}
			}
		}
	}

	/**
	 * showLoading, showEmpty and showError each hide the list and show the loading view in a
	 * different mode. A successful reply with data switches back to the list.
	 */
	private void showLoading() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showLoading();
	}

	private void showEmpty() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showNoData();
	}

	private void showError() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showError(true);
	}

	/* (non-Javadoc)
	 * @see com.fenvolin.widget.newpulltorefresh.LoadListener#onRefresh(com.fenvolin.widget.newpulltorefresh.PullToRefreshBase)
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		refresh();
	}

	/* (non-Javadoc)
	 * @see com.fenvolin.widget.newpulltorefresh.LoadListener#onLoadMore(com.fenvolin.widget.newpulltorefresh.PullToRefreshBase)
	 */
	@Override
	public void onLoadMore(PullToRefreshBase refreshView) {	
		loadMore();
	}

}
