/*
 * Shows a paged list of king-meal offers, with a header and a share action in the title bar, and
 * lets the user sign up for an offer. MvpActivity runs initViews, which creates the adapter,
 * before it calls createMvpPresenter, so the KingMealPresenter it builds receives that adapter.
 * The presenter then drives the page through KingMealView: it switches state views, opens the
 * sign-up dialog and the progress dialogs, and refreshes one row or the whole list. Row clicks
 * arrive through KingMealItemView. Login changes and onRestart are passed to the presenter, and
 * onStop closes the sign-up dialogs.
 */
package com.fenvolin.qualator.buyer.activity.operation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.base.MvpActivity;
import com.fenvolin.qualator.buyer.adapter.operation.KingMealListAdapter;
import com.fenvolin.qualator.buyer.data.source.KingMealDataSource;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.fragment.operation.KingMealSignUpDialog;
import com.fenvolin.qualator.buyer.model.operation.KingMealItem;
import com.fenvolin.qualator.buyer.mvp.base.MvpPresenter;
import com.fenvolin.qualator.buyer.mvp.presenter.KingMealPresenter;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.view.operation.KingMealItemView;
import com.fenvolin.qualator.buyer.view.operation.KingMealListHeader;
import com.fenvolin.qualator.buyer.view.operation.KingMealListHeaderView;
import com.fenvolin.qualator.buyer.widget.titlebar.TitleBarAction;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Extends the raw MvpActivity, so getMvpPresenter() is cast to KingMealPresenter at every use.
 */
public class KingMealActivity extends MvpActivity implements KingMealView, KingMealItemView,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	PullAndAutoLoadListView listView;
	private KingMealListAdapter adapter;
	private KingMealListHeader header;
	private KingMealSignUpDialog signUpDialog;
	private LoadingDialog signUpProgressDialog;
	private LoadingDialog checkingProgressDialog;

	// Never executes; only references Predicate.
	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected MvpPresenter createMvpPresenter() {
		// MvpActivity calls this after initViews, so the adapter already exists when
		// createKingMealPresenter hands it over.
		return createKingMealPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after MvpActivity.onCreate has attached the presenter and called its onCreate.
		listView.setRefreshing();
	}

	@Override
	protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
		super.onLoginStatusChanged(status);
		// The presenter is null until MvpActivity.onCreate assigns it, so a status change that
		// arrives earlier is not forwarded.
		if (getMvpPresenter() != null) {
			((KingMealPresenter) getMvpPresenter()).onLoginStatusChanged(status);
		}
	}

	protected KingMealPresenter createKingMealPresenter() {
		// requestTag names this page's requests; the first two arguments are empty strings.
		KingMealPresenter presenter = new KingMealPresenter("", "",new KingMealDataSource(),requestTag);
		presenter.parseIntent(getIntent());
		presenter.setAdapter(adapter);
		return presenter;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The sign-up progress dialog and the sign-up dialog are closed when the page stops, so
		// neither is still open when the page returns.
		dismissSignUpProgress();
		dismissSignUpDialog();
	}
	
	@Override
 	protected void onRestart() {
		super.onRestart();
		((KingMealPresenter) getMvpPresenter()).onRestart();
	}

	@Override
	protected View createContentView(ViewGroup container) {
		listView = (PullAndAutoLoadListView) View.inflate(this, R.layout.wdb_free_food_taste_layout_xml,
				null);
		header = new KingMealListHeader(this);
		listView.addHeaderView(header, null, false);
		return listView;
	}

	@Override
	protected boolean useCustomTitleBar() {
		return false;
	}

	@Override
	protected List<TitleBarAction> getTitleBarActions() {
		// A single share action, handled by onTitleBarActionClick.
		List<TitleBarAction> actions = new ArrayList<TitleBarAction>();
		actions.add(new TitleBarAction.TitleBarActionBuilder(this).setId(R.id.wdb_share_free_food_taste)
				.setType(0).setIcon(R.drawable.wdb_shop_share_red)
				.build());
		return actions;
	}

	@Override
	protected void onTitleBarActionClick(int id) {
		switch (id){
			case R.id.wdb_share_free_food_taste:
				// Records the click event before the presenter starts sharing.
				WDUT.commitClickEvent("TC_bwc_fenxiang");
				((KingMealPresenter) getMvpPresenter()).share(this);
				break;
		}
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}

	@Override
	protected void initViews() {
		// This runs after the content view exists, so listView is set; the item listener routes
		// sign-up taps to onSignUpClick.
		setTitleText(R.string.wdb_free_food_taste_title);
		adapter = new KingMealListAdapter(this);
		adapter.setItemListener(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
	}

	@Override
	public void resetList() {
		listView.setVisibility(View.VISIBLE);
		adapter.clear();
		listView.onRefreshComplete();
		listView.setRefreshing();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		((KingMealPresenter) getMvpPresenter()).loadMore();
	}

	@Override
	public void onSignUpClick(KingMealItem item) {
		((KingMealPresenter) getMvpPresenter()).signUp(item);
	}
	
	private void showSignUpDialog(KingMealItem item, String themeId, boolean circulate) {
		// A new dialog is made on each call. The "signup" tag is what the progress dialog's cancel
		// listener uses to find it, and circulate is stored under the key "login".
		signUpDialog = new KingMealSignUpDialog();
		Bundle args = new Bundle();
		args.putSerializable("item", item);
		args.putBoolean("login",circulate);
		args.putString("king_meal_theme_id", themeId);
		signUpDialog.setArguments(args);
		signUpDialog.show(getSupportFragmentManager(), "signup");
	}
	
	@Override
	public void onLoadFinished(boolean hasMore) {
		if(!hasMore){
			listView.onRefreshComplete();
		}else{
			listView.onLoadMoreComplete();
		}
	}

	@Override
	public void postRefresh() {
		// Posting queues notifyDataSetChanged on the list's message queue, so it runs after the
		// current work and not inside it.
		listView.post(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
			};
		});
	}
	
	@Override
	public void showLoading() {
		showLoadingView();
	}

	@Override
	public void showEmpty() {
		showEmptyView();
	}

	@Override
	public void showNoResult() {
		showNoResultView();
	}
	
	@Override
	public void showError(boolean isNetWorkInvalid, String errorMsg) {
		showErrorView(isNetWorkInvalid, errorMsg);
	}

	@Override
	public void showContent() {
		showContentView();
	}

	@Override
	public void showSignUpProgress() {
		// Only builds and shows a dialog when none is held, so repeated calls while one is held do
		// nothing.
		if (signUpProgressDialog == null) {
			signUpProgressDialog = new LoadingDialog(this);
			signUpProgressDialog.setCancelable(false);
			signUpProgressDialog.setCanceledOnTouchOutside(false);
			signUpProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog also cancels the sign-up dialog found by its
					// "signup" tag, if it is still attached.
					KingMealSignUpDialog signUpDialog = (KingMealSignUpDialog) KingMealActivity.this
							.getSupportFragmentManager()
							.findFragmentByTag("signup");
					if (signUpDialog != null) {
						signUpDialog.cancel();
					}
				}
			});
			signUpProgressDialog.show(getString(R.string.wdb_free_food_sign_up_processing));
		}
	}

	@Override
	public void dismissSignUpProgress() {
		if (signUpProgressDialog != null && signUpProgressDialog.isShowing()) {
			signUpProgressDialog.dismiss();
			// Clearing the field lets the next showSignUpProgress build a new dialog.
			signUpProgressDialog = null;
		}
	}                 

	/**
	 * Used only to test equality: it returns 0 for the same item and 1 otherwise, and never orders
	 * items.
	 */
	private static class KingMealItemComparator implements Comparator {

		// Never executes; only references Predicate.
		static {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareItems((KingMealItem) o1, (KingMealItem) o2);
		}

		// 0 when both items are the same meal of the same shop, otherwise 1
		public int compareItems(KingMealItem item1, KingMealItem item2) {
			int result = 0;
			if (item1 == null || item2 == null) {
				result = 1;
			} else {
				// Items match if they are the same object, or if both kingMealId (compared as
				// text) and shopId are equal. TextUtils.equals treats two nulls as equal. For
				// example, ids 12 and 12 with shops "a" and "a" give 0, and with shop "b" give 1.
				result = ((item1 == item2) || (TextUtils
						.equals(item1.kingMealId + "", item2.kingMealId + "") && TextUtils
						.equals(item1.shopId, item2.shopId))) ? 0 : 1;
			}
			return result;
		}

	}

	@Override
	public void updateItemView(String kingMealId, String shopId) {
		// Redraws only the matching row, without notifying the whole adapter. Header rows are
		// skipped because their item is not a KingMealItem. The child index is the position minus
		// the first visible position: with first=3 and a match at 5, child 2 is rebound in place
		// through getView. The loop stops at the first match. A row that is not visible, or an
		// item missing from the adapter, is left alone.
		KingMealItem updateItem = adapter.findItem(kingMealId, shopId);
		try {
			if (listView != null && updateItem != null) {
				Comparator comparator = new KingMealItemComparator();
				int first = listView.getRefreshableView().getFirstVisiblePosition();
				int last = listView.getRefreshableView().getLastVisiblePosition();
				for (int i = first; i <= last; i++) {
					Object item = listView.getRefreshableView().getItemAtPosition(i);
					if (item instanceof KingMealItem) {
						if (comparator.compare(updateItem, item) == 0) {
							int offset = i - first;
							if (offset < listView.getRefreshableView().getChildCount()) {
								View itemView = listView.getRefreshableView().getChildAt(offset);
								listView.getRefreshableView().getAdapter().getView(i, itemView, listView.getRefreshableView());
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, so a failed redraw does not reach the
			// presenter.
			e.printStackTrace();
		}

	}

	@Override
	public void refreshList() {
		// Ends the current refresh, then starts a new one, like resetList but without clearing the
		// adapter.
		listView.onRefreshComplete();
		listView.setRefreshing();
	}

	@Override
	public void reloadData() {
		((KingMealPresenter) getMvpPresenter()).clearData();
		((KingMealPresenter) getMvpPresenter()).loadData();
	}

	@Override
	public KingMealListAdapter getListAdapter() {
		return adapter;
	}
	
	@Override
	public void showSignUp(KingMealItem item, String kingMealId, boolean circulate) {
		showSignUpDialog(item, kingMealId, circulate);
	}
	
	public void dismissSignUpDialog() {
		// dismissAllowingStateLoss also works after onSaveInstanceState, which onStop can follow;
		// executePendingTransactions removes the fragment at once, so later isAdded and tag
		// lookups see that it is gone.
		if (signUpDialog != null && signUpDialog.isAdded()) {
			signUpDialog.dismissAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
		}
	}
	
	@Override
	public KingMealListHeaderView getHeader() {
		return header;
	}

	@Override
	protected void showLoadingView() {
		// The same list visibility rule holds here: every state view hides the list, and only
		// showContentView shows it.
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
	public void showCheckingProgress() {
		// Same pattern as the sign-up progress dialog, except that cancelling it asks the
		// presenter to stop the join check.
		if (checkingProgressDialog == null) {
			checkingProgressDialog = new LoadingDialog(this);
			checkingProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					((KingMealPresenter) getMvpPresenter()).cancelCheckJoin();
					
				}
			});
			checkingProgressDialog.setCanceledOnTouchOutside(false);
			checkingProgressDialog.setCancelable(false);
			checkingProgressDialog.show(getString(R.string.wdb_free_food_taste_checking));
		}
	}

	@Override
	public void dismissCheckingProgress() {
		if (checkingProgressDialog != null && checkingProgressDialog.isShowing()) {
			checkingProgressDialog.dismiss();
			checkingProgressDialog = null;
		}
	}

}
