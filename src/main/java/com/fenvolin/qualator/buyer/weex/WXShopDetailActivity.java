/*
 * Hosts a Weex-rendered page for one shopId beneath a native status bar and toolbar whose icons
 * and backgrounds cross-fade as the page scrolls. initLayout inflates the layout, attaches the
 * Weex view, wires the buttons and creates the Handler that later carries the delayed loading
 * dismissal, the white-screen check and JS-exception handling. Toolbar and menu taps go through
 * handleFunction, which parks cart and report in pendingFunction when the user is not logged in
 * and replays them from the login observer. Share info pushed by the Weex module feeds the share
 * callbacks and a native share view that supplies the QR bitmap. Render errors and JS exceptions
 * go through handleLoadFailure, while a view tree that has not deepened after rendering calls
 * onFailed directly, and both paths report to MonitorReporter.
 */
package com.fenvolin.qualator.buyer.weex;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.fenvolin.lib.utils.NetworkUtils;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.share.QRShareDialog;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailInfoBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailProductCategoryBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.util.ReportUtil;
import com.fenvolin.qualator.buyer.vap.api.commserver.CommonService;
import com.fenvolin.qualator.buyer.view.share.ShopShareView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.OnWXScrollListener;
import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.common.WXJSExceptionInfo;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.share.nav.ShareNavigator;
import com.jalnelix.android.lib.share.nav.JalneLixShare;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.ColorBlendUtil;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.vap.android.Status;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.share.ShareHelper;
import com.qualator.share.link.CopyLinkShare;
import com.qualator.share.view.ShareDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import wdb.android.jalnelix.com.basewx.WeexPageManager;
import wdb.android.vdian.com.basewx.monitor.MonitorReporter;
import wdb.android.vdian.com.basewx.utils.ActivityUtil;
import wdb.android.jalnelix.com.basewx.constant.WeexExtensionErrorCode;
import wdb.android.jalnelix.com.basewx.extension.module.ShopShareInfoModule;
import wdb.android.jalnelix.com.basewx.extension.module.WXLoadingModule;

/**
 * 微店详情的容器
 */
@Deprecated
public class WXShopDetailActivity extends InterceptorActivity implements LoginStatusNotificationCenter.LoginStatusObserver, OnWXScrollListener, ShareDialog.OnShareListener, WeexPageManager.WeexPageListener, ShopShareInfoModule.WeexShopShareInfoEvent, WXLoadingModule.WXLoadingEvent {

    /**
     * Toolbar views that onScrolled swaps between white and black icon sets and tints with a
     * scroll-driven alpha; all are bound in bindViews, so they are null before initLayout runs.
     */
    private ImageView backButton;
    private View statusBar;
    private View toolbar;
    private View divideLine;
    private ImageView cartButton;
    private ImageView searchButton;
    private WDBMoreMenu menuButton;

    // 待执行功能
    private Function pendingFunction;
    // 分享信息
    private ShopShareInfoModule.ShopShareInfo shareInfo;
    private ShopShareView shareView;


    /**
     * Running sum of dy received from a RecyclerView, in pixels; onScrolled reads it to place the
     * fade, and onScrollStateChanged zeroes it.
     */
    private int scrollOffset;

    /**
     * weex 渲染失败之后做的刷新次数，最多1次
     */
    private AtomicInteger reloadCount = new AtomicInteger(0);

    /**
     * Actions that handleFunction can receive; only search, cart, report and share have a branch
     * there, so msg, main and feedback fall into its default and do nothing.
     */
    private enum Function{
        search, cart, msg, main, feedback, report, share
    }

    /**********************声明周期相关********************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers for Weex scroll callbacks and login changes; onDestroy removes both, so the
        // two methods must stay paired.
        weexInstance.registerOnWXScrollListener(this);
        LoginStatusNotificationCenter.getInstance().registerObserver(this);
    }

    /**
     * Any deferred action is dropped on every resume, so a parked cart or report only runs if the
     * login notification arrives before the page resumes again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 重置待执行功能
        pendingFunction = null;
        updateTrackProperties();
    }

    /**
     * Unregisters from every source registered in onCreate and initLayout. Removing callbacks with
     * a null token clears all pending posts on the handler, including the delayed loading
     * dismissal and the white-screen check, but this only happens once a render check has been
     * scheduled.
     */
    @Override
    public void onDestroy() {
        LoginStatusNotificationCenter.getInstance().unRegisterObserver(this);
        if (weexInstance.getWXScrollListeners() != null) {
            weexInstance.getWXScrollListeners().remove(this);
        }
        WeexPageManager.getInstance().unregister(this);
        super.onDestroy();
        if (renderCheckTask != null && handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**********************登录相关********************************/
    @Override
    public void observe(LoginStatusNotificationCenter.STATUS status) {
        // Null and NONE are ignored. On LOGIN_STATUS the pending action is cleared before it is
        // replayed, so if handleFunction finds the user still logged out and parks it again, the
        // newly parked value is not overwritten.
        if (status == null || status == LoginStatusNotificationCenter.STATUS.NONE) {
            return;
        }
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            // 登录成功后执行之前待执行的功能
            if (pendingFunction != null) {
                Function function = pendingFunction;
                pendingFunction = null;
                handleFunction(function);
            }
        }
    }

    /**
     * 处理标题栏和菜单的功能
     *
     * @param function 页面功能
     */
    private void handleFunction(Function function) {
        // Every action needs a shopId; with an empty or null id the tap does nothing and nothing
        // is parked. Cart and report check login first and, when it fails, store themselves in
        // pendingFunction and return without tracking, so observe can replay them later.
        if (TextUtils.isEmpty(shopId)) {
            return;
        }
        switch (function) {
            case search:
                WDUT.commitClickEvent("shop_search");

                Bundle bundle = new Bundle();
                bundle.putString("shopId", shopId);
                WDBRoute.searchGoodsInShop(this, bundle);
                break;
            case cart:
                //检查登录
                if (!AppUtil.checkLogin(this, null)) {
                    pendingFunction = Function.cart;
                    return;
                }
                WDUT.commitClickEvent("shop_cart");

                CommonService.cart();
                break;
            case report:
                if (!AppUtil.checkLogin(this, null)) {
                    pendingFunction = Function.report;
                    return;
                }

                WDUT.commitClickEvent("shop_report");
                ReportUtil.report(this, 2, shopId, "");
                break;
            case share:
                Map<String, String> map = new HashMap<>();
                map.put("shopid", shopId);
                WDUT.commitClickEvent("shop_share", map);
                AppUtil.shareWithAll(this, this);
                break;
            default:
                break;
        }
    }

    // --------------分享相关-----------------

    @Override
    public void onShare(int shareType) {
        // Without share info from the Weex module, a toast is shown and no share happens. A null
        // description becomes an empty string before being passed to AppUtil.shareDesc. Type 1
        // uses only a fixed string resource as content, type 2 prefixes that resource to the
        // generated description, and the default branch uses the generated description alone. Type
        // 12 needs a bitmap from the share view and shows an error toast when none is available.
        if (shareInfo == null) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), R.string.wdb_shop_no_share_info);
            return;
        }

        String shopDesc = (shareInfo.shopDescription == null) ? "" : shareInfo.shopDescription;
        switch (shareType) {
            case 1:
                String contentQuan = AppUtil.getAppContext().getString(R.string.wdb_share_shop_wx);
                ShareHelper.share(AppUtil.getAppContext(), shareInfo.shopName, contentQuan, shareInfo.shopLogo, shareInfo.shopShareUrl, shareType, "shop", null, shopId);
                break;

            case 2:
                String contentFri = AppUtil.getAppContext().getString(R.string.wdb_share_shop_wxgroup) + AppUtil.shareDesc(shopDesc, shareInfo.shopName, shareType, 3);
                ShareHelper.share(AppUtil.getAppContext(), shareInfo.shopName, contentFri, shareInfo.shopLogo, shareInfo.shopShareUrl, shareType, "shop", null, shopId);
                break;
            case 12:
                Bitmap logoBitmap = getShareBitmap();
                if (logoBitmap != null) {
                    QRShareDialog.newInstance(logoBitmap, shareInfo.shopName, shopId, "shop").show(getSupportFragmentManager(), "QRShareDialog");
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), R.string.wdb_build_qrcode_error);
                }
                break;

            case 7:
                CopyLinkShare.copyLink(AppUtil.getAppContext(), shareInfo.shopShareUrl, "shop", null, shopId, "copylink");
                break;

            case 16:
                JalneLixShare.Builder2 builder = new JalneLixShare.Builder2();
                builder.setContent(shareInfo.shopName)
                        .setTag(JalneLixShare.FixTag.getShopTag())
                        .setPicUrl(shareInfo.shopLogo)
                        .setJumpUrl(shareInfo.shopShareUrl);
                ShareNavigator.share(builder.build(), AppUtil.getAppContext());
                break;

            default:
                String shareDesc = AppUtil.shareDesc(shopDesc, shareInfo.shopName, shareType, 3);
                ShareHelper.share(AppUtil.getAppContext(), shareInfo.shopName, shareDesc, shareInfo.shopLogo, shareInfo.shopShareUrl, shareType, "shop", null, shopId);
                break;
        }
    }

    /**
     * Order matters: views must be bound before listeners and the status bar are set up, and
     * setupStatusBar creates the handler that render callbacks rely on.
     */
    @Override
    protected void initLayout() {
        setContentView(R.layout.wdb_activity_weex_shop_detail);
        attachWeexView((ViewGroup) findViewById(R.id.container));
        bindViews();
        setClickListeners();
        setupStatusBar();

        WeexPageManager.getInstance().register(this);
    }

    /**
     * loadingView comes from the inherited findView helper; the other views are looked up and cast
     * directly.
     */
    private void bindViews() {
        statusBar = findViewById(R.id.status);
        toolbar = findViewById(R.id.toolbar);
        divideLine = findViewById(R.id.divide_line);
        backButton = (ImageView) findViewById(R.id.img_back);
        searchButton = (ImageView) findViewById(R.id.img_search);
        cartButton = (ImageView) findViewById(R.id.img_cart);
        menuButton = (WDBMoreMenu) findViewById(R.id.btn_menu);
        loadingView = findView(R.id.loading);
        shareView = (ShopShareView) findViewById(R.id.wdb_share_parent);
    }

    /**
     * The back button finishes only when ActivityUtil.canFinish allows it. The loading view's
     * refresh action reloads the page, and this is how the error page shown by handleLoadFailure
     * is retried.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityUtil.canFinish(WXShopDetailActivity.this)) {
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

        loadingView.setRefreshListener(new LoadingInfoView.RefreshListener() {
            @Override
            public void onRefresh() {
                reloadPage();
            }
        });


        // Builds the menu on each tap: message, home and feedback are always present, report only
        // when ReportUtil enables it, and share is always last. Only report and share are routed
        // to handleFunction here; other menu types are left to the default branch.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("shop_menu");
                ArrayList<WDBPopMenuHelper.WDBMenu> items = WDBPopMenuHelper.buildMenus(WDBPopMenuHelper.WDBMenu.MenuType.MSG,
                        WDBPopMenuHelper.WDBMenu.MenuType.MAIN,
                        WDBPopMenuHelper.WDBMenu.MenuType.FEEDBACK);

                if (ReportUtil.isReportItemActive()) {
                    WDBPopMenuHelper.appendMenus(items, WDBPopMenuHelper.WDBMenu.MenuType.REPORT);
                }
                WDBPopMenuHelper.appendMenus(items, WDBPopMenuHelper.WDBMenu.MenuType.SHARE);
                WDBPopMenuHelper.showPopMenu(WXShopDetailActivity.this, menuButton, items, new WDBPopMenuHelper.OnWDBMenuClickListener() {
                    @Override
                    public void onMenuClick(WDBPopMenuHelper.WDBMenu menu) {
                        switch (menu.mMenuType) {
                            case REPORT:
                                handleFunction(Function.report);
                                break;
                            case SHARE:
                                handleFunction(Function.share);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * On Lollipop and above, content is laid out under the system bar and the placeholder status
     * view is resized to the status bar height, so the toolbar sits just below it. The handler is
     * created at the end regardless of SDK level.
     */
    private void setupStatusBar() {
        AppUtil.makeStatusBarTransparent(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Disabling fitsSystemWindows on the content view lets the page draw behind the
            // transparent status bar.
            getWindow().getDecorView().findViewById(android.R.id.content).setFitsSystemWindows(false);
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = AppUtil.getStatusHeight(WXShopDetailActivity.this);
            statusBar.setLayoutParams(params);
        }

        handler = new Handler();
    }

    @Override
    public String spm()  {
        return "shopDetail";
    }

    /**
     * Makes the loading view visible and puts it in the loading state before a new instance
     * renders; showLoading runs again even when the view was already visible.
     */
    @Override
    protected void resetInstance() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
        loadingView.showLoading();
    }

    /**
     * Created in setupStatusBar on the thread that runs initLayout; onRenderDone and
     * onRenderSuccess use it without a null check, while onJSException checks for null first.
     */
    private Handler handler;

    /**
     * 渲染完成后延迟隐藏加载视图
     */
    @Override
    protected void onRenderDone() {
        // The loading overlay is kept for a fixed 5000 ms after the render finishes before it is
        // hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }, 5000);
    }

    /**
     * Loading is dismissed for every error code. JS execution errors are neither reported nor
     * treated as load failures here; every other code is reported with the shop id and goes to
     * handleLoadFailure as a non-JS failure.
     */
    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        dismissLoading();
        HashMap<String, String> message = new HashMap<>();
        if (!TextUtils.isEmpty(msg)) {
            message.put("msg", msg);
        }
        message.put("id", shopId);
        if (!WXErrorCode.WX_ERR_JS_EXECUTE.getErrorCode().equals(errCode)) {
            MonitorReporter.reportError("shopDetail", weexInstance.getBundleUrl(), errCode, message);
            handleLoadFailure(false);
        }
    }

    /**
     * The latest scheduled white-screen check. onDestroy tests it to decide whether to clear the
     * handler.
     */
    private WhiteScreenCheckTask renderCheckTask;

    /**
     * 渲染完之后去监控是否是白屏的情况
     * @param instance
     * @param width
     * @param height
     */
    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        super.onRenderSuccess(instance, width, height);

        //获取父布局层级，作为记录一会儿再次比较
        int viewDepth = getMaxViewDepth(weexRootView, 0, 0);

        // Depth is measured right after rendering and compared against a second measurement once
        // the wait has passed. For example, with a wait of 5000 ms, a tree that is still 3 levels
        // deep after 5 seconds counts as a white screen.
        renderCheckTask = new WhiteScreenCheckTask(this, viewDepth);
        handler.postDelayed(renderCheckTask, getWhiteScreenWaitTime());
        HashMap<String, String> message = new HashMap<>();
        message.put("id", shopId);
        MonitorReporter.reportEvent("shopDetail", 3202, "RenderSuccess", weexInstance.getBundleUrl(), null, message);
    }

    /**
     * Reads the wait in milliseconds from the config center. For example, "3000" yields 3000; an
     * empty or missing value, or "abc" which makes parseLong throw, falls back to 5000.
     */
    private long getWhiteScreenWaitTime() {
        String waitTime = ConfigCenter.getInstance().getConfigSync("white_screen_wait_time", String.class);
        if (!TextUtils.isEmpty(waitTime)) {
            try {
                return Long.parseLong(waitTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 5000;
    }

    /**
     * Holds the activity weakly, so a check still queued on the handler does not keep a destroyed
     * activity reachable, and it does nothing once the activity is collected.
     */
    private static class WhiteScreenCheckTask implements Runnable {

        private int expectedDepth;
        private WeakReference<WXShopDetailActivity> activityRef;

        public WhiteScreenCheckTask(WXShopDetailActivity activity, int expectedDepth) {
            this.expectedDepth = expectedDepth;
            this.activityRef = new WeakReference<WXShopDetailActivity>(activity);
        }

        @Override
        public void run() {
            if (activityRef != null && activityRef.get() != null) {
                int actualDepth = getMaxViewDepth(activityRef.get().weexRootView, 0, 0);
                // A depth equal to or less than the one recorded after rendering means no content
                // was added, so the page is reported as white and downgraded through onFailed.
                if (actualDepth <= expectedDepth) {
                    // 层级关系未变化，则认为页面是白屏的
                    HashMap<String, String> message = new HashMap<>();
                    message.put("msg", WeexExtensionErrorCode.WX_WHITE_SCREEN.getDegradErrorMsg());
                    message.put("id", activityRef.get().shopId);
                    MonitorReporter.reportError("shopDetail", activityRef.get().weexInstance.getBundleUrl(),
                            WeexExtensionErrorCode.WX_WHITE_SCREEN.getDegradErrorCode(), message);
                    activityRef.get().onFailed();
                }
            }
        }
    }

    /**
     * 获取View子节点的最大深度
     *
     * @param contentView
     * @param parentIndex
     * @param maxDepth
     */
    private static int getMaxViewDepth(View contentView, int parentIndex, int maxDepth) {
        // Returns how many levels lie below the given view. Each ViewGroup with children raises
        // the running depth to at least parentIndex + 1 and passes it to every child, and the
        // largest result wins. For root, LinearLayout and TextView: call(root,0,0) passes 1 to the
        // LinearLayout, which passes 2 to the TextView, giving 2. A null view, a non-ViewGroup or
        // an empty group returns the maxDepth it was given, so a lone root gives 0.
        if (contentView != null && (contentView instanceof ViewGroup)) {
            ViewGroup viewGroup = (ViewGroup) contentView;
            int childCount = viewGroup.getChildCount();

            if (childCount > 0) {
                int parnetDepth = (parentIndex + 1) > maxDepth ? (parentIndex + 1) : maxDepth;
                for (int i = 0; i < childCount; i++) {
                    int childDepth = getMaxViewDepth(viewGroup.getChildAt(i), parentIndex + 1, parnetDepth);
                    if (childDepth > maxDepth) {
                        maxDepth = childDepth;
                    }
                }
            }
        }
        return maxDepth;
    }

    private Bitmap getShareBitmap() {
        return shareView.getFixedView();
    }

    @Override
    public void setInfo(ShopShareInfoModule.ShopShareInfo info) {
        shareInfo = info;
        updateShopInfoView();
    }

    /**
     * Adapts the share info into the bean shapes the share view expects: shop name, logo and URL,
     * plus one category holding one item whose main picture is the shared item picture. Nothing is
     * bound while shareInfo is null.
     */
    private void updateShopInfoView() {
        if (shareInfo != null) {
            WeiShopDetailInfoBean shopDetailInfo = new WeiShopDetailInfoBean();
            shopDetailInfo.shopName = shareInfo.shopName;
            shopDetailInfo.shopLogo = shareInfo.shopLogo;
            shopDetailInfo.shopShareUrl = shareInfo.shopShareUrl;

            List item = new ArrayList<WeiShopCommodityBean>();
            WeiShopCommodityBean itemBean = new WeiShopCommodityBean();
            itemBean.itemMainPic = shareInfo.itemPic;
            item.add(itemBean);
            WeiShopDetailProductCategoryBean module = new WeiShopDetailProductCategoryBean();
            module.items = item;
            List styleList = new ArrayList<WeiShopDetailProductCategoryBean>();
            styleList.add(module);
            shareView.bindShop(shopDetailInfo, styleList);
        }
    }

    //---------------滚动相关-----------------
    @Override
    public void onScrolled(View view, int dx, int dy) {

        // For non-RecyclerView sources only this single event's dy is used, so the fade then
        // follows each scroll step rather than the total distance.
        int orderY = dy;

        // The fade spans 360 dp converted to pixels, with the icon swap at its midpoint. At
        // density 2 the span is 720 px and the midpoint is 360 px.
        float targetScrollDis = 360 * getResources().getDisplayMetrics().density;

        if (view instanceof RecyclerView) {

            scrollOffset += dy;
            // Shifts the fade start by 30 percent of the span. At density 2, offset 500 gives
            // orderY 500 - 216 = 284, and an offset of 216 or less gives zero or below, which
            // clamps to full white icons.
            orderY = scrollOffset - (int) (targetScrollDis * 0.3);
        }


        int toolbarColor = getResources().getColor(R.color.wdb_titlebar_bg);
        int statusColor = getResources().getColor(R.color.wdb_black);
        int dividerColor = getResources().getColor(R.color.wdb_line);

        float alpha;
        // First half: white icons fade from alpha 1 to 0 while the bars stay fully transparent. At
        // density 2, orderY 284 gives 1 - 284/360, about 0.21.
        if (orderY < targetScrollDis / 2) {
            alpha = 1.0f - orderY / (targetScrollDis / 2);
            if (alpha < 0.0f) {
                alpha = 0.0f;
            } else if (alpha > 1.0f) {
                alpha = 1.0f;
            }
            setIconWithAlpha(backButton, R.drawable.wdb_goods_white_back, alpha);
            setIconWithAlpha(searchButton, R.drawable.wdb_shop_search_white, alpha);
            setIconWithAlpha(cartButton, R.drawable.wdb_white_shopping_cart, alpha);
            setIconWithAlpha(menuButton.getImageView(), R.drawable.wdb_goods_white_more, alpha);
            setBackgroundWithAlpha(statusBar, 0, 0.0f);
            setBackgroundWithAlpha(toolbar, 0, 0.0f);
            setBackgroundWithAlpha(divideLine, dividerColor, 0.0f);
            return;
        }

        // Second half: black icons and bar colours rise from alpha 0 to 1. At density 2, orderY
        // 584 gives (584 - 360)/360, about 0.62, and anything past 720 clamps to 1.
        alpha = (orderY - targetScrollDis / 2) / (targetScrollDis / 2);
        if (alpha < 0.0f) {
            alpha = 0.0f;
        } else if (alpha > 1.0f) {
            alpha = 1.0f;
        }
        setIconWithAlpha(backButton, R.drawable.wdb_goods_black_back, alpha);
        setIconWithAlpha(searchButton, R.drawable.wdb_shop_search_black, alpha);
        setIconWithAlpha(cartButton, R.drawable.wdb_black_shopping_cart, alpha);
        setIconWithAlpha(menuButton.getImageView(), R.drawable.wdb_goods_black_more, alpha);
        setBackgroundWithAlpha(statusBar, statusColor, alpha);
        setBackgroundWithAlpha(toolbar, toolbarColor, alpha);
        setBackgroundWithAlpha(divideLine, dividerColor, alpha);

    }

    /**
     * Zeroes the accumulated offset only when newState, scrollState and deltaY are all 0.
     */
    @Override
    public void onScrollStateChanged(View view, int newState, int scrollState, int deltaY) {
        if (newState == 0 && scrollState == 0 && deltaY == 0) {
            scrollOffset = 0;
        }
    }

    /**
     * 更新图标并设置透明度
     */
    private void setIconWithAlpha(ImageView icon, int resId, float alpha) {
        Object tag = icon.getTag();

        // The tag caches the drawable id last set, so the image is only reloaded when the white
        // and black sets switch; alpha is applied on every call.
        if (!(tag instanceof Integer) || !tag.equals(resId)) {
            icon.setImageResource(resId);
            icon.setTag(resId);
        }
        icon.setAlpha(alpha);
    }

    /**
     * Combines the colour with the alpha through ColorBlendUtil before setting it, so the bars
     * tint gradually instead of jumping.
     */
    private void setBackgroundWithAlpha(View v, int color, float alpha) {
        v.setBackgroundColor(ColorBlendUtil.applyAlpha(alpha, color));
    }

    /*********************Loading相关*******************************/
    private LoadingInfoView loadingView;

    /**
     * Both methods only toggle visibility and skip setVisibility when the view is already in the
     * target state.
     */
    @Override
    public void showLoading() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissLoading() {
        if (loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        if (loadingView == null) {
            return;
        }

        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Shows a generic error status, then resets load state through the inherited
        // resetLoadState.
        loadingView.showError(new Status(-1, "", ""));
        resetLoadState();
    }

    /**
     * Page tracking properties are refreshed on each resume; cpc and spoor come from pageParams
     * and are put in as-is, even when missing.
     */
    private void updateTrackProperties() {
        HashMap<String, String> trackProperties = new HashMap<>();
        trackProperties.put("shopId", shopId);
        trackProperties.put("cpc", pageParams.get("cpc"));
        trackProperties.put("spoor", pageParams.get("spoor"));
        trackProperties.put("weex", "1");
        WDUT.updatePageProperties(trackProperties);
    }

    /**
     * Reports a downgrade event with the shop id before delegating to the inherited failure
     * handling; the white-screen check and handleLoadFailure both end here.
     */
    @Override
    public void onFailed() {
        HashMap<String, String> message = new HashMap<>();
        message.put("id", shopId);
        MonitorReporter.reportEvent("shopDetail", 3212, "DownGrade", weexInstance.getBundleUrl(), null, message);

        super.onFailed();
    }

    /**
     * Load state is reset and the template path swapped before reloadPage runs, so the reload uses
     * the new path.
     */
    @Override
    public void reload(String tplPath) {
        resetLoadState();
        wxPath = tplPath;
        reloadPage();
    }

    /**
     *  JS 异常时显示错误页并上报
     */
    @Override
    public void onJSException(final WXJSExceptionInfo exception) {
        // The exception can be delivered off the handler's thread, so handling is posted to it;
        // before initLayout has created the handler, the exception is dropped.
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                handleLoadFailure(true);
                // Round-trips the exception through fastjson to get a flat map for reporting; the
                // shop id is added only when parsing yields a map.
                HashMap<String, String> error = JSON.parseObject(JSON.toJSONString(exception), HashMap.class);
                if (error != null) {
                    error.put("id", shopId);
                }
                MonitorReporter.reportJSError("shopDetail", weexInstance.getBundleUrl(), exception.getErrCode(), error);
            }
        });
    }

    /**
     * 降级策略
     * @param isExceptionTrigle
     */
    private void handleLoadFailure(boolean isExceptionTrigle) {

        // The Weex instance is told about the failure before any error UI is chosen.
        if (weexInstance != null) {
            // 通知 weex 实例加载失败
            weexInstance.onRenderFailed();
        }

        // JS exceptions always show the error page. Otherwise, with network available and no
        // earlier retry, the error page is shown and the retry marked used, leaving the reload to
        // the user's refresh. A second failure, or no network, downgrades through onFailed.
        if (isExceptionTrigle) {
            showError();
        } else if (NetworkUtils.hasNetWork(this) && !hasRetried()) {
            // 刷新一次
            showError();
            reloadCount.set(1);
        } else {
            onFailed();
        }
    }

    /**
     * True once handleLoadFailure has marked a retry; in this class the counter is only ever set
     * to 1, so at most one error page is offered before downgrading.
     */
    private boolean hasRetried() {
        return reloadCount != null && reloadCount.get() >= 1;
    }
}
