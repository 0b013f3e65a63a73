/*
 * Wraps a subclass's content view in one reusable container that also holds a title bar (back
 * button, title, menu buttons and an overflow popup) and a loading/error view over the content.
 * onCreateView returns the cached container, and onViewCreated fills it once, in a fixed order:
 * bar visibility and status-bar spacer, bar views, subclass content, loading view, menu buttons,
 * title padding, then the onContentReady hook. Taps on the title, the menu buttons and the popup
 * rows all end in onMenuItemSelected, which by default forwards to onTitleMenuClick. The
 * showLoadingState, showErrorState and showContentState methods switch the bar, the menu area and
 * the loading view between states, so they need onViewCreated to have run first.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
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

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.ClickListenerWrapper;
import com.fenvolin.qualator.buyer.widget.menu.MenuItem2;
import com.fenvolin.qualator.buyer.widget.menu.MenuPopupWindow;
import com.fenvolin.qualator.buyer.widget.titlemenu.TitleMenuItem;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.wdb.business.common.base.BaseMVPActivity;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;
import com.jalnelix.android.wdb.business.tool.ColorBlendUtil;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.vap.android.Status;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class TitleBarFragment extends DefaultFragment implements MenuPopupWindow.MenuPopupListener, LoadingInfoView.RefreshListener {
    /**
     * Spacer at the top of the bar layout; its height becomes the status bar height only when
     * isStatusBarAdaptive returns true on Lollipop or later, and otherwise keeps the layout's
     * value.
     */
    protected View statusBarView;
    private RelativeLayout containerLayout;
    /**
     * Set at the end of the one-time build in onViewCreated; together with the child-count check
     * it keeps a reused container from being filled a second time.
     */
    private boolean initialized;
    private View contentView;
    private RelativeLayout titleBar;
    private ImageButton backButton;
    private TextView titleText;
    private View titleSplit;
    private LinearLayout menuArea;
    private MenuPopupWindow moreMenu;
    private LoadingInfoView loadingView;
    private enum CHANGE_STATE {NONE, CHANGING, CHANGED}
    /**
     * NONE until the first onCreateAnimation call, CHANGING only while a fade runs, then CHANGED;
     * isAnimating reads it.
     */
    private CHANGE_STATE animationState = CHANGE_STATE.NONE;
    /**
     * Menu views keyed by menu item id, filled by addMenuItem; a second item with the same id
     * replaces the first one here while both views stay in the bar.
     */
    private SparseArray<View> menuViews = new SparseArray<>();

    /** The defaults below serve the pages written on the older title-bar hooks (initViews, onTitleMenuClick). */
    protected boolean isContentOverlapping() {
        return false;
    }
    /** The bar shows when it has something: a back button, a title or a menu. */
    protected boolean isTitleBarVisible() {
        return hasBackButton() || hasTitleText() || hasTitleMenu();
    }
    protected boolean isAnimationEnabled() {
        return false;
    }
    protected boolean isStatusBarAdaptive() {
        return false;
    }
    /**
     * Called once, from onViewCreated, with the inner container; the result may be null,
     * unattached (it is then added here) or already attached, in which case in non-overlapping
     * mode it must carry RelativeLayout.LayoutParams so the BELOW rule can be added.
     */
    protected abstract View createContentView(ViewGroup container);
    /**
     * Runs last in the one-time build, after the loading view and the menu buttons exist, so the
     * show methods and findMenuView work from here.
     */
    protected void onContentReady() {
        initViews();
    }
    protected void onMenuItemSelected(int itemId) {
        onTitleMenuClick(itemId);
    }
    /**
     * initMenuItems sorts and shortens the returned list in place, so it must be mutable; null or
     * empty leaves the bar without menu buttons.
     */
    protected List<MenuItem2> getMenuItems() {
        return null;
    }

    /** The older hooks: the content is built; whether the bar has a menu, its items, a tap on one. */
    protected void initViews() {
    }
    protected boolean hasTitleMenu() {
        return false;
    }
    protected List<TitleMenuItem> getTitleMenuItems() {
        return null;
    }
    protected void onTitleMenuClick(int funcId) {
    }
    /** Whether the bar shows its back button and its title. */
    protected boolean hasBackButton() {
        return true;
    }
    protected boolean hasTitleText() {
        return true;
    }
    /** A list's request has been answered. */
    public void finishRefresh() {
    }
    @Override
    public void onRefresh() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is inflated once per fragment instance; when the view is recreated, the
        // same container is first detached from its old parent, because Android refuses to add a
        // view that still has a parent.
        if(containerLayout == null) {
            containerLayout = (RelativeLayout) inflater.inflate(R.layout.wdb_title_bar_container, container, false);
        } else if(containerLayout.getParent() != null) {
            ((ViewGroup)containerLayout.getParent()).removeView(containerLayout);
        }
        return containerLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds only on the first pass: a reused container already has children, and without an
        // activity there is no context to inflate the bar with.
        if(containerLayout.getChildCount() <= 0 && !initialized && getActivity() != null) {
            RelativeLayout container = view.findViewById(R.id.wdb_title_bar_container);
            RelativeLayout titleBarLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.wdb_title_bar, null);
            titleBar = titleBarLayout.findViewById(R.id.wdb_title_bar);
            statusBarView = titleBarLayout.findViewById(R.id.status);
            if(isTitleBarVisible()) {
                titleBar.setVisibility(View.VISIBLE);
            } else {
                titleBar.setVisibility(View.GONE);
            }
            if (isStatusBarAdaptive() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //调整占位View高度
                ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
                layoutParams.height = AppUtil.getStatusHeight(getActivity());
                statusBarView.setLayoutParams(layoutParams);
            }
            //创建 title 视图
            initTitleBar();
            //创建内容视图
            contentView = this.createContentView(container);
            boolean overlapping = isContentOverlapping();
            // Non-overlapping: the bar goes in first and the content is placed below the view with
            // id re_root.
            if(!overlapping) {
                container.addView(titleBarLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if(contentView != null && contentView.getParent() == null) {
                    RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    contentParams.addRule(RelativeLayout.BELOW, R.id.re_root);
                    container.addView(contentView, contentParams);
                } else if (contentView != null) {
                    RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                    contentParams.addRule(RelativeLayout.BELOW, R.id.re_root);
                    contentView.setLayoutParams(contentParams);
                }
            }
            else {
                //内容视图铺满，标题栏添加在其上层
                if(contentView != null && contentView.getParent() == null) {
                    RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    try {
                        container.addView(contentView, contentParams);
                    } catch(Throwable ignored) {}
                }
                container.addView(titleBarLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            //创建loading layout
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The loading view sits below re_root in both modes and is added last, so it covers
            // the content but not the bar.
            params.addRule(RelativeLayout.BELOW, R.id.re_root);
            loadingView = new LoadingInfoView(getActivity());
            container.addView(loadingView, params);
            loadingView.setRefreshListener(this);
            // Menu buttons must exist before adjustTitlePadding, which reads the menu area's child
            // count.
            initMenuItems();
            adjustTitlePadding();
            onContentReady();
            initialized = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is cleared before the popup closes; showMoreMenu sets it again the next
        // time the popup opens.
        if(moreMenu != null && moreMenu.isShowing()) {
            moreMenu.setMenuListener((MenuPopupWindow.MenuPopupListener)null);
            moreMenu.dismiss();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When disabled, null is returned and the state is set to CHANGED at once, so isAnimating
        // never holds back the back button.
        boolean animationEnabled = isAnimationEnabled();
        Animation animation = null;
        if(animationEnabled) {
            if(enter) {
                animation = AnimationUtils.loadAnimation(AppUtil.getAppContext(), R.anim.wdb_fade_in);
            } else {
                animation = AnimationUtils.loadAnimation(AppUtil.getAppContext(), R.anim.wdb_fade_out);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationState = CHANGE_STATE.CHANGING;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationState = CHANGE_STATE.CHANGED;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        } else {
            animationState = CHANGE_STATE.CHANGED;
        }
        return animation;
    }

    /**
     * True only between a fade's start and end; the back button ignores taps then, so no pop or
     * finish starts in the middle of a transition.
     */
    public boolean isAnimating() {
        return animationState == CHANGE_STATE.CHANGING;
    }

    /**
     * 0 until onViewCreated has built the bar, and after that the measured height, which is 0
     * again before layout or while the bar is GONE.
     */
    public int getTitleBarHeight() {
        return titleBar != null ? titleBar.getHeight() : 0;
    }

    public int getStatusBarHeight(){
        return statusBarView != null ? statusBarView.getHeight() : 0;
    }

    private void initTitleBar() {
        backButton = titleBar.findViewById(R.id.wdb_back);
        titleText = titleBar.findViewById(R.id.wdb_title_text);
        titleSplit = titleBar.findViewById(R.id.wdb_title_split);
        menuArea = titleBar.findViewById(R.id.wdb_menu_area);
        backButton.setVisibility(hasBackButton() ? View.VISIBLE : View.GONE);
        titleText.setVisibility(hasTitleText() ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With fragments on the back stack, one is popped at once and a BaseMVPActivity
                // host is told through backUp; with an empty stack the activity is finished
                // instead.
                if (getFragmentManager().getBackStackEntryCount() > 0 && !isAnimating()) {
                    getFragmentManager().popBackStackImmediate();
                    FragmentActivity activity = TitleBarFragment.this.getActivity();
                    if (activity != null && activity instanceof BaseMVPActivity) {
                        ((BaseMVPActivity)activity).backUp();
                    }
                } else if (TitleBarFragment.this.getActivity() != null && !isAnimating()){
                    getActivity().finish();
                }
            }
        }));
        titleText.setOnClickListener(titleClickListener);
    }

    /**
     * Field initializer, so it already exists when initTitleBar attaches it; it is shared by the
     * title text and every menu view.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The overflow button opens the popup; the title text reports the fixed id
                // wdb_title_click; any other menu view reports its own id, which addMenuItem set
                // to the item id.
                case R.id.wdb_more_menu_items:
                    showMoreMenu();
                    break;
                case R.id.wdb_title_text:
                    TitleBarFragment.this.onMenuItemSelected(R.id.wdb_title_click);
                    break;
                default:
                    TitleBarFragment.this.onMenuItemSelected(v.getId());
                    break;
            }
        }
    };

    /**
     * Returns false, so key events stay unhandled unless a subclass overrides this.
     */
    public boolean onKey(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Popup rows arrive here through MenuPopupListener and take the same path as bar buttons.
     */
    @Override
    public void menuItemClick(int itemId) {
        this.onMenuItemSelected(itemId);
    }

    /**
     * Example: three items, one with inMoreMenu set, after sorting give two bar views, an overflow
     * button at position 2 and a popup with one row; with no inMoreMenu items there is no overflow
     * button and moreMenu stays null.
     */
    private void initMenuItems() {
        List<MenuItem2> menuItems = this.getMenuItems();
        int itemWidth = this.getResources().getDimensionPixelSize(R.dimen.wdb_title_bar_menu_item_width);
        int itemHeight = this.getResources().getDimensionPixelSize(R.dimen.wdb_titlebar_height);
        if(menuItems != null && menuItems.size() > 0) {
            Collections.sort(menuItems);
            Iterator<MenuItem2> iterator = menuItems.iterator();
            int index = 0;
            while(iterator.hasNext()) {
                MenuItem2 mi = iterator.next();
                if(!mi.inMoreMenu) {
                    this.addMenuItem(itemWidth, itemHeight, mi);
                    // Removing bar items from the list leaves exactly the rows that go into the
                    // popup.
                    iterator.remove();
                    index ++;
                }
            }
            if(menuItems.size() > 0) {
                this.addMenuItem(itemWidth, itemHeight, new MenuItem2.MenuItemBuilder(getActivity()).setId(R.id.wdb_more_menu_items).setPosition(index).setIconRes(R.drawable.wdb_more_menu_items_init).build());
                setupMoreMenu(menuItems);
            }
        }
    }

    /**
     * Picks the view by item: an iconRes of 0 gives a text Button sized to its text, the id
     * wdb_more gives a full-height WDBMoreMenu, and any other item gives an ImageButton of fixed
     * item width and bar height.
     */
    private void addMenuItem(int itemWidth, int itemHeight, MenuItem2 item) {
        View view;
        LinearLayout.LayoutParams params;
        if(item.iconRes == 0) {
            Button button = new Button(getActivity());
            view = button;
            button.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
            button.setText(item.title);
            button.setSingleLine(true);
            button.setIncludeFontPadding(false);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.wdb_sp07));
            button.setId(item.id);
            button.setPadding(0, this.getResources().getDimensionPixelSize(R.dimen.wdb_dp01_1), 0, 0);
            button.setTextColor(this.getResources().getColor(R.color.wdb_gray14));
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else if(item.id == R.id.wdb_more) {
            WDBMoreMenu wdbMoreMenu = new WDBMoreMenu(getActivity());
            view = wdbMoreMenu;
            int dimen = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9);
            wdbMoreMenu.setPadding(dimen, 0, dimen, 0);
            wdbMoreMenu.setId(item.id);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            ImageButton button = new ImageButton(getActivity());
            view = button;
            button.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
            button.setId(item.id);
            button.setImageResource(item.iconRes);
            int dimen09 = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9);
            int dimen115 = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 11.5f);
            // The overflow button gets 7.5 dp of horizontal padding instead of 9 dp; the vertical
            // padding is the same 11.5 dp for both.
            if(item.iconRes == R.drawable.wdb_more_menu_items_init) {
                dimen09 = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 7.5f);
            }
            button.setPadding(dimen09, dimen115, dimen09, dimen115);
            button.setScaleType(ImageView.ScaleType.CENTER_CROP);
            params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        }
        menuArea.addView(view, params);
        view.setOnClickListener(new ClickListenerWrapper(titleClickListener));
        menuViews.put(item.id, view);
    }

    private void setupMoreMenu(List<MenuItem2> remainItems) {
        moreMenu = new MenuPopupWindow(getActivity());
        moreMenu.setItems(remainItems);
        moreMenu.setMenuListener(this);
    }

    private void showMoreMenu() {
        // Opens only while the fragment is attached and visible and a popup exists, anchored below
        // the overflow button found through menuViews.
        if (!isDetached() && isVisible() && moreMenu != null) {
            moreMenu.setMenuListener(this);
            moreMenu.showAsDropDown(findMenuView(R.id.wdb_more_menu_items));
        }
    }

    protected View findMenuView(int menuItemId) {
        return menuViews.get(menuItemId);
    }

    /**
     * These setters use the bar views directly, so they may be called only after onViewCreated has
     * built the bar; alpha is applied through ColorBlendUtil.withAlpha.
     */
    protected void setTitleBarBackgroundColor(int color, float alpha) {
        this.titleBar.setBackgroundColor(ColorBlendUtil.withAlpha(alpha, color));
    }

    protected void setStatusBarBackgroundColor(int color, float alpha) {
        this.statusBarView.setBackgroundColor(ColorBlendUtil.withAlpha(alpha, color));
    }

    protected void setTitleSplitBackgroundColor(int color, float alpha) {
        this.titleSplit.setBackgroundColor(ColorBlendUtil.withAlpha(alpha, color));
    }

    protected void setBackButtonImage(int resId, float alpha) {
        this.backButton.setImageResource(resId);
        this.backButton.setAlpha(alpha);
    }

    /**
     * Only ImageButton and WDBMoreMenu views change; text Buttons and unknown ids, for which the
     * lookup gives null, are ignored.
     */
    protected void setMenuItemAlpha(int menuItemId, float alpha) {
        View view = menuViews.get(menuItemId);
        if(view instanceof ImageButton) {
            ((ImageButton)view).setAlpha(alpha);
        } else if(view instanceof WDBMoreMenu) {
            ((WDBMoreMenu)view).getImageView().setAlpha(alpha);
        }
    }

    /**
     * Same rule as setMenuItemAlpha: text Buttons and unknown ids are left unchanged.
     */
    protected void setMenuItemIcon(int menuItemId, int drawableId) {
        View view = menuViews.get(menuItemId);
        if(view instanceof ImageButton) {
            ((ImageButton)view).setImageResource(drawableId);
        } else if(view instanceof WDBMoreMenu) {
            ((WDBMoreMenu)view).setImageResource(drawableId);
        }
    }

    /**
     * Example: three menu views give a left padding of two item widths on the title; one view or
     * none leaves the padding untouched.
     */
    private void adjustTitlePadding() {
        int count = menuArea.getChildCount();
        if(count > 1) {
            int width = (count - 1) * getResources().getDimensionPixelSize(R.dimen.wdb_title_bar_menu_item_width);
            titleText.setPadding(width, 0, 0, 0);
        }
    }

    /**
     * Loading hides the whole bar even when isTitleBarVisible is true; INVISIBLE on the menu area
     * keeps its space for when the bar returns.
     */
    protected void showLoadingState() {
        menuArea.setVisibility(View.INVISIBLE);
        titleBar.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    /**
     * The bar comes back only if the page wants one, but the menu stays hidden while the error
     * shows.
     */
    protected void showErrorState() {
        if(isTitleBarVisible()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(false);
    }

    /**
     * Restores the bar and menu only for pages whose bar is visible; the loading view is removed
     * from layout.
     */
    protected void showContentState() {
        if(isTitleBarVisible()) {
            titleBar.setVisibility(View.VISIBLE);
            menuArea.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
    }

    protected RelativeLayout getTitleBar() {
        return titleBar;
    }

    /** The loading, error and message view over the content. */
    protected View getStateView() {
        return loadingView;
    }

    protected void showLoading() {
        showLoadingState();
    }

    protected void showContent() {
        showContentState();
    }

    /** A message with its picture in place of the content. */
    protected void showEmpty(String tip, int resId) {
        // Unlike the state methods, this leaves the bar and the menu area as they are.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showMessage(tip, resId);
    }

    protected void showError(Status status) {
        // Also leaves the bar and menu untouched, unlike showErrorState.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(status);
    }
}
