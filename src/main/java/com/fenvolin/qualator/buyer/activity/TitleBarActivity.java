/*
 * Builds a base screen from a title bar (back button, title, icon buttons and an overflow popup),
 * a LoadingInfoView for loading, empty and error states, and a content view supplied by the
 * subclass. onCreate assembles these in one RelativeLayout container. setupMenu then turns the
 * subclass's TitleMenuItem list into buttons and popup entries, and clicks from both reach
 * onMenuItemClicked and then onMenuItemClick. Retry, refresh and the optional start load all go
 * through onRetry. PageRequestHandler forwards request results to onRequestSuccess or
 * onRequestFail only while a live target is bound, and most show* methods hide the menu area while
 * a non-content state is shown.
 */
package com.fenvolin.qualator.buyer.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.request.RequestHandler;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.ClickThrottleListener;
import com.fenvolin.qualator.buyer.widget.titlemenu.TitleMenuItem;
import com.fenvolin.qualator.buyer.widget.titlemenu.TitleMenuPopup;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class TitleBarActivity extends DefaultActivity
		implements TitleMenuPopup.MenuItemSelectedListener, LoadingInfoView.RefreshListener {

	/**
	 * Sized to the system status bar height in full-screen mode on Lollipop and above; it comes
	 * from the inflated title bar layout and is open to subclasses.
	 */
	protected View statusBar;

	private RelativeLayout titleBar;
	private LinearLayout menuArea;
	private ImageButton backButton;
	private TextView titleText;
	private View titleSplit;
	private LoadingInfoView loadingInfoView;

	/**
	 * Stays null unless setupMenu finds items marked moreMenuOnly; every use in this class checks
	 * for null first.
	 */
	private TitleMenuPopup moreMenu;

	/**
	 * Title bar buttons keyed by menu item id, including the overflow button under
	 * wdb_more_menu_items; a second item with the same id replaces the first entry here, though
	 * both buttons stay in the menu area.
	 */
	private SparseArray<ImageButton> menuButtons = new SparseArray<>();

	/**
	 * Whatever createContentView returned; when it is null, no content view is added.
	 */
	private View customView;

	/**
	 * A list page's requests answer here: their results reach onDataLoaded/onLoadError while the
	 * page is resumed and wait in the handler while it is not.
	 */
	protected Handler handler = new PageRequestHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// By the end of onCreate the container holds the loading view, the subclass content and
		// the title bar, placed by RelativeLayout rules.
		setContentView(R.layout.wdb_title_bar_container);
		RelativeLayout container = findViewById(R.id.wdb_title_bar_container);

		// Inflated with no parent so it can be added to the container later, either before or
		// after the content depending on isTitleBarOverlay.
		RelativeLayout tempTitleBar = (RelativeLayout) View.inflate(this, R.layout.wdb_title_bar, null);
		titleBar = tempTitleBar.findViewById(R.id.wdb_title_bar);
		statusBar = tempTitleBar.findViewById(R.id.status);
		// bindViews must run before the visibility checks below, which use backButton.
		bindViews();

		if(!isTitleBarVisible()){
			titleBar.setVisibility(View.GONE);
		}
		if (!isBackEnabled()) {
			backButton.setVisibility(View.GONE);
		}

		if(isFullScreen()){
			// Only the status view's height changes here; below Lollipop it keeps the height from
			// its layout.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ViewGroup.LayoutParams params = statusBar.getLayoutParams();
				params.height = AppUtil.getStatusHeight(this);
				statusBar.setLayoutParams(params);
			}
		}


		RelativeLayout.LayoutParams loadingInfoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		loadingInfoParams.addRule(RelativeLayout.BELOW,R.id.re_root);
		loadingInfoView = new LoadingInfoView(this);
		container.addView(loadingInfoView, loadingInfoParams);
		loadingInfoView.setRefreshListener(this);

		// Called after the loading view is added, so a subclass that attaches its own view to the
		// container here ends up after it in drawing order.
		customView = createContentView(container);

		// In normal mode the content sits below the title bar; a content view that
		// createContentView already attached only gets new layout params and is not added again.
		if (!isTitleBarOverlay()) {
			container.addView(tempTitleBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			contentParams.addRule(RelativeLayout.BELOW, R.id.re_root);
			if (customView != null && customView.getParent() == null){
				container.addView(customView, contentParams);
			}else if(customView != null){
				customView.setLayoutParams(contentParams);
			}
		} else {
			// In overlay mode the content fills the whole container and the title bar is added
			// last, so it draws on top of the content; an already attached content view is left as
			// it is.
			if (customView != null && customView.getParent() == null){
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				container.addView(customView, contentParams);
			}
			container.addView(tempTitleBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// setupMenu must follow bindViews because it fills menuArea, and updateTitlePadding must
		// follow setupMenu because it counts the buttons setupMenu added.
		setupMenu();
		updateTitlePadding();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// shouldLoadOnStart is false by default, so no load starts unless a subclass opts in; when
		// it does, the first load runs through onRetry after onCreate has built every view.
		if (shouldLoadOnStart()) {
			onRetry();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		((PageRequestHandler) handler).bindTarget(this);
		// Re-attaches the popup listener that onPause removes when it dismisses a showing popup.
		if (moreMenu != null) {
			moreMenu.setOnMenuItemSelectedListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		((PageRequestHandler) handler).unbindTarget();

		// The listener is detached before dismissing, so no selection reaches onMenuItemClicked
		// until the next resume.
		if (moreMenu != null && moreMenu.isShowing()) {
			moreMenu.setOnMenuItemSelectedListener(null);
			moreMenu.dismiss();
		}
	}

	public LinearLayout getMenuArea() {
		return menuArea;
	}

	public RelativeLayout getTitleBar() {
		return titleBar;
	}

	public LoadingInfoView getLoadingInfoView() {
		return loadingInfoView;
	}

	/**
	 * Callback from the overflow popup; it takes the same route as a title bar button.
	 */
	@Override
	public void onMenuItemSelected(int menuItemId) {
		onMenuItemClicked(menuItemId);
	}

	/**
	 * 设置标题
	 *
	 * @param title
	 */
	public void setTitleText(String title) {
		titleText.setText(title);
	}


	/**
	 * 设置标题字体大小
	 *
	 * @param unit
	 * @param size
	 */
	public void setTitleTextSize(int unit, float size) {
		titleText.setTextSize(unit, size);
	}

	/**
	 * 设置标题
	 *
	 * @param resId
	 */
	public void setTitleResource(int resId) {
		titleText.setText(getText(resId));
	}

	/**
	 * Same as setTitleResource.
	 */
	public void setTitleBarText(int resId) {
		setTitleResource(resId);
	}

	/**
	 * 设置标题的左右Drawable
	 *
	 * @param leftDrawable
	 * @param rightDrawable
	 */
	public void setTitleDrawables(Drawable leftDrawable, Drawable rightDrawable) {
		titleText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
	}

	/**
	 * 返回
	 *
	 * @param view
	 */
	public void back(View view) {
		finish();
	}


	protected View getContentView() {
		return this.customView;
	}

	/**
	 * A list page that gives no content of its own shows its header (createHeaderView), which holds
	 * its list.
	 */
	protected View createContentView(ViewGroup parent) {
		return createHeaderView(parent);
	}

	protected View createHeaderView(ViewGroup parent) {
		return null;
	}

	protected List createDataList() {
		return null;
	}

	protected boolean isAutoLoadEnabled() {
		return true;
	}

	protected boolean shouldLoadOnStart() {
		return false;
	}

	/**
	 * A retry starts the page over: its rows are cleared and it goes back to its first page.
	 */
	public void onRetry() {
		onDataCleared();
		onPageReset(1);
	}

	protected void onPageReset(int pageState) {
	}

	protected void onDataCleared() {
	}

	/**
	 * Refresh requests from the LoadingInfoView do the same as onRetry.
	 */
	@Override
	public void onRefresh() {
		onRetry();
	}

	/**
	 * Called by PageRequestHandler; by default it only forwards to onDataLoaded, so a subclass can
	 * override either level.
	 */
	protected void onRequestSuccess(int requestCode, Object result) {
		onDataLoaded(requestCode, result);
	}

	/**
	 * Called by PageRequestHandler; by default it only forwards to onLoadError.
	 */
	protected void onRequestFail(int requestCode, NetError error) {
		onLoadError(requestCode, error);
	}

	protected void onDataLoaded(int requestCode, Object response) {
	}

	protected void onLoadError(int requestCode, NetError error) {
	}

	///// internal methods ////

	private void bindViews() {
		// Views are looked up inside titleBar rather than through the activity, because the title
		// bar is not yet attached to the container when bindViews runs.
		backButton = titleBar.findViewById(R.id.wdb_back);
		titleText = titleBar.findViewById(R.id.wdb_title_text);
		titleSplit = titleBar.findViewById(R.id.wdb_title_split);
		menuArea = titleBar.findViewById(R.id.wdb_menu_area);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The title text shares the menu click listener, which reports it as wdb_title_click;
		// unlike the menu buttons, it is not wrapped in ClickThrottleListener.
		titleText.setOnClickListener(itemClickListener);
	}

	private void setupMenu() {
		// Null when the menu is disabled or the subclass returns nothing; the method then returns
		// without adding any button.
		List<TitleMenuItem> menuItems = isMenuEnabled() ? getMenuItems() : null;
		int itemWidth = getResources().getDimensionPixelSize(R.dimen.wdb_title_bar_menu_item_width);
		int itemHeight = getResources().getDimensionPixelSize(R.dimen.wdb_titlebar_height);

		if (menuItems == null || menuItems.size() <= 0) {
			return;
		}

		// Sorts in place by TitleMenuItem's natural order, and the loop below removes items from
		// the same list, so getMenuItems must return a mutable list the subclass does not rely on
		// afterwards.
		Collections.sort(menuItems);

		int i = 0;
		Iterator<TitleMenuItem> it = menuItems.iterator();

		// Items not marked moreMenuOnly become title bar buttons and are removed, with i counting
		// them. Example: five items, two of them moreMenuOnly, give three buttons, i = 3, and
		// leave two items for the popup.
		while (it.hasNext()) {
			TitleMenuItem menuItem = it.next();
			if (!menuItem.moreMenuOnly) {
				addMenuItem(itemWidth, itemHeight, menuItem);
				it.remove();
				i++;
			}
		}

		// The overflow button is added only when items are left; it takes order i, the number of
		// direct buttons, and is appended after them.
		if (menuItems.size() > 0) {
			// 添加⋮
			TitleMenuItem moreMenuItem = new TitleMenuItem.Builder(this).setId(R.id.wdb_more_menu_items)
					.setOrder(i)
					.setIcon(R.drawable.wdb_more_menu_items_init)
					.build();

			addMenuItem(itemWidth, itemHeight, moreMenuItem);
			setupMoreMenu(menuItems);
		}
	}

	private void addMenuItem(int width, int height, TitleMenuItem item) {
		// Each button's view id is the item id, which is how itemClickListener and menuButtons
		// find it.
		ImageButton menuButton = new ImageButton(this);
		menuButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		menuButton.setId(item.id);
		menuButton.setImageResource(item.iconRes);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		menuArea.addView(menuButton, params);
		// Clicks pass through ClickThrottleListener before reaching itemClickListener.
		menuButton.setOnClickListener(new ClickThrottleListener(itemClickListener));
		menuButtons.put(item.id, menuButton);
	}

	private void setupMoreMenu(List<TitleMenuItem> items) {
		// The popup keeps the leftover items; its selections reach onMenuItemSelected through the
		// listener set here and set again in onResume.
		moreMenu = new TitleMenuPopup(this);
		moreMenu.setMenuItems(items);
		moreMenu.setOnMenuItemSelectedListener(this);
	}

	/**
	 * 显示更多选项菜单面板
	 */
	private void showMoreMenu() {
		// The popup is shown only while the activity is not finishing and isActive() holds,
		// anchored under the overflow button.
		if (!isFinishing() && isActive()) {
			if (moreMenu != null) {
				moreMenu.showAsDropDown(getMenuButton(R.id.wdb_more_menu_items));
			}
		}
	}

	/**
	 * Created as a field initializer, so it already exists when bindViews runs in onCreate. The
	 * overflow button opens the popup, the title text maps to wdb_title_click, and any other id is
	 * passed on unchanged.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.wdb_more_menu_items:
					showMoreMenu();
					break;
				case R.id.wdb_title_text:
					onMenuItemClicked(R.id.wdb_title_click);
					break;
				default:
					onMenuItemClicked(v.getId());
					break;
			}
		}
	};

	///////////menu about /////////////
	protected ImageButton getMenuButton(int menuId) {
		// Returns null for an id without a title bar button, including ids whose items went to the
		// popup.
		return menuButtons.get(menuId);
	}

	/**
	 * Has the same effect as showBlank.
	 */
	protected void hideLoading() {
		loadingInfoView.setVisibility(View.GONE);
	}

	/**
	 * 设置标题栏背景色及透明度
	 *
	 * @param color
	 * @param alpha
	 */
	protected void setTitleBarColorAlpha(int color, float alpha) {
		titleBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, color));
	}

	/**
	 * 设置titleBar背景色
	 *
	 * @param resId
	 */
	protected void setTitleBarResource(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		titleBar.setBackgroundDrawable(drawable);
	}

	/**
	 * 设置titleBar背景色
	 *
	 * @param drawable
	 */
	protected void setTitleBarDrawable(Drawable drawable) {
		titleBar.setBackgroundDrawable(drawable);
	}

	/**
	 * 设置分割线颜色及透明度
	 *
	 * @param color
	 * @param alpha
	 */
	protected void setSplitColorAlpha(int color, float alpha) {
		titleSplit.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, color));
	}

	/**
	 * 设置title text 字体色
	 *
	 * @param colorRes
	 * @param alpha
	 */
	protected void setTitleTextColorAlpha(int colorRes, float alpha) {
		int color = getResources().getColor(colorRes);
		titleText.setTextColor(ScrollUtils.getColorWithAlpha(alpha, color));
	}

	/**
	 * 设置左返回图标
	 *
	 * @param resId
	 */
	protected void setBackIcon(int resId) {
		backButton.setImageResource(resId);
	}

	/**
	 * 设置menu item的图标
	 *
	 * @param menuId
	 * @param iconResId
	 */
	protected void setMenuIcon(int menuId, int iconResId) {
		ImageButton menuButton = menuButtons.get(menuId);
		if( menuButton != null){
			menuButton.setImageResource(iconResId);
		}
	}

	/**
	 * 当有多个menu item 显示时设置title缩进位置
	 * 避免title居中时menu item遮挡title
	 */
	private void updateTitlePadding(){
		if( menuArea.getChildCount() > 1) {
			// Called only from onCreate, so it reflects the buttons setupMenu added then. Example:
			// three buttons and an item width of 48 px give a left padding of 96 px; with one
			// button the padding is left alone.
			int padding = (menuArea.getChildCount() - 1) * getResources().getDimensionPixelSize(R.dimen.wdb_title_bar_menu_item_width);
			titleText.setPadding(padding, 0, 0, 0);
		}
	}



	///////////LoadingInfoView about///////////
	protected void showLoading() {
		// The menu area turns INVISIBLE rather than GONE, so it keeps its width and the title does
		// not shift; showContent makes it visible again. The other error and empty states below
		// handle the title bar the same way.
		if (isTitleBarVisible()) {
			titleBar.setVisibility(View.VISIBLE);
			menuArea.setVisibility(View.INVISIBLE);
		}
		loadingInfoView.setVisibility(View.VISIBLE);
		loadingInfoView.showLoading();

	}


	protected void showEmpty() {
		showNoData();
	}

	protected void showError(boolean canRetry, String message) {
		// A null message picks one of the two stock error views by canRetry; any non-null message,
		// even an empty one, goes to showErrorMessage.
		if (message == null) {
			if (canRetry) {
				showErrorWithRetry();
			} else {
				showErrorWithoutRetry();
			}
		} else {
			showErrorMessage(canRetry, message);
		}
	}

	/**
	 * Defaults to the error view with retry.
	 */
	protected void showError() {
		showErrorWithRetry();
	}

	/**
	 * Neither loading, message nor error: the page shows only what the subclass leaves visible.
	 */
	protected void showBlank() {
		// Unlike the other states, this leaves the title bar and menu area as they are.
		loadingInfoView.setVisibility(View.GONE);
	}

	protected void showNoData() {
		if (isTitleBarVisible()) {
			titleBar.setVisibility(View.VISIBLE);
			menuArea.setVisibility(View.INVISIBLE);
		}

		loadingInfoView.setVisibility(View.VISIBLE);
		loadingInfoView.showMessage("没有相关数据");
	}

	protected void showErrorWithRetry() {
		if (isTitleBarVisible()) {
			titleBar.setVisibility(View.VISIBLE);
			menuArea.setVisibility(View.INVISIBLE);
		}
		loadingInfoView.setVisibility(View.VISIBLE);
		loadingInfoView.showError(true);
	}

	protected void showErrorWithoutRetry() {
		if (isTitleBarVisible()) {
			titleBar.setVisibility(View.VISIBLE);
			menuArea.setVisibility(View.INVISIBLE);
		}
		loadingInfoView.setVisibility(View.VISIBLE);
		loadingInfoView.showError(false);
	}

	protected void showErrorMessage(boolean canRetry, String message) {
		if (isTitleBarVisible()) {
			titleBar.setVisibility(View.VISIBLE);
			menuArea.setVisibility(View.INVISIBLE);
		}
		loadingInfoView.setVisibility(View.VISIBLE);
		loadingInfoView.showError(canRetry, message);
	}

	/**
	 * 显示请求错误
	 *
	 * @param e
	 */
	protected void showThorError(ThorException e) {
		if (isTitleBarVisible()) {
			titleBar.setVisibility(View.VISIBLE);
			menuArea.setVisibility(View.INVISIBLE);
		}

		loadingInfoView.setVisibility(View.VISIBLE);
		loadingInfoView.showError(e);
	}

	protected void showNetworkDisabled() {
		if (isTitleBarVisible()) {
			titleBar.setVisibility(View.VISIBLE);
			menuArea.setVisibility(View.INVISIBLE);
		}
		loadingInfoView.setVisibility(View.VISIBLE);
		// Uses LoadingInfoView's code-and-message form of showError with code -1 and the
		// network-disabled string.
		loadingInfoView.showError(-1, getString(R.string.wdb_network_disable));
	}

	protected void showContent() {
		// The menu area and title bar come back only when the title bar is meant to be visible;
		// the loading view is removed from layout either way.
		if (isTitleBarVisible()) {
			menuArea.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);
		}
		loadingInfoView.setVisibility(View.GONE);
	}

	/**
	 * 子类菜单选项的点击
	 *
	 * @param menuId
	 */
	protected void onMenuItemClicked(int menuId) {
		// Popup selections, title text taps and title bar buttons all arrive here and are
		// forwarded to onMenuItemClick; a subclass can override either method.
		onMenuItemClick(menuId);
	}

	protected void onMenuItemClick(int menuId) {
	}

	/**
	 * 是否显示菜单
	 */
	protected boolean isMenuEnabled() {
		return true;
	}

	/**
	 * 是否显示返回按钮
	 */
	protected boolean isBackEnabled() {
		return true;
	}

	/**
	 * 是否覆盖TitleBar
	 *
	 * @return
	 */
	protected boolean isTitleBarOverlay() {
		return false;
	}

	/**
	 * 是否显示标题栏
	 * @return
	 */
	protected boolean isTitleBarVisible() {
		return true;
	}

	/**
	 * 返回头部菜单参数
	 */
	protected List<TitleMenuItem> getMenuItems() {
		return null;
	}

	/**
	 * Static nested, so it holds no implicit reference to the activity; the target is bound in
	 * onResume and unbound in onPause. Each result goes to RequestHandler first, then to the
	 * activity only if a target is bound and it is not finishing.
	 */
	private static class PageRequestHandler extends RequestHandler<TitleBarActivity> {

		@Override
		protected void onSuccess(int requestCode, Object result) {
			super.onSuccess(requestCode, result);
			if (getTarget() != null && !getTarget().isFinishing()) {
				getTarget().onRequestSuccess(requestCode, result);
			}
		}

		@Override
		protected void onFail(int requestCode, NetError error) {
			super.onFail(requestCode, error);
			if (getTarget() != null && !getTarget().isFinishing()) {
				getTarget().onRequestFail(requestCode, error);
			}
		}
	}

}
