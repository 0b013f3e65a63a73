package com.fenvolin.qualator.buyer.activity.base;

import android.os.Bundle;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.activity.TitleBarActivity;
import com.fenvolin.qualator.buyer.mvp.base.MvpPresenter;
import com.fenvolin.qualator.buyer.mvp.base.MvpView;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.widget.titlebar.TitleBarAction;
import com.fenvolin.qualator.buyer.widget.titlemenu.TitleMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns one presenter for the activity's lifetime. It is created and attached in onCreate and
 * detached in onDestroy.
 */
public abstract class MvpActivity<V extends MvpView, P extends MvpPresenter<V>> 
		extends TitleBarActivity implements MvpView{
	private P presenter;

	/** Names this page's requests, so their answers can be dropped when it goes. */
	protected final String requestTag = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));

	// Never executes; only references Predicate.
	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public P getMvpPresenter(){
		return presenter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view exists here, so the page's views are set up before its presenter.
		initViews();
		// createMvpPresenter must not return null. Every lifecycle callback below dereferences the
		// result.
		presenter = createMvpPresenter();
		// Unchecked cast: the subclass itself must implement V.
		presenter.attachView((V) this);
		presenter.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.detachView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		presenter.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		presenter.onRestoreInstanceState(savedInstanceState);
	}

	protected abstract P createMvpPresenter();

	protected void initViews() {
	}

	@Override
	protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
		super.changeLoginStatusNotify(status);
		onLoginStatusChanged(status);
	}

	protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
	}

	/** A page that draws its own title bar hides the standard one. */
	protected boolean useCustomTitleBar() {
		return false;
	}

	@Override
	protected boolean isTitleBarVisible() {
		return !useCustomTitleBar();
	}

	protected List<TitleBarAction> getTitleBarActions() {
		return null;
	}

	/** The page's title bar actions as the bar's menu items, in their order. */
	@Override
	protected List<TitleMenuItem> getMenuItems() {
		List<TitleBarAction> actions = getTitleBarActions();
		if (actions == null) {
			return null;
		}
		List<TitleMenuItem> items = new ArrayList<>();
		for (int i = 0; i < actions.size(); i++) {
			TitleBarAction action = actions.get(i);
			items.add(new TitleMenuItem.Builder(this).setId(action.id).setIcon(action.iconRes).setOrder(i)
					.setMoreMenuOnly(action.type == TitleBarAction.TYPE_MORE).build());
		}
		return items;
	}

	@Override
	protected void onMenuItemClick(int menuId) {
		onTitleBarActionClick(menuId);
	}

	protected void onTitleBarActionClick(int id) {
	}

	protected boolean hasBackButton() {
		return true;
	}

	@Override
	protected boolean isBackEnabled() {
		return hasBackButton();
	}

	public void setTitleText(int resId) {
		setTitleResource(resId);
	}

	protected void showLoadingView() {
		super.showLoading();
	}

	protected void showEmptyView() {
		super.showEmpty();
	}

	protected void showNoResultView() {
		showNoData();
	}

	/** A network that is down shows as such; any other failure shows its message with a retry. */
	protected void showErrorView(boolean isNetWorkInvalid, String errorMsg) {
		if (isNetWorkInvalid) {
			showNetworkDisabled();
		} else {
			super.showError(true, errorMsg);
		}
	}

	protected void showRetryView() {
		showErrorWithRetry();
	}

	protected void showContentView() {
		super.showContent();
	}

}
