/*
 * Abstract base activity that builds a shared screen frame: a container holding a loading view,
 * the subclass's content view and, added last, a title bar with a back button, title text and menu
 * buttons. onCreate runs in a fixed order: the title bar views are found before menu buttons are
 * added, and the title padding is computed only after initMenu has filled the menu area.
 * Subclasses supply the content, the menu items, whether the title bar shows and the menu
 * handling. Every menu-button and title click ends in onMenuItemSelected, and the show*State
 * methods switch between the loading view and the content.
 */
package com.fenvolin.qualator.buyer.activity;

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

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.ClickListenerWrapper;
import com.fenvolin.qualator.buyer.widget.menu.MenuItem2;
import com.fenvolin.qualator.buyer.widget.menu.MenuPopupWindow;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.vap.android.Status;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 可以自定义菜单的效果
 */
public abstract class FullTitleBarActivity extends DefaultActivity implements
        MenuPopupWindow.MenuPopupListener, LoadingInfoView.RefreshListener {

    private TextView titleText;
    private LinearLayout menuArea;
    private View titleSplit;
    private RelativeLayout titleBar;
    private MenuPopupWindow menuPopup;
    /**
     * Menu buttons keyed by menu item id, so getMenuButton can find the overflow button that
     * anchors the popup.
     */
    private SparseArray<ImageButton> menuButtons = new SparseArray<ImageButton>();

    private LoadingInfoView loadingView;

    private View contentView;
    private ImageButton backButton;
    /**
     * Placeholder above the title bar. Its height is set to the status bar height only in
     * full-screen mode on API 21 and above.
     */
    protected View statusBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_title_bar_container);
        RelativeLayout titleBarContainer = (RelativeLayout) findViewById(R.id.wdb_title_bar_container);

        RelativeLayout rlTitleBar = (RelativeLayout) View.inflate(this, R.layout.wdb_title_bar, null);
        titleBar = (RelativeLayout) rlTitleBar.findViewById(R.id.wdb_title_bar);
        statusBar = rlTitleBar.findViewById(R.id.status);
        initTitleBar();
        // hasTitleBar is checked here to hide the bar. The show*State methods check it again and
        // make the bar visible when it returns true.
        if(!hasTitleBar()) {
            titleBar.setVisibility(View.GONE);
        }
        if(isFullScreen()) {
            WDBStatusBarUtils.transparentStatusBar(this);

            //适配状态栏，向下偏移
            if(Build.VERSION.SDK_INT >= 21) {
                // With system window fitting turned off, the content is laid out under the
                // transparent status bar. The placeholder's new height pushes the title bar down
                // by the same amount.
                getWindow().getDecorView().findViewById(android.R.id.content).setFitsSystemWindows(false);
                ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                layoutParams.height = AppUtil.getStatusHeight(this);
                statusBar.setLayoutParams(layoutParams);
            }
        }
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        loadingView = new LoadingInfoView(this);
        // The loading view goes in before the content and fills the whole container. The
        // show*State methods and showContent toggle it over the content.
        titleBarContainer.addView(loadingView, loadingParams);
        loadingView.setRefreshListener(this);

        // createContentView receives the container so the subclass can attach its view there. The
        // returned view is kept for getContentView.
        contentView = createContentView(titleBarContainer);
        // Added last, so the title bar draws over the loading view and the content.
        titleBarContainer.addView(rlTitleBar, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initMenu();

        updateTitlePadding();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is cleared before dismissing. openMenu sets it again before every show, so
        // the popup still works after the activity returns.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.setMenuPopupListener(null);
            menuPopup.dismiss();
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

    @Override
    public void menuItemClick(int id) {
        onMenuItemSelected(id);
    }

    public void setTitleText(final String title) {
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

    public void back(View view) {
        finish();
    }

    protected View getContentView() {
        return contentView;
    }

    protected abstract View createContentView(ViewGroup rootContainer);

    protected abstract List<MenuItem2> createMenuItems();

    protected abstract boolean hasTitleBar();

    protected abstract void onMenuItemSelected(int id);

    private void initTitleBar() {
        backButton = (ImageButton) titleBar.findViewById(R.id.wdb_back);
        titleText = (TextView) titleBar.findViewById(R.id.wdb_title_text);
        titleSplit = titleBar.findViewById(R.id.wdb_title_split);
        menuArea = (LinearLayout) titleBar.findViewById(R.id.wdb_menu_area);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title text shares the menu listener, and its clicks reach onMenuItemSelected as
        // R.id.wdb_title_click instead of its own view id.
        titleText.setOnClickListener(menuClickListener);
    }

    /**
     * Sorts the items in MenuItem2's order, then turns each item not flagged inMoreMenu into a
     * title bar button and removes it from the list. Anything left goes into a popup behind an
     * extra more button at position rawLen. For example, 4 items with 2 inline give 2 buttons, a
     * more button at position 2 and a popup holding the other 2. A null or empty list adds
     * nothing, and with no overflow items no popup is created.
     */
    private void initMenu() {
        List<MenuItem2> items = createMenuItems();
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.wdb_title_bar_menu_item_width);
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.wdb_titlebar_height);
        if (items != null && items.size() > 0) {
            Collections.sort(items);

            //已渲染在title上的item数量
            int rawLen = 0;
            Iterator<MenuItem2> iterator = items.iterator();
            while (iterator.hasNext()) {
                MenuItem2 item = iterator.next();
                if (!item.inMoreMenu) {
                    addMenuItem(itemWidth, itemHeight, item);
                    iterator.remove();
                    ++rawLen;
                }
            }

            if (items.size() > 0) {
                MenuItem2 moreItem = new MenuItem2.MenuItemBuilder(this)
                        .setId(R.id.wdb_more_menu_items)
                        .setPosition(rawLen)
                        .setIcon(R.drawable.wdb_more_menu_items_init).build();
                addMenuItem(itemWidth, itemHeight, moreItem);
                showMenuPopup(items);
            }
        }
    }

    /**
     * Each button is appended to the end of menuArea, so the order in which buttons are added is
     * the order on screen. Its size is the menu item width by the title bar height, and its clicks
     * pass through ClickListenerWrapper into menuClickListener.
     */
    private void addMenuItem(int itemWidth, int itemHeight, MenuItem2 item) {
        ImageButton menu = new ImageButton(this);
        menu.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        menu.setId(item.id);
        menu.setImageResource(item.iconRes);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        menuArea.addView(menu, params);
        menu.setOnClickListener(new ClickListenerWrapper(menuClickListener));
        menuButtons.put(item.id, menu);
    }

    /**
     * Created as a field initializer, so it already exists when initTitleBar runs inside onCreate.
     * The overflow button opens the popup, and every other id goes straight to onMenuItemSelected.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wdb_more_menu_items:
                    openMenu();
                    break;
                case R.id.wdb_title_text:
                    FullTitleBarActivity.this.onMenuItemSelected(R.id.wdb_title_click);
                    break;
                default:
                    FullTitleBarActivity.this.onMenuItemSelected(v.getId());
                    break;
            }
        }
    };

    private void showMenuPopup(List<MenuItem2> items) {
        menuPopup = new MenuPopupWindow(this);
        menuPopup.setMenuItems(items);
        menuPopup.setMenuPopupListener(this);
    }

    private void openMenu() {
        // The popup opens only while the activity is not finishing and isActive() holds. menuPopup
        // is null when no item went to the overflow, and then nothing opens.
        if (!isFinishing() && isActive()) {
            if (menuPopup != null) {
                menuPopup.setMenuPopupListener(this);
                menuPopup.showAsDropDown(getMenuButton(R.id.wdb_more_menu_items));
            }
        }
    }

    protected ImageButton getMenuButton(int id) {
        return menuButtons.get(id);
    }

    private void updateTitlePadding() {
        // The left padding equals the width of all menu buttons but one. With 3 buttons of width
        // w, the title gets 2w of left padding. With zero or one button, no padding is set.
        if (menuArea.getChildCount() > 1) {
            int v = (menuArea.getChildCount() - 1)
                    * getResources().getDimensionPixelSize(R.dimen.wdb_title_bar_menu_item_width);
            titleText.setPadding(v, 0, 0, 0);
        }
    }

    protected void showLoadingState() {
        if(hasTitleBar()) {
            titleBar.setVisibility(View.VISIBLE);
            // The menu area is hidden but keeps its space while a loading, empty or error state
            // shows, and showContent makes it visible again.
            menuArea.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    protected void showEmptyState() {
        if(hasTitleBar()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showMessage("没有相关数据");
    }

    protected void showErrorState() {
        if(hasTitleBar()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(false);
    }

    protected void showError(Status status) {
        if (hasTitleBar()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(status);
    }

    protected void showContent() {
        if(hasTitleBar()) {
            menuArea.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
        }
        // GONE takes the full-size loading view out of layout and drawing, which uncovers the
        // content.
        loadingView.setVisibility(View.GONE);
    }



}
