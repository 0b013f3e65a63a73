/*
 * Shows a shop's detail page: a collapsing head with shop info, a five-tab pager (home web page,
 * all goods, new goods, promotions, videos) and floating follow, share and menu controls, all
 * keyed by the shopId URL parameter. onCreate reads shopId, registers two local broadcast
 * receivers and starts two requests in parallel: base info, and the shop's follow flags when
 * logged in. Whichever of the two finishes second shows the on-sale subscribe dialog, through the
 * readShowOnSaleDialog flag. Base info builds the tabs and fills the head, or leaves the page
 * through a degrade URL or master-shop routing. Flag data drives the follow views, a delayed
 * notification pop and a stay timer that reveals a follow layer. Login changes, screenshot events
 * and tab selections feed back into the same fields, and lifecycle callbacks toggle mStateEnable
 * so the on-sale dialog is only committed while fragment state can still change.
 */
package com.jalnelix.android.wdb.shop.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONArray;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.fenvolin.compat.UrlBaseActivity;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.util.GpsManager;
import com.jalnelix.android.wdb.business.common.util.ScreenAdaptUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.ShareTextPanelBean;
import com.jalnelix.android.wdb.share.model.ShopDetailTemplateModel;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.dialog.NotificationDialog;
import com.jalnelix.android.wdb.shop.dialog.OnSaleSubscribeDialog;
import com.jalnelix.android.wdb.shop.fragment.CommonGoodsFragmentV1;
import com.jalnelix.android.wdb.shop.fragment.H5ShopDetailHomeFragment;
import com.jalnelix.android.wdb.shop.fragment.PromotionInfoFragment;
import com.jalnelix.android.wdb.shop.fragment.ShopCategorySortFragmentV1;
import com.jalnelix.android.wdb.shop.fragment.VideoFragment;
import com.jalnelix.android.wdb.shop.model.FollowUserResponse;
import com.jalnelix.android.wdb.shop.request.AutoRouteReq;
import com.jalnelix.android.wdb.shop.request.BaseInfoRequest;
import com.jalnelix.android.wdb.shop.request.FollowUserInfoRequest;
import com.jalnelix.android.wdb.shop.request.HasNewActivityRequest;
import com.jalnelix.android.wdb.shop.request.HasVideoFlagRequest;
import com.jalnelix.android.wdb.shop.request.PreRouteReq;
import com.jalnelix.android.wdb.shop.request.ShopFlagRequest;
import com.jalnelix.android.wdb.shop.response.BaseInfoResponse;
import com.jalnelix.android.wdb.shop.response.RouteResp;
import com.jalnelix.android.wdb.shop.response.ShopFlagResponse;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorCallback;
import com.jalnelix.android.wdb.shop.thor.ThorServices;
import com.jalnelix.android.wdb.shop.view.FocusShopFloatingLayer;
import com.jalnelix.android.wdb.shop.view.ShopBottomView;
import com.jalnelix.android.wdb.shop.view.ShopFocusView;
import com.jalnelix.android.wdb.shop.view.ShopHeadView;
import com.jalnelix.android.wdb.shop.view.ShopMenuView;
import com.jalnelix.android.wdb.shop.view.ShopTabLayout;
import com.jalnelix.android.wdb.shop.view.ShopWebView;
import com.jalnelix.android.wdb.shop.widget.ShopPagerSlidingTabStrip;
import com.jalnelix.android.wdb.webview.util.WebViewHookUtil;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import melrelor.follow.ShopFollowManager;
import melrelor.service3.ShopThorApi;
import melrelor.shop2.ShopPagerAdapter;
import melrelor.shop3.AppContextHolder;
import melrelor.shop3.CartLauncher;
import melrelor.shop3.CloseLayerDayCache;
import melrelor.shop3.NewActivityViewTimeCache;
import melrelor.shop3.ReportUtil2;
import melrelor.shop3.SoftKeyboardResizer;
import melrelor.shop3.SubscribeTimeCache;

/**
 * 店铺详情页
 */
public class WeexShopDetailActivity extends
                                    UrlBaseActivity implements LoginStatusNotificationCenter.LoginStatusObserver,
                                                               ShopMenuView.CloseBtnListener,
                                                               ShopMenuView.MenuItemListener,
                                                               ShopPagerAdapter.FragmentProvider {

    /**
     * Cart or report action requested while logged out. observe replays it once login succeeds,
     * but onResume clears it, so it only survives until this page is shown again.
     */
    private ShopMenuView.Function mLazyFunction;
    /**
     * Set by the dialog broadcast and cleared in onPause, so NotificationDialog appears on the
     * next onResume only if the broadcast arrived after the last pause.
     */
    private boolean showDialog;
    /**
     * Extras copied from the dialog broadcast and passed unchanged to
     * NotificationDialog.newInstance.
     */
    private String tagImg;
    private String tagColor;
    private String tagTitle;
    private String tagId;
    private String spoor;
    /**
     * Promotion tab entry. Its content is either the configured title or the default, and
     * TAB_NAME_PROMOTION is kept equal to it so lookups by name find this tab.
     */
    private ShopPagerSlidingTabStrip.TabContent promotionTab;
    private ForbidSlideViewPager mViewPager;
    private ShopHeadView shopHeadView;
    private BaseInfoResponse baseInfoResponse;
    private String mShopId;
    private String mShopperId;
    /**
     * Pager positions. They must match the order in which createTabLayouts adds titles, because
     * getFragmentByPosition and commitWDUT switch on these values.
     */
    private static final int HOME_PAGE = 0;
    private static final int ALL_PAGE = 1;
    private static final int NEW_PAGE = 2;
    private static final int ACTIVITY_PAGE = 3;
    private static final int VIDEO_PAGE = 4;
    /**
     * Scroll distance in pixels over which the floating shopper bar and the status strip fade in
     * before the head is fully collapsed.
     */
    private static final float GRADUAL_CHANGE_RAGE = 40f;
    /**
     * Stay time in milliseconds before the follow layer shows. It is static, so a configured value
     * overwrites it for every later instance as well.
     */
    private static int PAGE_STAY_TIME = 50 * 1000; // 滞留时间
    private AppBarLayout appBarLayout;
    private RelativeLayout navigationLayout;
    private ShopTabLayout tabLayout;
    private View status;
    private ShopBottomView shopBottomView;
    private WDLoadingLayout loadingLayout;

    private LinearLayout searchLl;
    private LinearLayout shopperFloatingInfoView;
    /**
     * Head height minus its minimum height, measured after layout. It stays zero until measured,
     * and while it is zero the offset listener does nothing.
     */
    private float maxScrollHeight;
    /**
     * Receives the dialog-show broadcast and records its extras for showNotificationDialog.
     */
    private BroadcastReceiver mShowNotificationDialogBroadcastReceover;
    private ClassifyBroadcastReceiver classifyBroadcastReceiver;
    private ShopCategorySortFragmentV1 soldFragmentV1;
    private CommonGoodsFragmentV1 discountFragmentV1;
    private CountDownTimer pageStayCountDownTimer;
    /**
     * Ensures the stay timer shows the follow layer at most once per instance.
     */
    public boolean focusFloatingShowed;
    /**
     * Public flag set elsewhere before the user is sent to the system notification settings.
     * onResume checks it once and then resets it.
     */
    public boolean preOpenSystemNotice;
    /**
     * Page selected at start, read from the tabId parameter; it defaults to 0, the home page.
     */
    private int currentPage;
    private Runnable notificationPopTask;
    /**
     * Set when shopId is missing. onResume then finishes the activity, since onCreate skipped all
     * setup.
     */
    private boolean isFinish;  // 是否提前销毁


    /**
     * Holds the activity only through a weak reference, so a registered receiver does not keep a
     * destroyed activity reachable. It copies non-empty groupName and groupId extras from the
     * classify-removal broadcast into the current flag response. Empty or missing extras leave the
     * old values.
     */
    public static class ClassifyBroadcastReceiver extends BroadcastReceiver {
        WeexShopDetailActivity activity;
        WeakReference<WeexShopDetailActivity> activityWeakReference;

        public ClassifyBroadcastReceiver(WeexShopDetailActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String groupName = intent.getStringExtra("groupName");
            String groupId = intent.getStringExtra("groupId");
            // The activity has already been collected, so there is nothing to update.
            if (activityWeakReference.get() == null) {
                return;
            }
            activity = activityWeakReference.get();
            if (!TextUtils.isEmpty(groupName)) {
                activity.mShopFlagResponse.syveVanGroupName = groupName;
            }
            if (!TextUtils.isEmpty(groupId)) {
                activity.mShopFlagResponse.groupId = groupId;
            }
        }
    }

    /**
     * Tab entries in pager order. The list is also searched by content to locate the promotion
     * tab.
     */
    private List<ShopPagerSlidingTabStrip.TabContent> titleList;
    public static final String TAB_NAME_HOME = "首页";
    public static final String TAB_NAME_ALL = "全部";
    public static final String TAB_NAME_NEW = "上新";
    /**
     * Not final: createTabLayouts replaces it with the configured promotion title, and the new
     * value is shared across all instances.
     */
    public static String TAB_NAME_PROMOTION = "活动";
    public static final String TAB_NAME_VIDEO = "视频";
    /**
     * Starts as an empty response, so readers such as showFocusFloatingLayer and closeBtnClick
     * work before or without a flag load. A successful load replaces it.
     */
    private ShopFlagResponse mShopFlagResponse = new ShopFlagResponse();
    private ShopMenuView floatShopMenuView;
    private WdImageView floatShopperLogo;
    private TextView floatShopperName;
    private ShopFocusView floatFocusView;
    /**
     * Handed to the head and follow views. Any message it receives reloads the shop flags.
     */
    private LoginHandler loginHandler = new LoginHandler(this);
    private ShopPagerAdapter adapter;
    /**
     * Meeting flag for the two initial requests: the first to finish sets it, and the second sees
     * it set and shows the on-sale dialog. For example, base info arrives first and sets it to
     * true; the flag load then finds true and calls showOnSaleSubscribeDialog.
     */
    private boolean readShowOnSaleDialog = false;
    private TextView floatToWkdView;
    private FocusShopFloatingLayer shopFocusFloatingLayer;
    /**
     * True only between start or resume and state save or stop. It guards showing the on-sale
     * DialogFragment, because committing a fragment transaction after onSaveInstanceState throws
     * IllegalStateException.
     */
    private boolean mStateEnable = false;
    private ShopWebView mWebView;

    public WeexShopDetailActivity() {
        // Registering here lets WDMessager deliver the screenshot route to onShot.
        WDMessager.getInstance().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_shop_new_weex_shop);
        // Without a shopId nothing is built and no receiver is registered; isFinish makes onResume
        // close the page.
        if (getShopIdData()) {
            mShowNotificationDialogBroadcastReceover = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the matching action is accepted; the filter registered below uses that
                    // same action.
                    if (intent.getAction().equals("com.jalnelix.android.wdb.shop.dialog.show")) {
                        tagImg = intent.getStringExtra("tagImage");
                        tagTitle = intent.getStringExtra("tag");
                        tagColor = intent.getStringExtra("tagBgColor");
                        tagId = intent.getStringExtra("tagId");
                        spoor = intent.getStringExtra("spoor");
                        showDialog = true;
                    }
                }
            };
            classifyBroadcastReceiver = new ClassifyBroadcastReceiver(this);
            // Local broadcasts stay within this app. Both receivers are unregistered in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(mShowNotificationDialogBroadcastReceover, new IntentFilter("com.jalnelix.android.wdb.shop.dialog.show"));
            LocalBroadcastManager.getInstance(this).registerReceiver(classifyBroadcastReceiver, new IntentFilter("remove_classify_success"));
            initShopDetail();
        } else {
            isFinish = true;
        }
    }

    private void initShopDetail() {
        // Views must be bound before initClick and the status-bar step use them, and before
        // loadData shows the loading state.
        initView();
        initClick();
        checkIsTranStatuBar();
        loadData();
        // The login observer lets observe replay a postponed cart or report action.
        LoginStatusNotificationCenter.getInstance().registerObserver(this);
    }

    // 透明状态栏，并让头部最小高度包含状态栏
    private void checkIsTranStatuBar() {
        // On Lollipop and later the content draws under a transparent status bar. The status view
        // therefore gets the bar's height, and the collapsed head keeps room for the bar plus the
        // floating bar. Earlier versions reserve room for the floating bar only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WDBStatusBarUtils.transparentStatusBar(this);
            // Turning off fitsSystemWindows lets the layout extend under the status bar instead of
            // being padded below it.
            getWindow().getDecorView().findViewById(android.R.id.content).setFitsSystemWindows(false);
            ViewGroup.LayoutParams layoutParams = status.getLayoutParams();
            layoutParams.height = AppUtil.getStatusHeight(this);
            status.setLayoutParams(layoutParams);
            shopHeadView.setMinimumHeight(AppUtil.getStatusHeight(this) + shopperFloatingInfoView.getLayoutParams().height);
        } else {
            shopHeadView.setMinimumHeight(shopperFloatingInfoView.getLayoutParams().height);
        }
    }

    private boolean getShopIdData() {
        // mParams comes from the base class; null means there are no URL parameters at all.
        if (mParams == null) {
            return false;
        }
        mShopId = mParams.get("shopId");
        return !TextUtils.isEmpty(mShopId);
    }

    private void initView() {
        this.loadingLayout = this.findViewById(R.id.loading_view);
        this.status = this.findViewById(R.id.status);
        this.appBarLayout = findViewById(R.id.app_bar_layout);

        this.navigationLayout = findViewById(R.id.ll_navigation);

        // 初始化淡入淡出的头部布局
        shopperFloatingInfoView = findViewById(R.id.shopper_floating_info);

        // ViewPager
        this.mViewPager = findViewById(R.id.viewpager);
        this.mViewPager.setCanScroll(true);
        this.mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Tab 绑定下ViewPager
        this.tabLayout = findViewById(R.id.pagerStrip);
        // Kept in a field so onDestroy can remove the same listener instance.
        shopOnTabSelectedListener = new ShopOnTabSelectedListener();
        tabLayout.addOnTabSelectedListener(shopOnTabSelectedListener);

        shopHeadView = findViewById(R.id.shop_head_view);
        shopHeadView.getShopMenuView().setCloseBtnClickListener(this);

        searchLl = findViewById(R.id.search_ll);

        shopBottomView = findViewById(R.id.shop_bottom);
        // shopId is known at this point; the shopper uid is set later from base info.
        shopBottomView.setShopId(mShopId);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The head has not been measured yet; setHeadViewInfo sets the height after
                // layout.
                if (maxScrollHeight == 0) {
                    return;
                }

                // verticalOffset is zero when expanded and negative while collapsing, and alpha
                // rises from 0 to 1 over the last GRADUAL_CHANGE_RAGE pixels before full collapse.
                // With maxScrollHeight 300, an offset of -280 gives (40 - 20) / 40 = 0.5, and an
                // offset of -250 gives -0.25, which hides the bar. An offset of -300 or beyond
                // takes the else branch at full opacity.
                if (-verticalOffset < maxScrollHeight) {
                    // The status strip is reset to transparent first, and the fading branch then
                    // overrides it.
                    WeexShopDetailActivity.this.status.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getStatusBarColor()));
                    float change_rage = GRADUAL_CHANGE_RAGE; //设置渐变范围，越小越快
                    float alpha = (change_rage - (verticalOffset + maxScrollHeight)) / change_rage;
                    if (alpha > 0) {
                        // 向顶部渐变
                        shopperFloatingInfoView.setVisibility(View.VISIBLE);
                        shopperFloatingInfoView.setAlpha(alpha > 1 ? 1 : alpha);
                        WeexShopDetailActivity.this.status.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha > 1 ? 1 : alpha, getStatusBarColor()));
                    } else {
                        shopperFloatingInfoView.setVisibility(View.GONE);
                    }
                } else {
                    WeexShopDetailActivity.this.status.setBackgroundColor(ScrollUtils.getColorWithAlpha(1, getStatusBarColor()));
                    shopperFloatingInfoView.setVisibility(View.VISIBLE);
                    shopperFloatingInfoView.setAlpha(1);
                }
            }
        });

        // Retry reruns both initial requests and resets the dialog meeting flag.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object state) {
                loadData();
            }
        });

        floatShopperLogo = findViewById(R.id.float_shopper_logo_img);
        floatShopperName = findViewById(R.id.float_shopper_name_tv);
        floatFocusView = findViewById(R.id.float_shopper_focus_view);
        floatToWkdView = findViewById(R.id.float_to_wkd_view);

        floatToWkdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button acts only when base info has a promote URL. The click is tracked with
                // that URL before navigating.
                if (baseInfoResponse != null && !TextUtils.isEmpty(baseInfoResponse.wkdUrl)) {
                    NullMap<String, Object> properties = new NullMap<>(1);
                    properties.put("url", baseInfoResponse.wkdUrl);
                    WDUT.trackClickEvent("toPromote", properties);
                    Nav.from(WeexShopDetailActivity.this).toUri(baseInfoResponse.wkdUrl);
                }
            }
        });

        // Gives the follow button on the floating bar its followed look.
        floatFocusView.setFocusedStyle(getResources().getDrawable(R.drawable.wdb_shop_bg_float_focus_view), Color.parseColor("#666666"));

        floatShopMenuView = findViewById(R.id.float_menu_view);
        shopFocusFloatingLayer = findViewById(R.id.shop_floating_focus_view);
    }

    @Override
    public void onCloseBtnClick() {
        // The head's menu close button and the floating menu both route here.
        closeBtnClick();
    }

    private void initClick() {
        searchLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search box reuses the menu's search path, so the same tracking and the same
                // shopId check apply.
                onFunction(ShopMenuView.Function.search);
            }
        });
    }

    private int getStatusBarColor() {
        // Black below Android M, white from M on. The offset listener fades this color in.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? Color.BLACK : Color.WHITE;
    }

    private void loadData() {
        // Both requests run in parallel. A base-info success replaces the loading state, and a
        // base-info failure shows the error view with retry.
        loadingLayout.showLoading();
        // Reset so that after a retry the second of the two responses again triggers the on-sale
        // dialog.
        readShowOnSaleDialog = false;
        loadShopBaseInfoV1();
        loadShopFlag();
    }

    private boolean isMasterShop(BaseInfoResponse baseInfoResponse) {
        // shopType 1 marks a master shop, which starts the pre-route check in loadBaseInfoSuccess.
        return (baseInfoResponse.shopType == 1);
    }


    /**
     * Builds the five tab entries in page-constant order, wires the adapter and custom tab views,
     * applies the tabId start page, and then asks whether the promotion tab needs a red dot. It
     * runs on every successful base-info load, so a retry rebuilds the adapter.
     */
    private void createTabLayouts() {
        titleList = new ArrayList<>();
        ShopPagerSlidingTabStrip.TabContent title1 = new ShopPagerSlidingTabStrip.TabContent(2, TAB_NAME_HOME);
        titleList.add(title1);
        ShopPagerSlidingTabStrip.TabContent title2 = new ShopPagerSlidingTabStrip.TabContent(2, TAB_NAME_ALL);
        titleList.add(title2);
        ShopPagerSlidingTabStrip.TabContent title3 = new ShopPagerSlidingTabStrip.TabContent(2, TAB_NAME_NEW);
        titleList.add(title3);
        // The configured promotion title wins when it is non-empty. TAB_NAME_PROMOTION follows it
        // so that name comparisons still match this tab.
        if (!TextUtils.isEmpty(ConfigAgent.getConfigParams("kShopPromotion", "activityPromotionTitle"))) {
            promotionTab = new ShopPagerSlidingTabStrip.TabContent(2, ConfigAgent.getConfigParams("kShopPromotion", "activityPromotionTitle"));
            TAB_NAME_PROMOTION = ConfigAgent.getConfigParams("kShopPromotion", "activityPromotionTitle");
        } else {
            promotionTab = new ShopPagerSlidingTabStrip.TabContent(2, TAB_NAME_PROMOTION);
        }

        titleList.add(promotionTab);

        ShopPagerSlidingTabStrip.TabContent title5 = new ShopPagerSlidingTabStrip.TabContent(2, TAB_NAME_VIDEO);
        titleList.add(title5);


        // The adapter asks this activity for each page's fragment through getFragmentByPosition.
        adapter = new ShopPagerAdapter(getSupportFragmentManager(), titleList);
        adapter.setFragmentProvider(this);
        mViewPager.setAdapter(adapter);
        // With the second argument true, the tab layout refreshes its tabs when the adapter's data
        // changes.
        tabLayout.setupWithViewPager(mViewPager, true);

        for (int i = 0; i < titleList.size(); i++) {
            ShopPagerSlidingTabStrip.TabContent tabContent = titleList.get(i);
            // Custom views are styled against currentPage as it stands at this point. The tag
            // links each tab back to its entry for the selection listener.
            tabLayout.getTabAt(i).setCustomView(getTabView(i, tabContent));
            tabLayout.getTabAt(i).setTag(tabContent);
        }

        // tabId must be a decimal integer; anything else is ignored and the current page is
        // kept.
        if (!TextUtils.isEmpty(mParams.get("tabId"))) {
            try {
                currentPage = Integer.valueOf(mParams.get("tabId"));
            } catch (NumberFormatException e) {
                // ignore
            }
        }

        // ViewPager clamps an out-of-range index to the valid range, so a tabId of 9 opens the
        // video tab and -1 opens home.
        mViewPager.setCurrentItem(getCurrentPage());

        HasVideoFlagRequest hasVideoFlagRequest = new HasVideoFlagRequest();
        hasVideoFlagRequest.shopId = mShopId;
        hasVideoFlagRequest.source = "shop";

        loadHasNewActivity();
    }


    /**
     * Reports an ad click for this shop with the adsk parameter. Both callbacks are empty, so the
     * outcome does not affect the page. It is called each time the home fragment is created.
     */
    private void deductCpc(String adsk, final String mShopId) {
        HashMap<String, Object> paramsDic = new HashMap<>();

        paramsDic.put("biz", "app-shop");
        paramsDic.put("adsk", adsk);
        paramsDic.put("shopId", mShopId);
        paramsDic.put("targetType", "SHOP");
        paramsDic.put("targetId", mShopId);
        paramsDic.put("action", "CLICK");

        ThorManager.getInstance().getService(ShopThorApi.class).deductCpc(paramsDic, new ThorCallback<Boolean>() {
            @Override
            public void onSuccess(ThorStatus status, Boolean result) {
            }

            @Override
            public void onFailure(ThorException exception) {
            }
        });
    }


    /**
     * Inflates one tab view. Clicking it moves the pager to its position, and the tab selection
     * listener then restyles it.
     */
    private View getTabView(final int position, ShopPagerSlidingTabStrip.TabContent title) {
        View view = LayoutInflater.from(this).inflate(R.layout.wdb_shop_tab_item, null);
        TextView textView = view.findViewById(R.id.tab_item_content);
        textView.setText(title.content);
        if (position == currentPage) {
            changeTabStatus(view, true, title.showRedIcon);
        } else {
            changeTabStatus(view, false, title.showRedIcon);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(position);
            }
        });
        return view;
    }

    /**
     * A selected tab gets dark 16sp fake-bold text and a visible indicator; the others get grey
     * 15sp text. INVISIBLE rather than GONE keeps the space of the indicator and red dot, so tab
     * widths stay the same when the state changes.
     */
    private void changeTabStatus(View tabView, boolean isSelect, boolean needRedIcon) {
        TextView textView = tabView.findViewById(R.id.tab_item_content);
        TextView redIcon = tabView.findViewById(R.id.tab_red_icon);
        View indicator = tabView.findViewById(R.id.tab_item_indicator);
        if (isSelect) {
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(16);
            textView.getPaint().setFakeBoldText(true);
            indicator.setVisibility(View.VISIBLE);
        } else {
            textView.setTextColor(Color.parseColor("#999999"));
            textView.setTextSize(15);
            textView.getPaint().setFakeBoldText(false);
            indicator.setVisibility(View.INVISIBLE);
        }

        if (needRedIcon) {
            redIcon.setVisibility(View.VISIBLE);
        } else {
            redIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests base info through getShopBaseInfo. It shares its success and failure handling with
     * loadShopBaseInfoV1.
     */
    private void loadShopBaseInfo() {
        BaseInfoRequest baseInfoRequest = new BaseInfoRequest();
        baseInfoRequest.setShopId(mShopId);
        ThorServices.getShopService().getShopBaseInfo(baseInfoRequest, new ThorLifecycleCallback<BaseInfoResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, BaseInfoResponse baseInfoResponse) {
                loadBaseInfoSuccess(baseInfoResponse);
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
                loadingLayout.showError(exception.getDescription());
            }
        });
    }

    /**
     * The base-info request used by loadData. The callback is bound to this activity's lifecycle.
     * A success goes to loadBaseInfoSuccess, and a failure turns the loading layout into an error
     * view with retry.
     */
    private void loadShopBaseInfoV1() {
        BaseInfoRequest baseInfoRequest = new BaseInfoRequest();
        baseInfoRequest.setShopId(mShopId);
        ThorServices.getShopService().getShopDetailBaseInfo(baseInfoRequest, new ThorLifecycleCallback<BaseInfoResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, BaseInfoResponse baseInfoResponse) {
                loadBaseInfoSuccess(baseInfoResponse);
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
                loadingLayout.showError(exception.getDescription());
            }
        });
    }

    /**
     * The order of steps matters. The null and degrade checks can leave the page before any UI is
     * built. Tabs are created before baseInfoResponse is stored. The dialog meeting step runs
     * last, so it sees the stored response.
     */
    private void loadBaseInfoSuccess(BaseInfoResponse baseInfoResponse) {
        if (baseInfoResponse == null) {
            // Without base info the page closes rather than showing an empty shop.
            finish();
            return;
        }

        // A degrade URL replaces this page: it is opened with urlIntercept=0 added to its query,
        // and this page then finishes.
        if (!TextUtils.isEmpty(baseInfoResponse.degradeUrl)) {
            Uri.Builder uriBuilder = Uri.parse(baseInfoResponse.degradeUrl).buildUpon();
            uriBuilder.appendQueryParameter("urlIntercept", "0");
            HybridClient.request(WeexShopDetailActivity.this, uriBuilder.toString());
            finish();
            return;
        }

        createTabLayouts();

        this.baseInfoResponse = baseInfoResponse;

        if (baseInfoResponse != null && !TextUtils.isEmpty(baseInfoResponse.wkdUrl)) {
            try {
                JSONObject extParams = new JSONObject();
                extParams.put("url", this.baseInfoResponse.wkdUrl);
                WDUT.trackExposure(extParams, "shop", "toPromote");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The response's userId is the shopper id used by the bottom view, the follow views and
        // follow requests.
        mShopperId = baseInfoResponse.userId;
        // The head is shown before its height is measured: the posted measure then runs after the layout that shows it.
        loadingLayout.showNormal();
        setHeadViewInfo(baseInfoResponse);
        setFloatViewInfo(baseInfoResponse);
        if (this.discountFragmentV1 != null) {
            this.discountFragmentV1.setUserId(mShopperId);
        }

        // 底部控件传值
        shopBottomView.setUid(mShopperId);
        shopFocusFloatingLayer.setBaseInfo(baseInfoResponse);
        // Any nonzero shopStatus hides the tab bar and marks the shop inactive, which also blocks
        // sharing.
        if (baseInfoResponse.shopStatus != 0) {
            hideTab();
        }
        // Long.valueOf throws for a non-numeric shopId; the catch then skips master-shop routing
        // silently.
        try {
            if (isMasterShop(baseInfoResponse)) {
                loadPreRoute(Long.valueOf(mShopId));

            }
        } catch (Exception e) {
            //ignore
        }
        // The second of the two initial responses to arrive shows the on-sale dialog; the first
        // only sets the flag.
        if (readShowOnSaleDialog) {
            showOnSaleSubscribeDialog(this.baseInfoResponse, mShopFlagResponse);
        } else {
            readShowOnSaleDialog = true;
        }
    }

    /**
     * The request's reference time is the last stored view of the promotion tab. If none is
     * stored, the current time is used and saved, so a first visit compares against now.
     */
    private void loadHasNewActivity() {
        // 查询有没有新活动，并按照结果在Tab上面显示红点
        NewActivityViewTimeCache.getInstance().queryViewTime(WeexShopDetailActivity.this, mShopId, new NewActivityViewTimeCache.ViewTimeListener() {
            @Override
            public void onTimeGet(Long time) {
                HasNewActivityRequest request = new HasNewActivityRequest();
                if (time == null) {
                    request.setLastViewActivityTime(System.currentTimeMillis());
                    NewActivityViewTimeCache.getInstance().recordViewTime(WeexShopDetailActivity.this, System.currentTimeMillis(), mShopId);
                } else {
                    request.setLastViewActivityTime(time);
                }
                request.setShopId(mShopId);
                ThorServices.getShopService().hasNewActivity(request, new ThorLifecycleCallback<Boolean>(WeexShopDetailActivity.this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, Boolean value) {
                        // A null answer counts as no new activity.
                        boolean hasNewActivity = value == null ? false : value;
                        if (hasNewActivity) {
                            // The promotion tab is found by title, so TAB_NAME_PROMOTION must
                            // equal its content. mActivityTabHasRedIcon feeds the activity-tab
                            // click event.
                            for (int i = 0; i < titleList.size(); i++) {
                                if (titleList.get(i).content.equals(TAB_NAME_PROMOTION)) {
                                    mActivityTabHasRedIcon = true;
                                    titleList.get(i).showRedIcon = true;
                                    adapter.setTabs(titleList);
                                    tabLayout.invalidate();
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException exception) {
                        for (int i = 0; i < titleList.size(); i++) {
                            if (titleList.get(i).content.equals(TAB_NAME_PROMOTION)) {
                                titleList.get(i).showRedIcon = true;
                                adapter.setTabs(titleList);
                                tabLayout.invalidate();
                                break;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Public so that LoginHandler can call it after login. When logged out, no request is made and
     * the call only takes part in the on-sale dialog meeting. When logged in, a failed request
     * does nothing, so the dialog is not triggered from this side.
     */
    public void loadShopFlag() {
        if (AuthorityManager.isLogin(WeexShopDetailActivity.this)) {
            ShopFlagRequest shopFlagRequest = new ShopFlagRequest();
            shopFlagRequest.setShopId(mShopId);
            ThorServices.getShopService().getShopFlag(shopFlagRequest, new ThorLifecycleCallback<ShopFlagResponse>(WeexShopDetailActivity.this) {
                @Override
                public void onSuccessWithLifecycle(ThorStatus thorStatus, ShopFlagResponse shopFlagResponse) {
                    if (shopFlagResponse == null) {
                        return;
                    }
                    // Replaces the default empty response. Every view and the new-goods fragment
                    // get the same instance.
                    mShopFlagResponse = shopFlagResponse;
                    if (discountFragmentV1 != null) {
                        discountFragmentV1.setShopFlag(shopFlagResponse);
                    }

                    shopHeadView.setFlagData(mShopFlagResponse, mShopId, loginHandler);
                    floatFocusView.bindData(mShopFlagResponse, mShopId, loginHandler);
                    shopFocusFloatingLayer.setFlagInfo(mShopFlagResponse, loginHandler, mShopId);


                    // The pop task captures isCollect as loaded now and runs 5000 ms later. A
                    // later flag load replaces the pending run.
                    initNotificationPop(mShopFlagResponse.isCollect);
                    startNotificationPopTask(5000);


                    // The stay timer runs only while the user does not follow the shop.
                    if (!shopFlagResponse.isCollect) {
                        registerPageStayTimeCountDownTimer();
                    }
                    if (readShowOnSaleDialog) {
                        showOnSaleSubscribeDialog(baseInfoResponse, mShopFlagResponse);
                    } else {
                        readShowOnSaleDialog = true;
                    }
                }

                @Override
                public void onFailureWithLifecycle(ThorException exception) {

                }
            });
        } else {
            if (readShowOnSaleDialog) {
                showOnSaleSubscribeDialog(baseInfoResponse, mShopFlagResponse);
            } else {
                readShowOnSaleDialog = true;
            }
        }

    }

    private void showOnSaleSubscribeDialog(final BaseInfoResponse baseInfoResponse, final ShopFlagResponse shopFlagResponse) {
        // Without a sale time there is nothing to offer.
        if (baseInfoResponse == null || baseInfoResponse.onSaleTime == null) {
            return;
        }
        // Only sales at least ten minutes (600000 ms) away qualify. A sale five minutes out gives
        // 300000 < 600000 and returns.
        if (baseInfoResponse.onSaleTime - System.currentTimeMillis() < 60 * 10 * 1000) {
            return;
        }

        SubscribeTimeCache.getInstance().getLastTime(WeexShopDetailActivity.this, mShopId, new SubscribeTimeCache.OnTimeGetListener() {
            @Override
            public void onTimeGet(Long time) {
                // The dialog is shown once per sale time. The cache holds the last sale time shown
                // for this shop, so the same onSaleTime never shows twice, while a changed one
                // does. isStateEnable avoids committing the dialog after state has been saved.
                if ((time == null || time.longValue() != baseInfoResponse.onSaleTime.longValue()) && isStateEnable()) {
                    OnSaleSubscribeDialog onSaleSubscribeDialog = new OnSaleSubscribeDialog();
                    onSaleSubscribeDialog.setData(mShopId, shopFlagResponse, baseInfoResponse);
                    onSaleSubscribeDialog.show(getSupportFragmentManager(), "onSaleSubscribeDialog");
                    // The time is saved only when the dialog is actually shown, so a skipped
                    // dialog can still appear on a later visit.
                    SubscribeTimeCache.getInstance().saveTime(WeexShopDetailActivity.this, baseInfoResponse.onSaleTime, mShopId);
                }
            }
        });
    }


    @Override
    public void onFunction(ShopMenuView.Function function) {
        if (TextUtils.isEmpty(mShopId)) return;

        // Search and share work while logged out. Cart and report need login; when it is missing,
        // they store themselves in mLazyFunction for observe to replay.
        switch (function) {
            case search:
                WDUT.commitClickEvent("shop_search");
                Bundle searchExtra = new Bundle();
                searchExtra.putString("shopId", mShopId);
                WDBRoute.searchGoodsInShop(WeexShopDetailActivity.this, searchExtra);
                break;
            case cart:
                if (!LoginHelper.checkLogin(WeexShopDetailActivity.this, null)) {
                    mLazyFunction = ShopMenuView.Function.cart;
                    return;
                }
                WDUT.commitClickEvent("shop_cart");
                CartLauncher.openShoppingCart();
                break;
            case report:
                if (!LoginHelper.checkLogin(WeexShopDetailActivity.this, null)) {
                    mLazyFunction = ShopMenuView.Function.report;
                    return;
                }
                WDUT.commitClickEvent("shop_report");
                ReportUtil2.reportShop(WeexShopDetailActivity.this, mShopId);
                break;
            case share:
                showShare(false);
                break;
        }
    }

    @Override
    public void onResume() {
        // Set before super, so dialogs triggered during resume can commit.
        mStateEnable = true;
        super.onResume();
        // The page was started without a shopId; it closes now, since onCreate skipped setup.
        if (isFinish) {
            WeexShopDetailActivity.this.finish();
        }
        // Any pending menu action is dropped once the page is visible again.
        mLazyFunction = null;
        appendPageProperties();
        showNotificationDialog();
        // specialFollow runs only when the user had been sent to the notification settings and
        // came back with notifications enabled.
        if (preOpenSystemNotice & NotificationsUtils.isNotificationEnabled(AppUtil.getAppContext())) {
            ShopFollowManager.getInstance().specialFollow(mShopId, null);
        }
        preOpenSystemNotice = false;

    }

    @Override
    protected void onPause() {
        // Clearing here means a dialog broadcast is honoured only at the next resume.
        showDialog = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters what onCreate and initShopDetail registered, stops the stay timer, and
        // removes a pending notification pop so that none fires after destruction.
        super.onDestroy();
        LoginStatusNotificationCenter.getInstance().unRegisterObserver(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mShowNotificationDialogBroadcastReceover);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(classifyBroadcastReceiver);
        unRegisterPageStayTimeCountDownTimer();

        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(shopOnTabSelectedListener);
        }
        discountFragmentV1 = null;
        soldFragmentV1 = null;
        if (adapter != null) {
            adapter = null;
        }

        getWindow().getDecorView().removeCallbacks(notificationPopTask);
    }

    /**
     * Cancels any earlier timer first, so repeated flag loads keep a single countdown. The
     * duration is the configured countDownTime in seconds, so "30" gives 30000 ms; otherwise the
     * current PAGE_STAY_TIME is used. Ticks do nothing, and only onFinish acts.
     */
    private void registerPageStayTimeCountDownTimer() {
        unRegisterPageStayTimeCountDownTimer();
        String pageStayTimeStr = ConfigAgent.getConfigParams("ShopShowFollowPop", "countDownTime");
        if (!TextUtils.isEmpty(pageStayTimeStr)) {
            PAGE_STAY_TIME = Integer.valueOf(pageStayTimeStr) * 1000;
        }
        pageStayCountDownTimer = new CountDownTimer(PAGE_STAY_TIME, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // showFocusFloatingLayer itself returns if the user has followed the shop in the
                // meantime.
                if (!focusFloatingShowed) {
                    showFocusFloatingLayer();
                    focusFloatingShowed = true;
                }
            }
        };
        pageStayCountDownTimer.start();
    }

    private void unRegisterPageStayTimeCountDownTimer() {
        // Null until a timer has been started, for example when logged out or already following.
        if (pageStayCountDownTimer != null) {
            pageStayCountDownTimer.cancel();
        }
    }


    /**
     * Asks the server whether a master shop should send the user elsewhere. The reply goes to
     * dealRouteResp, and a failure keeps the page.
     */
    private void loadPreRoute(final long masterShopId) {
        PreRouteReq preRouteReq = new PreRouteReq();
        preRouteReq.masterShopId = masterShopId;
        ThorServices.getShopService().precheckRoute(preRouteReq, new ThorLifecycleCallback<RouteResp>(WeexShopDetailActivity.this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, RouteResp routeResp) {
                dealRouteResp(routeResp, masterShopId);
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {

            }
        });

    }

    /**
     * Second routing step, using the device's last known position. Without a location the request
     * carries only masterShopId.
     */
    private void autoRoute(GpsManager.LastKnownLocation location, final long masterShopId) {
        AutoRouteReq autoRouteReq = new AutoRouteReq();
        autoRouteReq.masterShopId = masterShopId;
        if (location != null) {
            autoRouteReq.lat = location.latitude;
            autoRouteReq.lng = location.longitude;
        }
        ThorServices.getShopService().autoRoute(autoRouteReq, new ThorLifecycleCallback<RouteResp>(WeexShopDetailActivity.this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, RouteResp routeResp) {
                dealRouteResp(routeResp, masterShopId);
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {

            }
        });
    }

    /**
     * recommendType 1 opens the recommended shop's detail page and closes this one. 3 opens
     * targetUrl through HybridClient and closes this page. 4 calls autoRoute, whose reply comes
     * back through this same switch. Any other value keeps the page.
     */
    private void dealRouteResp(RouteResp resp, long masterShopId) {
        switch (resp.recommendType) {
            case 1:
                Nav.from(WeexShopDetailActivity.this).toUri("weidianbuyer://wdb/shop_detail?shopId=" + resp.recommendShopId);
                finish();
                break;
            case 3:
                HybridClient.request(WeexShopDetailActivity.this, resp.targetUrl);
                finish();
                break;
            case 4:
                autoRoute(GpsManager.getLastKnownLocation(), masterShopId);
                break;
            default:
                break;
        }
    }


    @Override
    public void observe(LoginStatusNotificationCenter.STATUS login_status) {
        // Only a change to logged-in replays the postponed action; other statuses are ignored.
        if (login_status == null
                || login_status == LoginStatusNotificationCenter.STATUS.NONE) return;
        switch (login_status) {
            case LOGIN_STATUS:
                if (mLazyFunction != null) {
                    // Cleared before running, so onFunction can store it again if login is still
                    // missing.
                    final ShopMenuView.Function function = mLazyFunction;
                    mLazyFunction = null;
                    onFunction(function);
                }
                break;
        }
    }

    private boolean shopInactivity;

    /**
     * Hides the tab bar and sets shopInactivity, which makes showShare show a toast instead of the
     * panel.
     */
    public void hideTab() {
        navigationLayout.setVisibility(View.GONE);
        shopInactivity = true;
    }

    /**
     * Holds the activity weakly, so queued messages don't keep it alive. Every message, whatever
     * its content, reloads the flags if the activity still exists.
     */
    private static class LoginHandler extends Handler {
        private final WeakReference<WeexShopDetailActivity> mTarget;

        public LoginHandler(WeexShopDetailActivity target) {
            mTarget = new WeakReference<WeexShopDetailActivity>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WeexShopDetailActivity target = mTarget.get();
            if (target != null) {
                target.loadShopFlag();
            }
        }
    }

    private void showShare(boolean isScreenShot) {
        // Closed shops (shopStatus other than 0) cannot be shared. Without base info, only the
        // click event is sent.
        if (shopInactivity) {
            ToastManager.appDefaultToast(this, "这家店已经关了，不能分享了哦~");
            return;
        }
        // The share click event is sent even when base info is missing.
        Map<String, String> properties = new HashMap<>(1);
        properties.put("shopid", mShopId);
        WDUT.commitClickEvent("shop_share", properties);
        if (baseInfoResponse != null) {
            ShareDO shareDO = new ShareDO();
            ShareDO.ShareUserInfo userInfo = new ShareDO.ShareUserInfo();
            userInfo.from = "shop";
            userInfo.wdFriendTitle = baseInfoResponse.shopName;
            userInfo.wdFriendSubTitle = "这家店不错，进来看看吧";
            ShareDO.ShareUtInfo utInfo = new ShareDO.ShareUtInfo();
            utInfo.from = "shop";
            utInfo.id = mShopId;
            userInfo.utInfo = utInfo;
            shareDO.userInfo = userInfo;

            //链接方式
            ShareLinkPanelBean shareLinkPanelBean = new ShareLinkPanelBean();
            ShareLinkPanelBean.LinkPanel linkPanel = new ShareLinkPanelBean.LinkPanel();
            linkPanel.content = "这家店不错，进来看看吧";
            linkPanel.imageUrl = baseInfoResponse.shopLogo;
            // Scene strings are passed unchanged to the share panel.
            linkPanel.scene = "1_2_3_4_15_18_102_6";
            linkPanel.title = baseInfoResponse.shopName;
            linkPanel.url = baseInfoResponse.shareUrl;
            shareLinkPanelBean.content = linkPanel;
            // Panel types are 1 for link, 2 for poster and 4 for text, and all three go into
            // panelList in that order.
            shareLinkPanelBean.panelType = 1;
            shareLinkPanelBean.desc = "链接分享";
            //海报
            SharePosterPanelBean sharePosterPanelBean = new SharePosterPanelBean();
            SharePosterPanelBean.PosterPanel posterPanel = new SharePosterPanelBean.PosterPanel();

            JSONArray posterPanels = new JSONArray();
            ShopDetailTemplateModel model = new ShopDetailTemplateModel();
            ShopDetailTemplateModel.TemplateOneBean templateOneBean = new ShopDetailTemplateModel.TemplateOneBean();
            templateOneBean.shopBgImgUrl = baseInfoResponse.shopBgImgUrl;
            templateOneBean.shopLogo = baseInfoResponse.shopLogo;
            templateOneBean.shopName = baseInfoResponse.shopName;
            templateOneBean.shopLabels = baseInfoResponse.shopLabels;
            templateOneBean.creditType = baseInfoResponse.creditType;
            templateOneBean.creditNum = baseInfoResponse.creditNum;
            templateOneBean.shopNote = baseInfoResponse.shopNote;
            templateOneBean.shopFansCount = baseInfoResponse.shopFansCount;
            templateOneBean.userLogo = baseInfoResponse.userLogo;
            model.content = templateOneBean;
            model.postType = 5;
            model.desc = "店详海报";
            posterPanels.add(model);

            posterPanel.postList = posterPanels;
            posterPanel.scene = "1_2_5_7";
            // The poster URL is the share URL with vc_h5QrCode=1 added. If parsing fails or yields
            // null, the plain share URL is used.
            try {
                Uri shareUrl = Uri.parse(baseInfoResponse.shareUrl);
                if (shareUrl != null) {
                    Uri.Builder shareUriBuilder = shareUrl.buildUpon();
                    shareUriBuilder.appendQueryParameter("vc_h5QrCode", "1");
                    posterPanel.url = shareUriBuilder.build().toString();
                } else {
                    posterPanel.url = baseInfoResponse.shareUrl;
                }
            } catch (Exception e) {
                posterPanel.url = baseInfoResponse.shareUrl;
            }
            sharePosterPanelBean.content = posterPanel;
            sharePosterPanelBean.panelType = 2;
            JSONArray panelList = new JSONArray();
            panelList.add(shareLinkPanelBean);
            panelList.add(sharePosterPanelBean);

            //文字面板展示
            ShareTextPanelBean shareTextPanelBean = new ShareTextPanelBean();
            ShareTextPanelBean.TextPanel textPanel = new ShareTextPanelBean.TextPanel();
            textPanel.scene = "1_2_3_5";
            shareTextPanelBean.content = textPanel;
            shareTextPanelBean.panelType = 4;
            panelList.add(shareTextPanelBean);
            shareDO.panelList = panelList;

            if (isScreenShot) {
                // invokeType 1 marks a share started by a screenshot; otherwise the field keeps
                // its default.
                shareDO.invokeType = 1;
            }

            shareDO.panelStyle = 1;

            // Extension info adds a passphrase entry keyed by the shop id and a group-message
            // card. bgImage is included only when the shop has a background image.
            HashMap<String, Object> extensionInfo = new HashMap<>();
            Map<String, Object> passPhaseInfo = new HashMap<>();
            passPhaseInfo.put("share_content_id", mShopId);
            passPhaseInfo.put("type", "passphase_shop");
            Map<String, Object> groupInfo = new HashMap<>();
            groupInfo.put("msgType", 104);
            groupInfo.put("image", baseInfoResponse.shopLogo);
            groupInfo.put("jumpUrl", baseInfoResponse.shareUrl);
            groupInfo.put("subTitle", "这家店不错，进来看看吧");
            groupInfo.put("title", baseInfoResponse.shopName);
            if (!TextUtils.isEmpty(baseInfoResponse.shopBgImgUrl)) {
                groupInfo.put("bgImage", baseInfoResponse.shopBgImgUrl);
            }
            extensionInfo.put("passPhase", passPhaseInfo);
            extensionInfo.put("spaceGroup", groupInfo);
            shareDO.extensionInfo = extensionInfo;
            WDBShareManager.jumpToSharePanel(WeexShopDetailActivity.this, shareDO);
        }
    }

    /**
     * Every instance registers with WDMessager in its constructor, so each one receives the
     * screenshot event. Only the top activity itself shows the share panel, marked as a
     * screenshot share.
     */
    @WDSubscribe(route = "event_screenshot_happened")
    public void onShot() {
        Activity act = ScreenAdaptUtil.getTopActivity();
        if (act instanceof WeexShopDetailActivity && act == this) {
            String shopId = ((WeexShopDetailActivity) act).mShopId;
            if (!TextUtils.isEmpty(shopId) && shopId.contentEquals(this.mShopId)) {
                showShare(true);
            }
        }
    }

    /**
     * Lets callers of addWebView learn when the overlay web view has closed.
     */
    public interface OnWebViewCloseListener {
        void onWebViewClose();
    }

    /**
     * Keeps tab styling and tracking in step with the pager. Selection clears the promotion tab's
     * red dot and records its view time, and an unselected tab keeps its red dot while it is still
     * flagged.
     */
    class ShopOnTabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            ShopPagerSlidingTabStrip.TabContent tabContent = (ShopPagerSlidingTabStrip.TabContent) tab.getTag();
            // The position is found by identity of the tag in titleList. It stays -1 if absent,
            // and commitWDUT then sends an empty event name.
            int position = -1;
            for (int i = 0; i < titleList.size(); i++) {
                if (titleList.get(i) == tabContent) {
                    position = i;
                    break;
                }
            }
            if (tabContent == null) {
                return;
            }
            // Selecting the promotion tab records now as the last view time, so loadHasNewActivity
            // compares against this visit next time.
            if (TAB_NAME_PROMOTION.equals(tabContent.content)) {
                if (tabContent.showRedIcon) {
                    mActivityTabHasRedIcon = false;
                    tabContent.showRedIcon = false;
                    adapter.setTabs(titleList);
                }
                changeTabStatus(tab.getCustomView(), true, false);
                NewActivityViewTimeCache.getInstance().recordViewTime(WeexShopDetailActivity.this, System.currentTimeMillis(), mShopId);
            } else {
                changeTabStatus(tab.getCustomView(), true, false);
            }
            commitWDUT(position);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            ShopPagerSlidingTabStrip.TabContent tabContent = (ShopPagerSlidingTabStrip.TabContent) tab.getTag();
            if (tabContent.showRedIcon) {
                changeTabStatus(tab.getCustomView(), false, true);
            } else {
                changeTabStatus(tab.getCustomView(), false, false);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Creates each page's fragment when the adapter asks. Positions outside 0 to 4 throw
     * IllegalStateException.
     */
    @Override
    public Fragment getFragmentByPosition(int position) {
        switch (position) {
            case HOME_PAGE:
                // The home page URL comes from config, with a built-in default, and the #userID#
                // placeholder is replaced by mShopId.
                String shopH5HomePageUrl = ConfigAgent.getConfigParams("ShopHomePageH5UrlV1");
                if (TextUtils.isEmpty(shopH5HomePageUrl)) {
                    shopH5HomePageUrl = "https://qualator.com/?userid=#userID#&isBuyerShop=1";
                }
                h5homeFragment = new H5ShopDetailHomeFragment();
                String shopurl = shopH5HomePageUrl.replace("#userID#", mShopId);
                h5homeFragment.setShopUrl(shopurl);
                h5homeFragment.setContainerViews((ViewGroup) findViewById(R.id.video_view_root), (ViewGroup) findViewById(R.id.webview_video));
                // Recorded for page tracking in appendPageProperties.
                showH5Page = true;
                homePageH5Url = shopurl;

                // An adsk parameter charges an ad click each time the home fragment is created.
                if (!TextUtils.isEmpty(mParams.get("adsk"))) {
                    deductCpc(mParams.get("adsk"), mShopId);

                }
                return h5homeFragment;
            case ALL_PAGE:
                soldFragmentV1 = new ShopCategorySortFragmentV1();
                Bundle allBundle = new Bundle();
                allBundle.putString("shop_id", mShopId);
                // adsk is passed to the all-goods fragment only when tabId is "1", matching
                // ALL_PAGE; the new-goods fragment below receives it only for "2".
                if (!TextUtils.isEmpty(mParams.get("adsk"))
                        && mParams.get("tabId") != null
                        && "1".equals(mParams.get("tabId"))) {
                    allBundle.putString("adsk", mParams.get("adsk"));
                }
                soldFragmentV1.setArguments(allBundle);
                return soldFragmentV1;
            case NEW_PAGE:
                discountFragmentV1 = new CommonGoodsFragmentV1();
                discountFragmentV1.setShopId(mShopId);

                // The fragment gets the flags known so far; a later flag load pushes fresh ones
                // through setShopFlag.
                if (mShopFlagResponse != null) {
                    discountFragmentV1.setShopFlag(mShopFlagResponse);
                }

                if (!TextUtils.isEmpty(mParams.get("adsk"))
                        && mParams.get("tabId") != null
                        && "2".equals(mParams.get("tabId"))) {
                    discountFragmentV1.setAdsk(mParams.get("adsk"));
                }

                return discountFragmentV1;
            case ACTIVITY_PAGE:
                PromotionInfoFragment promotionFragment = new PromotionInfoFragment();
                promotionFragment.setShopId(mShopId);
                return promotionFragment;
            case VIDEO_PAGE:
                VideoFragment videoFragment = new VideoFragment();
                videoFragment.setShopId(mShopId);
                return videoFragment;
            default:
                throw new IllegalStateException("Unexpected value: " + position);
        }
    }

    private ShopOnTabSelectedListener shopOnTabSelectedListener;

    /**
     * Maps a pager position to a tab click event name. The activity tab adds a type property, "1"
     * or "0", taken from mActivityTabHasRedIcon.
     */
    private void commitWDUT(int position) {
        String pageName;
        Map<String, String> properties = new HashMap<>(1);
        switch (position) {
            case HOME_PAGE:
                pageName = "shop_tab_home";
                break;
            case ALL_PAGE:
                pageName = "shop_tab_all";
                break;
            case NEW_PAGE:
                pageName = "shop_tab_new";
                break;
            case ACTIVITY_PAGE:
                pageName = "shop_tab_activity";
                if (mActivityTabHasRedIcon) {
                    properties.put("type", "1");
                } else {
                    properties.put("type", "0");
                }
                break;
            case VIDEO_PAGE:
                pageName = "shop_tab_video";
                break;
            default:
                pageName = "";
        }
        WDUT.commitClickEvent(pageName, properties);
    }

    private boolean mActivityTabHasRedIcon = false;

    @Override
    public void finish() {
        // ActivityStore is notified before the activity finishes.
        ActivityStore.detectAppTask(this);

        super.finish();
    }

    /**
     * These overrides report each start of a next activity to ActivityStore. startActivityIfNeeded
     * reports it before the call, and the other two report it after the call.
     */
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    private int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentFragmentPage(int page) {
        mViewPager.setCurrentItem(page);
    }


    /**
     * Attaches shopId, the optional cpc, spoor and adsk parameters, and the home page mode to page
     * tracking on every resume. showH5Page becomes true only once the home fragment exists.
     */
    private void appendPageProperties() {
        HashMap<String, String> properties = new HashMap<>(6);
        properties.put("shopId", mShopId);
        if (mParams != null && !TextUtils.isEmpty(mParams.get("cpc"))) {
            properties.put("cpc", mParams.get("cpc"));
        }
        if (mParams != null && !TextUtils.isEmpty(mParams.get("spoor"))) {
            properties.put("spoor", mParams.get("spoor"));
        }
        if (mParams != null && !TextUtils.isEmpty(mParams.get("adsk"))) {
            properties.put("adsk", mParams.get("adsk"));
        }
        properties.put("weex", "1");
        properties.put("showH5Page", !showH5Page ? "0" : "1");
        if (showH5Page) {
            properties.put("shopH5Url", homePageH5Url);
        }
        WDUT.appendPageProperty(WeexShopDetailActivity.this, properties);
    }

    public void setShopFavoriteInfo(boolean isFavorite) {
        if (shopBottomView == null) {
            return;
        }
        if (mShopFlagResponse == null) {
            return;
        }
        // Follows the shopper only when the user is not already following. When the reply reports
        // success, the cached isCollect and the new-goods fragment are updated.
        if (!mShopFlagResponse.isCollect) {
            FollowUserInfoRequest request = new FollowUserInfoRequest();
            request.setFollowedUser(mShopperId);
            ShopFollowManager.getInstance().followUserAndNotify(request, new BaseShopThorCallback<FollowUserResponse>() {
                @Override
                public void onThorSuccess(ThorStatus thorStatus, FollowUserResponse followUserResponse) {
                    if (followUserResponse.success) {
                        mShopFlagResponse.isCollect = true;
                        if (discountFragmentV1 != null) {
                            discountFragmentV1.setShopFlag(mShopFlagResponse);
                        }
                    }
                }

                @Override
                public void onThorFailure(ThorException exception) {

                }
            });
        }
    }

    private void showNotificationDialog() {
        if (showDialog) {
            NotificationDialog notificationDialog = NotificationDialog.newInstance(tagImg, tagTitle, tagColor, tagId, mShopId, spoor);
            notificationDialog.show(getSupportFragmentManager().beginTransaction(), "notificationDialog");
        }
    }

    private void setHeadViewInfo(final BaseInfoResponse baseInfoResponse) {
        // Posted so that it runs after layout, when getHeight returns the real height. For
        // example, a height of 420 and a minimum of 120 give a maxScrollHeight of 300, the
        // collapse distance the offset listener uses.
        shopHeadView.post(new Runnable() {
            @Override
            public void run() {
                int shopHeadViewHeight = shopHeadView.getHeight();
                maxScrollHeight = shopHeadViewHeight - shopHeadView.getMinimumHeight();
            }
        });
        shopHeadView.bindData(baseInfoResponse,this);
        shopHeadView.setFocusViewShopperId(mShopperId);
        floatFocusView.setShopperId(mShopperId);
        shopFocusFloatingLayer.setShopperId(mShopperId);

        // With a promote URL, the floating bar shows the promote button in place of the follow
        // button.
        if (!TextUtils.isEmpty(baseInfoResponse.wkdUrl)) {
            floatToWkdView.setVisibility(View.VISIBLE);
            floatFocusView.setVisibility(View.GONE);
            shopHeadView.setWkdUrl(baseInfoResponse.wkdUrl);
        }
    }

    private void setFloatViewInfo(final BaseInfoResponse baseInfoResponse) {
        floatShopperLogo.load(baseInfoResponse.userLogo);
        floatShopperLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the seller profile for this response's userId.
                HybridClient.request(v.getContext(),String.format("weidianbuyer://wdb/seller_profile?userId=%1$s",baseInfoResponse.userId));
            }
        });
        floatShopperName.setText(baseInfoResponse.userName);
        floatShopMenuView.setOnMenuItemClickListener(this);

        floatShopMenuView.setCloseBtnClickListener(this);
    }


    /**
     * Does nothing until initNotificationPop has created the task. Any pending run is removed
     * first, so only one is queued.
     */
    private void startNotificationPopTask(int timeDelay) {
        if (notificationPopTask != null) {
            getWindow().getDecorView().removeCallbacks(notificationPopTask);
            getWindow().getDecorView().postDelayed(notificationPopTask, timeDelay);
        }
    }


    private void initNotificationPop(final boolean isCollectd) {
        notificationPopTask = new Runnable() {
            @Override
            public void run() {
                AppContextHolder.showNotificationPop(isCollectd, WeexShopDetailActivity.this);
            }
        };

    }

    public void showFocusFloatingLayer() {
        // Skipped when the user already follows the shop.
        if (mShopFlagResponse.isCollect) {
            return;
        }
        shopFocusFloatingLayer.setVisibility(View.VISIBLE);
    }

    /**
     * With a shopListForUserUrl, the close button first shows that page as a web overlay, keyed
     * per user. The stored date is compared with the current time formatted by
     * CloseLayerDayCache.dateFormat. A missing or different value shows the overlay, and an equal
     * value just finishes. Without the URL the page simply finishes.
     */
    public void closeBtnClick() {
        if (!TextUtils.isEmpty(mShopFlagResponse.shopListForUserUrl)) {
            CloseLayerDayCache.getInstance().queryDate(WeexShopDetailActivity.this, WdLogin.getInstance().getUserId(), new CloseLayerDayCache.DayGetListener() {
                @Override
                public void onDataGet(String date) {
                    Date mDate = new Date();
                    mDate.setTime(System.currentTimeMillis());
                    if (TextUtils.isEmpty(date) || !(CloseLayerDayCache.dateFormat.format(mDate)).equals(date)) {
                        addWebView(mShopFlagResponse.shopListForUserUrl, 1, new OnWebViewCloseListener() {
                            @Override
                            public void onWebViewClose() {
                                // The date is stored when the overlay closes, not when it opens.
                                CloseLayerDayCache.getInstance().recordDate(WeexShopDetailActivity.this, System.currentTimeMillis(), WdLogin.getInstance().getUserId());
                            }
                        });
                    } else {
                        WeexShopDetailActivity.this.finish();
                    }
                }
            });
        } else {
            finish();
        }
    }


    /**
     * Adds a full-screen ShopWebView on top of the content root. Closing a type 1 overlay finishes
     * the activity, and the caller's listener then runs. A failure while building or loading is
     * reported, and the page stays as it was.
     */
    public void addWebView(String url, int type, final OnWebViewCloseListener onWebViewCloseListener) {
        try {
            mWebView = new ShopWebView(this);
            mWebView.setType(type);
            mWebView.setOnWebViewCloseListener(new ShopWebView.CloseListener() {
                @Override
                public void onWebViewClose(int type) {
                    if (type == 1) {
                        finish();
                    }
                    if (onWebViewCloseListener != null) {
                        onWebViewCloseListener.onWebViewClose();
                    }
                }
            });
            ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mWebView.loadUrl(url);
            SoftKeyboardResizer.attach(this, true, mWebView);


        } catch (Exception e) {
            e.printStackTrace();
            WebViewHookUtil.reportWebViewIssue("WebViewCrash", "exception", e.getMessage());
        }
    }


    private H5ShopDetailHomeFragment h5homeFragment;
    private boolean showH5Page = false;
    private String homePageH5Url = "";

    @Override
    public void onBackPressed() {
        // The home fragment gets back presses first; when it returns true, the press is consumed.
        if (h5homeFragment != null) {
            if (h5homeFragment.handleBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    public boolean isStateEnable() {
        return mStateEnable;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before super saves state, so later dialog attempts see state as disabled.
        mStateEnable = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStateEnable = true;
    }

    @Override
    protected void onStop() {
        mStateEnable = false;
        super.onStop();
    }

}
