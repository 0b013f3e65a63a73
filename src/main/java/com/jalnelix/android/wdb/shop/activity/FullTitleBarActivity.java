/*
 * Base screen that puts a title bar, a loading/error view and a subclass-supplied content view
 * into one RelativeLayout container. Abstract hooks let each subclass choose whether the bar is
 * shown, whether it floats over the content, and which menu items it holds. Items not meant for
 * the float menu become image buttons in the bar, and the rest go into a popup opened from an
 * extra overflow button. Clicks on the title text, the bar buttons and the popup items all end in
 * onMenuItemClick. The show and finish helpers switch the loading view and hide the menu area
 * while it is up.
 */
package com.jalnelix.android.wdb.shop.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.floatmenu.MenuItem;
import com.jalnelix.android.wdb.business.ui.floatmenu.MoreMenusPopup;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.view.ThrottledClickListener;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Because the class is abstract, it does not have to implement the RefreshListener callback
 * itself, but some class in a concrete subclass's hierarchy must.
 */
public abstract class FullTitleBarActivity extends DefaultActivity implements MoreMenusPopup.OnMenuItemClickListener, LoadingInfoView.RefreshListener {
    private ImageButton backBtn;
    private TextView titleText;
    private View titleSplit;
    private LinearLayout menuArea;
    /**
     * Buttons placed directly in the bar, keyed by menu item id, including the overflow button.
     * findMenuItemById, showFloatMenu and changeTitleBarMenuItem read from here.
     */
    private SparseArray<ImageButton> nonFloatMenuItems = new SparseArray<>();
    private RelativeLayout titleBar;
    private MoreMenusPopup floatMenu;
    private LoadingInfoView loadingView;
    private View contentView;
    /**
     * A view inside the title bar layout whose height is set to the status bar height in
     * full-screen mode.
     */
    protected View mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_shop_title_bar_container);
        RelativeLayout container = findViewById(R.id.wdb_title_bar_container);
        // The title bar is inflated without a parent so it can be added to the container later, at
        // the position that isTitleBarFloat decides.
        RelativeLayout titleBarContainer = (RelativeLayout) View.inflate(this, R.layout.wdb_shop_title_bar, null);
        titleBar = titleBarContainer.findViewById(R.id.wdb_title_bar);
        mStatus = titleBarContainer.findViewById(R.id.status);
        // findTitleView looks views up inside titleBar, so titleBar has to be assigned first.
        findTitleView();
        if (!isShowTitleBar()) {
            titleBar.setVisibility(View.GONE);
        }
        if (isFullScreen()) {
            WDBStatusBarUtils.transparentStatusBar(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
                // With fitsSystemWindows off, the content is laid out under the transparent status
                // bar, and the status view's new height takes that space. Below Lollipop only the
                // transparent call runs and the status view keeps its layout height.
                contentView.setFitsSystemWindows(false);
                ViewGroup.LayoutParams layoutParams = mStatus.getLayoutParams();
                layoutParams.height = AppUtil.getStatusHeight(this);
                mStatus.setLayoutParams(layoutParams);
            }
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        loadingView = new LoadingInfoView(this);
        container.addView(loadingView, layoutParams);
        loadingView.setRefreshListener(this);
        // The subclass receives the container and may attach its view itself. The getParent check
        // below then skips a second addView, which would throw because the view already has a
        // parent.
        contentView = inflateContentView(container);
        // The content sits below the title bar, or under a floating one, which is added last so
        // that it draws on top.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (!isTitleBarFloat()) {
            container.addView(titleBarContainer, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            contentParams.addRule(RelativeLayout.BELOW, R.id.re_root);
        }
        if (contentView != null && contentView.getParent() == null) {
            container.addView(contentView, contentParams);
        }
        if (isTitleBarFloat()) {
            container.addView(titleBarContainer, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // inflateMenuItem has to run before adjustTitlePosition, because the latter counts the
        // buttons it adds to menuArea.
        inflateMenuItem();
        adjustTitlePosition();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (floatMenu != null) {
            if (floatMenu.isShowing()) {
                // The listener is cleared before dismissing. showFloatMenu sets it again the next
                // time the popup is shown.
                floatMenu.setListener(null);
                floatMenu.dismiss();
            }
        }
    }

    public LinearLayout getMenuArea() {
        return menuArea;
    }

    public RelativeLayout getTitleBar() {
        return titleBar;
    }

    public LoadingInfoView getLoadingView() {
        return loadingView;
    }

    protected abstract View inflateContentView(ViewGroup container);

    protected abstract boolean isTitleBarFloat();

    protected abstract boolean isShowTitleBar();

    protected abstract List<MenuItem> onCreateMenuItem();

    protected abstract void onMenuItemClick(int id);

    /**
     * The overflow button opens the popup, and a title text click is reported under the
     * wdb_shop_title_click id. Any other button reports its own view id, which addMenuInternal set
     * to the menu item id.
     */
    private View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.wdb_shop_more_menu_items) {
                showFloatMenu();
            } else if (id == R.id.wdb_title_text) {
                onMenuItemClick(R.id.wdb_shop_title_click);
            } else {
                onMenuItemClick(id);
            }
        }
    };

    /**
     * Called by the popup when one of its items is chosen, so popup items and bar buttons reach
     * the same hook.
     */
    @Override
    public void menuItemClick(int id) {
        onMenuItemClick(id);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setTitleTextSize(int unit, float size) {
        titleText.setTextSize(unit, size);
    }

    public void setTitleText(int resId) {
        titleText.setText(getText(resId));
    }

    public void setTitleCompoundDrawable(Drawable left, Drawable right) {
        titleText.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
    }

    /**
     * Takes a View so it can act as a click handler; the view is ignored.
     */
    public void back(View view) {
        finish();
    }

    protected View getContentView() {
        return contentView;
    }

    private void findTitleView() {
        backBtn = titleBar.findViewById(R.id.wdb_back);
        titleText = titleBar.findViewById(R.id.wdb_title_text);
        titleSplit = titleBar.findViewById(R.id.wdb_title_split);
        menuArea = titleBar.findViewById(R.id.wdb_menu_area);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setOnClickListener(menuItemClickListener);

    }

    /**
     * The list from onCreateMenuItem has to be mutable, because it is sorted and its non-float
     * items are removed through the iterator. Example: with four items of which two are non-float,
     * two buttons are added, count becomes 2, an overflow button is added with position 2, and the
     * popup gets the remaining two. A null or empty list adds nothing, and if every item is
     * non-float, no overflow button or popup is made.
     */
    private void inflateMenuItem() {
        List<MenuItem> menus = onCreateMenuItem();
        int width = getResources().getDimensionPixelSize(R.dimen.wdb_shop_title_bar_menu_item_width);
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.wdb_shop_toolbar_height);
        if (menus != null && menus.size() > 0) {
            int count = 0;
            Collections.sort(menus);
            for (Iterator<MenuItem> iter = menus.iterator(); iter.hasNext();) {
                MenuItem item = iter.next();
                if (!item.isShowInFloatMenu) {
                    addMenuInternal(width, titleHeight, item);
                    iter.remove();
                    count++;
                }
            }
            if (menus.size() > 0) {
                MenuItem item = new MenuItem.Builder(this)
                        .setId(R.id.wdb_shop_more_menu_items)
                        .setPosition(count)
                        .setIconResId(R.drawable.wdb_shop_more_menu_items_init)
                        .build();
                addMenuInternal(width, titleHeight, item);
                createFloatMenu(menus);
            }
        }
    }

    /**
     * Every button wraps the shared click listener in a ThrottledClickListener. If two items share
     * an id, both buttons stay in the bar but the map keeps only the later one.
     */
    private void addMenuInternal(int width, int height, MenuItem item) {
        ImageButton itemBtn = new ImageButton(this);
        itemBtn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        itemBtn.setId(item.id);
        itemBtn.setImageResource(item.iconResId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        menuArea.addView(itemBtn, layoutParams);
        itemBtn.setOnClickListener(new ThrottledClickListener(menuItemClickListener));
        nonFloatMenuItems.put(item.id, itemBtn);
    }

    private void createFloatMenu(List<MenuItem> menuItems) {
        floatMenu = new MoreMenusPopup(this);
        floatMenu.setMenus(menuItems);
        floatMenu.setListener(this);
    }

    /**
     * The listener is set again before showing because onPause clears it. The popup is anchored to
     * the overflow button and is not shown while the activity is finishing or reports itself
     * inactive.
     */
    private void showFloatMenu() {
        if (!isFinishing() && isActive()) {
            if (floatMenu != null) {
                floatMenu.setListener(this);
                floatMenu.showAsDropDown(findMenuItemById(R.id.wdb_shop_more_menu_items));
            }
        }
    }

    protected ImageButton findMenuItemById(int id) {
        return nonFloatMenuItems.get(id);
    }

    /**
     * Only hides the loading view, while finishLoading also restores the menu area and title bar.
     */
    protected void dismissLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * baseColor is a color value here, while changeTitleTextColor treats its baseColor as a color
     * resource id.
     */
    protected void changeTitleBarBg(int baseColor, float alpha) {
        int newColor = ScrollUtils.getColorWithAlpha(alpha, baseColor);
        titleBar.setBackgroundColor(newColor);
    }

    protected void changeTitleBarBg(int drawable) {
        titleBar.setBackgroundDrawable(getResources().getDrawable(drawable));
    }

    protected void changeTitleBarBg(Drawable bg) {
        titleBar.setBackgroundDrawable(bg);
    }

    protected void changeTitleBarSplit(int baseColor, float alpha) {
        int newColor = ScrollUtils.getColorWithAlpha(alpha, baseColor);
        titleSplit.setBackgroundColor(newColor);
    }

    protected void changeTitleTextColor(int baseColor, float alpha) {
        int color = getResources().getColor(baseColor);
        int newColor = ScrollUtils.getColorWithAlpha(alpha, color);
        titleText.setTextColor(newColor);
    }

    protected void setBackBtnImage(int id) {
        backBtn.setImageResource(id);
    }

    protected void changeTitleBarMenuItem(int id, int image) {
        ImageButton btn = nonFloatMenuItems.get(id);
        if (btn != null) {
            btn.setImageResource(image);
        }
    }

    /**
     * Example: with two buttons plus the overflow button, count is 3, so the title gets a left
     * padding of two item widths. With one child or none, the padding is left unchanged.
     */
    private void adjustTitlePosition() {
        int count = menuArea.getChildCount();
        if (count > 1) {
            int width = getResources().getDimensionPixelSize(R.dimen.wdb_shop_title_bar_menu_item_width);
            titleText.setPadding((count - 1) * width, 0, 0, 0);
        }
    }

    /**
     * INVISIBLE keeps the menu area's space in the layout while its buttons are hidden. The bar is
     * forced visible only for subclasses that show a title bar.
     */
    protected void showLoading() {
        if (isShowTitleBar()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    protected void showNoData() {
        if (isShowTitleBar()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData("没有相关数据");
    }

    protected void showErrorClickable() {
        if (isShowTitleBar()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(true, new String[0]);
    }

    protected void showErrorUnClickable() {
        if (isShowTitleBar()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(false, new String[0]);
    }

    protected void showError(boolean clickable, String msg) {
        if (isShowTitleBar()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(clickable, msg);
    }

    /**
     * Undoes the show helpers: the menu area becomes visible again and the loading view is removed
     * from layout.
     */
    protected void finishLoading() {
        if (isShowTitleBar()) {
            menuArea.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
    }
}
