/*
 * Builds a shop screen with three tabs (home, all goods and new goods) in a view pager, under a
 * toolbar that fades in and out. onCreate reads shopId from the URL params. Without one it only
 * sets shouldFinish, and onResume then closes the activity. With one it asks for a seller story,
 * wires the views, tabs and listeners, and registers as a login observer until onDestroy. Weex
 * modules call back into it to navigate (push, pop, reload), to hand over share data (setInfo) and
 * to toggle loading on the home fragment. Toolbar buttons and menu items all go through
 * handleFunction, which can hold cart and report back until login succeeds.
 */
package com.fenvolin.qualator.buyer.weex;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.compat.UrlBaseActivity;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.pager.ShopFragmentPagerAdapter;
import com.fenvolin.qualator.buyer.dialog.share.QRShareDialog;
import com.fenvolin.qualator.buyer.fragment.WDArtistFragment;
import com.fenvolin.qualator.buyer.fragment.normalshop.CommonGoodsFragment;
import com.fenvolin.qualator.buyer.fragment.normalshop.ShopCategorySortFragment;
import com.fenvolin.qualator.buyer.fragment.shop.WXShopDetailHomeFragment;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.model.shop.WDSellerStoryResponse;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailInfoBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailProductCategoryBean;
import com.fenvolin.qualator.buyer.request.normalshop.WDSellerStoryRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.util.ReportUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.vap.api.commserver.CommonService;
import com.fenvolin.qualator.buyer.view.share.ShopShareView;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;
import com.taobao.weex.bridge.JSCallback;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.share.nav.ShareNavigator;
import com.jalnelix.android.lib.share.nav.JalneLixShare;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.sybeza.IPageNameView;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.android.wdb.business.tool.ColorBlendUtil;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.vap.android.Status;
import com.qualator.share.ShareHelper;
import com.qualator.share.link.CopyLinkShare;
import com.qualator.share.view.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wdb.android.jalnelix.com.basewx.util.ActivityUtil;
import wdb.android.jalnelix.com.basewx.util.NavigationHelper;
import wdb.android.jalnelix.com.basewx.extension.module.NavModule;
import wdb.android.jalnelix.com.basewx.extension.module.ShopShareInfoModule;
import wdb.android.jalnelix.com.basewx.extension.module.WXLoadingModule;

/**
 * Several callback interfaces are implemented so one instance serves login changes, share channel
 * picks, Weex navigation, Weex share info and Weex loading events.
 */
public class WeexShopDetailActivity extends UrlBaseActivity implements LoginStatusNotificationCenter.LoginStatusObserver, IPageNameView, ShareDialog.OnShareListener, NavModule.WeexNavEvent, ShopShareInfoModule.WeexShopShareInfoEvent, WXLoadingModule.WXLoadingEvent {

    public static final String TAB_NAME_HOME = "首页";
    public static final String TAB_NAME_ALL = "全部";
    public static final String TAB_NAME_NEW = "上新";
    /**
     * Index of the selected pager page, where 0 is the home tab. It chooses between scroll-driven
     * and opaque header styling, and between icon themes.
     */
    private int currentTab = 0;

    private View statusBar;
    private View toolbar;
    private View divideLine;
    private View toolbarBg;
    private PagerSlidingTabStrip tabStrip;
    private ForbidSlideViewPager viewPager;

    private List<String> tabTitles;
    private ArrayList<Fragment> fragments;

    private ImageView backButton;
    private ImageView searchButton;
    private ImageView cartButton;
    private WDBMoreMenu moreMenu;
    private ShopShareView shareView;
    private Bitmap qrBitmap;

    private WXShopDetailHomeFragment homeFragment;
    private WDArtistFragment artistFragment;
    private String shopId;
    /**
     * Action stopped by a failed login check. observe replays it once login succeeds. onResume
     * sets it back to null, so it only lives until the activity resumes again.
     */
    private Function pendingFunction;
    private ShopShareInfoModule.ShopShareInfo shareInfo;
    /**
     * Running scroll offset, used only when the home content is a RecyclerView. It returns to 0
     * when scrolling stops with zero deltas.
     */
    private int totalScrollY;
    /**
     * Header opacity clamped to 0..1, worked out from the home scroll position and applied by
     * updateHeaderAlpha.
     */
    private float headerAlpha;
    /**
     * 0 means the header is in its top-of-page style with the white icon set; 1 means the scrolled
     * style with the black icon set.
     */
    private int headerState = 0;
    private boolean shouldFinish = false;
    /**
     * 1 once a non-empty seller story URL has arrived. It is reported as the isStory page
     * property.
     */
    private byte isStory = 0;
    /**
     * Makes setInfo accept only the first non-null share info.
     */
    private boolean infoLoaded = false;

    /**
     * Only search, cart, report and share have branches in handleFunction. Any other value reaches
     * the default branch and does nothing.
     */
    private enum Function {
        search,
        cart,
        msg,
        main,
        feedback,
        report,
        share;   //分享
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the shop id is checked. When the id is missing, findViews never
        // runs and every view field stays null. Finishing is left to onResume.
        setContentView(R.layout.wdb_new_weex_shop);
        if (parseShopId()) {
            loadSellerStory();
            initViews();
        } else {
            shouldFinish = true;
        }
    }

    private void loadSellerStory() {
        // The story request is skipped only when the param equals "0" exactly. A missing or
        // different value still sends it.
        if("0".equals(params.get("showStory"))) {
            return;
        }
        WDSellerStoryRequest request = new WDSellerStoryRequest();
        request.setShopId(shopId);
        request.setType(1);
        VapClient.getService().getSellerStory(request, new BaseVapCallback() {

            @Override
            public void onResponse(Object o) {
                // The response is cast and passed on. Errors are ignored, so a failed request just
                // means no story dialog.
                onSellerStory((WDSellerStoryResponse) o);
            }

            @Override
            public void onError(Status status) {
            }

            public void onSellerStory(WDSellerStoryResponse response) {
                showStoryFragment(response);
            }
        });
    }

    private void initViews() {
        findViews();
        setupListeners();
        setupStatusBar();
        // Paired with unRegisterObserver in onDestroy, so the observer never outlives the
        // activity.
        LoginStatusNotificationCenter.getInstance().registerObserver(this);

    }

    @Override
    public void push(String url) {
        // Nothing happens once the activity is no longer valid. A null url becomes an empty string
        // and is passed to NavigationHelper.open unchanged.
        if (ActivityUtil.isActivityValid(this)) {
            if (null == url) {
                url = "";
            }
            // A string wrapped in braces is read as JSON with "title" and "path". A parse failure
            // is printed and nothing is opened.
            if (url.startsWith("{") && url.endsWith("}")) {
                //JSON
                try {
                    // Example: '{"title":"T","path":"p"}' opens
                    // NavigationHelper.buildUrl("T","p"). A missing key gives null for that
                    // argument.
                    JSONObject json = JSONObject.parseObject(url);
                    String title = (String) json.getObject("title", String.class);
                    String oUrl = (String) json.getObject("path", String.class);
                    NavigationHelper.open(this, NavigationHelper.buildUrl(title, oUrl));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //URL
                NavigationHelper.open(this, url);
            }
        }
    }

    @Override
    public void pop() {
        if (ActivityUtil.isActivityValid(this)) {
            finish();
        }
    }

    @Override
    public void reload(String url) {
        // 使用新链接刷新页面
        homeFragment.reloadWithPath(url);
    }

    @Override
    public void setNavBarTitle(String title) {
    }

    @Override
    public void setNavBarRightItem(String title, JSCallback callback) {
    }

    private void setupStatusBar() {
        // From Lollipop on, content stops fitting system windows, so the layout draws under the
        // status bar. The placeholder view is then sized to the status bar height, which keeps the
        // toolbar below it. Earlier versions keep the placeholder's layout height.
        WDBStatusBarUtils.transparentStatusBar(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().findViewById(android.R.id.content).setFitsSystemWindows(false);
            ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
            layoutParams.height = AppUtil.getStatusHeight(this);
            statusBar.setLayoutParams(layoutParams);
        }
    }


    private boolean parseShopId() {
        shopId = params.get("shopId");
        // A null or empty value fails, and onCreate then skips all setup.
        return !TextUtils.isEmpty(shopId);
    }

    private void findViews() {
        statusBar = findViewById(R.id.status);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        viewPager = (ForbidSlideViewPager) findViewById(R.id.viewpager);
        // Lets the user swipe between the tabs, besides tapping the strip.
        viewPager.setCanScroll(true);
        toolbar = findViewById(R.id.toolbar);
        divideLine = findViewById(R.id.divide_line);
        backButton = (ImageView) findViewById(R.id.img_back);
        searchButton = (ImageView) findViewById(R.id.img_search);
        cartButton = (ImageView) findViewById(R.id.img_cart);
        moreMenu = (WDBMoreMenu) findViewById(R.id.btn_menu);
        shareView = (ShopShareView) findViewById(R.id.wdb_share_parent);
        toolbarBg = findViewById(R.id.toolbar_bg);
    }

    private void showStoryFragment(WDSellerStoryResponse response) {
        if (null != response) {
            String story = response.sellerStoryUrl;
            if (!TextUtils.isEmpty(story)) {
                // isStory is set before the dialog is shown, so it is kept even if show throws. It
                // only reaches analytics at the next updatePageProperties, which runs from
                // onResume.
                isStory = 1;
                this.artistFragment = new WDArtistFragment();
                Bundle args = new Bundle();
                args.putString("url", story);
                this.artistFragment.setArguments(args);
                try {
                    // Any exception from showing the dialog is swallowed, and the page carries on
                    // without it.
                    this.artistFragment.show(getSupportFragmentManager(), "wd_artist");
                } catch (Exception e) {
                }
            }
        }
    }

    private void bindHomeScrollListener() {
        this.homeFragment.setScrollListener(new WXShopDetailHomeFragment.ScrollListener() {

            @Override
            public void onScrolled2(View view, int deltaX, int deltaY) {
                // 360dp in pixels. At density 2 this is 720px, and the fade threshold (half of it)
                // is 360px.
                float maxScrollY = 360 * getResources().getDisplayMetrics().density;

                int visibleDeltaY = deltaY;
                if (view instanceof RecyclerView) {
                    totalScrollY += deltaY;
                    // RecyclerView deltas are summed and shifted back by 30% of the maximum. At
                    // density 2, totalScrollY 500 gives 500 - 216 = 284. For other views the raw
                    // deltaY is used as the position.
                    visibleDeltaY = totalScrollY - (int) (0.3 * maxScrollY);
                }
                if (visibleDeltaY < maxScrollY / 2) {
                    // Before the threshold the toolbar fades out as the user scrolls. Visible 284
                    // of a 360 half gives 1 - 0.79 ≈ 0.21. A negative value such as -216 gives
                    // 1.6, clamped to 1.
                    float ratio = 1 - visibleDeltaY / (maxScrollY / 2);
                    headerAlpha = ratio < 0 ? 0 : ratio>1?1:ratio;
                    // Icons are swapped only when the state changes, not on every scroll event.
                    if (headerState == 1) {
                        headerState = 0;
                        updateIconTheme(true);
                    }
                    updateHeaderAlpha(0);
                } else {
                    // Past the threshold the header fades back in. Visible 540 gives (540-360)/360
                    // = 0.5. Anything at or beyond 720 is clamped to fully opaque.
                    headerAlpha = (float) (visibleDeltaY - maxScrollY / 2) / (float) (maxScrollY / 2);
                    headerAlpha = headerAlpha < 0 ? 0 : headerAlpha>1?1:headerAlpha;
                    if (headerState == 0) {
                        headerState = 1;
                        updateIconTheme(false);
                    }
                    updateHeaderAlpha(0);
                }
            }

            @Override
            public void onScrollStateChanged2(View view, int newState, int deltaX, int deltaY) {
                // An idle state with no movement means the content is back at rest, so the running
                // sum restarts.
                if (newState == 0 && deltaX == 0 && deltaY == 0) {
                    totalScrollY = 0;
                }
            }

            @Override
            public void onReset() {
                // The home fragment's reset closes the whole screen.
                finish();
            }
        });
    }

    /**
     * Base color for the status bar placeholder, which updateHeaderAlpha blends with the header
     * opacity: black below API 23, white from API 23 on.
     */
    private int getStatusBarColor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0xFF000000; // black
        }
        return 0xFFFFFFFF; // white
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against calling finish on an activity that is already finishing or gone.
                if (ActivityUtil.isActivityValid(WeexShopDetailActivity.this)) {
                    finish();
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFunction(Function.search);
            }
        });
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFunction(Function.cart);
            }
        });

        //店铺更多菜单
        moreMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu order is MSG, MAIN, FEEDBACK, then REPORT only when reporting is active,
                // then SHARE. The click switch here acts only on REPORT and SHARE.
                WDUT.commitClickEvent("shop_menu");
                ArrayList<WDBPopMenuHelper.WDBMenu> menus = WDBPopMenuHelper.buildMenus(
                        new WDBPopMenuHelper.WDBMenu.MenuType[]{
                                WDBPopMenuHelper.WDBMenu.MenuType.MSG,
                                WDBPopMenuHelper.WDBMenu.MenuType.MAIN,
                                WDBPopMenuHelper.WDBMenu.MenuType.FEEDBACK
                        });
                if (ReportUtil.isReportItemActive()) {
                    WDBPopMenuHelper.appendMenus(menus, WDBPopMenuHelper.WDBMenu.MenuType.REPORT);
                }
                WDBPopMenuHelper.appendMenus(menus, WDBPopMenuHelper.WDBMenu.MenuType.SHARE);
                WDBPopMenuHelper.showPopMenu(WeexShopDetailActivity.this, moreMenu, menus,
                        new WDBPopMenuHelper.OnWDBMenuClickListener() {
                            @Override
                            public void onMenuClick(WDBPopMenuHelper.WDBMenu menu) {
                                switch (menu.mMenuType) {
                                    case REPORT:
                                        handleFunction(Function.report);
                                        break;
                                    case SHARE:
                                        handleFunction(Function.share);
                                        break;
                                }
                            }
                        });
            }
        });

        // The two lists are filled in step, so title i labels fragment i. commitTabClick assumes
        // the order home, all, new.
        tabTitles = new ArrayList<>();
        fragments = new ArrayList<>();

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentTab is stored first because updateHeaderAlpha and the icon choice below
                // read it. Non-home tabs get an opaque header with black icons. Home restores its
                // look from headerState.
                currentTab = position;
                tabStrip.setCurrentPosition(currentTab);
                tabStrip.updateTab(1, 0, currentTab);
                updateHeaderAlpha(currentTab);
                commitTabClick(currentTab);
                if (position != 0) {
                    updateIconTheme(false);
                }else {
                    updateIconTheme(headerState == 0);
                }
            }
        };

        // The home fragment gets the shop id and the Weex path from the params. Its scroll
        // listener is bound before it joins the adapter.
        homeFragment = new WXShopDetailHomeFragment();
        Bundle data = new Bundle();
        data.putString("shopId", shopId);
        data.putString("wx-path", params.get("wx-path"));
        homeFragment.setArguments(data);
        bindHomeScrollListener();
        fragments.add(homeFragment);
        tabTitles.add(TAB_NAME_HOME);

        ShopCategorySortFragment categoryFragment = new ShopCategorySortFragment();
        Bundle categoryData = new Bundle();
        // The category fragment reads its id under the key shop_id, unlike the home fragment's
        // shopId.
        categoryData.putString("shop_id", shopId);
        categoryFragment.setArguments(categoryData);
        fragments.add(categoryFragment);
        tabTitles.add(TAB_NAME_ALL);

        CommonGoodsFragment nrFragment = new CommonGoodsFragment();
        // The new-goods fragment takes the id through a setter, not through arguments.
        nrFragment.setShopId(shopId);
        fragments.add(nrFragment);
        tabTitles.add(TAB_NAME_NEW);

        viewPager.setAdapter(new ShopFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        tabStrip.setIndicatorColor(0xFFFE5A4C);
        tabStrip.setTabTextColorStateList(ContextCompat.getColorStateList(getApplicationContext(), R.color.wdb_shop_top_tab_text_color));
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(listener);
        // currentTab has not changed yet at this point unless a page selection was already
        // reported, so the pager opens on the home tab.
        viewPager.setCurrentItem(getCurrentTab());
        tabStrip.updateTab(1, 0, getCurrentTab());
    }

    /**
     * On home in state 0 the backgrounds stay fully transparent, and only the toolbar content
     * follows headerAlpha. In every other case the backgrounds and the toolbar share one alpha,
     * which is 1 on the other tabs.
     */
    private void updateHeaderAlpha(int currentTabPosition) {
        float alpha;
        if (currentTabPosition == 0) {
            alpha = headerAlpha;
        } else {
            alpha = 1;
        }

        if (currentTabPosition == 0 && headerState==0) {
            setViewBackgroundColor(divideLine, 0xe0e0e0, 0);
            setViewBackgroundColor(toolbarBg, 0xFFFFFF, 0);
            setViewBackgroundColor(statusBar, getStatusBarColor(), 0);

        } else {
            setViewBackgroundColor(divideLine, 0xe0e0e0, alpha);
            setViewBackgroundColor(toolbarBg, 0xFFFFFF, alpha);
            setViewBackgroundColor(statusBar, getStatusBarColor(), alpha);
        }
        toolbar.setAlpha(alpha);
    }

    private void handleFunction(Function function) {
        // With no shop id, every action does nothing.
        if (!TextUtils.isEmpty(shopId)) {
            switch (function) {
                case search:
                    WDUT.commitClickEvent("shop_search");
                    Bundle searchBundle = new Bundle();
                    searchBundle.putString("shopId", shopId);
                    WDBRoute.searchGoodsInShop(this, searchBundle);
                    break;
                case cart:
                    // A failed login check stores the action and returns before the click event is
                    // logged. observe later runs the whole branch again, event included.
                    if (!AppUtil.checkLogin(this, null)) {
                        // 登录后再执行
                        pendingFunction = Function.cart;
                        return;
                    }
                    WDUT.commitClickEvent("shop_cart");
                    CommonService.cart();
                    break;
                case report:
                    if (!AppUtil.checkLogin(this, null)) {
                        // 登录后再执行
                        pendingFunction = Function.report;
                        return;
                    }
                    WDUT.commitClickEvent("shop_report");
                    ReportUtil.report(this, 2, shopId, "");
                    break;
                case share:
                    Map<String, String> shareArgs = new HashMap<String, String>();
                    shareArgs.put("shopid", shopId);
                    WDUT.commitClickEvent("shop_share", shareArgs);
                    // The activity is passed as the share listener, so the chosen channel comes
                    // back through onShare.
                    AppUtil.shareWithAll(this, this);
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The code after finish still runs, so page properties are sent even for a screen without
        // a shop id.
        if (shouldFinish) {
            finish();
        }
        pendingFunction = null;
        updatePageProperties();
    }

    @Override
    public void onDestroy() {
        // The observer is removed before super.onDestroy, so no login callback reaches a destroyed
        // activity.
        LoginStatusNotificationCenter.getInstance().unRegisterObserver(this);
        super.onDestroy();

        // Drops the cached QR image reference.
        qrBitmap = null;
    }

    @Override
    public void observe(LoginStatusNotificationCenter.STATUS status) {
        // Only LOGIN_STATUS replays the stored action. It is cleared before handleFunction, so a
        // login check that fails again can store it anew without looping.
        if (status != null && status != LoginStatusNotificationCenter.STATUS.NONE) {
            if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
                if (pendingFunction != null) {
                    Function function = pendingFunction;
                    pendingFunction = null;
                    handleFunction(function);
                }
            }
        }
    }

    @Override
    public void onShare(final int which) {
        // Without share info from the Weex page, every channel only shows a toast.
        if (shareInfo == null) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), R.string.wdb_shop_no_share_info);
            return;
        }
        // A null description becomes empty before it reaches shareDesc.
        String shopDesc = shareInfo.shopDescription == null ? "" : shareInfo.shopDescription;
        switch (which) {
            case 12:
                // The QR image is captured from shareView only once. The view is made visible and
                // the capture is posted so that it runs after a layout pass, then the view is
                // hidden again. Later shares reuse the cached bitmap. A null capture shows an
                // error and is tried again next time.
                if (qrBitmap == null) {
                    shareView.setVisibility(View.VISIBLE);
                    shareView.post(new Runnable() {
                        @Override
                        public void run() {
                            qrBitmap = shareView.getFixedView();
                            shareView.setVisibility(View.GONE);
                            if (qrBitmap != null) {
                                QRShareDialog.newInstance(qrBitmap, shareInfo.shopName, shopId, "shop")
                                        .show(getSupportFragmentManager(), "QRShareDialog");
                            } else {
                                ToastManager.appDefaultToast(AppUtil.getAppContext(), R.string.wdb_build_qrcode_error);
                            }
                        }
                    });
                } else {
                    QRShareDialog.newInstance(qrBitmap, shareInfo.shopName, shopId, "shop")
                            .show(getSupportFragmentManager(), "QRShareDialog");
                }
                break;
            case 16:
                JalneLixShare.Builder2 builder = new JalneLixShare.Builder2();
                // This channel builds its own share object from the shop name, logo and share URL,
                // and ignores the description.
                builder.setContent(shareInfo.shopName)
                        .setTag(JalneLixShare.FixTag.getShopTag())
                        .setPicUrl(shareInfo.shopLogo)
                        .setJumpUrl(shareInfo.shopShareUrl);
                ShareNavigator.share(builder.build(), AppUtil.getAppContext());
                break;
            case 1:
                // Uses the banner image when it is non-empty, and otherwise falls back to the shop
                // logo.
                ShareHelper.share(AppUtil.getAppContext(),
                        shareInfo.shopName,
                        AppUtil.getAppContext().getString(R.string.wdb_share_shop_wx),
                        TextUtils.isEmpty(shareInfo.bannerImg) ? shareInfo.shopLogo : shareInfo.bannerImg,
                        shareInfo.shopShareUrl, which, "shop", null, shopId);
                break;
            case 2:
                // Puts a fixed prefix string before the generated description, and always uses the
                // logo as the image.
                ShareHelper.share(AppUtil.getAppContext(),
                        shareInfo.shopName,
                        AppUtil.getAppContext().getString(R.string.wdb_share_shop_wxgroup)
                                + AppUtil.shareDesc(shopDesc, shareInfo.shopName,
                                which, 3),
                        shareInfo.shopLogo,
                        shareInfo.shopShareUrl, which, "shop", null, shopId);
                break;
            case 7:
                // Copies only the share URL and tags it as a copylink share.
                CopyLinkShare.copy(AppUtil.getAppContext(), shareInfo.shopShareUrl, "shop",
                        null, shopId, "copylink");
                break;
            default:
                // Every other channel code sends the shop name, the generated description, the
                // logo and the share URL.
                ShareHelper.share(AppUtil.getAppContext(),
                        shareInfo.shopName,
                        AppUtil.shareDesc(shopDesc, shareInfo.shopName, which, 3),
                        shareInfo.shopLogo,
                        shareInfo.shopShareUrl, which, "shop", null, shopId);
                break;
        }
    }

    @Override
    public void setInfo(ShopShareInfoModule.ShopShareInfo shopShareInfo) {
        // Only the first non-null info is stored and bound to the share view. Later calls are
        // ignored, even with different data.
        if (!infoLoaded && shopShareInfo != null) {
            shareInfo = shopShareInfo;
            pushShopInfo();
            infoLoaded = true;
        }
    }

    private void pushShopInfo() {
        // Builds the smallest shop model the share view needs: name, logo, share URL, and one
        // category holding one item whose main picture is itemPic. The share view renders the QR
        // card from it.
        WeiShopDetailInfoBean detailInfoBean = new WeiShopDetailInfoBean();
        detailInfoBean.shopName = shareInfo.shopName;
        detailInfoBean.shopLogo = shareInfo.shopLogo;
        detailInfoBean.shopShareUrl = shareInfo.shopShareUrl;

        List<WeiShopDetailProductCategoryBean> allDetailCategoriesBean = new ArrayList<>();

        WeiShopDetailProductCategoryBean categoryBean = new WeiShopDetailProductCategoryBean();
        List<WeiShopCommodityBean> goodsBeanList = new ArrayList<WeiShopCommodityBean>();
        WeiShopCommodityBean goodsBean = new WeiShopCommodityBean();
        goodsBean.itemMainPic = shareInfo.itemPic;
        goodsBeanList.add(goodsBean);
        categoryBean.items = goodsBeanList;
        allDetailCategoriesBean.add(categoryBean);

        shareView.bindShop(detailInfoBean, allDetailCategoriesBean, true);
    }

    private void setViewBackgroundColor(View view, int color, float alpha) {
        // ColorBlendUtil combines the color with alpha in 0..1 before it is set as the background.
        view.setBackgroundColor(ColorBlendUtil.applyAlpha(alpha, color));
    }

    /**
     * true picks the white drawables and the first tab text palette; false picks the black
     * drawables and the second palette. Both are applied together so icons and tabs stay matched.
     */
    private void updateIconTheme(boolean isDark) {
        backButton.setImageResource(isDark ? R.drawable.wdb_goods_white_back : R.drawable.wdb_goods_black_back);
        searchButton.setImageResource(isDark ? R.drawable.wdb_shop_search_white : R.drawable.wdb_shop_search_black);
        cartButton.setImageResource(isDark ? R.drawable.wdb_white_shopping_cart : R.drawable.wdb_black_shopping_cart);
        moreMenu.getImageView().setImageResource(isDark ? R.drawable.wdb_goods_white_more : R.drawable.wdb_goods_black_more);
        tabStrip.setTabTextColorStateListWithUpdate(ContextCompat.getColorStateList(getApplicationContext(), isDark ? R.color.wdb_shop_top_tab_text_color : R.color.wdb_mine_collect_tab_text_color_testb));
    }

    @Override
    public void showLoading() {
        // The Weex loading module may call before the fragment exists, so each of these forwarders
        // checks for null.
        if (this.homeFragment != null) {
            this.homeFragment.showLoading();
        }
    }

    @Override
    public void dismissLoading() {
        if (this.homeFragment != null) {
            this.homeFragment.hideLoading();
        }
    }

    @Override
    public void showError() {
        if (this.homeFragment != null) {
            this.homeFragment.showError();
        }
    }

    public void hideTab(){
        // INVISIBLE hides the strip but keeps its space in the layout.
        tabStrip.setVisibility(View.INVISIBLE);
    }

    private int getCurrentTab() {
        return this.currentTab;
    }

    private void updatePageProperties() {
        // shopId is always sent. cpc, spoor and adsk are sent only when non-empty. isStory goes
        // out as "0" or "1", and weex is fixed at "1".
        HashMap<String, String> properties = new HashMap<>();
        properties.put("shopId", shopId);
        if (!TextUtils.isEmpty(params.get("cpc"))) {
            properties.put("cpc", params.get("cpc"));
        }
        if (!TextUtils.isEmpty(params.get("spoor"))) {
            properties.put("spoor", params.get("spoor"));
        }
        if (!TextUtils.isEmpty(params.get("adsk"))) {
            properties.put("adsk", params.get("adsk"));
        }
        properties.put("isStory", isStory + "");
        properties.put("weex", "1");
        WDUT.updatePageProperties(properties);
    }

    @Override
    public String getTrickPageName() {
        return getSpmPageName();
    }

    private String getSpmPageName() {
        String spm = "";
        // Reads the spm value from this activity's manifest meta-data. It stays "" when there is
        // no meta-data. Bundle.getString returns null if the key is missing.
        try {
            ActivityInfo ai = getPackageManager().getActivityInfo(
                    this.getComponentName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                spm = ai.metaData.getString("spm");
            }
        } catch (PackageManager.NameNotFoundException e) {
            WDUT.logger.e(e.getMessage(), e);
        }
        return spm;
    }

    private void commitTabClick(int current) {
        String key = "";
        // Positions 0 to 2 map to the home, all and new tab events. Any other position sends an
        // empty key.
        switch (current) {
            case 0:
                key = "shop_tab_home";
                break;
            case 1:
                key = "shop_tab_all";
                break;
            case 2:
                key = "shop_tab_new";
        }
        WDUT.commitClickEvent(key);
    }

}
