/*
 * Shows the detail page for one product. It reads the product id and tracking values from the
 * launch intent or its parameter map, then requests the item info. Depending on the response it
 * redirects, shows an error, deleted or silenced view, or fills a DelegateAdapter whose blocks run
 * goods, comments, shop and description, followed by recommendation title, list and footer once
 * their first page arrives. Scrolling fades the title bar from transparent to white through
 * onHeaderScroll and moves the highlighted navigator tab, while a tab tap scrolls to its block.
 * Login changes, activity results and subscribed message routes update the stored response or call
 * loadData again. While a load is pending, disableAllClick swallows every touch.
 */
package com.jalnelix.android.wdb.goods.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenvolin.Globals;
import com.fenvolin.compat.BaseApplication;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.group.collect.bean.CommodityCollectEvent;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.recommend.message.ItemFeedBack;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendExposedUtil;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.common.util.GpsManager;
import com.jalnelix.android.wdb.business.common.util.ScreenAdaptUtil;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.business.tool.ReportUtil;
import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.adapter.CommentModuleAdapter;
import com.jalnelix.android.wdb.goods.adapter.RecommendAdapter;
import com.jalnelix.android.wdb.goods.adapter.GoodsDetailAdapter;
import com.jalnelix.android.wdb.goods.adapter.GoodsDescriptionAdapter;
import com.jalnelix.android.wdb.goods.adapter.StickyHeaderAdapter;
import com.jalnelix.android.wdb.goods.adapter.GuessYouLikeAdapter;
import com.jalnelix.android.wdb.goods.adapter.RecommendTitleAdapter2;
import com.jalnelix.android.wdb.goods.adapter.ShopInfoAdapter;
import com.jalnelix.android.wdb.goods.bean.message.HeadViewStateMessage;
import com.jalnelix.android.wdb.goods.bean.message.SubscribeStateMessage;
import com.jalnelix.android.wdb.shop.request.AutoRouteReq;
import com.jalnelix.android.wdb.goods.bean.request.DetailShadowDTO;
import com.jalnelix.android.wdb.goods.bean.request.DetailShadowRequest;
import com.jalnelix.android.wdb.goods.bean.request.FluoroscopyShopLivesReq;
import com.jalnelix.android.wdb.goods.bean.request.ItemInfoRequest;
import com.jalnelix.android.wdb.shop.request.PreRouteReq;
import com.jalnelix.android.wdb.goods.bean.request.UpdateRecentAddressReq;
import com.jalnelix.android.wdb.goods.bean.response.FluoroscopyShopLivesResp;
import com.jalnelix.android.wdb.goods.bean.response.ItemCommentsResponse;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.goods.bean.response.RouteResp;
import com.jalnelix.android.wdb.goods.bean.response.UpdateRecentAddressResp;
import com.jalnelix.android.wdb.goods.model.GoodsParams;
import com.jalnelix.android.wdb.goods.model.vcoin.VCoinResult;
import com.jalnelix.android.wdb.goods.util.GoodsDetailCache;
import com.jalnelix.android.wdb.goods.util.GoodsUtTracker;
import com.jalnelix.android.wdb.goods.util.ItemInfoValidator;
import com.jalnelix.android.wdb.goods.util.LoadingErrorHelper;
import com.jalnelix.android.wdb.goods.util.CommodityReportHelper;
import com.jalnelix.android.wdb.goods.util.NoticeShopCache;
import com.jalnelix.android.wdb.goods.util.PriceViewFactory;
import com.jalnelix.android.wdb.goods.util.VideoPlayUtil;
import com.jalnelix.android.wdb.goods.view.ConsultShopperView;
import com.jalnelix.android.wdb.goods.view.FocusShopView;
import com.jalnelix.android.wdb.goods.view.GoodsBottomView;
import com.jalnelix.android.wdb.goods.view.GoodsDetailNavigator;
import com.jalnelix.android.wdb.goods.view.GoodsNoSoldInPlaceBar;
import com.jalnelix.android.wdb.goods.view.GoodsPromotionTipBar;
import com.jalnelix.android.wdb.goods.view.GoodsWebView;
import com.jalnelix.android.wdb.goods.view.MarqueeView;
import com.jalnelix.android.wdb.goods.view.OffItemsFloatingView;
import com.jalnelix.android.wdb.goods.view.PicInPicView;
import com.jalnelix.android.wdb.goods.view.ProtocolsTipView;
import com.jalnelix.android.wdb.goods.view.PurpleVBenefitBarView;
import com.jalnelix.android.wdb.goods.view.ShopSwitchView;
import com.jalnelix.android.wdb.goods.view.SimilarGoodsView;
import com.jalnelix.android.wdb.goods.view.skeleton.SkeletonGoodsDetailView;
import com.jalnelix.android.wdb.goods.widget.FloatingVideoView;
import com.jalnelix.android.wdb.goods.widget.LivingFloatingView;
import com.jalnelix.android.wdb.goods.widget.ReportRecycleView;
import com.jalnelix.android.wdb.goods.widget.adwidget.GoodsAdvertiseViewPager;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.ShareTextPanelBean;
import com.jalnelix.android.wdb.share.bean.poster.SharePosterTemplateOne;
import com.jalnelix.android.wdb.melrelor.floatwindow.LiveFloatUtil;
import com.jalnelix.android.wdb.webview.util.WebViewHookUtil;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.RecycleViewOnScrollListener;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.event.SkuEvent;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.lib.webview.WDWebX5;
import melrelor.api2.GoodsThorApi;
import melrelor.shop3.CollectGuideHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GoodsDetailActivity extends DefaultActivity {

	/**
	 * Intent extra key for the product id; when it is empty, initIntent falls back to the itemId,
	 * id, itemID and product_id entries of the parameter map.
	 */
	public static final String PRODUCT_ID = "product_id";

	public static final String TOP_PIC_URL = "top_pic_url";

	/**
	 * Key for the skeleton image address; besides feeding the skeleton view, an empty value makes
	 * onLoadDataSuccess reveal content after 0 ms instead of 500 ms.
	 */
	public static final String SKELETON_URL_KEY = "skeleton_url";

	/**
	 * Key for the header video address that onLoadDataSuccess hands to the header pager's setData.
	 */
	public static final String HEAD_VIDEO_URL = "head_video_url";

	public static final int RQT_FOR_ORDER = 1;

	/**
	 * Request code matched in onActivityResult; the returned data must carry a "coinResult" map,
	 * which is converted to VCoinResult and handed to the bottom view.
	 */
	public static final int TO_VCHARGE_DIALOG = 200;

	//预售商品文本变量
	public static int preSaleColor = Color.parseColor("#ff000000");

	/**
	 * preSaleColor2 and preSaleColor3 become the text and background of the limit-buy bar when
	 * isPre reports a crowdfunded item.
	 */
	public static int preSaleColor2 = Color.parseColor("#51c100");

	public static int preSaleColor3 = Color.parseColor("#e9ffd4");

	/**
	 * Failure code from the item info request that selects the shop-violation error view with its
	 * own title and a retry action.
	 */
	private static final int STATUS_SHOP_SHIELD = 10000;

	/**
	 * Adapter positions of the fixed blocks; the tab mapping and the scroll tracking assume goods
	 * content at 0 and 1, comments at 2, shop at 3 and description items from 4 on.
	 */
	private static final int HEAD_BLOCK_POSITION = 0;

	private static final int COMMODITY_BLOCK_POSITION = 1;

	private static final int COMMENT_BLOCK_POSITION = 2;

	private static final int SHOP_BLOCK_POSITION = 3;

	/**
	 * Request code for the live-subscribe result; a true "subscribe" extra marks the first live as
	 * subscribed and rebinds the floating entrance.
	 */
	private static final int TO_SUBSCRIBE_DIALOG = 100;

	@Deprecated
	public String isOfficialRec;

	public String keyWord;

	public String adData;

	public String cpcSpoor;

	public String adsk;

	public String spoor;

	public String shopId;

	/**
	 * Read only from the parameter map and only while still empty, so a later onNewIntent keeps
	 * the first value; a value containing LIVE_PAGE_FLAG turns mute off, and the value is sent
	 * with every item request.
	 */
	private String wfr;

	public String actionId;

	public String sk;

	public String tabIndex;

	/**
	 * Request code for the address picker; its result carries a serializable "address" that
	 * becomes mAddress and triggers a reload for that address.
	 */
	public static final int TO_ADDRESS_ACTIVITY = 1000;

	public String topPicUrl;

	public String headVideoUrl;

	public String skeletonUrl;

	/***视频信息**/
	public String communityVideoUrl;
	public String communityVideoFaceUrl;
	public String communityVideoPosition;
	/**
	 * Taken from the "community_video_play_state" map entry; false makes onLoadDataSuccess pause
	 * the picture-in-picture view right after binding the community video.
	 */
	private boolean communityVideoPlayState = true;
	/**
	 * Starts true and turns false only for live-room sources; passed to every showLive call on the
	 * floating live video.
	 */
	public boolean mute = true;

	public String productId;

	private LinearLayout titleBar;

	private View line;

	private View mToolbar;

	private LivingFloatingView mLivingFloatingView;

	private FloatingVideoView livingVideoView;

	private PicInPicView picInPicView;

	private TextView mTitleTv;

	private ReportRecycleView mRecyclerView;

	private View mStatus;

	private View mSearchKeywordParent;

	private EditText mSearcherEditText;

	/**
	 * Set by changeSearchEdit from the shadow-word response; while false, showScrollSearchBar
	 * keeps the search box hidden whatever the scroll state.
	 */
	private boolean mSearchNeedShow;

	private ImageView mBackImg;

	private ImageView mCartImg;

	private ImageView mShareImg;

	private WDBMoreMenu mMoreMenu;

	private ConsultShopperView mConsultShopperView;

	private View blackBg;

	private GoodsNoSoldInPlaceBar mAreaLimitBar;

	private WdRecyclerView deleteOrSilenceGoodsRv;

	private RecommendAdapter deleteOrSilenceItemAdapter;

	private VirtualLayoutManager mLayoutManager;

	private SkeletonGoodsDetailView mSkeletonView;

	private WDLoadingLayout mLoadingInfoView;

	private OffItemsFloatingView itemOfflineLl;

	/**
	 * mPreviewX/Y hold the last raw touch point seen by the item touch listener and are refreshed
	 * on every event it inspects; mDownPositionX/Y keep the ACTION_DOWN point used to recognise a
	 * tap.
	 */
	private float mPreviewY;

	private float mDownPositionX;

	private float mDownPositionY;

	private float mPreviewX;

	private ProtocolsTipView mProtocolsTipView;

	/**
	 * Filled in onCreate; multiplied by ANCHOR it gives the horizontal line that decides the
	 * current tab and the scroll offset used by moveToPosition.
	 */
	private int mScreenHeight;

	private GoodsPromotionTipBar mGoodsPromotionTipBar;

	private GoodsBottomView mGoodsBottomView;

	private GoodsDetailNavigator mGoodsDetailNavigator;

	/**
	 * Index of the highlighted navigator tab; starting at -1 means the first tap on any tab, even
	 * tab 0, is not treated as a repeat and does scroll.
	 */
	private int mCurrentSelectedIndex = -1;

	private DelegateAdapter mAdapter;

	private ShopInfoAdapter mShopModuleAdapter;

	private ShopSwitchView mShopSwitchView;

	private CommentModuleAdapter mEvaluateModuleAdapter;

	private GoodsDescriptionAdapter mIntroduceModuleAdapter;

	private GuessYouLikeAdapter mRecommendModuleAdapter;

	/**
	 * Set after a tab tap so the scroll listener stops recomputing the tab while the list jumps;
	 * cleared when scrolling becomes idle, otherwise the passing blocks would reselect other tabs
	 * mid-move.
	 */
	private boolean isNavigationClick = false;

	private SimilarGoodsView mSimilarGoodsView;

	private GoodsDetailAdapter mGoodsModuleAdapter;

	private FluoroscopyShopLivesResp livingInfoResp;

	/**
	 * Coupon holders taken from the description adapter in setupModule; each non-null entry is
	 * told about a completed login when the pending action is 9.
	 */
	private List<LoginSuccessListener> loginSuccessListeners;

	/**
	 * Marks a reload caused by login or an address change; such a reload keeps the current title
	 * colours, skips reloading description and recommendations, and passes the flag to
	 * loadComments. Cleared after every response, success or failure.
	 */
	private boolean isLoginSuccessLoadData;

	public interface LoginSuccessListener {
		void onLoginSuccess();
	}

	/**
	 * Remembers on which side of alpha 1 the header last was, so the header visibility message is
	 * posted once per crossing instead of on every scroll frame.
	 */
	boolean lastAlphaLess1 = true;

	private RecommendTitleAdapter2 mRecommendModuleHeadAdapter;

	private RecommendTitleAdapter2 mRecommendModuleBottomAdapter;

	private GoodsAdvertiseViewPager mGoodsDetailHeaderView;

	private GoodsWebView mWebView;

	private PurpleVBenefitBarView mPurpleVBenefitBar;

	private TextView mLimitBuyExplainBar;

	/**
	 * True only until the first item info response, so statisticalShowTime reports the opening
	 * load time once per activity.
	 */
	private boolean isFirstLoadData = false;

	private long networkStartTime;

	private long networkEndTime;

	/**
	 * Last SKU selection whose skuItemId matched this product; handed to the bottom view and saved
	 * into GoodsDetailCache in onPause.
	 */
	private SkuEvent mSkuEvent;
	/**
	 * showConsultView is raised when the consult countdown fires; if the page was not in front,
	 * onResume shows the view later. consultViewShown stops the view and the countdown from being
	 * started twice.
	 */
	private boolean showConsultView = false;
	private boolean consultViewShown = false;

	private FocusShopView mFocusShopView;

	private DetailShadowDTO detailShadowDTO;

	private GoodsUtTracker mGoodsUt;

	private ItemInfoResponse mItemInfoResponse;

	private ItemInfoResponse.BuyerAddress mAddress;

	/**
	 * Both heights are in dp; their sum, converted to pixels and added to the status bar height,
	 * gives titleHeight.
	 */
	private static final int TITLE_BAR_HEIGHT = 45;

	private static final int NAVIGATOR_HEIGHT = 37;

	/**
	 * Fraction of the screen height: a block whose top has passed above this line counts as the
	 * current tab, and moveToPosition places blocks just above it.
	 */
	private static final float ANCHOR = 0.33F;

	private static final String LIVE_PAGE_FLAG = "wd_s_live";

	/**
	 * Raised by showLoading and cleared by every content, error, deleted or silenced outcome;
	 * while true, dispatchTouchEvent consumes all touches.
	 */
	private boolean disableAllClick = false;

	/**
	 * Pixel height of status bar, title bar and navigator together; computed once after the first
	 * idle layout, so it stays 0 until then.
	 */
	private int titleHeight;

	/**
	 * Header height minus titleHeight, recomputed on each header scroll and in scrollHead; it is
	 * the scroll distance over which the title bar fades fully in.
	 */
	private int showHeight;

	/**
	 * True between onResume and onPause; decides whether a fired consult countdown or a membership
	 * payment message acts at once or waits for onResume.
	 */
	private boolean isFront;

	/**
	 * Set by onPurplePaySuccess while the page is in the background; onResume reloads once and
	 * clears it.
	 */
	private boolean refreshPage;

	private Handler consultHandler;
	private Runnable consultRunnable;
	/**
	 * True while a consult runnable is posted and not yet run or removed; addConsultCountDown
	 * refuses to post a second one.
	 */
	private boolean dealCountDown;

	public GoodsDetailActivity(){
		super();
		WDMessager.getInstance().register(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Taken before super.onCreate so the first-show time reported by statisticalShowTime
		// covers the whole startup, not just the network call.
		networkStartTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.wdb_goods_activity_goods_detail);
		WDBStatusBarUtils.setDarkThemeTranslucent(this, 0);
		// initIntent has to run before initView, because initView passes skeletonUrl to the
		// skeleton view; on an empty product id the page is asked to finish.
		if (!initIntent(getIntent(), mParams)) {
			finish();
		}
		// The order is required: initView finds the views, initUt needs the bottom view, setupView
		// creates mLayoutManager and mAdapter, and setupModule passes the layout manager and
		// tracker into GoodsDetailAdapter.
		initView();
		initStatusBar();
		initUt();
		setupView();
		setupModule();
		mScreenHeight = AppUtil.getScreenHeight(this);
		WDMessager.getInstance().register(this);
		// Raised before the first loadData so that only this first response is timed.
		isFirstLoadData = true;
		loadData();
		// The request is asynchronous, so these blocks are in place before any response arrives;
		// their order fixes the positions goods, comments, shop, description, and the
		// recommendation adapters are appended behind them later.
		mAdapter.addAdapter(mGoodsModuleAdapter);
		mAdapter.addAdapter(mEvaluateModuleAdapter);
		mAdapter.addAdapter(mShopModuleAdapter);
		mAdapter.addAdapter(mIntroduceModuleAdapter);
		mGoodsBottomView.setVisibility(View.VISIBLE);
		mGoodsBottomView.setSimilarView(mSimilarGoodsView);
		// Runs once when the main queue first goes idle (returning false removes the handler),
		// keeping the title bar and the web view out of the first frame.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				//空闲时绘制titlebar
				titleBar.setVisibility(View.VISIBLE);
				titleBar.post(new Runnable() {
					@Override
					public void run() {
						// Posted so the status view has been laid out; for example, a 72 px status
						// bar at density 3 gives 72 + dip2px(45 + 37) = 72 + 246 = 318 px.
						titleHeight = mStatus.getHeight() + AppUtil.DensityUtil.dip2px(GoodsDetailActivity.this, TITLE_BAR_HEIGHT + NAVIGATOR_HEIGHT);
					}
				});
				createWebView();
				return false;
			}
		});
		// Paired with the release call in onDestroy.
		GoodsDetailCache.getInstance().acquire();
	}


	/**
	 * Adds a hidden full-size GoodsWebView to the page root and hands it to the goods adapter; any
	 * exception is reported and mWebView stays null, which the login handler checks before using
	 * it.
	 */
	private void createWebView() {
		try {
			mWebView = new GoodsWebView(this);
			RelativeLayout parentLayout = findViewById(R.id.wdb_activity_goods_detail);
			parentLayout.addView(mWebView, new ViewGroup.LayoutParams(-1, -1));
			mWebView.setVisibility(View.GONE);
			mGoodsModuleAdapter.setWebView(mWebView);
		} catch (Exception e) {
			e.printStackTrace();
			WebViewHookUtil.reportWebViewIssue("WebViewCrash", "exception", e.getMessage());
		}

	}

	/**
	 * Asks for the shop's live sessions and, depending on the living state, shows the floating
	 * live entrance and possibly the live video; called from a successful load only, so
	 * mItemInfoResponse already holds shop info.
	 */
	private void loadLivingData(final String shopId){
		FluoroscopyShopLivesReq req = new FluoroscopyShopLivesReq();
		req.shopId = Long.valueOf(shopId);
		ThorManager.getInstance().getService(GoodsThorApi.class).fluoroscopyShopLives(req, new ThorCallback<FluoroscopyShopLivesResp>() {
			@Override
			public void onSuccess(ThorStatus thorStatus, FluoroscopyShopLivesResp livesResp) {
				// Stored even when null; the subscribe result in onActivityResult rebinds the
				// entrance from this response.
				livingInfoResp = livesResp;
				if (livesResp != null) {
					// States 1, 2 and 3 with at least one live show the entrance; only 1 and 3
					// also start the first live in the floating video, hide the picture-in-picture
					// view and send an exposure event.
					if (livesResp.living == 1 || livesResp.living == 2 || livesResp.living == 3) {
						if (livesResp.liveList != null && livesResp.liveList.size() > 0) {
							mLivingFloatingView.setVisibility(View.VISIBLE);
							mLivingFloatingView.bind(livesResp, mItemInfoResponse.defaultModel.shopInfo.sellerLogo,
									mGoodsUt, productId, shopId);
							if (livesResp.living == 1 || livesResp.living == 3) {
								FluoroscopyShopLivesResp.LiveItem liveItem = livesResp.liveList.get(0);
								livingVideoView.setVisibility(View.VISIBLE);
								picInPicView.setVisibility(View.GONE);
								livingVideoView.showLive(String.valueOf(liveItem.id), "", mute);

								HashMap<String, String> args = new HashMap<>();
								args.put("shopId", shopId);
								args.put("itemId", productId);
								args.put("liveName", liveItem.liveTitle);
								args.put("arg1", "live_pic");
								UTUtil.commitItemExposure(2201, args);

								WDMessager.getInstance().post("wdb_goods_video_stop_auto_play");
							} else {
								livingVideoView.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			// Failures are ignored, so the live entrance and video simply stay hidden.
			@Override
			public void onFailure(ThorException e) {

			}
		});
	}

	/**
	 * One tracker is shared by the bottom view, the adapters, the live entrance and the activity;
	 * spoor must already be read from the intent.
	 */
	private void initUt() {
		mGoodsUt = new GoodsUtTracker();
		mGoodsUt.setSpoor(spoor);
		mGoodsBottomView.setGoodsUt(mGoodsUt);
	}

	/**
	 * From Lollipop on, the status spacer is given the real status bar height so content starts
	 * below the translucent bar; older versions keep the layout's own height.
	 */
	private void initStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams layoutParams = mStatus.getLayoutParams();
			layoutParams.height = AppUtil.getStatusHeight(this);
			mStatus.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Reuses this instance for a new product: the new intent replaces the old one, is parsed into
	 * the same fields and reloaded, or closes the page when no product id can be found.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!initIntent(getIntent(), mParams)) {
			finish();
		} else {
			loadData();
		}
	}

	/**
	 * After a login completes, reloads the page in login mode and then replays the action that
	 * needed the login, read back from the tracker.
	 */
	@Override
	protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS loginStatus) {
		super.changeLoginStatusNotify(loginStatus);
		if (loginStatus != null && loginStatus == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS && mGoodsUt != null) {
			isLoginSuccessLoadData = true;
			loadData();
			// Actions are recorded before the login check (toShopCart records 2, for example); the
			// branches below call the matching method. Actions 3, 2, 1, 10 and 8 also need pending
			// source 1, while 12, 9 and 15 do not look at the source.
			int pendingAction = mGoodsUt.getPendingAction();
			int pendingSource = mGoodsUt.getPendingSource();
			if (pendingAction == 3 && pendingSource == 1) {
				mGoodsBottomView.toggleCollect();
			} else if (pendingAction == 2 && pendingSource == 1) {
				toShopCart();
			} else if (pendingAction == 1 && pendingSource == 1) {
				mGoodsBottomView.buy(true);
			} else if (pendingAction == 10 && pendingSource == 1) {
				mGoodsBottomView.buy(false);
			} else if (pendingAction == 8 && pendingSource == 1) {
				if (mGoodsModuleAdapter != null) {
					mGoodsModuleAdapter.refreshCoupon();
				}
			} else if (pendingAction == 12) {
				if(mWebView != null){
					mWebView.setVisibility(View.VISIBLE);
					// Loads the first share-assist address of the promotion into the hidden web
					// view, which is made visible first.
					mWebView.loadUrl(mItemInfoResponse.defaultModel.promotionInfo.shareAssists.get(0).shareUrl);
				}
			} else if (pendingAction == 9) {
				if (mIntroduceModuleAdapter != null && loginSuccessListeners != null) {
					for (int i = 0; i < loginSuccessListeners.size(); i++) {
						if (loginSuccessListeners.get(i) != null) {
							loginSuccessListeners.get(i).onLoginSuccess();
						}
					}
				}
			} else if(pendingAction == 15) {
				mGoodsBottomView.handleRightsClick(mItemInfoResponse.defaultModel.rightsInterests);
			}
		}
	}

	/**
	 * Fills the page fields from intent extras first and uses the parameter map only for values
	 * the intent left empty; returns true only when a product id was found.
	 */
	private boolean initIntent(Intent intent, ArrayMap<String, String> itemParams){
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
		tabIndex = intent.getStringExtra("tabIndex");
		topPicUrl = intent.getStringExtra(TOP_PIC_URL);
		communityVideoUrl = intent.getStringExtra("community_video_url");
		communityVideoFaceUrl = intent.getStringExtra("community_video_face_url");
		communityVideoPosition = intent.getStringExtra("community_video_position");
		headVideoUrl = intent.getStringExtra(HEAD_VIDEO_URL);
		skeletonUrl = intent.getStringExtra(SKELETON_URL_KEY);

		if(itemParams != null) {
			// When the extra is empty: itemId, then id, then itemID are tried in turn, but a
			// non-null product_id entry always wins; a map of id "5" and product_id "7" yields
			// "7", one with empty itemId and id "5" yields "5".
			if (TextUtils.isEmpty(productId)) {
				productId = itemParams.get("itemId");
				if (TextUtils.isEmpty(productId)) {
					productId = itemParams.get("id");
				}
				if (TextUtils.isEmpty(productId)) {
					productId = itemParams.get("itemID");
				}
				if (itemParams.get("product_id") != null) {
					productId = itemParams.get("product_id");
				}
			}
			if (TextUtils.isEmpty(adData) && itemParams.get("adData") != null) {
				adData = itemParams.get("adData");
			}
			if (TextUtils.isEmpty(cpcSpoor) && itemParams.get("cpc") != null) {
				cpcSpoor = itemParams.get("cpc");
			}
			if (TextUtils.isEmpty(sk) && itemParams.get("sk") != null) {
				sk = itemParams.get("sk");
			}
			if (TextUtils.isEmpty(actionId) && itemParams.get("actionId") != null) {
				actionId = itemParams.get("actionId");
			}
			if (TextUtils.isEmpty(adsk) && itemParams.get("adsk") != null) {
				adsk = itemParams.get("adsk");
			}
			if (TextUtils.isEmpty(isOfficialRec) && itemParams.get("isOfficialRec") != null) {
				isOfficialRec = itemParams.get("isOfficialRec");
			}
			if (TextUtils.isEmpty(spoor) && itemParams.get("spoor") != null) {
				spoor = itemParams.get("spoor");
			}
			if (TextUtils.isEmpty(keyWord) && itemParams.get("keyWord") != null) {
				keyWord = itemParams.get("keyWord");
			}

			if (TextUtils.isEmpty(tabIndex) && itemParams.get("tabIndex") != null) {
				tabIndex = itemParams.get("tabIndex");
			}

			if (TextUtils.isEmpty(wfr) && itemParams.get("wfr") != null ) {
				wfr = itemParams.get("wfr");
				if (!TextUtils.isEmpty(wfr) && wfr.contains(LIVE_PAGE_FLAG)) {//直播间
					mute = false;
				}
			}
			if (TextUtils.isEmpty(topPicUrl) && itemParams.get(TOP_PIC_URL) != null) {
				topPicUrl = itemParams.get(TOP_PIC_URL);
			}

			if (TextUtils.isEmpty(communityVideoUrl) && itemParams.get("community_video_url") != null) {
				communityVideoUrl = itemParams.get("community_video_url");
			}

			if (TextUtils.isEmpty(communityVideoFaceUrl) && itemParams.get("community_video_face_url") != null) {
				communityVideoFaceUrl = itemParams.get("community_video_face_url");
			}

			if (TextUtils.isEmpty(communityVideoPosition) && itemParams.get("community_video_position") != null) {
				communityVideoPosition = itemParams.get("community_video_position");
			}

			if (TextUtils.isEmpty(headVideoUrl) && itemParams.get(HEAD_VIDEO_URL) != null) {
				headVideoUrl = itemParams.get(HEAD_VIDEO_URL);
			}

			// Applied whenever the entry exists; Boolean.valueOf gives true only for "true" in any
			// letter case, so any other text pauses the community video.
			if(itemParams.get("community_video_play_state")!=null) {
				communityVideoPlayState = Boolean.valueOf(itemParams.get("community_video_play_state"));
			}

			if (TextUtils.isEmpty(skeletonUrl) && itemParams.get(SKELETON_URL_KEY) != null) {
				skeletonUrl = itemParams.get(SKELETON_URL_KEY);
			}

		}

		// May still be empty here; a successful load later takes shopId from the response's shop
		// info.
		if(itemParams != null && TextUtils.isEmpty(shopId)){
			shopId = itemParams.get("shopId");
		}
		Log.e("hqz", "shopId2:" + shopId);
		return !TextUtils.isEmpty(productId);
	}

	/**
	 * The web view is cleared before super.onDestroy; afterwards the recorded action is reset, the
	 * bottom countdown cancelled, messages unregistered, the shared cache released and the header
	 * marquee and fusion animation stopped.
	 */
	@Override
	protected void onDestroy() {
		WDWebX5.getInstance().clearWebView(mWebView);
		super.onDestroy();
		mGoodsUt.recordAction(0);
		mGoodsBottomView.cancelCountDown();
		WDMessager.getInstance().unregister(this);
		GoodsDetailCache.getInstance().release();
		mGoodsDetailHeaderView.getMarqueeView().stop();
		mGoodsDetailHeaderView.stopFusionAnimation();
	}

	/**
	 * Looks up every view of the layout and applies the size fixes that do not depend on data.
	 */
	private void initView() {

		mToolbar = findViewById(R.id.toolbar);
		titleBar = findViewById(R.id.title_bar);
		mStatus = findViewById(R.id.status);
		line = findViewById(R.id.divide_line);
		mRecyclerView = findViewById(R.id.recycler_view);
		mRecyclerView.setClipToPadding(false);
		itemOfflineLl = findViewById(R.id.view_item_offline);
		itemOfflineLl.setExpanded(false);
		mBackImg = findViewById(R.id.img_back);
		mCartImg = findViewById(R.id.img_cart);
		mShareImg = findViewById(R.id.share_btn);
		mMoreMenu = findViewById(R.id.btn_menu);
		// The more-menu icon is forced to 30 dp wide.
		ViewGroup.LayoutParams layoutParams = mMoreMenu.getImageView().getLayoutParams();
		layoutParams.width = AppUtil.DensityUtil.dip2px(this, 30);
		mMoreMenu.getImageView().setLayoutParams(layoutParams);
		mTitleTv = findViewById(R.id.tv_goods_title);
		mSearcherEditText = findViewById(R.id.search_keyword_edit);
		mGoodsBottomView = findViewById(R.id.bottom_view);
		mSearchKeywordParent = findViewById(R.id.search_keyword_parent);
		mGoodsPromotionTipBar = findViewById(R.id.promotion_tip_bar);
		mAreaLimitBar = findViewById(R.id.area_limit_bar);
		mLimitBuyExplainBar = findViewById(R.id.limit_buy_explain_bar);
		// Setting a listener makes the bar clickable, so taps on it are consumed instead of
		// reaching the views below.
		mLimitBuyExplainBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		mSimilarGoodsView = findViewById(R.id.similar_goods_view);
		mShopSwitchView = findViewById(R.id.switch_shop_view);
		mPurpleVBenefitBar = findViewById(R.id.purple_v_benefit_bar);
		// The page draws under the status bar, so the shop switch view is pushed down by the
		// status bar height.
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mShopSwitchView.getLayoutParams();
		layoutParams1.topMargin += AppUtil.getStatusHeight(this);
		mShopSwitchView.setLayoutParams(layoutParams1);
		mLoadingInfoView = findViewById(R.id.loading_info_view);
		mLoadingInfoView.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
			@Override
			public void onRetry(Object extraData) {
				loadData();
			}
		});
		blackBg = findViewById(R.id.black_bg);
		mGoodsDetailNavigator = findViewById(R.id.tab_nav);
		deleteOrSilenceGoodsRv = findViewById(R.id.rv_delete_goods);
		mFocusShopView = findViewById(R.id.shop_focus_view);
		mProtocolsTipView = findViewById(R.id.protocols_tip_view);
		mLivingFloatingView = findViewById(R.id.living_entrance_view);
		livingVideoView = findViewById(R.id.living_video_view);
		// Links the floating live video to the entrance view so the two can act together.
		livingVideoView.setLivingFloatingView(mLivingFloatingView);
		picInPicView = findViewById(R.id.pic_in_pic_view);
		mConsultShopperView = findViewById(R.id.consult_shopper_view);
		mSkeletonView = findViewById(R.id.recycler_skeleton_view);
		mSkeletonView.setData(skeletonUrl);
	}

	/**
	 * Wires the title buttons, the main list with its delegate adapter, the list for deleted or
	 * silenced items, the navigator tabs and the scroll and touch listeners.
	 */
	private void setupView() {
		mBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mCartImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toShopCart();
			}
		});

		mMoreMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreFunctionClick(v);
			}
		});

		mShareImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGoodsModuleAdapter != null) {
					WDUT.commitClickEvent("item_share");
					// Share panel types {1, 2} put the link panel before the poster panel; the
					// comment response is read from the comment adapter even though the guard
					// checks the goods adapter.
					onMenuShare(mEvaluateModuleAdapter.getCommentResponse(), new int[]{1, 2});
				}
			}
		});

		mLayoutManager = new VirtualLayoutManager(this, VirtualLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mAdapter = new DelegateAdapter(mLayoutManager);
		mRecyclerView.setAdapter(mAdapter);
		// The recommendation list for deleted or silenced items; its first-page callback switches
		// the page to the "deleted" layout, hiding loading views, bottom bar and main list.
		deleteOrSilenceItemAdapter = new RecommendAdapter(deleteOrSilenceGoodsRv);
		deleteOrSilenceItemAdapter.setNeedFullSpanInStaggeredGrid(true);
		deleteOrSilenceItemAdapter.setListener(new RecommendAdapter.OnFirstPageLoadListener() {
			@Override
			public void onLoaded() {
				setErrorTitle("商品已删除");
				mLoadingInfoView.setVisibility(View.GONE);
				mSkeletonView.setVisibility(View.GONE);
				mGoodsBottomView.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.GONE);
				deleteOrSilenceGoodsRv.setVisibility(View.VISIBLE);
			}
		});
		deleteOrSilenceGoodsRv.setAdapter(deleteOrSilenceItemAdapter);
		deleteOrSilenceGoodsRv.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
		StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
		deleteOrSilenceGoodsRv.setLayoutManager(staggeredGridLayoutManager);
		deleteOrSilenceGoodsRv.removeDefaultItemDecoration();
		deleteOrSilenceGoodsRv.addItemDecoration(new LinearLayoutItemDecoration(this){
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// The first item gets no spacing, every later item a 9 dp bottom gap.
				int itemPostion = parent.getChildLayoutPosition(view);
				if (itemPostion == 0) {
					outRect.set(0, 0, 0, 0);
				} else {
					outRect.set(0, 0, 0, AppUtil.DensityUtil.dip2px(GoodsDetailActivity.this, 9));
				}
			}
		});
		deleteOrSilenceGoodsRv.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
			@Override
			public void triggerReport(int firstVisibleItem, int visibleItemCount) {
				// Walks from firstVisibleItem up to the second argument, and only while the
				// adapter holds more items than that value; recommendation-type items are reported
				// as exposed with their index.
				for (int i = firstVisibleItem; deleteOrSilenceItemAdapter.getCount() > visibleItemCount && i <= visibleItemCount; i++) {
					RecommendItemModel model = (RecommendItemModel) deleteOrSilenceItemAdapter.getItem(i);
					if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendType(model)) {
						RecommendExposedUtil.commitGuessLike(model, i);
					}
				}
			}
		}, 500);
		mGoodsDetailNavigator.setOnTabSelectListener(new GoodsDetailNavigator.OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				// A tap on the current tab does nothing. Tab 0 goes to the top, tab 4 to the first
				// position after the description items, any other tab to its index plus one; with
				// 5 description items, tab 1 scrolls to 2, tab 3 to 4 and tab 4 to 9.
				if (mCurrentSelectedIndex == position) {
					return;
				} else {
					mGoodsUt.recordTabClick(position);
					if(position == 0){
						mCurrentSelectedIndex = 0;
						moveToPosition(0);
					}else if(position == 4){
						mCurrentSelectedIndex = 4;
						int descriptionCount = mIntroduceModuleAdapter.getItemCount();
						moveToPosition(3 + descriptionCount + 1);
					}else{
						mCurrentSelectedIndex = position;
						moveToPosition(position + 1);
					}
				}
				// Only reached when the tab changed; blocks scroll-driven tab updates until the
				// scroll settles.
				isNavigationClick = true;
			}
		});

		onScrollListener = new RecycleViewOnScrollListener(mRecyclerView);
		onScrollListener.closeExposureFilter();
		onScrollListener.setTriggerRecycleToReport(new TriggerRecycleToReport() {
			@Override
			public void triggerReport(int firstVisibleItem, int lastVisibleItem) {
				Log.i("TriggerListToReport", "onReport:firstVisibleItem:" + firstVisibleItem + "————lastVisibleItem" + lastVisibleItem);
				// Once the last visible position passes the description items, positions are
				// shifted into recommendation indices: with 5 description items, positions 12 to
				// 15 become indices 3 to 6, and a negative start is clamped to 0.
				if (lastVisibleItem > 3 + mIntroduceModuleAdapter.getItemCount()) {
					int recommendFirst = firstVisibleItem - 3 - mIntroduceModuleAdapter.getItemCount() - 1;
					int recommendLast = lastVisibleItem - 3 - mIntroduceModuleAdapter.getItemCount() - 1;
					if (recommendFirst < 0) {
						recommendFirst = 0;
					}
					reportRecommend(recommendFirst, recommendLast);

				}
				// When the comment block position lies inside the visible range, one exposure is
				// sent per comment response, and the exposed flag on that response stops repeats.
				if (firstVisibleItem <= COMMENT_BLOCK_POSITION && lastVisibleItem >= COMMENT_BLOCK_POSITION) {
					ItemCommentsResponse commentResponse = mEvaluateModuleAdapter.getCommentResponse();
					if(commentResponse.exposed){
						return;
					}
					HashMap<String, String> args = new HashMap<>();
					// commentType is "0" when the card type is 1 and "1" for any other type.
					args.put("commentType", commentResponse.commentCardType == 1 ? "0" : "1");
					if(!CollectionUtil.isEmpty(commentResponse.itemCommentList)){
						args.put("type", "" + commentResponse.itemCommentList.get(0).sourceType);
					}
					args.put("name", "comment");

					UTUtil.commitItemExposure(2201, args);
					commentResponse.exposed= true;
				}
			}
		}, 500);

		mRecyclerView.addOnScrollListener(onScrollListener);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Any scroll of more than 10 px collapses the offline items panel.
				if (Math.abs(dy) > 10) {
					itemOfflineLl.setExpanded(false);
				}
			}
		});
		// Only while the offline items panel is expanded does this listener claim gestures, so the
		// list does not scroll or click underneath it.
		mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				if (!itemOfflineLl.isExpanded()) {
					return false;
				}
				// The down point is stored as both start and last point and the event is claimed.
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					mPreviewY = e.getRawY();
					mPreviewX = e.getRawX();
					mDownPositionX = e.getRawX();
					mDownPositionY = e.getRawY();
					return true;
				}

				// Movement under 1 px from the down point in both axes counts as a tap and
				// collapses the panel.
				if (Math.abs(e.getRawY() - mDownPositionY) < 1
								&& Math.abs(e.getRawX() - mDownPositionX) < 1) {
					mPreviewY = e.getRawY();
					mPreviewX = e.getRawX();
					itemOfflineLl.setExpanded(false);
					return true;
				}
				// Mostly horizontal movement is claimed and vertical movement goes to the list:
				// with dx 40, dy 15 is below 20 and is claimed, dy 25 is passed on.
				if (Math.abs(e.getRawY() - mPreviewY) < (Math.abs(e.getRawX() - mPreviewX) / 2.0f)) {
					mPreviewY = e.getRawY();
					mPreviewX = e.getRawX();
					return true;
				} else {
					mPreviewY = e.getRawY();
					mPreviewX = e.getRawX();
					return false;
				}
			}

			@Override
			public void onTouchEvent(RecyclerView rv, MotionEvent e) {
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

			}
		});
	}

	/**
	 * Binds the picture-in-picture player; callers pass source 2 with the community video and its
	 * position, or source 1 with only a cover for a head video and -1 as position.
	 */
	private void prepareFloatingVideo(String coverUrl, String videoUrl, int videoSource, long startPosition) {
		picInPicView.bind(coverUrl, videoUrl, productId, shopId, videoSource);
		picInPicView.setStartPosition(startPosition);
	}

	/**
	 * Kept so callReport can force an exposure pass outside normal scrolling.
	 */
	private RecycleViewOnScrollListener onScrollListener;

	/**
	 * Builds and shows the more menu: message, main and feedback entries, a report entry only when
	 * reporting is active and the item is not isFx, and share always last.
	 */
	public void moreFunctionClick(View view){
		if (!ItemInfoValidator.isValid(mItemInfoResponse)) {
			return;
		}
		ArrayList<WDBPopMenuHelper.WDBMenu> list = WDBPopMenuHelper.buildMenus(WDBPopMenuHelper.WDBMenu.MenuType.MSG,
				WDBPopMenuHelper.WDBMenu.MenuType.MAIN, WDBPopMenuHelper.WDBMenu.MenuType.FEEDBACK);
		if (ReportUtil.isReportItemActive()) {
			if (!mItemInfoResponse.defaultModel.itemInfo.isFx) {
				WDBPopMenuHelper.appendMenus(list, WDBPopMenuHelper.WDBMenu.MenuType.REPORT);
			}
		}
		mGoodsUt.recordAction(0);
		WDBPopMenuHelper.appendMenus(list, WDBPopMenuHelper.WDBMenu.MenuType.SHARE);
		WDBPopMenuHelper.showPopMenu(this, (WDBMoreMenu)view, list, new WDBPopMenuHelper.OnWDBMenuClickListener() {
			@Override
			public void onMenuClick(WDBPopMenuHelper.WDBMenu menu) {
				Map<String, String> args = new HashMap<>();
				args.put("itemid", mItemInfoResponse.defaultModel.itemInfo.itemId);
				// Every menu click sends the item id; report and share run their own flows, other
				// entries do nothing here.
				switch (menu.mMenuType) {
					case REPORT:
						WDUT.commitClickEvent("item_menu_jubao", args);
						reportCommodity();
						break;
					case SHARE:
						if(mGoodsModuleAdapter != null) {
							onMenuShare(mEvaluateModuleAdapter.getCommentResponse(), new int[]{1, 2});
							Map<String, String> args1 = new HashMap<>();
							args1.put("itemid", mItemInfoResponse.defaultModel.itemInfo.itemId);
							WDUT.commitClickEvent("item_menu_share",args1);
						}
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Records action 4 before the login check; without a login the call ends after the check.
	 */
	public void reportCommodity(){
		mGoodsUt.recordAction(4);
		if(!LoginHelper.checkLogin(this,null)){
			return;
		}
		CommodityReportHelper.report(this, 1, this.productId, this.mItemInfoResponse.defaultModel.shopInfo.shopId);
	}

	/**
	 * Shows the search box only when the shadow-word response enabled it and the header has
	 * scrolled into the white title state.
	 */
	public void showScrollSearchBar(boolean isGoodsTitle) {
		if (!mSearchNeedShow) {
			mSearchKeywordParent.setVisibility(View.GONE);
		} else {
			mSearchKeywordParent.setVisibility(isGoodsTitle ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Walks the response chain and returns false at the first missing level, so it is safe to call
	 * before any response has arrived.
	 */
	private boolean isPre() {
		if (mItemInfoResponse == null) {
			return false;
		}
		if (mItemInfoResponse.defaultModel == null) {
			return false;
		}
		if (mItemInfoResponse.defaultModel.itemInfo == null) {
			return false;
		}
		if (mItemInfoResponse.defaultModel.itemInfo.flag == null) {
			return false;
		}
		return mItemInfoResponse.defaultModel.itemInfo.flag.isCrowdfunded;
	}

	/**
	 * Creates the block adapters and the header pager, and installs the header fade and tab
	 * tracking listeners; needs mLayoutManager and mGoodsUt already made.
	 */
	private void setupModule() {
		mGoodsModuleAdapter = new GoodsDetailAdapter(this, mGoodsUt, mLayoutManager);
		mGoodsModuleAdapter.setOnItemClickListener(new GoodsDetailAdapter.GoodsActionListener() {
			@Override
			public void onVisible() {
				// The slide-up promotion tip is disabled while the goods block is visible and
				// enabled again when it leaves the screen.
				mGoodsPromotionTipBar.setTipEnabled(false);
			}

			@Override
			public void onInvisible() {
				mGoodsPromotionTipBar.setTipEnabled(true);
			}
		});
		mShopModuleAdapter = new ShopInfoAdapter(this);
		mEvaluateModuleAdapter = new CommentModuleAdapter();
		mIntroduceModuleAdapter = new GoodsDescriptionAdapter(mGoodsUt);
		mRecommendModuleAdapter = new GuessYouLikeAdapter(mRecyclerView, this);
		mRecommendModuleHeadAdapter = new RecommendTitleAdapter2(mRecommendModuleAdapter);
		mRecommendModuleBottomAdapter = new RecommendTitleAdapter2(mRecommendModuleAdapter);
		// The bottom title adapter is the recommendation adapter's callback.
		mRecommendModuleAdapter.setCallback(mRecommendModuleBottomAdapter);
		mGoodsDetailHeaderView = new GoodsAdvertiseViewPager(this);

		mGoodsBottomView.setOnPreCountDownFinishListener(new GoodsBottomView.PreCountDownListener() {
			@Override
			public void onCountdownFinished() {
				// When the pre-sale countdown ends, the limit-buy bar is hidden unless the item is
				// still crowdfunded; when the pre-sale starts, the page reloads.
				if (!isPre()) {
					mLimitBuyExplainBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPreSaleStart() {
				loadData();
			}
		});
		mGoodsModuleAdapter.setHeaderView(mGoodsDetailHeaderView, mRecyclerView);
		// Fades the title bar as the header moves: alpha is the header's end position divided by
		// showHeight, so with showHeight 600 an end position of 150 gives 0.25 and 450 gives 0.75.
		mGoodsModuleAdapter.setScrollListener(new StickyHeaderAdapter.OnHeaderScrollListener() {
			@Override
			public void onHeaderScroll(float scrollY, float endPositionY, View header) {
				if(mItemInfoResponse == null){
					return;
				}
				showHeight = mGoodsDetailHeaderView.getHeight() - titleHeight;

				float alpha = endPositionY / (1.0f * showHeight);

				Log.d("alpha",""+alpha+lastAlphaLess1);
				// Moving back below alpha 1 posts one "visible" message, and only when the header
				// pager shows its first page.
				if (alpha < 1f) {
					if (!lastAlphaLess1) {
						if (mGoodsDetailHeaderView.currentPosition == 0) {
							HeadViewStateMessage message = new HeadViewStateMessage();
							message.isVisible = true;
							message.sendMessageActivity = GoodsDetailActivity.this;
							WDMessager.getInstance().post("wdb_goods_head_visiblity_state_change", message);
						}
						lastAlphaLess1 = true;
						Log.d("alpha","send <0"+alpha+lastAlphaLess1);
					}
					// First half: transparent bars, white icons fading out by setAlpha mode 0, the
					// navigator hidden; blackBg alpha is 1 - 2 × alpha, so 0.25 gives 0.5 and 0.5
					// gives 0.
					if (alpha <= 0.5) {
						WDBStatusBarUtils.setDarkThemeTranslucent(GoodsDetailActivity.this, 0);
						setAlpha(alpha, 0);
						mStatus.setBackgroundColor(0);
						titleBar.setBackgroundColor(0);
						mToolbar.setBackgroundColor(0);
						line.setBackgroundColor(0);
						showScrollSearchBar(false);
						mBackImg.setImageResource(R.drawable.wdb_goods_title_back_white);
						mMoreMenu.setImageResource(R.drawable.wdb_goods_title_more_white);
						mCartImg.setImageResource(R.drawable.wdb_goods_shopping_cart_white);
						mShareImg.setImageResource(R.drawable.wdb_goods_share_white);
						blackBg.setAlpha(1 - 2 * alpha);
						mGoodsDetailNavigator.setVisibility(View.GONE);
						// Only the exact top position restarts the marquee and fusion animation.
						if (alpha == 0.00f) {
							changeMarqueeVisibleState(true);
						}
					} else {
						WDBStatusBarUtils.setLightThemeTranslucent(GoodsDetailActivity.this, 0);
						setAlpha(alpha, 1);
						mBackImg.setImageResource(R.drawable.wdb_goods_title_back_black);
						showScrollSearchBar(true);
						mMoreMenu.setImageResource(R.drawable.wdb_goods_title_more_black);
						mCartImg.setImageResource(R.drawable.wdb_goods_shopping_cart_black);
						mShareImg.setImageResource(R.drawable.wdb_goods_share_black);
						// Second half: black icons and bars whose colour alpha is (alpha - 0.5) ×
						// 2, so 0.75 gives 0.5 and values near 1 give a nearly opaque white.
						mStatus.setBackgroundColor(ScrollUtils.getColorWithAlpha((alpha - 0.5f) * 2, getStatusBarColor()));
						mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha((alpha - 0.5f) * 2, Color.parseColor("#FFFFFF")));
						line.setBackgroundColor(ScrollUtils.getColorWithAlpha((alpha - 0.5f) * 2, Color.parseColor("#EEEEEE")));
						mGoodsDetailNavigator.setVisibility(View.VISIBLE);
					}
				} else {
					WDBStatusBarUtils.setLightThemeTranslucent(GoodsDetailActivity.this, 0);
					mBackImg.setImageResource(R.drawable.wdb_goods_title_back_black);
					mMoreMenu.setImageResource(R.drawable.wdb_goods_title_more_black);
					mCartImg.setImageResource(R.drawable.wdb_goods_shopping_cart_black);
					blackBg.setAlpha(0);
					showScrollSearchBar(true);
					mShareImg.setImageResource(R.drawable.wdb_goods_share_black);
					setAlpha(1, 1);
					mStatus.setBackgroundColor(getStatusBarColor());
					mToolbar.setBackgroundColor(0xFFFFFFFF);
					mGoodsDetailNavigator.setVisibility(View.VISIBLE);
					mGoodsDetailNavigator.setBackgroundColor(0xFFFFFFFF);
					line.setBackgroundColor(0xffeeeeee);

					// Crossing above alpha 1 posts one "hidden" message under the same first-page
					// condition.
					if(lastAlphaLess1) {
						if (mGoodsDetailHeaderView.currentPosition == 0) {
							HeadViewStateMessage message = new HeadViewStateMessage();
							message.isVisible = false;
							message.sendMessageActivity = GoodsDetailActivity.this;
							WDMessager.getInstance().post("wdb_goods_head_visiblity_state_change", message);
						}
						lastAlphaLess1 = false;
						Log.d("alpha","send >0"+alpha+lastAlphaLess1);
					}
					changeMarqueeVisibleState(false);
				}
			}
		});
		// Keeps the navigator tab in line with the block under the anchor line while the user
		// scrolls.
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if(mItemInfoResponse == null){
					return;
				}
				// Visibility tracking runs on every scroll, even during a tab-driven jump; only
				// the tab recomputation is skipped.
				mGoodsModuleAdapter.updateVisibilityTracking();
				int firstVisible = mLayoutManager.findFirstVisibleItemPosition();
				int lastVisible = mLayoutManager.findLastVisibleItemPosition();
				if (isNavigationClick) {
					return;
				}
				// Starting at the second child, each child whose top is at or above the anchor
				// line moves the current position one step on; on a 2000 px screen the line is at
				// 660 px.
				int itemCount = recyclerView.getChildCount();
				/**从有效的view开始计算**/
				for (int i = 1; i < itemCount; i++) {
					View view = recyclerView.getChildAt(i);
					if (view == null)
						break;
					if (view.getTop() <= mScreenHeight * ANCHOR) {
						firstVisible = firstVisible + 1;
					} else {
						break;
					}
				}
				// Area checks override the count: reaching the recommendations gives 5, any
				// position inside the description items gives 4.
				if (lastVisible > 3 + mIntroduceModuleAdapter.getItemCount()) {
					firstVisible = 5;
				} else if (firstVisible > 3 && firstVisible <= 3 + mIntroduceModuleAdapter.getItemCount()) {
					firstVisible = 4;
				}
				// Positions 0 and 1 select tab 0, 2 tab 1, 3 tab 2, 4 tab 3 and 5 tab 4; other
				// values leave the tab unchanged.
				switch (firstVisible) {
					case 0:
					case 1:
						mCurrentSelectedIndex = 0;
						mGoodsDetailNavigator.setSelect(0);
						break;
					case 2:
						mCurrentSelectedIndex = 1;
						mGoodsDetailNavigator.setSelect(1);
						break;
					case 3:
						mCurrentSelectedIndex = 2;
						mGoodsDetailNavigator.setSelect(2);
						break;
					case 4:
						mCurrentSelectedIndex = 3;
						mGoodsDetailNavigator.setSelect(3);
						break;
					case 5:
						mCurrentSelectedIndex = 4;
						mGoodsDetailNavigator.setSelect(4);
						break;
					default:
						break;
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// When scrolling stops, tab tracking resumes, and if the header is still the first
				// visible item the list snaps with scrollHead.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					isNavigationClick = false;
					int firstVisible = mLayoutManager.findFirstVisibleItemPosition();
					if(firstVisible == 0){
						scrollHead(recyclerView);
					}
				}
			}
		});
		// Fetched once; changeLoginStatusNotify iterates this list for pending action 9.
		if (mIntroduceModuleAdapter != null) {
			loginSuccessListeners = mIntroduceModuleAdapter.getCouponHolders();
		}
	}

	/**
	 * Before Android M the status bar cannot show dark icons, so a white background would hide
	 * them; black is used there.
	 */
	private int getStatusBarColor(){
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
			return Color.BLACK;
		}else{
			return Color.WHITE;
		}
	}

	/**
	 * Snaps a partly scrolled header: with showHeight 600, a gap of 450 px between the second
	 * child and the title bar (more than 396) scrolls back to the top, while a 200 px gap scrolls
	 * down by 200 so the second child sits under the title.
	 */
	private void scrollHead(RecyclerView recyclerView){
		View view = recyclerView.getChildAt(1);
		if (view == null) {
			return;
		}
		showHeight = mGoodsDetailHeaderView.getHeight() - titleHeight;
		if(view.getTop() > titleHeight){
			if (view.getTop() - titleHeight > showHeight * 0.66) {
				mRecyclerView.stopScroll();
				mRecyclerView.smoothScrollToPosition(0);
			} else {
				int do_y = view.getTop()-titleHeight;
				mRecyclerView.stopScroll();
				mRecyclerView.smoothScrollBy(0,do_y);
			}
		}
	}

	/**
	 * Stops the consult countdown unless a comment page is on top, and stops a visible live video.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		dealConsultViewTimer();
		if(livingVideoView != null && livingVideoView.getVisibility() == View.VISIBLE) {
			livingVideoView.stopLive();
		}
	}

	/**
	 * Resumes the live video that onStop stopped, with the current mute setting.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(livingVideoView != null && livingVideoView.getVisibility() == View.VISIBLE) {
			livingVideoView.showLive(mute);
		}
	}

	/**
	 * Keeps the countdown running only when the top activity's class name contains
	 * CommentImageActivity or CommodityCommentListActivity; any other top activity removes it.
	 */
	private void dealConsultViewTimer() {
		// 顶部是评论图片页或评论列表页时保留咨询倒计时
		BaseApplication app = (BaseApplication) Globals.getApplication();
		Activity currentActivity = app.getTopicActivity();
		if(currentActivity != null && (currentActivity.getLocalClassName().contains("CommentImageActivity") || currentActivity.getLocalClassName().contains("CommodityCommentListActivity"))){
			return;
		}
		removeConsultCountDown();
	}

	/**
	 * Jumping to the top restores the dark status bar theme, because the header is transparent
	 * there; other positions land just above the anchor line, 630 px from the top on a 2000 px
	 * screen.
	 */
	private void moveToPosition(int position) {
		if(position == 0){
			WDBStatusBarUtils.setDarkThemeTranslucent(GoodsDetailActivity.this, 0);
		}
		mRecyclerView.stopScroll();
		mLayoutManager.scrollToPositionWithOffset(position,(int) (mScreenHeight * ANCHOR - 30));
	}

	/**
	 * Shows the skeleton and blocks touches, then sends the item info request and the shadow-word
	 * request in parallel; the item response decides which of several exclusive page states
	 * appears.
	 */
	private void loadData() {
		showLoading();
		ItemInfoRequest itemInfoRequest = new ItemInfoRequest();
		itemInfoRequest.setItemId(productId);
		Log.e("yt","productId:"+productId);
		// An empty adsk or the literal text "null" is sent as an empty string.
		if(!TextUtils.isEmpty(adsk) && !"null".equals(adsk)){
			itemInfoRequest.setAdsk(adsk);
		}else{
			itemInfoRequest.setAdsk("");
		}
		if (!TextUtils.isEmpty(wfr)) {
			itemInfoRequest.setWfr(wfr);
		}
		// Set only by the address picker result, so every reload after that asks for the chosen
		// address.
		if(mAddress != null){
			itemInfoRequest.setBuyerAddress(mAddress);
		}
		ThorManager.getInstance().getService(GoodsThorApi.class).getItemInfo(itemInfoRequest, new ThorLifecycleCallback<ItemInfoResponse>(this) {
			@Override
			public void onSuccessWithLifecycle(ThorStatus thorStatus, final ItemInfoResponse itemInfoResponse) {
				statisticalShowTime(thorStatus.getTraceId());
				line.setVisibility(View.VISIBLE);
				// Stored before any validation, so other methods may see an invalid response and
				// must check it themselves.
				mItemInfoResponse = itemInfoResponse;
				if (itemInfoResponse != null && itemInfoResponse.defaultModel != null
						&& itemInfoResponse.defaultModel.itemInfo != null && itemInfoResponse.defaultModel.shopInfo != null) {
					// Page properties are attached before the redirect and validity checks below.
					Map<String, String> map = new HashMap<>(3);
					map.put("itemId", mItemInfoResponse.defaultModel.itemInfo.itemId);
					map.put("shopId", mItemInfoResponse.defaultModel.shopInfo.shopId);
					map.put("isPresale", isPre() ? "1" : "0");
					WDUT.appendPageProperty(GoodsDetailActivity.this, map);
				}
				// A degrade address replaces the whole page with a hybrid page and closes this
				// one.
				if (itemInfoResponse != null && !TextUtils.isEmpty(itemInfoResponse.degradeH5Url)) {
					Intent hybridIntent = WebIntentBuilder.buildHybridIntent(GoodsDetailActivity.this, itemInfoResponse.degradeH5Url);
					startActivity(hybridIntent);
					finish();
					return;
				}

				// An invalid response shows a "no data" view whose action retries the load.
				if (!ItemInfoValidator.isValid(itemInfoResponse)) {
					setErrorTitle("");
					View view = LoadingErrorHelper.createErrorView(new GoodsParams.GoodsParamsBuilder()
									.setType(com.fenvolin.qualator.buyer.R.drawable.wdb_no_data)
									.setTitle("没有相关数据")
									.setSubtitle("重新加载")
									.build(),
							new LoadingErrorHelper.ActionCallback() {
								@Override
								public void onAction() {
									loadData();
								}
							});
					showLoadingCustomView(view);
					return;
				} else {
					// A failed block load shows a system error view with no retry action.
					if (!itemInfoResponse.defaultModel.itemInfo.blockSuccess) {
						setErrorTitle("");
						View view = LoadingErrorHelper.createErrorView(new GoodsParams.GoodsParamsBuilder()
										.setType(com.fenvolin.qualator.buyer.R.drawable.wdb_system_error)
										.setTitle("系统有点累啦")
										.build(),
								null);
						showLoadingCustomView(view);
						return;
					}
					// Limit status 4 switches to the deleted item layout with shop
					// recommendations.
					if ((itemInfoResponse.defaultModel.itemInfo.buyLimitInfo != null) && itemInfoResponse.defaultModel.itemInfo.buyLimitInfo.limitStatus == 4) {
						blackBg.setVisibility(View.GONE);
						showGoodsDelete(itemInfoResponse);
						return;
					}
					// An activity redirect adds urlIntercept=0 as an extra query parameter, opens
					// it through HybridClient and closes this page.
					if (itemInfoResponse.defaultModel.promotionInfo != null && !TextUtils.isEmpty(itemInfoResponse.defaultModel.promotionInfo.activityRedirectUrl)) {
						Uri uri = Uri.parse(itemInfoResponse.defaultModel.promotionInfo.activityRedirectUrl);
						uri = uri.buildUpon().appendQueryParameter("urlIntercept", "0").build();
						String activityUrl = uri.toString();
						HybridClient.request(GoodsDetailActivity.this, activityUrl);
						finish();
						return;
					}

					// Shop status 2 shows the silenced shop layout but still feeds the goods
					// adapter.
					if (itemInfoResponse.defaultModel.shopInfo.shopStatus == 2) {
						blackBg.setVisibility(View.GONE);
						showGoodsSilence(itemInfoResponse);
						mGoodsModuleAdapter.updateData(itemInfoResponse);
						return;
					}

					// Any non-zero risk code shows the server's risk message with no retry action.
					if (itemInfoResponse.defaultModel.itemInfo.riskInfo!= null && itemInfoResponse.defaultModel.itemInfo.riskInfo.riskCode != 0) {
						setErrorTitle("");
						View view = LoadingErrorHelper.createErrorView(new GoodsParams.GoodsParamsBuilder()
										.setType(com.fenvolin.qualator.buyer.R.drawable.wdb_no_data)
										.setTitle(itemInfoResponse.defaultModel.itemInfo.riskInfo.riskMsg)
										.build(),
								null);
						showLoadingCustomView(view);
						return;
					}


					// The purple benefit bar and the limit-buy bar are exclusive: the purple bar
					// wins, and the limit bar needs a status other than 1 and some text.
					boolean needShowPurpleBar = mPurpleVBenefitBar != null
							&& PurpleVBenefitBarView.isBannerVisible(itemInfoResponse.defaultModel.purpleVBanner, false);
					if (needShowPurpleBar) {
						mPurpleVBenefitBar.setData(itemInfoResponse.defaultModel.purpleVBanner);
						mPurpleVBenefitBar.setVisibility(View.VISIBLE);
						mLimitBuyExplainBar.setVisibility(View.GONE);
					} else {
						if (itemInfoResponse.defaultModel.itemInfo.buyLimitInfo != null
								&& itemInfoResponse.defaultModel.itemInfo.buyLimitInfo.limitStatus != 1
								&& !TextUtils.isEmpty(itemInfoResponse.defaultModel.itemInfo.buyLimitInfo.limitBarText)) {
							mPurpleVBenefitBar.setVisibility(View.GONE);
							mLimitBuyExplainBar.setVisibility(View.VISIBLE);
							mLimitBuyExplainBar.setText(itemInfoResponse.defaultModel.itemInfo.buyLimitInfo.limitBarText);
							if (isPre()) {
								mLimitBuyExplainBar.setTextColor(preSaleColor2);
								mLimitBuyExplainBar.setBackgroundColor(preSaleColor3);
							}
						} else {
							mPurpleVBenefitBar.setVisibility(View.GONE);
							mLimitBuyExplainBar.setVisibility(View.GONE);
						}
					}
					// Limit status 1 loads the offline items panel with source 1.
					if (itemInfoResponse.defaultModel.itemInfo.buyLimitInfo != null && itemInfoResponse.defaultModel.itemInfo.buyLimitInfo.limitStatus == 1) {
						itemOfflineLl.setSource(1);
						itemOfflineLl.loadItems(itemInfoResponse.defaultModel.itemInfo.itemId);
					}
					// Limit status 2 shows only the limit bar when the previous page is one of the
					// listed shop or message pages; otherwise it hides the bar and loads the
					// offline panel with source 2.
					if (itemInfoResponse.defaultModel.itemInfo.buyLimitInfo != null && itemInfoResponse.defaultModel.itemInfo.buyLimitInfo.limitStatus == 2) {
						List<String> fromPages = Arrays.asList("shop_all", "shop_cate", "shop_search", "shop", "seller_profile_page", "message_detail");
						String prePage = WDUT.getCurPageObj().getPrePage();
						if (!TextUtils.isEmpty(prePage) && fromPages.contains(prePage)) {
							itemOfflineLl.setVisibility(View.GONE);
							mLimitBuyExplainBar.setVisibility(View.VISIBLE);
						} else {
							mLimitBuyExplainBar.setVisibility(View.GONE);
							itemOfflineLl.setSource(2);
							itemOfflineLl.loadItems(itemInfoResponse.defaultModel.itemInfo.itemId);
						}
					}

					// The protocol tip appears only when both description and address are
					// non-empty.
					if (itemInfoResponse.defaultModel.userProtocols != null && itemInfoResponse.defaultModel.userProtocols.minorProtocol != null
							&& !TextUtils.isEmpty(itemInfoResponse.defaultModel.userProtocols.minorProtocol.desc)
							&& !TextUtils.isEmpty(itemInfoResponse.defaultModel.userProtocols.minorProtocol.url)) {
						mProtocolsTipView.setVisibility(View.VISIBLE);
						mProtocolsTipView.setTipContent(itemInfoResponse.defaultModel.userProtocols.minorProtocol.desc, itemInfoResponse.defaultModel.userProtocols.minorProtocol.url);
					}

					if (TextUtils.isEmpty(shopId)) {
						shopId = itemInfoResponse.defaultModel.shopInfo.shopId;
					}
					// Live data is only requested when no community video was passed in and no
					// global live float window is showing.
					if (TextUtils.isEmpty(communityVideoUrl) && !LiveFloatUtil.getInstance().isShowing()) {
						loadLivingData(shopId);
					}

					if (itemInfoResponse.defaultModel.shopInfo.hesitateInfo != null
							&& itemInfoResponse.defaultModel.shopInfo.hesitateInfo.activeSeller) {

						// residenceTime is multiplied by 1000L, so 15 starts a 15000 ms countdown.
						addConsultCountDown(itemInfoResponse.defaultModel.shopInfo.hesitateInfo.residenceTime * 1000L);
					}


					if (itemInfoResponse.defaultModel.deliveryInfo != null && itemInfoResponse.defaultModel.deliveryInfo.buyerAreaLimit) {
						mAreaLimitBar.setVisibility(View.VISIBLE);
						mAreaLimitBar.setGoodsModule(mGoodsModuleAdapter);
					} else {
						mAreaLimitBar.setVisibility(View.GONE);
					}

					// Title colours are reset only on normal loads, so a login or address reload
					// keeps the current scroll appearance.
					if (!isLoginSuccessLoadData) {
						showNormalTitle();
					}

					// The source wfr is copied into the item info before the blocks and bottom bar
					// are bound.
					itemInfoResponse.defaultModel.itemInfo.sourceWfr = wfr;
					onLoadDataSuccess(itemInfoResponse);

					// Master shops ask whether to route elsewhere; a non-numeric shop id makes
					// Long.valueOf throw, and the exception is swallowed so the page stays.
					if (isMasterShop(itemInfoResponse.defaultModel.shopInfo)) {
						try {
							loadPreRoute(Long.valueOf(itemInfoResponse.defaultModel.itemInfo.shopId),
									itemInfoResponse.defaultModel.itemInfo.itemId);
						} catch (Exception e) {
						}
					}

					if (itemInfoResponse.defaultModel.promotionInfo != null) {
						mGoodsPromotionTipBar.setPromotionTip(itemInfoResponse.defaultModel.promotionInfo.slideUpPromotionTip, itemInfoResponse.defaultModel.promotionInfo.slideUpPromotion);
						// When neither promotion button text is set, the buy button falls back to
						// the default label with no second line.
						if (TextUtils.isEmpty(itemInfoResponse.defaultModel.promotionInfo.buyButtonUpText)
								&& TextUtils.isEmpty(itemInfoResponse.defaultModel.promotionInfo.buyButtonDownText)) {
							mGoodsBottomView.setBuyButtonText("立即购买", "");
						} else {
							mGoodsBottomView.setBuyButtonText(itemInfoResponse.defaultModel.promotionInfo.buyButtonUpText,
									itemInfoResponse.defaultModel.promotionInfo.buyButtonDownText);
						}
					}

					// Comments reload on every successful response, login reloads included.
					mEvaluateModuleAdapter.loadComments(productId, shopId, GoodsDetailActivity.this,
							isLoginSuccessLoadData, spoor, adsk);

					// Description and recommendations load only on normal loads; a login or
					// address reload keeps what is already shown.
					if (!isLoginSuccessLoadData) {
						mIntroduceModuleAdapter.loadDescription(itemInfoResponse.defaultModel.itemInfo.itemId,
								itemInfoResponse.defaultModel.shopInfo.shopId, mItemInfoResponse.defaultModel.itemInfo.isFx);
						mRecommendModuleAdapter.fetchRecommendItems(productId, shopId, keyWord, new GuessYouLikeAdapter.GuessYouLikeCallback() {
							@Override
							public void onFirstPageLoaded(RecommendResp rsp) {
								// An empty or failed first page empties the navigator; otherwise
								// the title, list and footer adapters are appended after the
								// description blocks in that order.
								if(rsp == null || rsp.items == null || rsp.items.size() == 0){
									mGoodsDetailNavigator.showEmpty();
								}else {
									mRecommendModuleHeadAdapter.addTitleBackgroundCard(rsp.styleInfo!=null?rsp.styleInfo.titleBackground:"");
									mRecommendModuleBottomAdapter.addStateCard();
									mAdapter.addAdapter(mRecommendModuleHeadAdapter);
									mAdapter.addAdapter(mRecommendModuleAdapter);
									mAdapter.addAdapter(mRecommendModuleBottomAdapter);
									// A tabIndex of "1" clicks the navigator view tv_2 on the next
									// message and is then set to "0", so this happens only once.
									if (!TextUtils.isEmpty(tabIndex) && "1".equals(tabIndex)) {
										new Handler().post(new Runnable() {
											@Override
											public void run() {
												mGoodsDetailNavigator.findViewById(R.id.tv_2).performClick();
												tabIndex = "0";
											}
										});
									}
								}
							}

							@Override
							public void onLoadFailed() {
								mGoodsDetailNavigator.showEmpty();
							}
						});
					}
					// Flags are reset at the end of each successful, fully shown response.
					isLoginSuccessLoadData = false;
					disableAllClick = false;
					mGoodsUt.trackPageEnter(keyWord, adsk, cpcSpoor, actionId, sk, GoodsDetailActivity.this);
				}
			}

			// Every failure ends the login reload mode; code 10000 gets the shop violation view,
			// any other code the standard error state whose retry reloads and shows the dark
			// backdrop again.
			@Override
			public void onFailureWithLifecycle(final ThorException e) {
				statisticalShowTime(e.getTraceId());
				showError();
				isLoginSuccessLoadData = false;
				if(e.getCode() == STATUS_SHOP_SHIELD){
					setErrorTitle("店铺已违规");
					View view = LoadingErrorHelper.createErrorView(new GoodsParams.GoodsParamsBuilder()
									.setType(com.fenvolin.qualator.buyer.R.drawable.wdb_no_data)
									.setTitle(!TextUtils.isEmpty(e.getDescription()) ? e.getDescription() : "店铺已违规").build(),
							new LoadingErrorHelper.ActionCallback() {
								@Override
								public void onAction() {
									loadData();
									blackBg.setVisibility(View.VISIBLE);
								}
							});
					showLoadingCustomView(view);
					blackBg.setVisibility(View.GONE);
					line.setBackgroundColor(0xffeeeeee);
				}else {
					setErrorTitle("");
					mSkeletonView.setVisibility(View.GONE);
					// Failure code 2 also hides the divider line.
					line.setVisibility(e.getCode() == 2 ? View.GONE : View.VISIBLE);
					LoadingErrorHelper.showErrorState(e, mLoadingInfoView, new LoadingErrorHelper.ActionCallback() {
						@Override
						public void onAction() {
							loadData();
							blackBg.setVisibility(View.VISIBLE);
						}
					});
					blackBg.setVisibility(View.GONE);
					line.setBackgroundColor(0xffeeeeee);
				}
			}
		});
		// The shadow-word request does not wait for the item info and is sent again on every
		// reload.
		DetailShadowRequest request = new DetailShadowRequest();
		request.setItemId(productId);

		ThorManager.getInstance().getService(GoodsThorApi.class).searchDetailShadowWord(request, new ThorCallback<DetailShadowDTO>() {
			@Override
			public void onSuccess(ThorStatus thorStatus, DetailShadowDTO detailShadowDTO) {
				// Only a status code of 0 is used; a showSearchBoxFlag of 1 enables the search box
				// and any other value disables it.
				if(thorStatus.getCode() == 0)
				{
					GoodsDetailActivity.this.detailShadowDTO = detailShadowDTO;
					if (detailShadowDTO.getShowSearchBoxFlag() == 1) {
						String keyword = detailShadowDTO.getKeyword();
						if (!TextUtils.isEmpty(keyword) ) {
							//超过9个字时截成8个字加省略号
							if (keyword.length() > 9) {
								keyword = new StringBuilder(keyword.substring(0, 8)).append("...").toString() ;
							}
							mSearcherEditText.setHint(keyword);
						}
						changeSearchEdit(true);
					} else {
						changeSearchEdit(false);
					}
				}
			}

			@Override
			public void onFailure(ThorException e) {

			}
		});
	}

	/**
	 * Records whether the search box may show, sends one exposure when it is enabled, and always
	 * resets the click listener that opens the search page.
	 */
	private void changeSearchEdit(boolean canSearch) {
		mSearchNeedShow = canSearch;
		if (canSearch && detailShadowDTO != null) {
			// The display keyword is preferred; the plain keyword is used when it is null.
			String keyword = detailShadowDTO.getShowKeyword() == null ?
					detailShadowDTO.getKeyword() : detailShadowDTO.getShowKeyword();
			HashMap<String, String> args = new HashMap<>();
			args.put("shadowWord", keyword);
			UTUtil.commitItemExposure(2201, args, WDUT.getCurPage(), "searchInputFrame");
		}
		mSearcherEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<>();
				params.put("from", "goodsDetail");
				if(detailShadowDTO != null)
				{
					String keyword = detailShadowDTO.getShowKeyword() == null ?
							detailShadowDTO.getKeyword() : detailShadowDTO.getShowKeyword();
					// The shadow word reaches the search page only when the response asks for it;
					// the material fields and jump address are always passed.
					if(detailShadowDTO.isNeedShowKeywordInNext()){
						params.put("shadowWord", keyword);
					}
					params.put("materialKey", detailShadowDTO.getMaterialKey());
					params.put("materialId", String.valueOf(detailShadowDTO.getMaterialId()));
					params.put("jumpUrl", detailShadowDTO.getJumpUrl());
					Map<String, Object> argsObject = new HashMap<>();
					argsObject.put("shadowWord",  keyword);
					WDUT.trackClickEvent("searchInputFrame", argsObject);

					Map<String, String> argsString = new HashMap<>();
					argsString.put("shadowWord", keyword);
					WDUT.commitClickEvent("searchInputFrames", argsString);
				}
				WDBRoute.searchNew(GoodsDetailActivity.this, params);
			}
		});
	}

	/**
	 * Shows the skeleton and turns on the touch block until some outcome clears it.
	 */
	private void showLoading() {
		mLoadingInfoView.setVisibility(View.GONE);
		mSkeletonView.setVisibility(View.VISIBLE);
		disableAllClick = true;
	}

	private void showContent() {
		mRecyclerView.setVisibility(View.VISIBLE);
		mSkeletonView.setVisibility(View.GONE);
		mLoadingInfoView.setVisibility(View.GONE);
		disableAllClick = false;
	}

	private void showError() {
		mLoadingInfoView.setVisibility(View.VISIBLE);
		mSkeletonView.setVisibility(View.GONE);
		disableAllClick = false;
	}

	/**
	 * Shows a custom error or empty view in place of the skeleton and lifts the touch block.
	 */
	private void showLoadingCustomView(View view) {
		mSkeletonView.setVisibility(View.GONE);
		mLoadingInfoView.setVisibility(View.VISIBLE);
		mLoadingInfoView.showCustomView(view);
		disableAllClick = false;
	}

	private boolean isMasterShop(ItemInfoResponse.ShopInfo shopInfo) {
		return !TextUtils.isEmpty(shopInfo.shopType) && "master_shop".equals(shopInfo.shopType);
	}

	/**
	 * Asks whether a master shop item should route elsewhere; the response goes through
	 * dealRouteResp and failures are ignored.
	 */
	private void loadPreRoute(final long masterShopId, final String itemId) {
		final PreRouteReq req = new PreRouteReq();
		req.itemId = itemId;
		req.masterShopId = masterShopId;
		ThorCallback callback = new ThorCallback<RouteResp>() {
			@Override
			public void onSuccess(ThorStatus thorStatus, RouteResp resp) {
				dealRouteResp(resp, itemId, masterShopId);
			}

			@Override
			public void onFailure(ThorException e) {

			}
		};
		ThorManager.getInstance().getService(GoodsThorApi.class).precheckRoute(req, callback);
	}

	/**
	 * Sends the route request with the last known coordinates when available and no coordinates
	 * otherwise; its answer goes back into dealRouteResp.
	 */
	private void autoRoute(GpsManager.LastKnownLocation location, final String itemId, final long masterShopId) {
		final AutoRouteReq req = new AutoRouteReq();
		req.itemId = itemId;
		req.masterShopId = masterShopId;
		if (location != null) {
			req.lat = location.latitude;
			req.lng = location.longitude;
		}
		ThorCallback callback = new ThorCallback<RouteResp>() {
			@Override
			public void onSuccess(ThorStatus thorStatus, RouteResp resp) {
				dealRouteResp(resp, itemId, masterShopId);
			}

			@Override
			public void onFailure(ThorException e) {

			}
		};
		ThorManager.getInstance().getService(GoodsThorApi.class).autoRoute(req, callback);
	}

	/**
	 * Type 2 opens the goods_detail route for the recommended item, type 3 opens the target
	 * address through HybridClient, and both close this page; type 4 requests an automatic route
	 * with the last location, and any other type keeps the current page.
	 */
	private void dealRouteResp(RouteResp resp, final String itemId, final long masterShopId) {
		switch (resp.recommendType) {
			case 2:
				String jumpUlr = "http://wdb/goods_detail?itemId=" + resp.recommendItemId;
				Nav.from(GoodsDetailActivity.this).toUri(jumpUlr);
				finish();
				break;
			case 3:
				HybridClient.request(GoodsDetailActivity.this, resp.targetUrl);
				finish();
				break;
			case 4:
				GpsManager.LastKnownLocation location = GpsManager.getLastKnownLocation();
				autoRoute(location, itemId, masterShopId);
				break;
			default://原商品原跳转
				break;
		}
	}

	/**
	 * Reports the time from onCreate to the first response, together with the trace id, only once
	 * and only when it is positive.
	 */
	private void statisticalShowTime(String traceId) {
		if(isFirstLoadData){
			networkEndTime = System.currentTimeMillis();
			long time = networkEndTime - networkStartTime;
			if(time > 0) {
				GoodsUtTracker.reportFirstShow(time, productId, traceId);
			}
			isFirstLoadData = false;
		}
	}

	/**
	 * 正常状态下显示TitleBar
	 */
	private void showNormalTitle() {
		mMoreMenu.setVisibility(View.VISIBLE);
		mCartImg.setVisibility(View.VISIBLE);
		mTitleTv.setText("");
		mTitleTv.setVisibility(View.VISIBLE);
		mStatus.setBackgroundColor(0);
		titleBar.setBackgroundColor(0);
		mToolbar.setBackgroundColor(0);
		line.setBackgroundColor(0);
		mBackImg.setImageResource(R.drawable.wdb_goods_title_back_white);
		mMoreMenu.setImageResource(R.drawable.wdb_goods_title_more_white);
		mCartImg.setImageResource(R.drawable.wdb_goods_shopping_cart_white);
		mShareImg.setImageResource(R.drawable.wdb_goods_share_white);
		blackBg.setAlpha(1);
	}

	/**
	 * Starts the deleted-item recommendation list with a first-page load; pulling up loads further
	 * pages, and the adapter's first-page callback switches the layout.
	 */
	private void showGoodsDelete(final ItemInfoResponse response) {
		disableAllClick = false;
		deleteOrSilenceGoodsRv.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh() {

			}

			@Override
			public void onPullUpToRefresh() {
				deleteOrSilenceItemAdapter.loadDeletedGoods(response.defaultModel.itemInfo.itemId, response.defaultModel.itemInfo.shopId, false);
			}
		});
		deleteOrSilenceItemAdapter.setShopId(response.defaultModel.itemInfo.shopId);
		deleteOrSilenceItemAdapter.loadDeletedGoods(response.defaultModel.itemInfo.itemId, response.defaultModel.itemInfo.shopId, true);
	}

	/**
	 * Sets the title to an opaque error state: black back icon, hidden menu, cart and share
	 * buttons, the given title and the search box disabled.
	 */
	private void setErrorTitle(String title) {
		mBackImg.setImageResource(R.drawable.wdb_goods_title_back_black);
		mBackImg.setAlpha(1f);
		mMoreMenu.setVisibility(View.INVISIBLE);
		mCartImg.setVisibility(View.INVISIBLE);
		mShareImg.setVisibility(View.INVISIBLE);
		mTitleTv.setText(title);
		mTitleTv.setVisibility(View.VISIBLE);
		changeSearchEdit(false);
		mStatus.setBackgroundColor(getStatusBarColor());
		mToolbar.setBackgroundColor(0xFFFFFFFF);
	}

	/**
	 * Gives the title its fully scrolled appearance with the navigator hidden, then loads the
	 * silenced shop's recommendation list in the same way as showGoodsDelete.
	 */
	private void showGoodsSilence(final ItemInfoResponse response) {
		disableAllClick = false;
		mBackImg.setImageResource(R.drawable.wdb_goods_title_back_black);
		mMoreMenu.setImageResource(R.drawable.wdb_goods_title_more_black);
		mCartImg.setImageResource(R.drawable.wdb_goods_shopping_cart_black);
		setAlpha(1, 1);
		mStatus.setBackgroundColor(getStatusBarColor());
		mToolbar.setBackgroundColor(0xFFFFFFFF);
		mGoodsDetailNavigator.setVisibility(View.GONE);
		mGoodsDetailNavigator.setBackgroundColor(0xFFFFFFFF);
		line.setBackgroundColor(0xffeeeeee);
		deleteOrSilenceGoodsRv.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh() {

			}

			@Override
			public void onPullUpToRefresh() {
				deleteOrSilenceItemAdapter.loadSilenceGoods(response.defaultModel.itemInfo.itemId, response.defaultModel.itemInfo.shopId, false);
			}
		});
		deleteOrSilenceItemAdapter.setShopId(response.defaultModel.itemInfo.shopId);
		deleteOrSilenceItemAdapter.loadSilenceGoods(response.defaultModel.itemInfo.itemId, response.defaultModel.itemInfo.shopId, true);
	}

	/**
	 * Binds a valid response to the header, blocks, shop switch, bottom bar and follow-shop
	 * prompt, then reveals the content.
	 */
	private void onLoadDataSuccess(final ItemInfoResponse itemInfoResponse) {
		// A community video passed in takes priority; otherwise the first head video's cover and
		// id are prepared with an empty video address.
		if (!TextUtils.isEmpty(communityVideoUrl)) {
			picInPicView.setVisibility(View.VISIBLE);
			prepareFloatingVideo(communityVideoFaceUrl, communityVideoUrl, 2,
					communityVideoPosition == null ? -1L : Long.valueOf(communityVideoPosition));
			if (!communityVideoPlayState) {
				picInPicView.pause();
			}
		} else if (itemInfoResponse.defaultModel.itemInfo.headVideoInfo != null && itemInfoResponse.defaultModel.itemInfo.headVideoInfo.size() > 0 && itemInfoResponse.defaultModel.itemInfo.headVideoInfo.get(0) != null) {
			prepareFloatingVideo(itemInfoResponse.defaultModel.itemInfo.headVideoInfo.get(0).coverUrl, "", 1, -1);
			picInPicView.setVideoId(itemInfoResponse.defaultModel.itemInfo.headVideoInfo.get(0).videoId);
		}
		mGoodsDetailHeaderView.setData(itemInfoResponse, VideoPlayUtil.stripQuery(topPicUrl), headVideoUrl , spoor, adsk);
		ItemInfoResponse.ShopInfo shopInfo = itemInfoResponse.defaultModel.shopInfo;
		if (!TextUtils.isEmpty(shopInfo.chainStoreChangeUrl)) {
			mShopSwitchView.setVisibility(View.VISIBLE);
			mShopSwitchView.bindShop(shopInfo.shopLogo, shopInfo.shopName, shopInfo.chainStoreChangeUrl);
			mShopSwitchView.setBindRecycleView(mRecyclerView);
		}
		mGoodsModuleAdapter.updateData(itemInfoResponse);
		mShopModuleAdapter.updateModel(itemInfoResponse, adsk, spoor);
		mGoodsUt.setItemInfo(itemInfoResponse);
		mGoodsBottomView.bindData(itemInfoResponse, mGoodsUt);
		// Each load counts a visit to the shop; the follow prompt appears when the shop is not
		// collected, the cache allows a notice and this is at least the third visit, and the
		// notice is then recorded.
		int visiteCount = NoticeShopCache.getInstance().updateVisitCount(shopId);
		if (!itemInfoResponse.defaultModel.shopInfo.userShopCollected
				&& NoticeShopCache.getInstance().shouldNotice(shopId) && visiteCount >= 3) {
			mFocusShopView.setVisibility(View.VISIBLE);
			mFocusShopView.setData(itemInfoResponse.defaultModel.shopInfo);
			NoticeShopCache.getInstance().recordNoticeShop(shopId);
		}
		// Content is revealed on a later message, right away without a skeleton image and after
		// 500 ms with one.
		if (TextUtils.isEmpty(skeletonUrl)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showContent();
				}
			}, 0);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showContent();
				}
			}, 500);
		}
	}

	/**
	 * Opens the shopping cart after a click event; the action is recorded before the login check
	 * so the login handler can open the cart once login completes.
	 */
	public void toShopCart() {
		if (mItemInfoResponse == null) {
			return;
		}
		Map<String, String> arws = new HashMap<>();
		arws.put("itemid", mItemInfoResponse.defaultModel.itemInfo.itemId);
		WDUT.commitClickEvent("item_cart", arws);
		mGoodsUt.recordAction(2);
		if(!LoginHelper.checkLogin(this,null)){
			return;
		}
		WdTransaction.getInstance().showShoppingCart();
	}

	/**
	 * @param alpha
	 * @param mode mode=0表示由透明变成黑色 mode=1表示由黑色变成不透明
	 */
	private void setAlpha(float alpha,int mode) {
		float controAlpha = 0;
		switch (mode){
			case 0:
				controAlpha = 1 - alpha * 2;
				mBackImg.setAlpha(controAlpha);
				mMoreMenu.setAlpha(controAlpha);
				mCartImg.setAlpha(controAlpha);
				mShareImg.setAlpha(controAlpha);
				mGoodsDetailNavigator.setAlpha(controAlpha);
				break;
			default:
				controAlpha = (alpha - 0.5f) * 2;
				mBackImg.setAlpha(controAlpha);
				mMoreMenu.setAlpha(controAlpha);
				mCartImg.setAlpha(controAlpha);
				mShareImg.setAlpha(controAlpha);
				mGoodsDetailNavigator.setAlpha(controAlpha);
				break;
		}
	}

	public CommentModuleAdapter getEvaluateModuleAdapter() {
		return mEvaluateModuleAdapter;
	}

	/**
	 * Opens the screenshot share panel with the poster first, only when this instance is the top
	 * activity and has a product id.
	 */
	@WDSubscribe(route = "event_screenshot_happened")
	public void onShot() {
		Activity topActivity = ScreenAdaptUtil.getTopActivity();
		if (topActivity instanceof GoodsDetailActivity && topActivity == this) {
			String id = ((GoodsDetailActivity) topActivity).productId;
			if (!TextUtils.isEmpty(id) && id.contentEquals(productId)) {
				onScreenShotShare(this, getEvaluateModuleAdapter().getCommentResponse(), new int[]{2, 1});
			}
		}
	}

	//分享按钮或菜单分享点击
	public void onMenuShare(ItemCommentsResponse itemCommentsResponse, int[] panelType) {
		if (mItemInfoResponse != null && mItemInfoResponse.defaultModel != null &&
				mItemInfoResponse.defaultModel.itemInfo != null) {
			String itemShareUrl = mItemInfoResponse.defaultModel.itemInfo.itemShareUrl;
			jumpToSharePanel(itemShareUrl, itemCommentsResponse,panelType,0);
		}
	}


	//截图分享
	public void onScreenShotShare(Context context, ItemCommentsResponse itemCommentsResponse, int[] panelType) {
		if (!ItemInfoValidator.isValid(mItemInfoResponse)) {
			return;
		}
		Map<String, String> arws = new HashMap<>();
		arws.put("itemid", mItemInfoResponse.defaultModel.itemInfo.itemId);
		WDUT.commitClickEvent("item_menu_share", arws);
		String itemShareUrl = mItemInfoResponse.defaultModel.itemInfo.itemShareUrl;
		jumpToSharePanel(itemShareUrl,itemCommentsResponse,panelType,1);
	}

	/**
	 * Builds the share description for the current item, with link, poster and text panels plus
	 * extension info, and hands it to WDBShareManager; mItemInfoResponse must hold item and shop
	 * info.
	 */
	private void jumpToSharePanel(String url, ItemCommentsResponse itemCommentsResponse, int[] panelType, int invokeType) {

		ItemInfoResponse.ItemInfo itemInfo = mItemInfoResponse.defaultModel.itemInfo;
		ItemInfoResponse.ShopInfo shopInfo = mItemInfoResponse.defaultModel.shopInfo;
		ShareDO shareDO = new ShareDO();
		shareDO.panelStyle = 1;

		ShareDO.ShareUserInfo userInfo = new ShareDO.ShareUserInfo();
		userInfo.from = "item";
		userInfo.wdFriendTitle = itemInfo.itemName;
		// The low price is divided by 100.0 and shown with a currency sign, so a stored 1990 gives
		// the quotient 19.9 before NumberParser formats it.
		userInfo.wdFriendSubTitle = "¥" + NumberParser.parseDivision(String.valueOf(itemInfo.itemLowPrice), 100.0);

		ShareDO.ShareUtInfo utInfo = new ShareDO.ShareUtInfo();
		utInfo.from = "item";
		utInfo.id = itemInfo.itemId;
		userInfo.utInfo = utInfo;
		shareDO.userInfo = userInfo;
		ShareLinkPanelBean linkPanelBean = new ShareLinkPanelBean();
		ShareLinkPanelBean.LinkPanel linkPanel = new ShareLinkPanelBean.LinkPanel();
		linkPanel.content = itemInfo.itemName;
		linkPanel.url = url;
		linkPanel.originalUrl = itemInfo.itemOriginalShareUrl;
		linkPanel.title = itemInfo.itemShareDesc;
		// When the item has a wkdUrl, scene "117" is added; onShareFun opens that address when the
		// panel reports share type 117.
		linkPanel.scene ="1_2_3_4_5_15_18_102_6";
		if(mItemInfoResponse != null && mItemInfoResponse.defaultModel != null
				&& mItemInfoResponse.defaultModel.itemInfo != null && !TextUtils.isEmpty(mItemInfoResponse.defaultModel.itemInfo.wkdUrl)){
			linkPanel.scene = linkPanel.scene + "_117";
		}
		linkPanel.imageUrl = itemInfo.itemHead;

		// The configured path is a format string that receives the item id; with no configuration
		// it stays empty.
		linkPanel.path = ConfigAgent.getConfigParams("WDBItemDetailShare","sharePath");
		if(!TextUtils.isEmpty(linkPanel.path)) {
			linkPanel.path = String.format(linkPanel.path, itemInfo.itemId);
		}

		linkPanelBean.content = linkPanel;
		linkPanelBean.panelType = 1;

		SharePosterPanelBean posterPanelBean = new SharePosterPanelBean();
		SharePosterPanelBean.PosterPanel posterPanel = new SharePosterPanelBean.PosterPanel();

		JSONArray postList = new JSONArray();
		SharePosterTemplateOne.TemplateOneBean templateOneBean = new SharePosterTemplateOne.TemplateOneBean();

		templateOneBean.img = itemInfo.itemHead;
		templateOneBean.smallText = itemInfo.itemName;
		templateOneBean.redText = "¥" + NumberParser.parseDivision(itemInfo.itemLowPrice, 100.0);
		// Zero prices become null.
		templateOneBean.itemLowPrice = itemInfo.itemLowPrice == 0 ? null : itemInfo.itemLowPrice;
		templateOneBean.itemHighPrice = itemInfo.itemHighPrice == 0 ? null : itemInfo.itemHighPrice;
		templateOneBean.deleteText = PriceViewFactory.getInstance().formatPrice(itemInfo);

		SharePosterTemplateOne sharePosterTemplateOne = new SharePosterTemplateOne();
		sharePosterTemplateOne.content = templateOneBean;
		sharePosterTemplateOne.postType = 4;

		postList.add(sharePosterTemplateOne);

		posterPanel.postList = postList;
		posterPanel.scene = "1_2_5_7";

		// The poster address gets vc_h5QrCode=1; if parsing or building throws, the raw share
		// address is used.
		try {
			Uri originalUri = Uri.parse(url);
			Uri.Builder targetUrlBuilder = originalUri.buildUpon();
			targetUrlBuilder.appendQueryParameter("vc_h5QrCode", "1");
			Uri targetUri = targetUrlBuilder.build();
			posterPanel.url = targetUri.toString();
		} catch (Exception e) {
			posterPanel.url = url;
		}

		posterPanelBean.content = posterPanel;
		posterPanelBean.panelType = 2;


		ShareTextPanelBean textPanelBean = new ShareTextPanelBean();
		ShareTextPanelBean.TextPanel textPanel = new ShareTextPanelBean.TextPanel();
		textPanel.scene = "1_2_3_5";
		textPanelBean.content = textPanel;
		textPanelBean.panelType = 4;

		// Panels follow the requested order and the text panel is always added last: {1, 2} gives
		// link, poster, text, and {2, 1} gives poster, link, text; unknown types are skipped.
		JSONArray panelList = new JSONArray();
		if (panelType != null) {
			for (int i = 0; i < panelType.length; i++) {
				switch (panelType[i]) {
					case 1:
						panelList.add(linkPanelBean);
						break;
					case 2:
						panelList.add(posterPanelBean);
						break;
					default:
						break;
				}
			}
		}
		panelList.add(textPanelBean);
		shareDO.panelList = panelList;
		shareDO.invokeType = invokeType;
		Map passPhaseMap = new HashMap();
		passPhaseMap.put("share_content_id",itemInfo.itemId);
		passPhaseMap.put("type","passphase_item");

		Map spaceGroupMap = new HashMap();
		spaceGroupMap.put("msgType",102);
		spaceGroupMap.put("image",itemInfo.itemHead);
		spaceGroupMap.put("jumpUrl",itemInfo.itemOriginalShareUrl);
		spaceGroupMap.put("subTitle","¥" +itemInfo.itemPrice);
		spaceGroupMap.put("title",itemInfo.itemName);

		Map extensionInfo = new HashMap();
		extensionInfo.put("passPhase",passPhaseMap);
		extensionInfo.put("spaceGroup",spaceGroupMap);
		shareDO.extensionInfo = extensionInfo;

		WDBShareManager.jumpToSharePanel(this, shareDO);
	}


	/**
	 * Sends one exposure per recommendation-type item in the range and marks it exposed; the whole
	 * range is skipped when the adapter holds endPosition items or fewer.
	 */
	private void reportRecommend(int startPosition, int endPosition) {

		for(int i = startPosition; i <= endPosition; i++) {
			if (mRecommendModuleAdapter.getItemCount() > endPosition && i <= endPosition) {
				RecommendItemModel model = mRecommendModuleAdapter.getItem(i);
				if (!model.exposed) {
					if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendType(model)) {
						RecommendExposedUtil.commitGuessLike(model, i);
						model.exposed = true;
					}
				}
			}
		}
	}

	/**
	 * Plays or pauses the header fusion animation, starts the marquee only if it is neither
	 * running nor finished, and stops it only if it is running.
	 */
	private void changeMarqueeVisibleState(boolean visible) {
		if (mGoodsDetailHeaderView != null) {
			if (visible) {
				mGoodsDetailHeaderView.playFusionAnimationIfVisible();
			} else {
				mGoodsDetailHeaderView.pauseFusionAnimation();
			}
		}
		if(mGoodsDetailHeaderView != null && mGoodsDetailHeaderView.getMarqueeView() != null) {
			MarqueeView marqueeView = mGoodsDetailHeaderView.getMarqueeView();
			if (visible) {
				if (marqueeView.running || marqueeView.isFinished()) {
					return;
				} else {
					marqueeView.start();
				}
			} else {
				if (marqueeView.running) {
					marqueeView.stop();
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Handles the recharge, address picker and live subscribe results before handing the call to
	 * the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == TO_VCHARGE_DIALOG && data != null && data.hasExtra("coinResult")) {
			HashMap result = (HashMap) data.getSerializableExtra("coinResult");
			if (result != null) {
				// The returned map is turned into VCoinResult by a JSON round trip, and the item
				// is marked as charged.
				VCoinResult coinResult = JSON.parseObject(JSON.toJSONString(result), VCoinResult.class);
				mItemInfoResponse.defaultModel.itemInfo.userItemCharge = true;
				mGoodsBottomView.onVCoinCharged(coinResult);
			}
		}

		if (requestCode == TO_ADDRESS_ACTIVITY && data != null) {
			// An address result reloads in login mode for the chosen address and also sends it as
			// the buyer's recent address.
			isLoginSuccessLoadData = true;
			Bundle bundle = data.getExtras();
			mAddress = (ItemInfoResponse.BuyerAddress) bundle.getSerializable("address");
			loadData();
			buyerUpdateRecentAddress(mAddress);
		}

		if(requestCode == TO_SUBSCRIBE_DIALOG && data != null){
			if(data.getExtras().getBoolean("subscribe")){
				// Marks the first live as subscribed and rebinds the entrance; this uses the live
				// response stored by loadLivingData.
				livingInfoResp.liveList.get(0).subscribed = 1;
				mLivingFloatingView.bind(livingInfoResp, mItemInfoResponse.defaultModel.shopInfo.sellerLogo, mGoodsUt,
						mItemInfoResponse.defaultModel.itemInfo.itemId, mItemInfoResponse.defaultModel.itemInfo.shopId);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the chosen address's id and region fields as the recent address; a null address sends
	 * nothing, and the result is ignored.
	 */
	private void buyerUpdateRecentAddress(ItemInfoResponse.BuyerAddress address){
		if(address == null)
			return;

		UpdateRecentAddressReq req = new UpdateRecentAddressReq();
		req.buyerAddressId = address.id;
		req.province = address.province;
		req.city = address.city;
		req.area = address.area;
		req.town = address.town;

		ThorCallback<UpdateRecentAddressResp> callback = new ThorCallback<UpdateRecentAddressResp>() {
			@Override
			public void onSuccess(ThorStatus thorStatus, UpdateRecentAddressResp updateRecentAddressResp) {

			}

			@Override
			public void onFailure(ThorException e) {

			}
		};
		ThorManager.getInstance().getService(GoodsThorApi.class).updateRecentAddress(req, callback);
	}

	/**
	 * Restores tracking and page properties, restarts header animations, posts the recommendation
	 * feedback message, and performs a deferred consult view or reload.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mGoodsUt.trackPageEnter(keyWord, adsk, cpcSpoor, actionId, sk, this);
		mGoodsUt.setPageState(1);
		Map<String, String> map = new HashMap<>(3);
		map.put("itemId", productId);
		map.put("shopId", shopId);
		map.put("isPresale", isPre() ? "1" : "0");
		WDUT.appendPageProperty(this, map);

		mGoodsDetailHeaderView.getMarqueeView().start();
		mGoodsDetailHeaderView.playFusionAnimationIfVisible();

		ItemFeedBack feebBack = new ItemFeedBack();
		// Carried as a weak reference, so subscribers do not keep the activity alive.
		feebBack.activityRef = new WeakReference<>(this);
		feebBack.source = "item_detail";
		WDMessager.getInstance().post("notify_recommend_item_change", feebBack);

		mGoodsBottomView.onNotificationResult();
		isFront = true;
		// Shows the consult view whose countdown finished while the page was in the background.
		if (showConsultView && !consultViewShown) {
			showConsultView();
		}
		if(refreshPage){
			loadData();
			refreshPage = false;
		}
	}

	/**
	 * Saves the current response, tracker and SKU event into the shared cache for other screens,
	 * and pauses header animations.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		GoodsDetailCache.getInstance().setItemAndExtra(mItemInfoResponse, mGoodsUt);
		GoodsDetailCache.getInstance().setSkuEvent(mSkuEvent);
		mGoodsDetailHeaderView.getMarqueeView().stop();
		mGoodsDetailHeaderView.pauseFusionAnimation();
		isFront = false;

	}

	/**
	 * Mirrors a collect change on the bottom favourite button; collecting may also show the
	 * collect guide.
	 */
	@WDSubscribe(route = "goods_collect")
	public void onGoodsCollect(WDMessage message) {
		CommodityCollectEvent event = (CommodityCollectEvent) message.getValue();
		if (event.collected) {
			mGoodsBottomView.setFavoriteStatus(true);
			if (CollectGuideHelper.shouldShowCollectGuide()) CollectGuideHelper.showCollectGuideDialog();
		} else {
			mGoodsBottomView.setFavoriteStatus(false);
		}
	}

	/**
	 * Only a payment for this shop counts: in front it reloads at once, otherwise refreshPage
	 * makes onResume reload.
	 */
	@WDSubscribe(route = "purpleClubPaySuccess")
	public void onPurplePaySuccess(WDMessage message) {
		JSONObject object = (JSONObject) message.getValue();
		if (object.has("shopId") && object.optString("shopId").equals(mItemInfoResponse.defaultModel.shopInfo.shopId)) {
			if (isFront) {
				loadData();
			} else {
				refreshPage = true;
			}
		}
	}

	/**
	 * Ignores SKU events for other items; a matching one updates goods block, bottom view,
	 * promotion tip and buy button texts.
	 */
	@WDSubscribe(route = "sku_select")
	public void onSkuSelectEvent(WDMessage message) {
		SkuEvent event = (SkuEvent) message.getValue();
		if (!TextUtils.isEmpty(event.skuItemId) && event.skuItemId.equals(productId)) {
			mSkuEvent = event;
			if (mGoodsModuleAdapter != null) {
				mGoodsModuleAdapter.onSkuChanged(event);
			}

			if (mGoodsBottomView != null) {
				mGoodsBottomView.setSkuEvent(mSkuEvent);
			}
			// A SKU model supplies its own tip and button texts; for a crowdfunded item both SKU
			// texts must be non-empty, or else both response texts, before they are applied again.
			if (mSkuEvent.skuModel != null) {
				mGoodsPromotionTipBar.setPromotionTip(mSkuEvent.skuPromotionTip, mSkuEvent.skuPromotion);
				mGoodsBottomView.setBuyButtonText(mSkuEvent.itemBuyButonUpText, mSkuEvent.itemBuyButtonDownText);
				if (isPre()) {
					if (!TextUtils.isEmpty(mSkuEvent.itemBuyButonUpText) && !TextUtils.isEmpty(mSkuEvent.itemBuyButtonDownText)) {
						mGoodsBottomView.setBuyButtonText(mSkuEvent.itemBuyButonUpText, mSkuEvent.itemBuyButtonDownText);
					} else if (!TextUtils.isEmpty(mItemInfoResponse.defaultModel.promotionInfo.buyButtonUpText) && !TextUtils.isEmpty(mItemInfoResponse.defaultModel.promotionInfo.buyButtonDownText)) {
						mGoodsBottomView.setBuyButtonText(mItemInfoResponse.defaultModel.promotionInfo.buyButtonUpText, mItemInfoResponse.defaultModel.promotionInfo.buyButtonDownText);
					}
				}
			} else if (mItemInfoResponse.defaultModel.promotionInfo != null) {
				mGoodsPromotionTipBar.setPromotionTip(mItemInfoResponse.defaultModel.promotionInfo.slideUpPromotionTip, mItemInfoResponse.defaultModel.promotionInfo.slideUpPromotion);
				if (TextUtils.isEmpty(mItemInfoResponse.defaultModel.promotionInfo.buyButtonUpText)
						&& TextUtils.isEmpty(mItemInfoResponse.defaultModel.promotionInfo.buyButtonDownText)) {
					mGoodsBottomView.setBuyButtonText("立即购买", "");
				} else {
					mGoodsBottomView.setBuyButtonText(mItemInfoResponse.defaultModel.promotionInfo.buyButtonUpText,
							mItemInfoResponse.defaultModel.promotionInfo.buyButtonDownText);
				}
			}
		}
	}

	/**
	 * Only limit statuses 2, 6 and 21 copy the subscribe state and button text into the stored
	 * response and rebind the bottom view.
	 */
	@WDSubscribe(route = "wdb_goods_subscribe_change")
	public void onGoodsSubscribeEvent(WDMessage message) {
		SubscribeStateMessage mess = (SubscribeStateMessage) message.getValue();
		if(mess.limitStatus == 2 || mess.limitStatus == 6 || mess.limitStatus == 21) {
			mItemInfoResponse.defaultModel.itemInfo.buyLimitInfo.noticeSubScribed = mess.noticeSubScribed;
			mItemInfoResponse.defaultModel.itemInfo.buyLimitInfo.buyButtonText = mess.buyButtonText;
			mGoodsBottomView.bindData(mItemInfoResponse, mGoodsUt);
		}
	}

	/**
	 * When the share panel reports share type "117", opens the item's wkdUrl; exceptions are
	 * caught and printed.
	 */
	@WDSubscribe (route = "WDBShareOnlyDisplayFunction")
	void onShareFun(WDMessage event) {
		try {
			Map shareType = (Map)event.getValue();
			if (shareType == null || shareType.isEmpty()) {
				return;
			}
			if ("117".equals((String)shareType.get("shareType"))) {
				Nav.from(this).toUri(mItemInfoResponse.defaultModel.itemInfo.wkdUrl);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean livingViewVisible(){
		return livingVideoView != null && livingVideoView.getVisibility() == View.VISIBLE;
	}

	public void callReport(){
		if(onScrollListener != null) {
			onScrollListener.callReportForce();
		}
	}

	/**
	 * While a load is pending, every touch is consumed before any view sees it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!disableAllClick) {
			return super.dispatchTouchEvent(ev);
		} else {
			return true;
		}
	}

	@Override
	public void finish() {
		ActivityStore.detectAppTask(this);
		super.finish();
	}

	@Override
	protected boolean isFullScreen() {
		return true;
	}

	/**
	 * Each way of starting another activity records this page in ActivityStore;
	 * startActivityIfNeeded records it before the start.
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

	/**
	 * Posts the consult runnable once; it does nothing while a countdown is pending or after the
	 * view was shown. When it fires it shows the view at once if in front, or leaves it for
	 * onResume.
	 */
	private void addConsultCountDown(long countTime) {
		if (dealCountDown || consultViewShown) {
			return;
		}

		dealCountDown = true;
		consultRunnable = new Runnable() {
			@Override
			public void run() {
				showConsultView = true;
				dealCountDown = false;
				if (isFront && !consultViewShown) {
					showConsultView();
				}
			}
		};
		if (consultHandler == null) {
			consultHandler = new Handler();
		}
		consultHandler.postDelayed(consultRunnable, countTime);
	}

	/**
	 * Removes the pending runnable so a later addConsultCountDown can start it again.
	 */
	private void removeConsultCountDown() {
		if (consultHandler != null) {
			consultHandler.removeCallbacks(consultRunnable);
		}
		dealCountDown = false;
	}

	/**
	 * Needs a valid response; marks the view shown, binds shop and item info and sends a 2201
	 * event on the goods page.
	 */
	private void showConsultView() {
		if (!ItemInfoValidator.isValid(mItemInfoResponse)) {
			return;
		}
		consultViewShown = true;
		mConsultShopperView.setVisibility(View.VISIBLE);
		mConsultShopperView.bind(mItemInfoResponse.defaultModel.shopInfo, mItemInfoResponse.defaultModel.itemInfo);
		TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
		Map<String, String> args = new HashMap<>();
		args.put("itemID", mItemInfoResponse.defaultModel.itemInfo.itemId);
		builder.setEventId(2201);
		builder.setPage("goods");
		builder.setArgs(args);
		WDUT.commitEvent(builder);
	}


}
