/*
 * Shows one product's detail page. The product id and tracking fields come from intent extras or
 * the inherited mParams map, and the fetched detail is bound into one vertical list. A
 * DelegateAdapter builds that list from section adapters: header, description, comments and info
 * first, then spec and recommended commodities once commodities load. While the list scrolls, a
 * header callback fades the title bar from a transparent to a white style, and a scroll listener
 * maps visible positions to navigator tabs; tapping a tab jumps to fixed positions, and
 * isScrollingToTab keeps the two from fighting. Logging in reloads points and avatar, checks
 * first-order status and resumes the action the tracker recorded. Share bitmaps are rendered on
 * demand from hidden share views and cached until a new intent arrives.
 */
package com.fenvolin.qualator.buyer.goodsdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.facebook.drawee.controller.BaseControllerListener;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.WebViewActivity;
import com.fenvolin.qualator.buyer.dialog.share.PosterShareDialog;
import com.fenvolin.qualator.buyer.dialog.share.QRShareDialog;
import com.fenvolin.qualator.buyer.event.GoodsCollectEvent;
import com.fenvolin.qualator.buyer.goodsdetail.adapter.GoodsDetailCommentAdapter;
import com.fenvolin.qualator.buyer.goodsdetail.adapter.GoodsDetailCommodityAdapter;
import com.fenvolin.qualator.buyer.goodsdetail.adapter.GoodsDetailDescAdapter;
import com.fenvolin.qualator.buyer.goodsdetail.adapter.GoodsDetailHeaderDelegate;
import com.fenvolin.qualator.buyer.goodsdetail.adapter.GoodsDetailInfoAdapter;
import com.fenvolin.qualator.buyer.goodsdetail.adapter.GoodsDetailScrollHelper;
import com.fenvolin.qualator.buyer.goodsdetail.adapter.GoodsDetailSpecAdapter;
import com.fenvolin.qualator.buyer.goodsdetail.bean.request.GoodsDetailRequest;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailVPointResponse;
import com.fenvolin.qualator.buyer.goodsdetail.helper.GoodsDetailDataManager;
import com.fenvolin.qualator.buyer.goodsdetail.helper.GoodsDetailUtTracker;
import com.fenvolin.qualator.buyer.goodsdetail.helper.GoodsDetailValidator;
import com.fenvolin.qualator.buyer.goodsdetail.network.GoodsDetailRequester;
import com.fenvolin.qualator.buyer.goodsdetail.request.CheckIsFirstOrderRequestInGood;
import com.fenvolin.qualator.buyer.goodsdetail.view.GoodsBottomView;
import com.fenvolin.qualator.buyer.goodsdetail.view.GoodsDetailHeaderView;
import com.fenvolin.qualator.buyer.goodsdetail.view.GoodsDetailNavigator;
import com.fenvolin.qualator.buyer.goodsdetail.widget.ReportRecycleView;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailFilterCategoryBean;
import com.fenvolin.qualator.buyer.request.BaseVapRequest;
import com.fenvolin.qualator.buyer.ut.UtReporter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.util.ReportUtil;
import com.fenvolin.qualator.buyer.vap.api.commserver.CommonService;
import com.fenvolin.qualator.buyer.view.share.PosterShareView;
import com.fenvolin.qualator.buyer.view.share.ProductShareView;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.wdb.business.tool.ColorBlendUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.RecycleViewOnScrollListener;
import com.jalnelix.login.WdLogin;
import com.jalnelix.transaction.event.SkuEvent;
import com.jalnelix.vap.android.Status;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wdb.android.jalnelix.com.basewx.util.WeexUrlUtil;

public class GoodsDetailActivity extends DefaultActivity implements LoadingInfoView.RefreshListener {

    /**
     * Intent extra key for the product id; the same literal is also tried as a key in mParams when
     * the extra is empty.
     */
    public static final String PRODUCT_ID = "product_id";
    /**
     * Fraction of screen height used as a horizontal reference line, both for deciding which
     * section is "current" while scrolling and for where scrollToTab places a section. For
     * example, a 1920 px screen gives a 633.6 px line, and scrollToTab uses an offset of
     * (int)(633.6 - 30) = 603 px.
     */
    public static final float ANCHOR = 0.33F;

    private LoadingInfoView loadingView;
    private TextView titleText;
    private ImageView backButton;
    private ImageView cartButton;
    private WDBMoreMenu moreMenu;
    protected ProductShareView productShareView;
    protected PosterShareView posterShareView;
    private View statusView;
    private View toolbar;
    private View divideLine;

    private GoodsDetailNavigator navigator;
    private ReportRecycleView recyclerView;
    /**
     * Share images rendered on the first QR or poster share and reused afterwards; null means the
     * next share renders again, and onNewIntent and onDestroy reset both to null.
     */
    private Bitmap qrCodeBitmap;
    private Bitmap posterBitmap;

    private GoodsDetailResponse goodsDetail;
    private LinearLayout titleBar;

    private GoodsDetailUtTracker utTracker;

    /**
     * Set after a tab tap and cleared when the list goes idle; while true, onScrolled leaves
     * selectedTab and the navigator alone so the programmatic jump does not re-select tabs along
     * the way.
     */
    private boolean isScrollingToTab;

    /**
     * Currently selected navigator tab, -1 before any selection; the tab listener compares against
     * it so tapping the already selected tab does nothing.
     */
    private int selectedTab;

    private GoodsDetailHeaderDelegate headerDelegate;
    private GoodsDetailDescAdapter descAdapter;
    private GoodsDetailCommentAdapter commentAdapter;
    private GoodsDetailInfoAdapter infoAdapter;
    private GoodsDetailSpecAdapter specAdapter;

    private GoodsDetailCommodityAdapter commodityAdapter;
    private VirtualLayoutManager layoutManager;
    private DelegateAdapter delegateAdapter;
    private GoodsDetailHeaderView headerView;
    private RelativeLayout totalScoreLayout;
    private TextView totalScoreText;
    private WdImageView headImage;
    /**
     * Refreshables obtained from infoAdapter in initDelegates and refreshed after a login that
     * resumes no other action; null entries are skipped.
     */
    private List<Refreshable> filterCategories;

    /**
     * headerOffset is the header height minus topOffset, i.e. how far the header scrolls before
     * the title bar is fully opaque; it is recomputed on each header scroll and snap.
     */
    private int headerOffset;
    /**
     * Status bar height plus 82 dp, set in a post after the first idle pass; it stays 0 until
     * then, so early header scrolls use the full header height as headerOffset.
     */
    private int topOffset;
    private int screenHeight;

    private SkuEvent skuEvent;
    private GoodsBottomView bottomView;
    public String cpcSpoor;
    public String keyWord;
    public String spoor;
    public String actionId;
    public String isOfficialRec;
    public String shopId;
    public String sk;
    public String adsk;
    public String adData;
    public String productId;

    public GoodsDetailActivity() {
        try {
            isScrollingToTab = false;
            selectedTab = -1;
        } finally {
            MessageBus.getInstance().register(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.wdb_activity_goods_detail);
        // finish() only schedules the close and does not return from onCreate, so the setup steps
        // below still run when no product id was found.
        if (!parseIntentParams(getIntent(), mParams)) {
            finish();
        }
        // Order matters: views must exist before anything uses them, initGoodsUt needs bottomView
        // and the parsed spoor, and initDelegates hands utTracker to the header delegate, so it
        // runs after initGoodsUt and after bindListeners has created layoutManager and
        // delegateAdapter.
        findViews();
        adjustStatusBarHeight();
        initGoodsUt();
        bindListeners();
        initDelegates();
        screenHeight = AppUtil.getScreenHeight(this);
        MessageBus.getInstance().register(this);
        loadGoodsDetail();

        // Deferred until the main message queue is idle, so the first frame is not held up by this
        // work. The order of addAdapter calls fixes list positions: the tab arithmetic elsewhere
        // treats positions 0 to 3 as the sections before the info items, and puts info items at 4
        // through 3 + infoAdapter.getItemCount().
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                titleBar.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                productShareView.setVisibility(View.VISIBLE);
                delegateAdapter.addAdapter(headerDelegate);
                delegateAdapter.addAdapter(descAdapter);
                delegateAdapter.addAdapter(commentAdapter);
                delegateAdapter.addAdapter(infoAdapter);
                // Posted so that statusView has been laid out and getHeight returns its real
                // height.
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        topOffset = statusView.getHeight() + AppUtil.DensityUtil.dip2px(GoodsDetailActivity.this, 82);
                    }
                });
                // Returning false removes the idle handler, so this block runs once per onCreate.
                return false;
            }
        });
        // Paired with release() in onDestroy; loadGoodsDetail later stores each response in this
        // manager.
        GoodsDetailDataManager.getInstance().init();
    }

    private void initGoodsUt() {
        utTracker = new GoodsDetailUtTracker();
        utTracker.setSpoor(spoor);
        bottomView.setGoodsUt(utTracker);
    }

    /**
     * On API 21 and above, sizes the status placeholder view to the real status bar height so the
     * title bar sits just below it; on older versions the layout's own height is kept.
     */
    private void adjustStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            layoutParams.height = AppUtil.getStatusHeight(this);
            statusView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent(), used just below and by later calls,
        // returns the new one.
        setIntent(intent);
        // Reloads when the parsed params still yield a product id, dropping the cached share
        // images of the previous product; otherwise closes.
        if (parseIntentParams(getIntent(), mParams)) {
            qrCodeBitmap = null;
            posterBitmap = null;
            loadGoodsDetail();
        } else {
            finish();
        }
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);
        // Acts only on a transition to logged in, and only once utTracker exists.
        if (status != null && status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS && utTracker != null) {
            loadPointsAndAvatar();
            requestFirstOrderCheck();

            // resume the action that required the login
            int firstOrder = utTracker.getLoginClickType();
            int loginTo = utTracker.getLoginSource();
            // Codes come from the tracker: the click type that needed login and the login source.
            // Buy (1), cart (2), time-limited buy (3) and reservation(false) (5) resume only when
            // the source is 1. Code 4 does nothing for any source, and code 6 resumes
            // reservation(true) for any source. Any other pair, such as type 1 with source 2,
            // falls to the last branch, which refreshes login-dependent header and info views.
            if (firstOrder == 1 && loginTo == 1) {
                // Handler() binds to the current (main) looper; the buy is resumed 1000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomView.performBuy(true);
                    }
                }, 1000);
            } else if (firstOrder == 3 && loginTo == 1) {
                bottomView.performTimeLimitBuy();
            } else if (firstOrder == 4) {
            } else if (firstOrder == 5 && loginTo == 1) {
                bottomView.performReservation(false);
            } else if (firstOrder == 6) {
                bottomView.performReservation(true);
            } else if (firstOrder == 2 && loginTo == 1) {
                toShopCart();
            } else {
                if (headerDelegate != null) {
                    headerDelegate.refreshLoginState();
                }
                if (infoAdapter != null && filterCategories != null) {
                    for(int i = 0 ; i < filterCategories.size(); i++){
                        if(null != filterCategories.get(i)){
                            filterCategories.get(i).refresh();
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks whether this user's order of this item in this shop would be a first order, and passes
     * the Boolean result to the header delegate; an error is only logged.
     */
    private void requestFirstOrderCheck() {
        CheckIsFirstOrderRequestInGood checkFirstOrderRequest = new CheckIsFirstOrderRequestInGood();
        checkFirstOrderRequest.setItemId(productId);
        checkFirstOrderRequest.setShopId(shopId);
        GoodsDetailRequester.getInstance().execute(checkFirstOrderRequest, new ActivityVapCallback<Boolean>(this) {
            @Override
            protected void onActivityResponse(Boolean aBoolean) {
                onLoginCheck(aBoolean);
            }

            protected void onLoginCheck(Boolean aBoolean) {
                headerDelegate.setFirstOrder(aBoolean.booleanValue());
            }

            @Override
            protected void onActivityError(Status status) {
                Log.e("wf",""+status);
            }
        });
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Fields are read from the intent extras first; each one falls back to mParams only when the
     * extra is empty. The mParams parameter shadows the inherited field of the same name. The
     * method returns true exactly when a non-empty product id was found.
     */
    private boolean parseIntentParams(Intent intent, ArrayMap<String, String> mParams) {
        productId = intent.getStringExtra(PRODUCT_ID);
        adData = intent.getStringExtra("adData");
        adsk = intent.getStringExtra("adsk");
        spoor = intent.getStringExtra("spoor");
        cpcSpoor = intent.getStringExtra("cpc");
        keyWord = intent.getStringExtra("keyWord");
        isOfficialRec = intent.getStringExtra("isOfficialRec");
        shopId = intent.getStringExtra("shopId");
        sk = intent.getStringExtra("sk");
        actionId = intent.getStringExtra("actionId");
        Log.e("zxy", "shopId1:" + shopId);
        if (null != mParams) {
            // The fallback keys are tried in order: itemId, then id, then itemID. After that, a
            // non-null product_id entry overrides whatever those gave. For example, {itemId: "7",
            // product_id: "9"} yields "9".
            if (TextUtils.isEmpty(productId)) {
                productId = mParams.get("itemId");
                if (TextUtils.isEmpty(productId)) {
                    productId = mParams.get("id");
                }
                if (TextUtils.isEmpty(productId)) {
                    productId = mParams.get("itemID");
                }
                if (null != mParams.get("product_id")) {
                    productId = mParams.get("product_id");
                }
            }
            if (TextUtils.isEmpty(adData) && null != mParams.get("adData")) {
                adData = mParams.get("adData");
            }
            if (TextUtils.isEmpty(cpcSpoor) && null != mParams.get("cpc")) {
                cpcSpoor = mParams.get("cpc");
            }
            if (TextUtils.isEmpty(sk) && null != mParams.get("sk")) {
                sk = mParams.get("sk");
            }
            if (TextUtils.isEmpty(actionId) && null != mParams.get("actionId")) {
                actionId = mParams.get("actionId");
            }
            if (TextUtils.isEmpty(adsk) && null != mParams.get("adsk")) {
                adsk = mParams.get("adsk");
            }
            if (TextUtils.isEmpty(isOfficialRec) && null != mParams.get("isOfficialRec")) {
                isOfficialRec = mParams.get("isOfficialRec");
            }
            if (TextUtils.isEmpty(spoor) && null != mParams.get("spoor")) {
                spoor = mParams.get("spoor");
            }
            if (TextUtils.isEmpty(keyWord) && null != mParams.get("keyWord")) {
                keyWord = mParams.get("keyWord");
            }
        }
        // Unlike the fields above, shopId takes the map value even when that value is null.
        if (null != mParams && TextUtils.isEmpty(shopId)) {
            shopId = mParams.get("shopId");
        }
        Log.e("zxy", "shopId2:" + shopId);
        return !TextUtils.isEmpty(productId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker was created in onCreate, so it exists here.
        utTracker.reportClick(0);
        bottomView.release();
        MessageBus.getInstance().unregister(this);
        qrCodeBitmap = null;
        posterBitmap = null;

        // Matches the init() call in onCreate.
        GoodsDetailDataManager.getInstance().release();
    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        titleBar = (LinearLayout) findViewById(R.id.title_bar);
        statusView = findViewById(R.id.status);
        divideLine = findViewById(R.id.divide_line);
        recyclerView = (ReportRecycleView) findViewById(R.id.recycler_view);
        // Lets list children draw into the recycler's padding area instead of being clipped at it.
        recyclerView.setClipToPadding(false);
        backButton = (ImageView) findViewById(R.id.img_back);
        cartButton = (ImageView) findViewById(R.id.img_cart);
        moreMenu = (WDBMoreMenu) findViewById(R.id.btn_menu);
        titleText = (TextView) findViewById(R.id.tv_goods_title);
        bottomView = (GoodsBottomView) findViewById(R.id.bottom_view);
        productShareView = (ProductShareView) findViewById(R.id.wdb_rl_parent);
        posterShareView = (PosterShareView) findViewById(R.id.poster_share_parent);
        loadingView = (LoadingInfoView) findViewById(R.id.loading_info_view);
        blackBg = findViewById(R.id.black_bg);
        navigator = (GoodsDetailNavigator) findViewById(R.id.tab_nav);
        totalScoreLayout = (RelativeLayout)findViewById(R.id.ll_total_score);
        totalScoreText = (TextView)findViewById(R.id.tv_total_score);
        headImage = (WdImageView)findViewById(R.id.wdiv_head);
        // The helper is created for its effect on recyclerView and is not kept in a field.
        new FrescoPauseHelper.RecycleViewHelper(recyclerView);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShopCart();
            }
        });
        moreMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreFunctionClick(v);
            }
        });
        // The adapter starts empty; the idle handler in onCreate adds the first four sections, and
        // spec and commodity sections are added only after recommended commodities load.
        layoutManager = new VirtualLayoutManager(this, LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager);
        recyclerView.setAdapter(delegateAdapter);
        loadingView.setRefreshListener(this);
        // Tab 0 jumps to position 0. Tabs 1 to 3 jump to position tab + 1, that is 2, 3 and 4 (4
        // being the first info item). Tab 4 jumps to 3 + infoCount + 1; for example, with 5 info
        // items it jumps to position 9. Setting isScrollingToTab stops onScrolled from overriding
        // the tapped tab until the scroll settles.
        navigator.setOnTabSelectListener(new GoodsDetailNavigator.OnTabSelectListener() {
            @Override
            public void onTabSelect(int tab) {
                if (selectedTab != tab) {
                    utTracker.reportTabSelect(tab);
                    if (tab == 0) {
                        selectedTab = 0;
                        scrollToTab(0);
                    } else if (tab == 4) {
                        selectedTab = 4;
                        int recommendPosition = 3 + infoAdapter.getItemCount() + 1;
                        scrollToTab(recommendPosition);
                    } else {
                        selectedTab = tab;
                        scrollToTab(tab + 1);
                    }
                    isScrollingToTab = true;
                }

            }
        });
        scrollListener = new RecycleViewOnScrollListener((RecyclerView) this.recyclerView);
        scrollListener.setTriggerRecycleToReport(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisibleItem, int lastVisibleItem) {
                // 当滑动到最后时，上报
                Log.i("TriggerListToReport", "onReport:firstVisibleItem:" + firstVisibleItem + "————" + "lastVisibleItem" + lastVisibleItem);
                // Reports only once the last visible position is past 3 + infoCount + 1. Positions
                // are turned into commodity indices by subtracting 3 + infoCount + 2; for example,
                // with 5 info items, position 10 becomes commodity 0. A negative first index is
                // clamped to 0, while the last index is bounded inside reportVisibleItems.
                if (lastVisibleItem > 3 + infoAdapter.getItemCount() + 1) {
                    int visibleFirstItem = firstVisibleItem - 3 - infoAdapter.getItemCount() - 2;
                    int visibleLastItem = lastVisibleItem - 3 - infoAdapter.getItemCount() - 2;
                    visibleFirstItem = visibleFirstItem < 0 ? 0 : visibleFirstItem;
                    reportVisibleItems(visibleFirstItem, visibleLastItem);
                }
            }
        }, 500);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Does nothing until a valid detail has been bound. MSG, MAIN and FEEDBACK are always shown;
     * REPORT is added only when reporting is enabled and the item is not Fx; SHARE is appended
     * last. This listener handles only REPORT and SHARE.
     */
    public void moreFunctionClick(View v) {
        if (GoodsDetailValidator.isValid(goodsDetail)) {
            ArrayList<WDBPopMenuHelper.WDBMenu> menus = WDBPopMenuHelper.buildMenus(WDBPopMenuHelper.WDBMenu.MenuType.MSG, WDBPopMenuHelper.WDBMenu.MenuType.MAIN, WDBPopMenuHelper.WDBMenu.MenuType.FEEDBACK);
            if (ReportUtil.isReportItemActive()
                    && !goodsDetail.getItemInfo().getBaseItemInfo().getIsFx()) {
                WDBPopMenuHelper.appendMenus(menus, WDBPopMenuHelper.WDBMenu.MenuType.REPORT);
            }
            utTracker.reportClick(0);
            WDBPopMenuHelper.appendMenus(menus, WDBPopMenuHelper.WDBMenu.MenuType.SHARE);
            WDBPopMenuHelper.showPopMenu(this, (WDBMoreMenu) v, menus, new WDBPopMenuHelper.OnWDBMenuClickListener() {
                @Override
                public void onMenuClick(WDBPopMenuHelper.WDBMenu wdbMenu) {
                    Map<String , String > map = new HashMap<>();
                    // Every tracked menu click carries the item id under the key "itemid".
                    map.put("itemid",goodsDetail.getItemInfo().getBaseItemInfo().getItemId());
                    switch (wdbMenu.mMenuType) {
                        case REPORT:
                            WDUT.commitClickEvent("item_menu_jubao", map);
                            reportCommodity();
                            break;
                        case SHARE:
                            if(headerDelegate != null){
                                headerDelegate.share(GoodsDetailActivity.this);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Records the click, then files report type 1 for this product and shop only if
     * AppUtil.checkLogin passes; it relies on goodsDetail being bound.
     */
    public void reportCommodity() {
        utTracker.reportClick(4);
        if (AppUtil.checkLogin(this, null)) {
            ReportUtil.report(this, 1, productId, goodsDetail.getShopInfo().getShopBaseInfo().getShopId());
        }
    }

    private void initDelegates() {
        // Created after initGoodsUt so the header delegate receives a non-null tracker.
        headerDelegate = new GoodsDetailHeaderDelegate(this, utTracker);
        descAdapter = new GoodsDetailDescAdapter();
        commentAdapter = new GoodsDetailCommentAdapter();
        infoAdapter = new GoodsDetailInfoAdapter();
        specAdapter = new GoodsDetailSpecAdapter();
        commodityAdapter = new GoodsDetailCommodityAdapter();
        headerView = new GoodsDetailHeaderView(this);

        // When the bottom bar's pre-sale countdown ends, hides the header's cart-or-buy content
        // text.
        bottomView.setOnPreCountDownFinishListener(new GoodsBottomView.OnPreCountDownFinishListener() {
            @Override
            public void onPreCountDownFinish() {
                headerView.setCartOrBuyerContentTvVisiable(View.GONE);
            }
        });

        headerDelegate.attachHeader(headerView, recyclerView);
        // percent = yDeltaY / headerOffset. For example, header 600 and topOffset 200 give
        // headerOffset 400. yDeltaY 100 gives 0.25: white icons at alpha 0.5, blackBg alpha 0.5,
        // navigator hidden. yDeltaY 300 gives 0.75: dark icons at alpha 0.5, backgrounds half
        // opaque, navigator shown. Above 400 the bar is fully opaque. With headerOffset 0, a
        // positive yDeltaY gives Infinity and takes the opaque branch.
        headerDelegate.setOnHeaderScrollListener(new GoodsDetailScrollHelper.OnHeaderScrollListener() {
            @Override
            public void onHeaderScroll(float totalDeltaY, float yDeltaY, View header) {
                if (goodsDetail != null) {
                    int headerHeight = headerView.getHeight();
                    headerOffset = headerHeight - topOffset;
                    float percent = yDeltaY / (headerOffset * 1.0f);
                    //进入渐变区
                    if (percent <= 1) {
                        if (percent <= .5) {
                            updateTitleAlpha(percent, 0);
                            statusView.setBackgroundColor(Color.TRANSPARENT);
                            titleBar.setBackgroundColor(Color.TRANSPARENT);
                            toolbar.setBackgroundColor(Color.TRANSPARENT);
                            divideLine.setBackgroundColor(Color.TRANSPARENT);
                            backButton.setImageResource(R.drawable.wdb_goods_white_back);
                            moreMenu.setImageResource(R.drawable.wdb_goods_white_more);
                            cartButton.setImageResource(R.drawable.wdb_white_shopping_cart);
                            totalScoreText.setBackgroundResource(R.drawable.wdb_goods_bg_white_integral);
                            totalScoreText.setTextColor(0xFF333333);
                            blackBg.setAlpha(1.0f-percent*2);
                            navigator.setVisibility(View.GONE);
                        } else {
                            updateTitleAlpha(percent, 1);
                            backButton.setImageResource(R.drawable.wdb_goods_black_back);
                            moreMenu.setImageResource(R.drawable.wdb_goods_black_more);
                            cartButton.setImageResource(R.drawable.wdb_black_shopping_cart);
                            totalScoreText.setBackgroundResource(R.drawable.wdb_goods_bg_black_integral);
                            totalScoreText.setTextColor(0xFFFFFFFF);
                            // (percent - 0.5) * 2 rescales the second half of the fade to 0..1, so
                            // the backgrounds go from clear at 0.5 to solid at 1.
                            statusView.setBackgroundColor(ColorBlendUtil.withAlpha((percent - 0.5f) * 2, getStatusBarColor()));
                            toolbar.setBackgroundColor(ColorBlendUtil.withAlpha((percent - 0.5f) * 2, Color.parseColor("#FFFFFF")));
                            divideLine.setBackgroundColor(ColorBlendUtil.withAlpha((percent - 0.5f) * 2, Color.parseColor("#EEEEEE")));
                            navigator.setVisibility(View.VISIBLE);
                        }
                        //进入不渐变区域
                    } else {
                        // The else branch is also reached when percent is NaN (0 / 0); this guard
                        // keeps that case from switching the bar to the opaque style.
                        if (yDeltaY != 0) {
                            backButton.setImageResource(R.drawable.wdb_goods_black_back);
                            moreMenu.setImageResource(R.drawable.wdb_goods_black_more);
                            cartButton.setImageResource(R.drawable.wdb_black_shopping_cart);
                            totalScoreText.setBackgroundResource(R.drawable.wdb_goods_bg_black_integral);
                            totalScoreText.setTextColor(0xFFFFFFFF);
                            updateTitleAlpha(1, 1);
                            statusView.setBackgroundColor(getStatusBarColor());
                            toolbar.setBackgroundColor(Color.WHITE);
                            navigator.setVisibility(View.VISIBLE);
                            navigator.setBackgroundColor(Color.WHITE);
                            divideLine.setBackgroundColor(0xFFEEEEEE);
                        }
                    }

                }
            }
        });

        // Works out which tab the scroll position belongs to, and stays inert until goodsDetail is
        // bound.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (goodsDetail != null) {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (!isScrollingToTab) {
                        int count = recyclerView.getChildCount();
                        // Starting from child index 1, each child whose top is at or above the
                        // anchor line moves firstVisibleItem on by one, stopping at the first
                        // child below it. For example, with an anchor at 633 px, first position 2
                        // and children tops 300, 600 and 900, two children qualify and
                        // firstVisibleItem becomes 4.
                        for (int i = 1; i < count; i++) {
                            View child = recyclerView.getChildAt(i);
                            if (child != null && child.getTop() <= (screenHeight * ANCHOR)) {
                                firstVisibleItem++;
                            } else {
                                break;
                            }
                        }
                        int whichTabSelect;
                        // Any position past the info items being on screen selects the recommend
                        // tab (5); a current position inside the info range selects 4; otherwise
                        // the position itself is used, and the switch maps positions 0 and 1 to
                        // tab 0, 2 to tab 1, 3 to tab 2, 4 to tab 3, and 5 or 6 to tab 4.
                        if (lastVisibleItem > 3 + infoAdapter.getItemCount()) {
                            whichTabSelect = 5;
                        } else if (firstVisibleItem > 3 && firstVisibleItem <= 3 + infoAdapter.getItemCount()) {
                            whichTabSelect = 4;
                        } else {
                            whichTabSelect = firstVisibleItem;
                        }
                        switch (whichTabSelect) {
                            case 0:
                            case 1:
                                selectedTab = 0;
                                navigator.setSelect(0);
                                break;
                            case 2:
                                selectedTab = 1;
                                navigator.setSelect(1);
                                break;
                            case 3:
                                selectedTab = 2;
                                navigator.setSelect(2);
                                break;
                            case 4:
                                selectedTab = 3;
                                navigator.setSelect(3);
                                break;
                            case 5:
                            case 6:
                                selectedTab = 4;
                                navigator.setSelect(4);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When motion stops, tab-driven scrolling ends; if position 0 is still partly
                // visible, the header is snapped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrollingToTab = false;
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        snapToHeader(recyclerView);
                    }
                }
            }
        });
        if(infoAdapter != null){
            filterCategories = infoAdapter.getRefreshables();
        }
    }

    /**
     * Black below API 23, white from API 23 on; used for the status bar area in the opaque title
     * bar states.
     */
    private int getStatusBarColor() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? Color.BLACK : Color.WHITE;
    }

    /**
     * Uses the second visible child (the local headerView shadows the field) and compares its top
     * against topOffset. If the gap is more than 0.66 of headerOffset, the list scrolls back to
     * the top; otherwise it scrolls by the gap so the child lines up under the bar. For example,
     * with headerOffset 400, a gap of 300 (over 264) returns to the top, and a gap of 100 scrolls
     * by 100. A child at or above topOffset is left alone.
     */
    private void snapToHeader(RecyclerView recyclerView) {
        View headerView = recyclerView.getChildAt(1);
        if (headerView != null) {
            headerOffset = this.headerView.getHeight() - topOffset;

            if (headerView.getTop() > topOffset) {
                if (headerView.getTop() - topOffset > headerOffset * 0.66) {
                    this.recyclerView.stopScroll();
                    this.recyclerView.smoothScrollToPosition(0);
                } else {
                    int delta = headerView.getTop() - topOffset;
                    this.recyclerView.stopScroll();
                    this.recyclerView.smoothScrollBy(0, delta);
                }
            }
        }
    }

    private void scrollToTab(int tab) {
        // Stops any fling first, so momentum does not carry on after the jump.
        recyclerView.stopScroll();
        layoutManager.scrollToPositionWithOffset(tab, (int) (screenHeight * ANCHOR - 30));
    }

    /**
     * Shows points and avatar and the loading state, then builds the request. adData equal to the
     * string "null" is sent as "", while an empty or null adData is passed through unchanged.
     * isOfficialRec, shopId and adsk are sent as "" when empty or "null". sk and actionId are set
     * only when non-empty.
     */
    private void loadGoodsDetail() {
        loadPointsAndAvatar();
        loadingView.showLoading();
        GoodsDetailRequest request = new GoodsDetailRequest();
        request.setItemId(productId);
        if (!TextUtils.isEmpty(adData) && adData.equals("null")) {
            request.setAdData("");
        } else {
            request.setAdData(adData);
        }
        if (!TextUtils.isEmpty(isOfficialRec) && !"null".equals(isOfficialRec)) {
            request.setIsOfficialRec(isOfficialRec);
        } else {
            request.setIsOfficialRec("");
        }

        if (!TextUtils.isEmpty(shopId) && !"null".equals(shopId)) {
            request.setShopId(shopId);
        } else {
            request.setShopId("");
        }

        if (!TextUtils.isEmpty(adsk) && !"null".equals(adsk)) {
            request.setAdsk(adsk);
        } else {
            request.setAdsk("");
        }
        if (!TextUtils.isEmpty(sk)) {
            request.setSk(sk);
        }
        if(!TextUtils.isEmpty(actionId)) {
            request.setActionId(actionId);
        }
        request.setUserId(AuthorityManager.getAccountID(AppUtil.getAppContext()));
        GoodsDetailRequester.getInstance().execute(request, new ActivityVapCallback<GoodsDetailResponse>(this) {
            @Override
            protected void onActivityResponse(GoodsDetailResponse goodsDetailResponse) {
                handleResponse(goodsDetailResponse);
            }

            // Every non-null response is stored in the data manager before branching. A degrade H5
            // URL opens it in WebViewActivity and closes this page, item status 2 shows the
            // removed state, and any other response is bound and loads recommended commodities.
            protected void handleResponse(final GoodsDetailResponse response) {
                if (response == null) {
                    loadingView.showNoData();
                    showDeleteNoData(GoodsDetailActivity.this, "GoodsDetailActivity", "");
                } else {
                    GoodsDetailDataManager.getInstance().setGoodsDetail(response, utTracker);
                    if (!TextUtils.isEmpty(response.getDegradeItemDetailH5Url())) {
                        String h5Url = response.getDegradeItemDetailH5Url();
                        Intent startH5Intent = new Intent(GoodsDetailActivity.this, WebViewActivity.class);
                        startH5Intent.setData(Uri.parse(h5Url));
                        startActivity(startH5Intent);
                        finish();
                    } else if (response.getItemInfo().getBaseItemInfo().getItemStatus() == 2) {
                        showItemRemoved(response);
                    } else {
                        // A shop id missing from the launch parameters is taken from the response,
                        // so the commodity load below and later calls have one.
                        if(TextUtils.isEmpty(shopId)){
                            shopId = response.getItemInfo().getBaseItemInfo().getShopId();
                        }
                        resetTitleBarStyle();
                        bindGoodsDetail(response);

                        descAdapter.refresh();
                        commentAdapter.refresh();
                        commodityAdapter.loadCommodities(productId, shopId, GoodsDetailActivity.this, new GoodsDetailCommodityAdapter.CommodityLoadListener() {
                            @Override
                            public void onLoaded(List<WeiShopCommodityBean> commodityResultEntity) {
                                // Spec and commodity sections are appended only when at least one
                                // commodity came back; an empty, null or failed load hides the
                                // recommend tab instead.
                                if (null == commodityResultEntity || 0 == commodityResultEntity.size()) {
                                    navigator.hideRecommendTab();
                                    return;
                                } else {
                                    delegateAdapter.addAdapter(specAdapter);
                                    delegateAdapter.addAdapter(commodityAdapter);
                                }
                            }

                            @Override
                            public void onLoadFailed() {
                                navigator.hideRecommendTab();
                            }
                        });
                        utTracker.setSearchParams(keyWord, adsk, cpcSpoor, actionId, sk);
                    }

                }
            }

            @Override
            protected void onActivityError(Status status) {
                loadingView.setVisibility(View.VISIBLE);
                // Code 10000 is shown as a deleted item; any other error shows the loading view's
                // error state, whose retry comes back through onRefresh.
                if (status.getCode() == 10000) {
                    showTitleMessage("商品已删除");
                    showDeleteNoData(GoodsDetailActivity.this, "GoodsDetailActivity", status.getDescription());
                } else {
                    showTitleMessage("");
                    loadingView.showError(0, status);
                }
            }
        });
    }

    /**
     * The tag starts false here and showTitleMessage sets it true. When the points response
     * arrives, a true tag keeps the points badge hidden, so an error or removed state shown while
     * the request was in flight wins. A logged-out user never gets a request, and the badge is
     * hidden.
     */
    private void loadPointsAndAvatar() {
        totalScoreLayout.setTag(false);
        if(WdLogin.getInstance().isLogin()){
            if(null != WdLogin.getInstance().getUserInfo() && WdLogin.getInstance().getUserInfo().info != null
                    && !TextUtils.isEmpty(WdLogin.getInstance().getUserInfo().info.headImgUrl)){
                headImage.showImgWithUri(WdLogin.getInstance().getUserInfo().info.headImgUrl);
            }
            GoodsDetailRequester.getInstance().execute(new BaseVapRequest(), new ActivityVapCallback<GoodsDetailVPointResponse>(this) {
                @Override
                protected void onActivityResponse(GoodsDetailVPointResponse response) {
                    handleVPoint(response);
                }

                protected void handleVPoint(final GoodsDetailVPointResponse response) {
                    if(totalScoreLayout.getTag() != null && totalScoreLayout.getTag() instanceof Boolean && (Boolean) totalScoreLayout.getTag()){
                        totalScoreLayout.setVisibility(View.GONE);
                    }else{
                        totalScoreLayout.setVisibility(View.VISIBLE);
                        totalScoreText.setText(response.getWeiPoint() +"积分");
                        totalScoreLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Routes to the Weex URL when WeexUrlUtil can parse one from it,
                                // otherwise to the H5 URL.
                                if(TextUtils.isEmpty(WeexUrlUtil.parseWeexUrl(response.getVpointWeexUrl()))){
                                    RouteUtils.route(GoodsDetailActivity.this,response.getVpointH5Url());
                                }else{
                                    RouteUtils.route(GoodsDetailActivity.this,response.getVpointWeexUrl());
                                }
                                WDUT.commitClickEvent("item_vpoint");
                            }
                        });
                    }
                }

                @Override
                protected void onActivityError(Status status) {
                    totalScoreLayout.setVisibility(View.GONE);
                }
            });
        }else{
            totalScoreLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Puts the title bar into the same transparent, white-icon state that the header scroll shows
     * at percent 0, with the black overlay fully opaque.
     */
    private void resetTitleBarStyle() {
        moreMenu.setVisibility(View.VISIBLE);
        cartButton.setVisibility(View.VISIBLE);
        titleText.setText("");
        titleText.setVisibility(View.VISIBLE);
        statusView.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        divideLine.setBackgroundColor(Color.TRANSPARENT);
        backButton.setImageResource(R.drawable.wdb_goods_white_back);
        moreMenu.setImageResource(R.drawable.wdb_more_menu_items_init);
        cartButton.setImageResource(R.drawable.wdb_white_shopping_cart);
        blackBg.setAlpha(1.0f);
    }

    private void showItemRemoved(GoodsDetailResponse response) {
        loadingView.setVisibility(View.VISIBLE);
        // A valid response passes its shop id along with the "illegal" tag; otherwise the plain
        // no-data view is shown.
        if (GoodsDetailValidator.isValid(response)) {
            loadingView.showNoData(GoodsDetailActivity.this, "GoodsDetailActivity", "illegal",response.getShopInfo().getShopBaseInfo().getShopId());
        } else {
            loadingView.showNoData();
        }
        showTitleMessage("商品已删除");
    }

    /**
     * Switches to a solid white bar with a black back icon, hides the menu, cart and points badge,
     * and marks the badge tag true so a late points response keeps it hidden.
     */
    private void showTitleMessage(String titleMessage) {
        backButton.setImageResource(R.drawable.wdb_goods_black_back);
        backButton.setAlpha(1f);
        moreMenu.setVisibility(View.INVISIBLE);
        cartButton.setVisibility(View.INVISIBLE);
        titleText.setText(titleMessage);
        titleText.setVisibility(View.VISIBLE);
        statusView.setBackgroundColor(getStatusBarColor());
        toolbar.setBackgroundColor(Color.WHITE);
        totalScoreLayout.setVisibility(View.GONE);
        totalScoreLayout.setTag(true);
    }

    private void bindGoodsDetail(GoodsDetailResponse response) {
        // Assigned first: the scroll handlers, the menu and the cart action all check goodsDetail,
        // so they stay inert until this point.
        goodsDetail = response;
        loadingView.setVisibility(View.GONE);
        // isFx falls back to false when the base item info is missing.
        final boolean isFx = response.getItemInfo().getBaseItemInfo()!=null?response.getItemInfo().getBaseItemInfo().getIsFx():false;
        headerView.setData(response);
        ArrayList<GoodsDetailResponse> list = new ArrayList<>();
        list.add(response);
        headerDelegate.setData(list);
        descAdapter.setData(response);
        List<GoodsDetailResponse.ItemDetailComment.CommentTagItem> tabItems = new ArrayList<GoodsDetailResponse.ItemDetailComment.CommentTagItem>();
        // Comment tags are used only when at least one comment exists; otherwise the comment
        // adapter gets an empty tag list.
        if(response.getItemInfo().getItemAssistantInfo() != null
                && response.getItemInfo().getItemAssistantInfo().getItemDetailComment() != null
                && response.getItemInfo().getItemAssistantInfo().getItemDetailComment().getItemComments() != null
                && response.getItemInfo().getItemAssistantInfo().getItemDetailComment().getItemComments().size() > 0){
            tabItems = response.getItemInfo().getItemAssistantInfo().getItemDetailComment().getItemCommentTagList();
        }

        commentAdapter.setData(this, response.getItemInfo(), response.getShopInfo(), tabItems);
        if(response.getItemInfo().getItemExtendInfo() != null){
            //商品详情
            infoAdapter.setDescriptions(response.getItemInfo().getItemExtendInfo().parseDescriptionList(isFx),response.getItemInfo().getBaseItemInfo().getShopId());
            //微店详情
            infoAdapter.setCategories(convertFilterCategories(response.getShopInfo().getShopExtendInfo().filter.categories));
        }
        utTracker.setGoodsDetail(response);
        bottomView.setData(response, utTracker);
        // The favorite flag is stored as 1 for favorited; onGoodsCollect keeps it in sync
        // afterwards.
        bottomView.setFavoriteStatus(response.getCurrentUserInfo().getIsItemFavorite() == 1);
        // 朋友圈分享图
        productShareView.setData(response.getItemInfo(), new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                // The share view stays visible long enough to load its image and is hidden 400 ms
                // after the final image is set, so its content is ready when a share later
                // captures it.
                productShareView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        productShareView.setVisibility(View.GONE);
                    }
                }, 400);
            }
        });
        // The poster view is made visible only when a holiday icon is present, so its image can
        // load before it is hidden again below.
        if(!TextUtils.isEmpty(response.getItemInfo().getItemExtendInfo().getHolidayMaterial().getHolidayIcon())){
            posterShareView.setVisibility(View.VISIBLE);
        }
        // 海报分享
        posterShareView.setData(response.getItemInfo().getItemExtendInfo().getHolidayMaterial(), response.getItemInfo().getItemExtendInfo().getItemShareUrl(), new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                posterShareView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        posterShareView.setVisibility(View.GONE);
                    }
                }, 400);
            }
        });

    }

    /**
     * Flattens one level. A category with children contributes each non-null child (its id turned
     * into a string), and a category without children contributes itself. For example, [A(B, C),
     * D] becomes [B, C, D].
     */
    private List<WeiShopDetailFilterCategoryBean> convertFilterCategories(List<GoodsDetailResponse.ShopExtendInfo.Filter.Category> categories) {
        List<WeiShopDetailFilterCategoryBean> list = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            GoodsDetailResponse.ShopExtendInfo.Filter.Category category = categories.get(i);
            List<GoodsDetailResponse.ShopExtendInfo.Filter.Category> childCates = categories.get(i).childCates;
            if (childCates != null && !childCates.isEmpty()) {
                for (int j=0;j<childCates.size();j++){
                    GoodsDetailResponse.ShopExtendInfo.Filter.Category childCate= childCates.get(j);
                    if(childCate!=null){
                        WeiShopDetailFilterCategoryBean filterCategory = new WeiShopDetailFilterCategoryBean();
                        filterCategory.name = childCate.name;
                        filterCategory.id = String.valueOf(childCate.id);
                        list.add(filterCategory);
                    }
                }
            } else {
                WeiShopDetailFilterCategoryBean filterCategory = new WeiShopDetailFilterCategoryBean();
                filterCategory.name = category.name;
                filterCategory.id = category.id;
                list.add(filterCategory);
            }
        }
        return list;
    }

    /**
     * Shows the deleted-item placeholder; "extra" carries the server's description, or "" when the
     * response was null.
     */
    protected void showDeleteNoData(Context context, String formPlace, String message) {
        loadingView.setVisibility(View.VISIBLE);
        Bundle data = new Bundle();
        data.putString("fromPlace", formPlace);
        data.putInt("drawableId", R.drawable.wdb_good_detail_delete);
        data.putString("message", getString(R.string.wdb_sold_delete));
        data.putString("buttontext", null);
        data.putString("extra", message);
        loadingView.showNoData(context, data);
    }

    /**
     * Inert until a detail is bound. The click is always tracked, but the cart opens only if
     * AppUtil.checkLogin passes.
     */
    public void toShopCart() {
        if (goodsDetail != null) {
            Map<String , String > map = new HashMap<>();
            map.put("itemid",goodsDetail.getItemInfo().getBaseItemInfo().getItemId());
            WDUT.commitClickEvent("item_cart", map);
            utTracker.reportClick(2);
            if (AppUtil.checkLogin(this, null)) {
                CommonService.cart();
            }
        }

    }

    /**
     * Mode 0 fades the icons, navigator and badge out over the first half of the scroll (alpha = 1
     * - 2p, so 1 at p 0 and 0 at p 0.5). Mode 1 fades them back in over the second half (alpha =
     * 2(p - 0.5), so 0 at 0.5 and 1 at p 1), which hides the icon swap at the midpoint. For
     * example, p 0.75 gives 0.5.
     */
    private void updateTitleAlpha(float percent, int which) {
        float alpha;
        if (which == 0) {
            alpha = 1 - percent * 2;
            backButton.setAlpha(alpha);
            moreMenu.setAlpha(alpha);
            cartButton.setAlpha(alpha);
            navigator.setAlpha(alpha);
            totalScoreLayout.setAlpha(alpha);
        } else {
            alpha = 2 * (percent - 0.5f);
            backButton.setAlpha(alpha);
            moreMenu.setAlpha(alpha);
            cartButton.setAlpha(alpha);
            navigator.setAlpha(alpha);
            totalScoreLayout.setAlpha(alpha);
        }

    }

    @WDSubscribe(route = "sku_select")
    public void onSkuSelectEvent(MessageEvent event) {
        Log.e("zxy", "event_sku_select_in_goodsDetail");
        skuEvent = (SkuEvent) event.getData();
        if(headerDelegate != null){
            headerDelegate.setSkuEvent(skuEvent);
        }
        if(bottomView != null){
            bottomView.setSkuEvent(skuEvent);
        }
        GoodsDetailDataManager.getInstance().setSkuEvent(skuEvent);

    }

    /**
     * The first call makes the share view visible and posts the capture to run after the current
     * message, then hides the view again. A null capture shows an error toast and leaves the cache
     * empty, so the next tap tries again. Later calls reuse the cached bitmap.
     */
    public void onQRCodeShare(final String qrCodeTitle, final String itemId) {
        if (qrCodeBitmap == null) {
            productShareView.setVisibility(View.VISIBLE);
            posterShareView.post(new Runnable() {
                @Override
                public void run() {
                    qrCodeBitmap = productShareView.getFixedView();
                    productShareView.setVisibility(View.GONE);
                    if(null != qrCodeBitmap){
                        QRShareDialog shareDialog = QRShareDialog.newInstance(qrCodeBitmap, itemId, qrCodeTitle,"item");
                        shareDialog.show(getSupportFragmentManager(), "QRShareDialog");
                    }else{
                        ToastManager.appDefaultToast(GoodsDetailActivity.this,R.string.wdb_build_qrcode_error);
                    }
                }
            });

        } else {
            QRShareDialog shareDialog = QRShareDialog.newInstance(qrCodeBitmap, itemId, qrCodeTitle,"item");
            shareDialog.show(getSupportFragmentManager(), "QRShareDialog");
        }
    }

    /**
     * Same flow as the QR share, but using the poster view, its own cache and the "poster" dialog
     * type.
     */
    public void onPosterShare(final String description, final String itemId) {
        if (posterBitmap == null) {
            posterShareView.setVisibility(View.VISIBLE);
            posterShareView.post(new Runnable() {
                @Override
                public void run() {
                    posterBitmap = posterShareView.getPosterFixedView();
                    posterShareView.setVisibility(View.GONE);
                    if(null != posterBitmap){
                        PosterShareDialog shareDialog = PosterShareDialog.newInstance(posterBitmap, itemId, description,"poster");
                        shareDialog.show(getSupportFragmentManager(), "PosterShareDialog");
                    }else{
                        ToastManager.appDefaultToast(GoodsDetailActivity.this,R.string.wdb_build_poster_error);
                    }
                }
            });

        } else {
            PosterShareDialog shareDialog = PosterShareDialog.newInstance(posterBitmap, itemId, description,"poster");
            shareDialog.show(getSupportFragmentManager(), "PosterShareDialog");
        }
    }

    /**
     * Dark overlay behind the title bar, reset to alpha 1 by resetTitleBarStyle and faded out by
     * the first half of the header scroll.
     */
    private View blackBg;
    RecycleViewOnScrollListener scrollListener;
    /**
     * Retry from the loading view's error state; it repeats the whole load with the current
     * parameters.
     */
    @Override
    public void onRefresh() {
        loadGoodsDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Search parameters are pushed again on every resume before the page-enter event is
        // reported; this relies on utTracker having been created in onCreate.
        utTracker.setSearchParams(keyWord, adsk, cpcSpoor, actionId, sk);
        utTracker.reportPageEnter(1);
    }

    /**
     * 超级推荐位上报
     */
    private void reportVisibleItems(int visibleFirstItem, int visibleLastItem) {
        // Sends one event (id 2201) per commodity index from first to last, inclusive, reusing one
        // cleared map. The loop runs only while last is below the commodity count, so a range that
        // reaches past the end is skipped entirely rather than cut short. For example, with 6
        // commodities, 0..3 sends four events and 4..7 sends none.
        HashMap<String, String> params = new HashMap<String, String>();
        while (commodityAdapter.getItemCount() > visibleLastItem && visibleFirstItem <= visibleLastItem) {
            params.clear();
            params.put("itemId", commodityAdapter.getItem(visibleFirstItem).itemId);
            params.put("spoor", commodityAdapter.getItem(visibleFirstItem).spoor);
            params.put("pageItemId", productId);
            UtReporter.report(2201, params);
            visibleFirstItem++;
        }
    }

    @WDSubscribe(route = "goods_collect")
    public void onGoodsCollect(MessageEvent event) {
        GoodsCollectEvent collectEvent = (GoodsCollectEvent) event.getData();
        if(collectEvent.collected){
            bottomView.setFavoriteStatus(true);
            goodsDetail.getCurrentUserInfo().setIsItemFavorite(1);
        }else{
            bottomView.setFavoriteStatus(false);
            goodsDetail.getCurrentUserInfo().setIsItemFavorite(0);
        }
    }

    /**
     * Implemented by the objects infoAdapter returns from getRefreshables; their refresh() is
     * called after a login that resumes no other action.
     */
    public interface Refreshable{
        void refresh();
    }


}
