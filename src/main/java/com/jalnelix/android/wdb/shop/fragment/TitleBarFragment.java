/*
 * Builds a reusable screen shell around a subclass's content: a status-bar spacer, a title bar
 * with back button, title text and right-side menu items, the subclass's custom view, and a
 * LoadingInfoView laid over the content for loading, empty and error states. onCreateView keeps
 * one container layout for the fragment's lifetime, and onViewCreated fills it only once, calling
 * the subclass hooks in a fixed order: initViews, createCustomView, getMenuItems, then loadData.
 * Menu items are split between inline views in the menu area and a MoreMenusPopup. Clicks from
 * both go to handleMenuClick. The fade animations set changeState, and the back button reads it
 * through isChanging.
 */
package com.jalnelix.android.wdb.shop.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.wdb.business.common.base.BaseMVPActivity;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.business.ui.floatmenu.MenuItem;
import com.jalnelix.android.wdb.business.ui.floatmenu.MoreMenusPopup;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.view.ThrottledClickListener;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import melrelor.shop3.DensityUtil;

/**
 *<pre>
 *        这是一个几乎通用的Fragment.
 *        *
 * Usage :
 *          1. 为了快速使用标题，实现只需要实现继承TitleBarFragment,重写必要的方法；
 *          2. 用Fragment实现的页面， back button 交给TitleBarFragment处理.
 *          *
 * Note :
 *          1. 该Fragment管理了两个View: containerLayout和customView。
 *          前者作为标题栏和LoadingView的父布局，后者是提供给子Fragment的主内容布局。
 *          2. LoadingView放在了主内容上面，在不同的页面状态下，分别控制标题栏和LoadingView的显隐实现页面空状态。
 *</pre>
 */
public abstract class TitleBarFragment extends DefaultFragment implements MoreMenusPopup.OnMenuItemClickListener, LoadingInfoView.RefreshListener {

    // The base layout.
    private RelativeLayout containerLayout;
    // Whether the title bar, custom view and loading view have been added.
    private boolean initialized;
    // The status view
    protected View statusView;
    // The title bar which could stay below the status view.
    private RelativeLayout titleBar;
    // The loading view
    private LoadingInfoView loadingInfoView;
    // The custom view.
    private View customView;
    /**
     * Tracks the fragment transition driven by onCreateAnimation. The back button is ignored while
     * the value is CHANGING.
     */
    private CHANGE_STATE changeState = CHANGE_STATE.NONE;
    // 标题栏左侧后退Button.
    private ImageButton backButton;
    // 标题栏的标题文字.
    private TextView titleText;
    // 标题的分隔线.
    private View titleSplit;
    // 右侧菜单区域.
    private LinearLayout menuArea;
    // Map holds menu item views.
    private SparseArray<View> menuViews = new SparseArray<>();
    // 标题菜单对象.
    private MoreMenusPopup moreMenusPopup;
    // 监听标题菜单的点击事件.
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        // Shared by the title text, every inline menu view and the more-items icon, so it routes
        // by view id. Menu views get their ids from MenuItem.id in addMenuItem.
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.wdb_shop_more_menu_items) { // 菜单图标都给了ID，见initMenuItems()。
                showMoreMenuPopup();
            } else if (viewId == R.id.wdb_title_text) { // 标题点击事件
                handleMenuClick(R.id.wdb_shop_title_click);
            } else {
                // Any other inline item forwards its own MenuItem id, the same id the popup passes
                // through menuItemClick.
                handleMenuClick(view.getId());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * TitleBarFragment provides a common layout .
     *
     * @param inflater           inflater to create layout.
     * @param container          view group.
     * @param savedInstanceState saved data.
     * @return the layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container survives view destruction. When the view is recreated, the old instance is
        // detached from its previous parent, because a View with a parent cannot be added to
        // another ViewGroup.
        if (this.containerLayout == null) {
            this.containerLayout = (RelativeLayout) inflater.inflate(R.layout.wdb_shop_title_bar_container, container, false);
        } else if (this.containerLayout.getParent() != null) {
            ((ViewGroup) containerLayout.getParent()).removeView(containerLayout);
        }

        return containerLayout;
    }

    // Create the common header view.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // containerLayout is reused, so without this guard a second onViewCreated would add a
        // second title bar, custom view and loading view. The check also skips setup when the
        // fragment has no activity, and in that case initialized stays false.
        super.onViewCreated(view, savedInstanceState);
        // Make sure add only once.
        if (containerLayout.getChildCount() > 0 || initialized || getActivity() == null) {
            return;
        }

        // 内容布局容器.
        RelativeLayout container = view.findViewById(R.id.wdb_title_bar_container);

        // The layout for both StatusView and TitleBar.
        RelativeLayout contentContainer = (RelativeLayout) View.inflate(getActivity(), R.layout.wdb_shop_title_bar, null);
        // These are looked up in the separately inflated wdb_shop_title_bar layout, not in the
        // fragment's root view.
        titleBar = contentContainer.findViewById(R.id.wdb_title_bar);
        statusView = contentContainer.findViewById(R.id.status);
        if (isTitleBarVisible()) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        // The spacer is sized to the height from AppUtil.getStatusHeight only when the subclass
        // opts in and the device runs Lollipop or newer. Otherwise it keeps its layout height.
        if (isStatusBarPaddingEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            layoutParams.height = AppUtil.getStatusHeight(getActivity());
            statusView.setLayoutParams(layoutParams);
        }

        // initViews runs before createCustomView, so a subclass may call setTitle or setBackIcon
        // while it builds its content.
        initViews();
        customView = createCustomView(container);

        // When isCustomViewBelowTitle returns false, the title layout is added first and the
        // custom view is anchored BELOW R.id.re_root. When it returns true, the custom view fills
        // the whole container and the title layout is added after it, so the title is drawn on
        // top.
        if (!isCustomViewBelowTitle()) { // Custom view below the title layout.
            RelativeLayout.LayoutParams titleBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(contentContainer, titleBarLayoutParams);
            if (customView != null && customView.getParent() == null) {
                RelativeLayout.LayoutParams customLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                customLayoutParams.addRule(RelativeLayout.BELOW, R.id.re_root);
                container.addView(customView, customLayoutParams);
            } else if (customView != null) {
                // A custom view that already has a parent is not re-added; only its anchoring rule
                // is set. Its layout params must therefore be RelativeLayout.LayoutParams, or the
                // cast throws.
                RelativeLayout.LayoutParams customLayoutParam = (RelativeLayout.LayoutParams) customView.getLayoutParams();
                customLayoutParam.addRule(RelativeLayout.BELOW, R.id.re_root);
                customView.setLayoutParams(customLayoutParam);
            }
        } else {
            // In this branch the custom view is added before the title layout so that the title
            // stays above it in drawing order.
            if (customView != null && customView.getParent() == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                try {
                    container.addView(customView, params);
                } catch (Throwable throwable) {
                }
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            container.addView(contentContainer, params);
        }

        // The loading view is added last and anchored below R.id.re_root. It covers the custom
        // view but not the title bar whenever it is visible.
        RelativeLayout.LayoutParams loadingViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.re_root);
        loadingInfoView = new LoadingInfoView(getActivity());
        container.addView(loadingInfoView, loadingViewLayoutParams);
        loadingInfoView.setRefreshListener(this);

        // The order matters here. Menu views must exist before adjustTitlePadding counts them, and
        // the loading view must exist before loadData can call any show*State method.
        initMenuItems();
        adjustTitlePadding();
        loadData();
        initialized = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is cleared before dismissing, so no menu click reaches handleMenuClick once
        // the fragment is paused.
        if (moreMenusPopup != null && moreMenusPopup.isShowing()) {
            moreMenusPopup.setListener(null);
            moreMenusPopup.dismiss();
        }
    }

    /**
     * Called for both entering and exiting transitions. Returning null means no custom animation,
     * so the state is set to CHANGED at once and the back button is never blocked.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        if (isAnimationEnabled()) {
            if (enter) {
                animation = AnimationUtils.loadAnimation(AppUtil.getAppContext(), R.anim.wdb_shop_fade_in);
            } else {
                animation = AnimationUtils.loadAnimation(AppUtil.getAppContext(), R.anim.wdb_shop_fade_out);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // CHANGING lasts only from animation start to end. isChanging is true only
                    // during this window.
                    changeState = CHANGE_STATE.CHANGING;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    changeState = CHANGE_STATE.CHANGED;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            changeState = CHANGE_STATE.CHANGED;
            animation = null;
        }
        return animation;
    }

    /**
     * titleText is assigned in initViews, so the title setters can only be used once onViewCreated
     * has run past that call.
     */
    protected void setTitle(String title) {
        titleText.setText(title);
    }

    protected void setTitleResId(int id) {
        titleText.setText(getText(id));
    }

    protected void setTitleDrawables(Drawable left, Drawable right) {
        titleText.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
    }

    public View getTitleBar() {
        return titleBar;
    }

    /**
     * 返回标题的实际高度, 单位px
     *
     * @return
     */
    public int getTitleBarHeight() {
        // Returns 0 before onViewCreated. It also returns 0 before the first layout pass, because
        // getHeight is 0 until the view has been measured and laid out.
        if (titleBar != null) {
            return titleBar.getHeight();
        }
        return 0;
    }

    /**
     * 返回状态栏的实际高度, 单位px
     *
     * @return
     */
    public int getStatusBarHeight() {
        // Returns 0 before onViewCreated or before layout. If status-bar padding is disabled, the
        // value is whatever height the layout gives the spacer.
        if (statusView != null) {
            return statusView.getHeight();
        }
        return 0;
    }

    /**
     * Binds the title bar's child views and wires the back button. All later title and menu
     * helpers depend on these fields being set.
     */
    private void initViews() {
        backButton = titleBar.findViewById(R.id.wdb_back);
        titleText = titleBar.findViewById(R.id.wdb_title_text);
        titleSplit = titleBar.findViewById(R.id.wdb_title_split);
        menuArea = titleBar.findViewById(R.id.wdb_menu_area);

        // Clicks are wrapped in ThrottledClickListener. They are also ignored while a transition
        // animation is running, so the back stack is not popped in the middle of a fade.
        backButton.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With entries on the back stack, one entry is popped synchronously and then
                // BaseMVPActivity.backUp is called, if the host is that type. Otherwise the whole
                // activity is finished.
                if (getFragmentManager().getBackStackEntryCount() > 0 && !isChanging()) {
                    getFragmentManager().popBackStackImmediate();
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof BaseMVPActivity) {
                        ((BaseMVPActivity) activity).backUp();
                    }
                } else {
                    if (getActivity() != null && !isChanging()) {
                        getActivity().finish();
                    }
                }
            }
        }));

        // 标题点击事件.
        titleText.setOnClickListener(menuClickListener);
    }

    /**
     * Popup menu clicks take the same path as inline menu clicks.
     */
    @Override
    public void menuItemClick(int menuId) {
        handleMenuClick(menuId);
    }

    public View getCustomView() {
        return customView;
    }

    /**
     * 创建 菜单Item.
     * isShowInFloatMenu的Item放入更多菜单，其余加到右侧的菜单栏
     */
    private void initMenuItems() {

        // The list returned by getMenuItems is sorted and then reduced in place. It must be
        // mutable and its elements Comparable, or Collections.sort and iterator.remove throw. A
        // null or empty list adds no menu views at all.
        List<MenuItem> menuItems = getMenuItems();
        // 菜单Item的宽度.
        int menuWidth = getResources().getDimensionPixelSize(R.dimen.wdb_shop_title_bar_menu_item_width);
        int menuHeight = getResources().getDimensionPixelSize(R.dimen.wdb_shop_toolbar_height);

        int index = 0;
        if (menuItems != null && menuItems.size() > 0) {
            // 对菜单Item排序
            Collections.sort(menuItems);

            // Inline items are added to the bar in sorted order and removed from the list, so
            // afterwards the list holds only the popup items.
            for (Iterator<MenuItem> iterator = menuItems.iterator(); iterator.hasNext(); ) {
                MenuItem menuItem = iterator.next();
                if (!menuItem.isShowInFloatMenu) {
                    addMenuItem(menuWidth, menuHeight, menuItem);
                    iterator.remove();
                    // Counts inline items. The more-items icon takes the next position; for
                    // example, 5 items with 2 inline give the icon position 2 and leave 3 items
                    // for the popup.
                    ++index;
                }
            }
            // The more-items icon and popup are created only when at least one item has
            // isShowInFloatMenu set.
            if (menuItems.size() > 0) { // Add a more item
                MenuItem.Builder builder = new MenuItem.Builder(getActivity());
                MenuItem moreMenuItem = builder.setId(R.id.wdb_shop_more_menu_items).setPosition(index).setIconResId(R.drawable.wdb_shop_more_menu_items_init).build();
                addMenuItem(menuWidth, menuHeight, moreMenuItem);
                setupMoreMenu(menuItems);
            }
        }
    }

    /**
     * 添加一个菜单Item.
     *
     * @param menuWidth  图标类型菜单的宽度
     * @param menuHeight 图标类型菜单的高度
     * @param menuItem   菜单Item
     */
    private void addMenuItem(int menuWidth, int menuHeight, MenuItem menuItem) {

        View viewItem;
        LinearLayout.LayoutParams menuLayoutParams;

        // A MenuItem with iconResId 0 is shown as a transparent single-line text button sized to
        // its text. An item with id R.id.wdb_shop_more becomes a WDBMoreMenu. Every other item
        // becomes a fixed-size ImageButton.
        if (menuItem.iconResId == 0) { // 文本类型.
            Button btn = new Button(getActivity());
            btn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            btn.setText(menuItem.btnText);
            btn.setSingleLine(true);
            btn.setIncludeFontPadding(false);
            btn.setGravity(Gravity.CENTER);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.wdb_shop_sp15));
            btn.setId(menuItem.id);
            btn.setPadding(0, getResources().getDimensionPixelSize(R.dimen.wdb_shop_dp03), 0, 0);
            btn.setTextColor(getResources().getColor(R.color.wdb_shop_gray14));
            menuLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewItem = btn;
        } else if (menuItem.id == R.id.wdb_shop_more) {
            // Takes the full bar height with 9dip-based side padding from DensityUtil.dip2px.
            WDBMoreMenu moreMenu = new WDBMoreMenu(getActivity());
            int padding = DensityUtil.dip2px(AppUtil.getAppContext(), 9f);
            moreMenu.setPadding(padding, 0, padding, 0);
            moreMenu.setId(menuItem.id);
            menuLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewItem = moreMenu;
        } else {// 普通图标.
            // The ImageButton is exactly menuWidth by menuHeight. Its padding, from
            // DensityUtil.dip2px, insets the icon by 9 on the sides and 11.5 top and bottom.
            ImageButton imageButton = new ImageButton(getActivity());
            imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            imageButton.setId(menuItem.id);
            imageButton.setImageResource(menuItem.iconResId);
            int left = DensityUtil.dip2px(AppUtil.getAppContext(), 9f);
            int top = DensityUtil.dip2px(AppUtil.getAppContext(), 11.5f);
            int right = DensityUtil.dip2px(AppUtil.getAppContext(), 9f);
            // The more-items icon gets 7.5 side padding instead of 9, while top and bottom stay
            // the same.
            if (menuItem.iconResId == R.drawable.wdb_shop_more_menu_items_init) {
                left = DensityUtil.dip2px(AppUtil.getAppContext(), 7.5f);
                right = left;
            }
            int bottom = top;
            imageButton.setPadding(left, top, right, bottom);
            imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            menuLayoutParams = new LinearLayout.LayoutParams(menuWidth, menuHeight);
            viewItem = imageButton;
        }

        // Views are appended, so the left-to-right order in the bar follows the sorted list.
        menuArea.addView(viewItem, menuLayoutParams);
        viewItem.setOnClickListener(new ThrottledClickListener(menuClickListener));
        // Indexed by menu id for getMenuView and the alpha and icon setters. A second item with
        // the same id replaces the earlier entry in this map, while both views stay in the bar.
        menuViews.put(menuItem.id, viewItem);
    }

    /**
     * The popup keeps the fragment as listener. onPause clears it, and showMoreMenuPopup sets it
     * again before each show.
     */
    private void setupMoreMenu(List<MenuItem> menuItems) {
        moreMenusPopup = new MoreMenusPopup(getActivity());
        moreMenusPopup.setMenus(menuItems);
        moreMenusPopup.setListener(this);
    }

    /**
     * 显示更多菜单的弹出Popup.
     */
    private void showMoreMenuPopup() {
        // The popup is shown only while the fragment is attached and visible. It is anchored under
        // the more-items icon found through menuViews.
        if (!isDetached() && isVisible()) {
            if (moreMenusPopup != null) {
                moreMenusPopup.setListener(this);
                moreMenusPopup.showAsDropDown(getMenuView(R.id.wdb_shop_more_menu_items));
            }
        }
    }

    /**
     * 获取当前的菜单View.
     *
     * @param menuId 菜单的Id
     * @return the menu item view.
     */
    protected View getMenuView(int menuId) {
        // Returns null for an id that was never added.
        return menuViews.get(menuId);
    }

    /**
     * Set alpha of Title bar with color.
     *
     * @param baseColor background color of title bar.
     * @param alpha     alpha value.
     */
    protected void setTitleBarAlpha(@ColorInt int baseColor, float alpha) {
        // The background colour is built by ScrollUtils.getColorWithAlpha from baseColor and
        // alpha. This is typically called repeatedly as content scrolls.
        titleBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
    }

    protected void setStatusBarColor(@ColorInt int color) {
        statusView.setBackgroundColor(color);
    }

    /**
     * Set alpha of Status bar with color.
     *
     * @param baseColor background color of status bar.
     * @param alpha     alpha value.
     */
    protected void setStatusBarAlpha(@ColorInt int baseColor, float alpha) {
        statusView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
    }

    protected void setTitleBarBackground(Drawable backgroundDrawable) {
        titleBar.setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * Set the title bar background with the given alpha.
     *
     * @param backgroundDrawable background drawable
     * @param alpha              0 - 255
     */
    protected void setTitleBarBackgroundAlpha(Drawable backgroundDrawable, int alpha) {
        // The alpha is set on the passed drawable object itself, so any other view using that same
        // object sees the change.
        backgroundDrawable.setAlpha(alpha);
        titleBar.setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * Set title split view.
     *
     * @param baseColor background color
     * @param alpha     alpha value
     */
    protected void setTitleSplitAlpha(@ColorInt int baseColor, float alpha) {
        titleSplit.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
    }

    protected void setTitleTextAlpha(@ColorInt int baseColor, float alpha) {
        titleText.setTextColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
    }

    protected void setBackIcon(int resId, float alpha) {
        backButton.setImageResource(resId);
        backButton.setAlpha(alpha);
    }

    /**
     * Only ImageButton and WDBMoreMenu views react. Text-button items and unknown ids are ignored
     * silently, and for WDBMoreMenu only its inner ImageView fades.
     */
    protected void setMenuItemAlpha(int id, float alpha) {
        View view = menuViews.get(id);
        if (view instanceof ImageButton) {
            ImageButton imageButton = (ImageButton) view;
            imageButton.setAlpha(alpha);
        } else if (view instanceof WDBMoreMenu) {
            WDBMoreMenu moreMenu = (WDBMoreMenu) view;
            moreMenu.getImageView().setAlpha(alpha);

        }
    }

    protected void setMenuItemIcon(int id, int resId) {
        View view = menuViews.get(id);
        if (view instanceof ImageButton) {
            ImageButton imageButton = (ImageButton) view;
            imageButton.setImageResource(resId);
        } else if (view instanceof WDBMoreMenu) {
            WDBMoreMenu moreMenu = (WDBMoreMenu) view;
            moreMenu.setImageResource(resId);

        }
    }

    /**
     * Adjust titleText padding by menu.
     */
    private void adjustTitlePadding() {
        // With n menu views and n > 1, the title gets a left padding of (n - 1) × item width. For
        // example, 3 views at 48px each give 96px. Text buttons count here even though they are
        // sized to their text.
        if (menuArea.getChildCount() > 1) {
            int padding = menuArea.getChildCount() - 1;
            padding *= getResources().getDimensionPixelSize(R.dimen.wdb_shop_title_bar_menu_item_width);
            titleText.setPadding(padding, 0, 0, 0);
        }
    }

    /**
     * This is the only state that hides the title bar regardless of isTitleBarVisible. The other
     * states show it again only when the subclass reports it as visible.
     */
    protected void showLoadingState() {
        menuArea.setVisibility(View.INVISIBLE);
        titleBar.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showLoading();
    }

    /**
     * Menus are made INVISIBLE rather than GONE, so the title keeps the same position. Only
     * showContent makes them visible again.
     */
    protected void showEmptyState() {
        if (isTitleBarVisible()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showMessage("没有相关数据");
    }

    /**
     * Hides the loading view and puts the state text into the title itself.
     */
    protected void showDeletedItemState() {
        if (isTitleBarVisible()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        setTitle("商品已删除");
        loadingInfoView.setVisibility(View.GONE);
    }

    /**
     * 商品删除时不判断标题栏是否可见，直接展示标题栏和删除提示
     */
    protected void showDeletedItemForced() {
        // Shows the title bar even when isTitleBarVisible returns false.
        titleBar.setVisibility(View.VISIBLE);
        menuArea.setVisibility(View.INVISIBLE);
        setTitle("商品已删除");
        loadingInfoView.setVisibility(View.GONE);
    }

    protected void showSoldOutState() {
        if (isTitleBarVisible()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        setTitle("商品已下架");
        loadingInfoView.setVisibility(View.GONE);
    }

    /**
     * Same layout changes as showEmptyState, but with a caller-supplied message and tip image.
     */
    protected void showMessageWithTip(String message, int tipImage) {
        if (isTitleBarVisible()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showMessage(message);
        loadingInfoView.setTipImage(tipImage);
    }

    /**
     * Both overloads funnel into showNoDataDetail with the missing arguments set to null.
     */
    protected void showNoData(Context context, String fromPlace) {
        showNoDataOfType(context, fromPlace, null);
    }

    protected void showNoDataOfType(Context context, String fromPlace, @Nullable String type) {
        showNoDataDetail(context, fromPlace, type, null);
    }

    /**
     * 此方法负责直接调用LoadingInfoView中的showNoData方法。
     * 根据fromPlace（页面名）组装Bundle，参数中的"fromPlace","drawableId","message","buttontext","extra"不能修改名字。
     *
     * @param context
     * @param fromPlace 页面名
     * @param type      空页面的类型，如"soldout"、"illegal"
     * @param arg       额外参数
     */
    protected void showNoDataDetail(Context context, String fromPlace, @Nullable String type, @Nullable String arg) {
        // The loading view is made visible before the switch. A fromPlace that matches no case
        // leaves it visible without new content, and a null fromPlace makes the String switch
        // throw.
        loadingInfoView.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        switch (fromPlace) {
            case "CommodityDetailFragment":
                // type "soldout" uses the closed message plus an enter-shop button, "illegal" uses
                // the delete message with no button, and any other type, including null, uses the
                // delete message with the button.
                if ("soldout".equals(type)) {
                    bundle.putString("fromPlace", fromPlace);
                    bundle.putInt("drawableId", R.drawable.wdb_shop_ic_goods_delete);
                    bundle.putString("message", getString(R.string.wdb_shop_sold_close));
                    bundle.putString("buttontext", getString(R.string.wdb_shop_enter_shop));
                    bundle.putString("extra", arg);
                    loadingInfoView.showNoData(context, bundle);
                } else if ("illegal".equals(type)) {
                    bundle.putString("fromPlace", fromPlace);
                    bundle.putInt("drawableId", R.drawable.wdb_shop_ic_goods_delete);
                    bundle.putString("message", getString(R.string.wdb_shop_sold_delete));
                    bundle.putString("buttontext", null);
                    bundle.putString("extra", arg);
                    loadingInfoView.showNoData(context, bundle);
                } else {
                    bundle.putString("fromPlace", fromPlace);
                    bundle.putInt("drawableId", R.drawable.wdb_shop_ic_goods_delete);
                    bundle.putString("message", getString(R.string.wdb_shop_sold_delete));
                    bundle.putString("buttontext", getString(R.string.wdb_shop_enter_shop));
                    bundle.putString("extra", arg);
                    loadingInfoView.showNoData(context, bundle);
                }
                break;

            // This case adds no "extra" entry, so any arg is ignored.
            case "WeiSyveVanFragment":
                bundle.putString("fromPlace", fromPlace);
                bundle.putInt("drawableId", R.drawable.wdb_shop_collect_nodata);
                bundle.putString("message", getString(R.string.wdb_shop_collect_shop_nodata));
                bundle.putString("buttontext", getString(R.string.wdb_shop_go_home));
                loadingInfoView.showNoData(context, bundle);
                break;
        }
    }

    /**
     * Both error methods differ only in the flag passed to showError: true here, false in
     * showServerError.
     */
    protected void showNetworkError() {
        if (isTitleBarVisible()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(true);
    }

    protected void showServerError() {
        if (isTitleBarVisible()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(false);
    }
    
    protected void showErrorMessage(boolean isNetWork, String message) {
        if (isTitleBarVisible()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        loadingInfoView.setVisibility(View.VISIBLE);
        // The single message is wrapped in a one-element array for showError.
        loadingInfoView.showError(isNetWork, new String[]{message});
    }

    /**
     * This is the only state method that makes the menu area visible again after a loading, empty
     * or error state.
     */
    protected void showContent() {
        if (isTitleBarVisible()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.VISIBLE);
        }
        loadingInfoView.setVisibility(View.GONE);
    }

    /**
     * False both before any animation has started and after it has ended.
     */
    public boolean isChanging() {
        return changeState == CHANGE_STATE.CHANGING;
    }

    /**
     * @param argumentBundle argument bundle.
     */
    public void onArgumentsReady(Bundle argumentBundle) {
    }

    /**
     * Subclasses override this to have the status spacer sized in onViewCreated. It must return
     * true before onViewCreated runs to have any effect.
     */
    protected boolean isStatusBarPaddingEnabled() {
        return false;
    }

    /**
     * Fragment can handle key event.
     *
     * @param keyCode keyEvent code
     * @param event   the key event
     * @return true if the event is handled by the fragment.
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // The default handles nothing, so the host can fall back to its own key handling.
        return false;
    }


    /**
     * @param container container view
     * @return
     */
    protected abstract View createCustomView(ViewGroup container);

    /**
     * Usage doc.
     * 子类可以自由选择是否用最外层RelativeLayout占满全屏，便于灵活处理状态栏。
     * <p>
     * Use {@link TitleBarFragment#getStatusBarHeight()} to set padding top for InnerView.
     * **/
    protected abstract boolean isCustomViewBelowTitle();

    /**
     * Get the items for menu item.
     *
     * @return menuItems
     */
    protected abstract List<MenuItem> getMenuItems();

    /**
     * Handle the click event listener for wdb_shop_menu item.
     *
     * @param menuId menu item id.
     */
    protected abstract void handleMenuClick(int menuId);

    /**
     * Loading the data you need.
     */
    protected abstract void loadData();

    /**
     * Get Title Bar visibility.
     *
     * @return visibility.
     */
    protected abstract boolean isTitleBarVisible();

    /**
     * Check if the animation is enabled.
     *
     * @return true if the animation is enabled.
     */
    protected abstract boolean isAnimationEnabled();

    /**
     * Fragment transition state.
     */
    private enum CHANGE_STATE {
        // Original state.
        NONE,
        // Changing state.
        CHANGING,
        // Changed state.
        CHANGED
    }
}
