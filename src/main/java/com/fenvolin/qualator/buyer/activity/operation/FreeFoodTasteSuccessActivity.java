/*
 * Shows a paged list of free-food tasting entries after a successful sign-up, with a header view
 * above the rows. The base activity collects the presenter through collectTasks and gets the list
 * as its content through createContentView. onTitleCreated then attaches the adapter and the
 * refresh listener. The presenter drives the page through the FreeFoodTasteView callbacks, which
 * switch between the base state views and the list, reset the list, and end the refresh or
 * load-more state. Pulling up asks the presenter for the next page.
 */
package com.fenvolin.qualator.buyer.activity.operation;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.AbstractBaseViewActivity;
import com.fenvolin.qualator.buyer.adapter.operation.FreeFoodTasteListAdapter;
import com.fenvolin.qualator.buyer.mvp.MvpTask;
import com.fenvolin.qualator.buyer.mvp.presenter.FreeFoodTastePresenter;
import com.fenvolin.qualator.buyer.view.operation.FreeFoodTasteSuccessHeader;
import com.fenvolin.qualator.buyer.widget.titlebar.TitleBarAction;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;

import java.util.List;

public class FreeFoodTasteSuccessActivity extends AbstractBaseViewActivity
		implements FreeFoodTastePresenter.FreeFoodTasteView, PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullAndAutoLoadListView listView;
	private FreeFoodTasteListAdapter adapter;
	private FreeFoodTastePresenter presenter;
	private FreeFoodTasteSuccessHeader header;

	// Never executes; only references Predicate.
	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Builds the presenter, gives it this view, the adapter field and the launch Intent, then adds
	 * it to tasks so the base activity runs it.
	 */
	@Override
	protected void collectTasks(List<MvpTask> tasks) {
		presenter = new FreeFoodTastePresenter();
		presenter.setView(this);
		presenter.setAdapter(this.adapter);
		presenter.parseIntent(getIntent());
		tasks.add(presenter);
	}

	@Override
	protected View createContentView(ViewGroup container) {
		listView = (PullAndAutoLoadListView) View.inflate(this,
				R.layout.wdb_free_food_taste_layout_xml, null);
		header = new FreeFoodTasteSuccessHeader(this);
		// Because the header is added with null data and isSelectable false, it cannot be clicked
		// as a row, and the ListView counts it at position 0.
		listView.addHeaderView(header,null,false);
		return listView;
	}

	@Override
	protected boolean useCustomTitleBar() {
		return false;
	}

	@Override
	protected List<TitleBarAction> getTitleBarActions() {
		return null;
	}

	@Override
	protected void onTitleBarActionClick(int id) {
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}

	@Override
	protected void onTitleCreated() {
		// The adapter and refresh listener are attached here, so list callbacks can only reach
		// this page after this method has run.
		setTitleText(R.string.wdb_free_food_taste_sign_up_success);
		adapter = new FreeFoodTasteListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This uses listView after super.onCreate, so it relies on createContentView having run
		// inside the base onCreate; otherwise listView is null.
		listView.setRefreshing();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up, or reaching the end of the list, asks the presenter for the next page.
		presenter.loadMore();
	}

	@Override
	protected void showLoadingView() {
		super.showLoadingView();
		listView.setVisibility(View.GONE);
	}

	@Override
	protected void showEmptyView() {
		super.showEmptyView();
		listView.setVisibility(View.GONE);
	}

	@Override
	protected void showNoResultView() {
		super.showNoResultView();
		listView.setVisibility(View.GONE);
	}

	@Override
	protected void showErrorView(boolean isNetWorkInvalid, String errorMsg) {
		super.showErrorView(isNetWorkInvalid, errorMsg);
		listView.setVisibility(View.GONE);
	}

	@Override
	protected void showRetryView() {
		super.showRetryView();
		listView.setVisibility(View.GONE);
	}

	@Override
	protected void showContentView() {
		super.showContentView();
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void resetList() {
		// The list is shown and emptied; the running refresh is ended before setRefreshing, so the
		// new refresh starts from the idle state.
		listView.setVisibility(View.VISIBLE);
		adapter.clear();
		listView.onRefreshComplete();
		listView.setRefreshing();
	}

	@Override
	public void onLoadFinished(boolean hasMore) {
		// With no more pages the refresh is ended; otherwise only the load-more state is ended, so
		// pulling up can load again.
		if(!hasMore){
			listView.onRefreshComplete();
		}else{
			listView.onLoadMoreComplete();
		}
	}

	@Override
	public void showLoading() {
		// The view interface methods go through the protected show*View methods so that they keep
		// the list visibility rule.
		showLoadingView();
	}

	@Override
	public void showRetry() {
		showRetryView();
	}

	@Override
	public void showNoResult() {
		showNoResultView();
	}

	@Override
	public void showContent() {
		showContentView();
	}

	@Override
	public FreeFoodTasteSuccessHeader getHeader() {
		return header;
	}
}
