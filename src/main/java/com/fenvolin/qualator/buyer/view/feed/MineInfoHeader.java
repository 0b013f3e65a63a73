/*
 * Implements the header of a buyer's personal page as a LinearLayout. It inflates one layout and
 * wires its clicks, then shows login-dependent profile data, member level and points, order
 * badges, collection and footprint entries, a banner, and a function grid built from remote
 * config. Callers push data in through the public set and update methods, and clicks leave through
 * the WDBRoute, RouteUtils, Nav and HybridClient routers. When a tap needs login, pendingOrderTab,
 * pendingUrl and pendingAction hold the destination until handlePendingNavigation opens it or
 * resetPendingState clears it. Call refreshMenu before the count updaters that look up grid items,
 * and setOrderNumberInfo before updateOrderCounts or updateCouponCount.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.nav.Nav;
import com.fenvolin.util.Urls;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.fenvolin.qualator.buyer.fragment.MineMenuItem;
import com.fenvolin.qualator.buyer.fragment.MineMenuAdapter;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.MineFunctionBean;
import com.fenvolin.qualator.buyer.model.MineFunctionListBean;
import com.fenvolin.qualator.buyer.model.ShadeWordBean;
import com.fenvolin.qualator.buyer.model.user.MyInfoBanner;
import com.fenvolin.qualator.buyer.model.user.MyInfoResponse;
import com.fenvolin.qualator.buyer.ut.CollectUt;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.ShortCutUtil;
import com.fenvolin.qualator.buyer.util.UserInfoUtil;
import com.fenvolin.qualator.buyer.view.BreakTextView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.fenvolin.qualator.buyer.model.skin.SkinAttributesDefBean;
import com.fenvolin.qualator.buyer.model.skin.SkinBean;
import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.business.common.util.SkinUtil;
import com.jalnelix.android.wdb.business.ui.helper.WDImmersiveHelper;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.login.WdLogin;
import com.jalnelix.transaction.WdTransaction;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import wdb.android.jalnelix.com.basewx.util.WeexConfig;

/**
 * Serves as the click listener for the fixed header views through onClick, and as the item
 * listener for the menu adapter through onItemClick.
 */
public class MineInfoHeader extends LinearLayout implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private static final int DEFAULT_COLUMN_COUNT = 4;

	/**
	 * Order type codes as they appear in the type field of the orderNum entries that
	 * updateOrderCounts matches against; these are strings, unlike the ORDER_TAB ints below.
	 */
	public static final String ORDER_TYPE_ALL = "0";
	public static final String ORDER_TYPE_PENDING_PAYMENT = "1";
	public static final String ORDER_TYPE_PENDING_SHIPPED = "2";
	public static final String ORDER_TYPE_PENDING_RECEIVING = "3";
	public static final String ORDER_TYPE_PENDING_EVALUATE = "4";
	public static final String ORDER_TYPE_PENDING_REFUND = "5";

	/**
	 * Tab indexes passed to openOrderList and stored in pendingOrderTab; ORDER_TAB_NONE matches
	 * the -1 that resetPendingState writes.
	 */
	public static final int ORDER_TAB_ALL = 0;
	public static final int ORDER_TAB_PAYMENT = 1;
	public static final int ORDER_TAB_SHIPPED = 2;
	public static final int ORDER_TAB_RECEIVING = 3;
	public static final int ORDER_TAB_EVALUATE = 4;
	public static final int ORDER_TAB_REFUND = 5;
	public static final int ORDER_TAB_NONE = -1;

	public static final int PENDING_ACTION_ALL= 0;
	public static final int PENDING_ACTION_PAYMENT= 1;
	public static final int PENDING_ACTION_SHIPPED= 2;
	public static final int PENDING_ACTION_RECEIVING= 3;
	public static final int PENDING_ACTION_EVALUATE= 4;
	public static final int PENDING_ACTION_REFUND= 5;

	/**
	 * Entry kinds for updateCollectEntries. A value of 0 selects the product entry,
	 * ENTRY_TYPE_SHOP selects the shop entry, and any other value, ENTRY_TYPE_NORMAL included,
	 * selects the footprint entry.
	 */
	public static final int ENTRY_TYPE_NORMAL = 1;
	public static final int ENTRY_TYPE_SHOP = 2;

    private static final Logger LOG = LoggerFactory.getLogger("mykoudaitab");

	private GridView functionGrid;
	private MineMenuAdapter menuAdapter;
	private TextView pendingShippedCount;
	private TextView pendingPaymentCount;
	private TextView pendingReceivingCount;
	private TextView pendingEvaluateCount;
	private TextView pendingRefundCount;
	private Context context;
	/**
	 * Tab to reopen after login. It is -1, meaning none, until openOrderList runs while logged
	 * out.
	 */
	private int pendingOrderTab = -1;
	/**
	 * Destination saved by a logged-out tap, either from a menu item or from the shop, product or
	 * footprint entries. Empty means nothing is waiting.
	 */
	private String pendingUrl;
	/**
	 * Identifier of the menu item behind pendingUrl. handlePendingNavigation compares it with
	 * "microScore".
	 */
	private String pendingAction;
	private View userInfoLayout;
	private LinearLayout searchLayout;
	private TextView allOrderText;
	/**
	 * Last avatar URI shown. updateUserInfo and refreshMenu reload the avatar only when this
	 * differs from the current user's headImgUrl.
	 */
	private String lastHeadImgUrl;
	/**
	 * Grid items rebuilt by getMenu and handed to menuAdapter in refreshMenu; onItemClick indexes
	 * into it by adapter position.
	 */
	private ArrayList<MineMenuItem> menuItems = new ArrayList<>();
	/**
	 * Holds order counts and coupon count supplied through setOrderNumberInfo. It starts as an
	 * empty response, so the readers have an object before the first set.
	 */
	private MyInfoResponse myInfo = new MyInfoResponse();
	private MineFunctionListBean menuConfig = new MineFunctionListBean();
	private WdImageView serverBgImage;
	private View headerLayout;
	private ImageView headerBgImage;
	/**
	 * Per-identifier booleans recording which menu items were tapped. getMenu reads them to decide
	 * the new badge of the backUserNewWrite item.
	 */
	private SharedPreferences newIconPrefs;
	private TextView memberNameText;
	private TextView experienceText;
	private TextView memberScoreText;
	private TextView memberScoreLabel;
	private LinearLayout memberNameLayout;
	private RelativeLayout memberScoreLayout;
	private WdImageView avatarImage;
	private WdImageView avatarBgImage;
	private BreakTextView nameText;
	private TextView searchWordText;
	private ImageView settingButton;
	private boolean initialized = false;
	/**
	 * Search hint data. goSearch forwards its fields, and null is tolerated there.
	 */
	ShadeWordBean shadeWordBean = new ShadeWordBean();
	private RelativeLayout syveVanLayout;
	private TextView syveVanText;
	private WdImageView syveVanImage;
	private WdImageView syveVanImageBg;
	private WdImageView syveVanImageDef;
	private RelativeLayout collectLayout;
	private TextView collectText;
	private WdImageView collectImage;
	private WdImageView collectImageBg;
	private WdImageView collectImageDef;
	private RelativeLayout footerLayout;
	private TextView footerText;
	private WdImageView footerImage;
	private WdImageView footerImageBg;
	private WdImageView footerImageDef;
	private WdImageView bannerImage;
	private ImageView memberIcon;
	private View loginGoneView;
	private View loginVisibleView;
	private TextView loginTipText;
	private LinearLayout unloginLayout;
	/**
	 * Member page URL taken from the last setMemberInfo call. onVipClick opens it only when it is
	 * non-empty.
	 */
	String memberH5Url;
	/**
	 * Default routes stored in pendingUrl when the matching entry is tapped while logged out.
	 * setFootUrl can replace footprintUrl.
	 */
	String collectShopUrl = "weidianbuyer://wdb/collect_shop_tab?type=0";
	String productCollectUrl = "weidianbuyer://wdb/product_collect";
	String footprintUrl = "weidianbuyer://wdb/wdb_footprint";
	private String pointUrl;
	//标记是否安装小店店铺。
	boolean shopManagerInstalled;

	/**
	 * Replays the destination saved before login. A tab value from 0 to 5 opens the order list;
	 * otherwise a non-empty pendingUrl is tried through Nav first. Each branch that acts also
	 * clears the pending state, so a second call does nothing.
	 */
	public void handlePendingNavigation(){
		switch (pendingOrderTab){
			case ORDER_TAB_ALL:
			case ORDER_TAB_PAYMENT:
			case ORDER_TAB_SHIPPED:
			case ORDER_TAB_RECEIVING:
			case ORDER_TAB_EVALUATE:
			case ORDER_TAB_REFUND:
				openOrderList(pendingOrderTab);
				resetPendingState();
				break;
			default:{
				if(!TextUtils.isEmpty(pendingUrl)){
					// Falls back to HybridClient only when Nav cannot handle the URI and the
					// action is not microScore. A microScore URL that Nav rejects is dropped but
					// still cleared.
					if (!Nav.from(getContext()).toUri(pendingUrl)
							&& !"microScore".equals(pendingAction)) {
						openUrl(pendingUrl, pendingAction);
					}
					resetPendingState();
				}
			}
		}
	}

	/**
	 * All three constructors chain here, so initViews runs once for any inflation path.
	 */
	public MineInfoHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	public MineInfoHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MineInfoHeader(Context context) {
		this(context, null);
	}
	
	/**
	 * Caches every child view, attaches listeners and reads one-time state. The grid has no
	 * adapter until refreshMenu, so menu items appear only after that call.
	 */
	private void initViews(Context ctx) {
		this.context = ctx;
		View.inflate(ctx, R.layout.mine_header, this);
		functionGrid = (GridView) findViewById(R.id.GridView);
		serverBgImage = (WdImageView)findViewById(R.id.my_server_bg);
		menuAdapter = new MineMenuAdapter(ctx);
		menuAdapter.setOnItemClickListener(this);
		pendingPaymentCount = (TextView)findViewById(R.id.order_pending_payment_count);
		pendingShippedCount = (TextView)findViewById(R.id.order_pending_shipped_count);
		pendingReceivingCount = (TextView)findViewById(R.id.order_pending_receiving_count);
		pendingEvaluateCount = (TextView)findViewById(R.id.order_pending_evaluate_count);
		pendingRefundCount = (TextView)findViewById(R.id.order_pending_refund_count);
		userInfoLayout = findViewById(R.id.user_info_layout);
		headerLayout = findViewById(R.id.layout_header);
		headerBgImage = (ImageView) findViewById(R.id.img_header_layout_bg);
		memberNameLayout = (LinearLayout) findViewById(R.id.tv_member_name_btn);

		memberNameText = (TextView) findViewById(R.id.tv_member_name);
		experienceText = (TextView)findViewById(R.id.tv_buyer_experience_count);

		memberScoreText = (TextView) findViewById(R.id.tv_member_score);
		memberScoreLabel = (TextView) findViewById(R.id.ic_member_score);
		memberScoreLayout = (RelativeLayout)findViewById(R.id.view_member_score);
		// The member-name text is shown only while logged out (see updateLoginState), so tapping
		// it always means a login request.
		memberNameText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goLogin(v.getContext());
			}
		});

		avatarBgImage = (WdImageView) findViewById(R.id.user_avatar_bg);
		avatarImage = (WdImageView) findViewById(R.id.user_avatar);
		nameText = (BreakTextView ) findViewById(R.id.tv_name);
		settingButton = (ImageView) findViewById(R.id.img_setting);
		searchLayout= (LinearLayout) findViewById(R.id.seach_view);
		searchWordText = (TextView)findViewById(R.id.seach_word);
		allOrderText = (TextView)findViewById(R.id.tv_all_order);

		syveVanLayout = (RelativeLayout) findViewById(R.id.head_shop_collect_view);
		syveVanText = (TextView) findViewById(R.id.head_shop_collect_txt);
		syveVanImage = (WdImageView) findViewById(R.id.head_shop_collect_img);
		syveVanImageBg = (WdImageView) findViewById(R.id.head_shop_collect_img_bg);
		syveVanImageDef = (WdImageView) findViewById(R.id.head_shop_collect_img_def);

		collectLayout = (RelativeLayout) findViewById(R.id.head_collect_view);
		collectText = (TextView) findViewById(R.id.head_collect_txt);
		collectImage = (WdImageView) findViewById(R.id.head_collect_img);
		collectImageBg = (WdImageView) findViewById(R.id.head_collect_img_bg);
		collectImageDef = (WdImageView) findViewById(R.id.head_collect_img_def);

		footerLayout = (RelativeLayout) findViewById(R.id.head_footer_view);
		footerText = (TextView) findViewById(R.id.head_footer_txt);
		footerImage = (WdImageView) findViewById(R.id.head_footer_img);
		footerImageBg = (WdImageView) findViewById(R.id.head_footer_img_bg);
		footerImageDef = (WdImageView) findViewById(R.id.head_footer_img_def);

		bannerImage = (WdImageView) findViewById(R.id.head_banner_img);
		memberIcon = (ImageView) findViewById(R.id.head_member_icon);
		loginGoneView = findViewById(R.id.no_login_gone);
		loginVisibleView= findViewById(R.id.no_login_visible);
		loginTipText= (TextView) findViewById(R.id.login_tipview);
		unloginLayout = (LinearLayout) findViewById(R.id.unlogin_view);

		memberIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onVipClick(v);
			}
		});
		searchLayout.setOnClickListener(this);
		allOrderText.setOnClickListener(this);	
		findViewById(R.id.order_pending_payment).setOnClickListener(this);
		findViewById(R.id.order_pending_shipped).setOnClickListener(this);
		findViewById(R.id.order_pending_receiving).setOnClickListener(this);
		findViewById(R.id.order_pending_payment_pannel).setOnClickListener(this);
		findViewById(R.id.order_pending_receiving_pannel).setOnClickListener(this);
		findViewById(R.id.order_pending_shipped_pannel).setOnClickListener(this);
		findViewById(R.id.order_evaluate).setOnClickListener(this);
		findViewById(R.id.order_refund).setOnClickListener(this);
		syveVanLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		footerLayout.setOnClickListener(this);

		// Private preferences file for tapped menu identifiers; written in onItemClick and read in
		// getMenu.
		newIconPrefs = this.context.getSharedPreferences("newIconCheck", Context.MODE_PRIVATE);

		settingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WDUT.commitClickEvent("me_set");
				openSetting(getContext());
			}
		});

		avatarImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WDUT.commitClickEvent("me_icon");
				openProfile();
				// Once a logged-in user opens the profile from the avatar, the change-name tip
				// flag is turned off for good in the "wdbuyer" preferences.
				if (WdLogin.getInstance().isLogin()){
					getContext().getSharedPreferences("wdbuyer", Context.MODE_PRIVATE).
							edit().putBoolean("show_change_name_tip", false).apply();
				}
			}
		});
		nameText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfile();
				if (WdLogin.getInstance().isLogin()){
					getContext().getSharedPreferences("wdbuyer", Context.MODE_PRIVATE).
							edit().putBoolean("show_change_name_tip", false).apply();
				}
			}
		});
		experienceText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfile();
			}
		});

		memberScoreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The points URL is resolved at tap time, not cached from construction, so config
				// that arrives later still applies. An empty result makes the tap do nothing.
				pointUrl = WeexConfig.getTotalUrl("/point");
				if (!TextUtils.isEmpty(pointUrl)) {
					//UT
					WDUT.commitClickEvent("me_points");
					//路由跳转
					RouteUtils.route(getContext(), pointUrl);
				}
			}
		});

		// Sets the avatar mask for whatever login state exists at construction; updateUserInfo and
		// refreshMenu call it again when the avatar changes.
		setUserImgBg(ctx);

		WDImmersiveHelper.installToolbar(findViewById(R.id.view_top_padding));

		// Cached install state of the shop manager app. onItemClick re-checks it on each grid tap
		// and rebuilds the menu when it has changed.
		shopManagerInstalled = ShortCutUtil.isShopManagerApp(ctx);

	}

	/**
	 * Logged in, it opens the member page only if setMemberInfo supplied a URL; logged out, it
	 * starts login instead.
	 */
	private void onVipClick(View v) {
		if (WdLogin.getInstance().isLogin()){
			//UT
			WDUT.commitClickEvent("me_vip");
			//跳转
			if (!TextUtils.isEmpty(memberH5Url)){
				HybridClient.request(v.getContext(), String.valueOf(memberH5Url));
			}
		} else{
			goLogin(v.getContext());
		}
	}

	/**
	 * Shows the skinned avatar mask only when four things hold together: logged in, user info
	 * present, skin change enabled and a skin bean available. Otherwise the mask is made
	 * INVISIBLE, so the avatar keeps its layout space.
	 */
	private void setUserImgBg(Context ctx) {
		if (ctx != null){
			boolean isChangeSkin = SkinUtil.checkChangeSkin(ctx);
			SkinBean skinBean = SkinUtil.getSkinBean(ctx);
			if (WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserInfo() != null && isChangeSkin && skinBean != null){
				SkinAttributesDefBean attributesDefBean = new SkinAttributesDefBean();
				SkinUtil.skinChange(ctx, avatarBgImage, attributesDefBean, skinBean, "myInfoLogoMask", isChangeSkin);
				avatarBgImage.setVisibility(View.VISIBLE);
			} else{
				avatarBgImage.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Handles the fixed order, search and entry views. Each order tap reports its own click event,
	 * then opens the matching tab through openOrderList, which also records the tab when logged
	 * out.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.order_pending_payment_pannel:{
				WDUT.commitClickEvent("me_order_dfk");
				openOrderList(ORDER_TAB_PAYMENT);
				return;
			}
			case R.id.order_pending_shipped_pannel:{
				WDUT.commitClickEvent("me_order_dfh");
				openOrderList(ORDER_TAB_SHIPPED);
				return;
			}
			case R.id.order_pending_receiving_pannel:{
				WDUT.commitClickEvent("me_order_dsh");
				openOrderList(ORDER_TAB_RECEIVING);
				return;
			}
			case R.id.tv_all_order:{
				WDUT.commitClickEvent("me_order_all");
				openOrderList(ORDER_TAB_ALL);
				return;
			}
			case R.id.order_evaluate:{
				WDUT.commitClickEvent("me_order_dpj");
				openOrderList(ORDER_TAB_EVALUATE);
				return;
			}
			case R.id.order_refund:{
				WDUT.commitClickEvent("me_order_dtk");
				openOrderList(ORDER_TAB_REFUND);
				return;
			}
			case R.id.seach_view:{
				//UT 埋点数据

				goSearch(0);
				return;
			}
			// The collection and footprint handlers need login and save a pending route when it is
			// missing.
			case R.id.head_shop_collect_view: {
				WDUT.commitClickEvent("me_collect_shop");
				onSyveVanClick();
				return;
			}
			case R.id.head_collect_view: {
				WDUT.commitClickEvent("me_collect_item");
				onCollectClick(context);
				return;
			}
			case R.id.head_footer_view :{
				WDUT.commitClickEvent("me_footprint");
				onFootprintClick(context);
			}
		}
	}

	/**
	 * Switches the header between its logged-in layout (202dp, member widgets visible) and its
	 * logged-out layout (175dp, login tip visible, plain white background). requestLayout is
	 * needed because only the height field of the existing layout params is changed.
	 */
	public void updateLoginState() {
		if (WdLogin.getInstance().isLogin()) {
			memberScoreLayout.setVisibility(View.VISIBLE);
			memberIcon.setVisibility(View.VISIBLE);
			memberNameText.setVisibility(View.GONE);

			headerLayout.getLayoutParams().height = AppUtil.DensityUtil.dip2px(getContext(), 202);
			headerLayout.requestLayout();
			loginGoneView.setVisibility(View.VISIBLE);
			loginVisibleView.setVisibility(View.GONE);
			loginTipText.setVisibility(View.GONE);
			unloginLayout.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.VISIBLE);
		} else {
			// Logged out, the setting icon and name colour return to their light-header defaults.
			// setMemberInfo switches them to the white-on-background style once member data
			// arrives.
			settingButton.setImageResource(R.drawable.wdb_icon_mine_setting);
			memberIcon.setVisibility(View.GONE);
			memberNameText.setVisibility(View.VISIBLE);
			memberScoreLayout.setVisibility(View.GONE);

			nameText.setTextColor(0xFF333333);
			headerLayout.getLayoutParams().height = AppUtil.DensityUtil.dip2px(getContext(), 175);
			headerLayout.requestLayout();
			loginGoneView.setVisibility(View.GONE);
			loginVisibleView.setVisibility(View.VISIBLE);
			loginTipText.setVisibility(View.VISIBLE);
			unloginLayout.setVisibility(View.GONE);
			nameText.setVisibility(View.GONE);
			headerBgImage.setImageDrawable(new ColorDrawable(0xffffffff));
		}
	}

	/**
	 * Stores the bean even when it is null. The hint falls back to the built-in default whenever
	 * no shade word text is available.
	 */
	public void setShadeWord(ShadeWordBean shadeWordBean) {
		this.shadeWordBean = shadeWordBean;
		if(shadeWordBean != null && !TextUtils.isEmpty(shadeWordBean.getShadeWords())){
			searchWordText.setHint(shadeWordBean.getShadeWords());
		}else{
			searchWordText.setHint("寻找商品、店铺");
		}
	}

	/**
	 * Opens search with an empty keyword. The shade word, its type and its redirect URL are added
	 * only when a bean is present, and a bean with null fields still puts null values into the
	 * map.
	 */
	public void goSearch(int sourceType){
		HashMap<String, String> ut = new HashMap<>();
		ut.put("location", ""+ sourceType);
		WDUT.commitClickEvent("me_search", ut);

		Map<String,String> params = new HashMap<>();
		params.put("keyword", "");
		if(shadeWordBean != null){
			params.put("shadowWord", shadeWordBean.getShadeWords());
			params.put("type", ""+shadeWordBean.getType());
			params.put("redirectUrl", shadeWordBean.getRedirectUrl());
		}
		WDBRoute.searchNew(getContext(), params);
	}

	/**
	 * Applies member data: member URL, setting icon style, points line and the level-based
	 * background and badge. It does nothing when the response or its memberInfo is null, so
	 * earlier member visuals stay on screen.
	 */
	public void setMemberInfo(MyInfoResponse myInfoResponse){
		if(myInfoResponse == null || myInfoResponse.memberInfo == null)
			return;

		MyInfoResponse.MemberInfo memberInfo = myInfoResponse.memberInfo;
		memberH5Url = memberInfo.memberInfoH5Url;
		String memberInfoRedirectUrl = ""+myInfoResponse.weiPoint;

		settingButton.setImageResource(R.drawable.wdb_ic_setting_selector);
		nameText.setTextColor(0xFFFFFFFF);
		experienceText.setTextColor(0xFFffffff);

		// With points, the line is built as HTML with two coloured numbers, for example weiPoint
		// 120 and vpointDiscount 1.2 give "你有120积分，大约可抵1.2元". With zero or negative points it
		// shows the plain no-points text.
		if(myInfoResponse.weiPoint > 0){
			memberScoreLabel.setText("去花积分");
			memberScoreText.setText(Html.fromHtml("你有<font color='#C89A5E'>"+myInfoResponse.weiPoint + "</font>积分，大约可抵<font color='#C89A5E'>"+myInfoResponse.vpointDiscount+"</font>元"));
		}else{
			memberScoreLabel.setText("去逛逛");
			memberScoreText.setText("你还没有积分");
		}

		// Levels 0 to 3 each pick their own background and badge. Any other level, negative ones
		// included, uses the same images as level 0.
		switch (memberInfo.level){
			case 0:
				headerBgImage.setImageDrawable(getResources().getDrawable(R.drawable.wdb_member_normal_bg));
				memberIcon.setImageResource(R.drawable.wdb_mine_head_member_normal_icon);
				break;
			case 1:
				headerBgImage.setImageDrawable(getResources().getDrawable(R.drawable.wdb_member_silver_bg));
				memberIcon.setImageResource(R.drawable.wdb_mine_head_member_silver_icon);
				break;
			case 2:
				headerBgImage.setImageDrawable(getResources().getDrawable(R.drawable.wdb_member_gold_bg));
				memberIcon.setImageResource(R.drawable.wdb_mine_head_member_gold_icon);
				break;
			case 3:
				headerBgImage.setImageDrawable(getResources().getDrawable(R.drawable.wdb_member_black_bg));
				memberIcon.setImageResource(R.drawable.wdb_mine_head_member_black_icon);
				break;
			default:
				headerBgImage.setImageDrawable(getResources().getDrawable(R.drawable.wdb_member_normal_bg));
				memberIcon.setImageResource(R.drawable.wdb_mine_head_member_normal_icon);
				break;
		}
	}

	/**
	 * Logged in, it builds "说说 N  |  心得 N  |  店集 N" and sets a 6dp top margin on the name row;
	 * logged out, it hides the counts and uses 9dp.
	 */
	public void setSocialCounts(int talkCount, int noteCount, int shopCount){
		if(WdLogin.getInstance().isLogin()){
			experienceText.setVisibility(View.VISIBLE);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			appendCount(builder, "说说 ", talkCount);
			appendSeparator(builder);
			appendCount(builder, "心得 ", noteCount);
			appendSeparator(builder);
			appendCount(builder, "店集 ", shopCount);
			experienceText.setText(builder);
			LayoutParams layoutParams = (LayoutParams) memberNameLayout.getLayoutParams();
			// The margin is changed on the existing params object; it takes effect on the next
			// layout pass.
			layoutParams.setMargins(0, dp2px(6), 0, 0);
		}else{
			experienceText.setVisibility(View.GONE);
			LayoutParams layoutParams = (LayoutParams) memberNameLayout.getLayoutParams();
			layoutParams.setMargins(0, dp2px(9), 0, 0);
		}
	}

	/**
	 * Caps the number at 99. For example 120 with "说说 " appends "说说 99+", and 7 appends "说说 7".
	 */
	private void appendCount(SpannableStringBuilder builder, String txt, int countNumber){
		String countStr = countNumber > 99 ? txt+"99+" : txt+countNumber;
		builder.append(countStr);
	}

	/**
	 * The colour and size spans cover only the five separator characters just appended. For
	 * example, after "说说 3" (length 4) the span runs from 4 to 9. Any exception is swallowed, so
	 * the counts still render without styling.
	 */
	private void appendSeparator(SpannableStringBuilder builder){
		try{
			String separator = "  |  ";
			builder.append(separator);
			builder.setSpan(new ForegroundColorSpan(Color.parseColor("#4cffffff"))
					, builder.length()-separator.length(), builder.length()
					, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new AbsoluteSizeSpan(11, true)
					, builder.length()-separator.length(), builder.length()
					, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}catch (Exception e){}

	}

	/**
	 * Rounds to the nearest pixel. At density 2.75, 6dp gives 16.5 + 0.5 = 17px.
	 */
	private int dp2px(float dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (density * dp + 0.5f);
	}

	public void hideExperienceCount(){
		this.experienceText.setVisibility(GONE);
	}

	
	/**
	 * Handles a grid tap in three steps: analytics first, then marking the item as seen, then
	 * navigation. imSeller items go to the shop app or a URL; other items go through login gating,
	 * the points route or Nav with a HybridClient fallback.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		// The item is read before any refresh, so the rest of the method uses the entry as it was
		// when tapped, even if refreshMenu below rebuilds menuItems.
		MineMenuItem item = menuItems.get(position);
		// When the shop app was installed or removed since the last check, the cached flag is
		// flipped and the menu is rebuilt, because getMenu picks the imSeller URL and name from
		// that flag.
		if(shopManagerInstalled != ShortCutUtil.isShopManagerApp(view.getContext())){
			shopManagerInstalled = !shopManagerInstalled;
			refreshMenu(view.getContext());
		}
		if("shopDynamic".equals(item.getIdentifier())){
			FileUtil.saveBoolean(getContext(), "is_click_mine_shop_dynamic_tip", true);
		}
		// The seller flag is added only for logged-in users. Any failure while building or sending
		// this event is ignored so navigation still happens.
		if("imSeller".equals(item.getIdentifier())){
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("name", item.getName());
				params.put("url", item.getContentUrl());
				params.put("islogin", ""+(WdLogin.getInstance().isLogin() ? 1 : 0));
				params.put("installation", ""+ (shopManagerInstalled ? 1 : 0));
				if(WdLogin.getInstance().isLogin()){
					params.put("isseller", ""+(AuthorityManager.isQualatorSeller(getContext()) ? 1 : 0));
				}
				WDUT.commitClickEvent("me_shop_im_seller",params);
			}catch (Exception e){

			}
		}else{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("name", ""+item.getName());
			params.put("url", item.getContentUrl());
			WDUT.commitClickEvent("me_myfunction",params);
		}

		// Records the tap under the item identifier, so later getMenu calls build backUserNewWrite
		// without its new flag, then clears the flag on the current adapter item.
		SharedPreferences.Editor editor = newIconPrefs.edit();
		editor.putBoolean(item.getIdentifier(), true);
		editor.apply();
		clearNewFlag(item.getIdentifier());
		if(!"imSeller".equals(item.getIdentifier())) {
			if("oldGuideNew".equals(item.getIdentifier())){
				menuItems.get(position).setCount(0);
				menuAdapter.notifyDataSetChanged();
			}

			// When login is missing, the target is saved for handlePendingNavigation. For
			// microScore the points URL is used when available; otherwise the item URL is kept.
			if (!AppUtil.checkLogin(context, null)) {
				pointUrl = WeexConfig.getTotalUrl("/point");
				if ("microScore".equals(item.getIdentifier()) && !TextUtils.isEmpty(pointUrl)){
					pendingUrl = pointUrl;
				}else {
					pendingUrl = item.getContentUrl();
				}
				pendingAction = item.getIdentifier();
			} else if ("microScore".equals(item.getIdentifier())) { //跳转到积分
				//路由跳转
				pointUrl = WeexConfig.getTotalUrl("/point");
				if (!TextUtils.isEmpty(pointUrl)){
					RouteUtils.route(getContext(), pointUrl);
				}
			} else if (!Nav.from(getContext()).toUri(item.getContentUrl())){
				openUrl(item.getContentUrl(), item.getIdentifier());
			}
		}else{
			// A shop-app scheme URL launches the installed shop manager through its launch intent,
			// and a null intent is skipped. Without the app, the menu is rebuilt instead; any
			// other scheme opens as a URL.
			if(TextUtils.equals(Urls.getScheme(item.getContentUrl()), "kdweidian")){
				if(shopManagerInstalled){
					Intent intent = AppUtil.getAppContext().getPackageManager().getLaunchIntentForPackage("com.fenvolin.weishop");
					if (intent != null) {
						context.startActivity(intent);
					}
				}else{
					getMenu();
				}
			}else{
				openUrl(item.getContentUrl(), item.getIdentifier());
			}
		}
	}

	/**
	 * When logged in it routes directly; when logged out it saves the shop collection route in
	 * pendingUrl and starts login. The two handlers below follow the same pattern with their own
	 * routes.
	 */
	private void onSyveVanClick() {
		if (AuthorityManager.isLogin(getContext())){
			WDBRoute.mineSyveVan(getContext(), "0");
		}else{
			pendingUrl = collectShopUrl;
			goLogin(context);
		}
	}

	private void onCollectClick(Context ctx) {
		if (AuthorityManager.isLogin(getContext())){
			WDBRoute.productCollect(ctx);
		}else{
			pendingUrl = productCollectUrl;
			goLogin(context);
		}
	}

	private void onFootprintClick(Context ctx) {
		if (AuthorityManager.isLogin(getContext())){
			RouteUtils.route(ctx, RouteUtils.getRouteURL("wdb_footprint"));
		}else{
			pendingUrl = footprintUrl;
			goLogin(context);
		}
	}

	/**
	 * Both openers check login first; the page methods they call add their own token and Activity
	 * checks.
	 */
	public void openUserInfo(){
		if (AuthorityManager.isLogin(getContext())){
			openUserInfoPage(context);
		}else{
			goLogin(context);
		}
	}
	public void openProfile(){
		if (AuthorityManager.isLogin(getContext())){
			openPersonProfile(context);
		}else{
			goLogin(context);
		}
	}
	
	/**
	 * An empty order list makes the next updateOrderCounts hide every badge.
	 */
	public void clearOrderNumber(){
		if(myInfo != null && myInfo.orderNum != null)
			myInfo.orderNum.clear();
	}

	/**
	 * Limits the name to 140dp when logged in and removes the limit when logged out. The avatar
	 * reloads only if the URL differs from lastHeadImgUrl. This assumes getUserInfo().info is
	 * non-null whenever getUserInfo() is.
	 */
	public void updateUserInfo(final Context ctx){
		if(!WdLogin.getInstance().isLogin()){
			nameText.setMaxWidth(Integer.MAX_VALUE);
		}else{
			nameText.setMaxWidth(dp2px(140));
		}

		if (WdLogin.getInstance().isLogin()&&WdLogin.getInstance().getUserInfo() != null) {
			if (TextUtils.isEmpty(lastHeadImgUrl) || !lastHeadImgUrl.equals(WdLogin.getInstance().getUserInfo().info.headImgUrl)) {
				lastHeadImgUrl = WdLogin.getInstance().getUserInfo().info.headImgUrl;
				avatarImage.showImgWithUri(WdLogin.getInstance().getUserInfo().info.headImgUrl);
				avatarBgImage.setVisibility(View.VISIBLE);
				setUserImgBg(ctx);
			}
			String nickName = UserInfoUtil.getNickName(AuthorityManager.getFenvolinUserInfo(getContext()));
			nameText.setText(removeLineBreaks(nickName));
			nameText.setVisibility(View.VISIBLE);
		} else {
			// The local resource URI is also stored in lastHeadImgUrl, so the next logged-in
			// refresh always differs and reloads the real avatar.
			avatarImage.showImgWithUri("res:///2131231252");
			avatarBgImage.setVisibility(View.INVISIBLE);
			lastHeadImgUrl = "res:///2131231252";
			nameText.setText(UserInfoUtil.getNickName(null));
			nameText.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes only "\n" characters, so "Amy\nLee" becomes "AmyLee" while "\r" stays. A null name
	 * yields an empty string.
	 */
	private static String removeLineBreaks(String nickName) {
		return nickName != null ? Pattern.compile("\n").matcher(nickName).replaceAll("") : "";
	}

	private void loadImage(WdImageView imageView, String url) {
		imageView.showImgWithUri(url);
	}
	
	/**
	 * Rebuilds the menu from config, attaches the adapter and its data, then refreshes avatar and
	 * name with the same rules as updateUserInfo, without changing the name width.
	 */
	public void refreshMenu(Context context) {
		getMenu();
		functionGrid.setAdapter(menuAdapter);
		menuAdapter.setData(menuItems);
		if (WdLogin.getInstance().isLogin()) {
			if(WdLogin.getInstance().getUserInfo() != null){
				if (TextUtils.isEmpty(lastHeadImgUrl) || !lastHeadImgUrl.equals(WdLogin.getInstance().getUserInfo().info.headImgUrl)) {
					lastHeadImgUrl = WdLogin.getInstance().getUserInfo().info.headImgUrl;
					avatarImage.showImgWithUri(WdLogin.getInstance().getUserInfo().info.headImgUrl);
					avatarBgImage.setVisibility(View.VISIBLE);
					setUserImgBg(context);
				}
				
			}
			String nickName = removeLineBreaks(UserInfoUtil.getNickName(AuthorityManager.getFenvolinUserInfo(getContext())));
			nameText.setVisibility(View.VISIBLE);
			nameText.setText(nickName);
		} else {
			avatarImage.showImgWithUri("res:///2131231252");
			avatarBgImage.setVisibility(View.INVISIBLE);
			lastHeadImgUrl = "res:///2131231252";
			nameText.setText(UserInfoUtil.getNickName(null));
			nameText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The count comes from myInfo.cardBagCount, so setOrderNumberInfo must run first for a current
	 * value. It does nothing if no "coupon" item exists in the adapter.
	 */
	public void updateCouponCount(boolean isShowCouponCount){
		MineMenuItem couponItem = menuAdapter.findByIdentifier("coupon");
		if(couponItem != null){
			if(isShowCouponCount){
				couponItem.setCount(myInfo.cardBagCount);
			}else{
				couponItem.setCount(0);
			}
			menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A count of zero or less removes the item from menuItems. A positive count stores both
	 * numbers on the item. Both paths notify the adapter.
	 */
	public void updateBackUserWriteCount(int backUsercount, int countNumber) {
		MineMenuItem couponItem = menuAdapter.findByIdentifier("backUserWrite");
		if(couponItem != null){
			if(backUsercount <= 0){
				menuItems.remove(couponItem);
				menuAdapter.notifyDataSetChanged();
			}else{
				couponItem.setNumber((long) backUsercount);
				couponItem.setCountNumber(countNumber);
				menuAdapter.notifyDataSetChanged();
			}

		}
	}

	public void updateBackUserNewWriteCount(int backUsercount, int countNumber) {
		MineMenuItem couponItem = menuAdapter.findByIdentifier("backUserNewWrite");
		if(couponItem != null){
			couponItem.setNumber((long) backUsercount);
			couponItem.setCountNumber(countNumber);
			menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removal depends on countNumber being below 1, not on oldCounts. For example (5, 0) removes
	 * the item and (5, 2) shows 5.
	 */
	public void updateOldGuideCount(int oldCounts,int countNumber) {
		MineMenuItem couponItem = menuAdapter.findByIdentifier("oldGuideNew");
		if(couponItem != null){
			if(countNumber < 1){
				menuItems.remove(couponItem);
			}else{
				couponItem.setCount(oldCounts);
			}

			menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Turns off the new flag on the adapter item with this identifier. An identifier that is not
	 * found is ignored.
	 */
	public void clearNewFlag(String mark){
		MineMenuItem couponItem = menuAdapter.findByIdentifier(mark);
		if(couponItem != null){
			couponItem.setNew(false);
			menuAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Rebuilds menuItems from the "myFunctionsV3" config. Nothing changes at all when that config
	 * is empty. A fresh parse on each call means the URL edits below never pile up across calls.
	 */
	public void getMenu(){
		String configStr = ConfigAgent.getConfigParams("myFunctionsV3");
		if(!TextUtils.isEmpty(configStr)){
			menuItems.clear();
			menuConfig = FastJsonConverUtil.JsonToObject(configStr, MineFunctionListBean.class);

			// A config background image replaces the server background; without one the view gets
			// a white background colour.
			if(menuConfig != null && !TextUtils.isEmpty(menuConfig.bgImg)){
				serverBgImage.showImgWithUri(menuConfig.bgImg);
				serverBgImage.setVisibility(VISIBLE);
			}else{
				serverBgImage.setBackgroundColor(getResources().getColor(R.color.colorWhite));
			}

			if(menuConfig != null && menuConfig.functionList != null){
				MineFunctionBean shopBean = null;
				// First pass: finds the first openShop entry, whose URL and name applyShopAppUrl
				// may lend to the imSeller item. openShop is never shown as its own item.
				for(int i=0; i< menuConfig.functionList.size(); i++){
					MineFunctionBean bean = menuConfig.functionList.get(i);
					if(!TextUtils.isEmpty(bean.identifier) && "openShop".equals(bean.identifier)){
						shopBean = bean;

						break;
					}
				}
				for(int i=0; i< menuConfig.functionList.size(); i++){
					MineFunctionBean bean = menuConfig.functionList.get(i);
					if(!TextUtils.isEmpty(bean.identifier)){
						if(!"openShop".equals(bean.identifier)){
							if("imSeller".equals(bean.identifier)){
								applyShopAppUrl(bean,getContext(), shopBean);
							}

							if("shopDynamic".equals(bean.identifier)){
								if(WdLogin.getInstance().isLogin() && AuthorityManager.isQualatorSeller(context)){
									// The user id query is added only for logged-in sellers, for
									// example "…/dynamic" becomes "…/dynamic?user_id=123"; other
									// users never get this item.
									bean.contentUrl = bean.contentUrl + "?user_id="+WdLogin.getInstance().getUserId();
									menuItems.add(new MineMenuItem(bean.iconUrl,bean.name,bean.identifier,false, bean.contentUrl, true, bean.desc));
								}
							}else if("backUserWrite".equals(bean.identifier)){
								if(WdLogin.getInstance().isLogin()){
									menuItems.add(new MineMenuItem(bean.iconUrl,bean.name,bean.identifier,false, bean.contentUrl, true, bean.desc));
								}
							}else if("backUserNewWrite".equals(bean.identifier)){
								// Its new flag is on until the user has tapped the item once, as
								// stored in newIconPrefs.
								Boolean isOpen = newIconPrefs.getBoolean(bean.identifier, false);
								menuItems.add(new MineMenuItem(bean.iconUrl, bean.name, bean.identifier, !isOpen, bean.contentUrl, true, bean.desc));
							}else{
								menuItems.add(new MineMenuItem(bean.iconUrl,bean.name,bean.identifier,false, bean.contentUrl, true, bean.desc));
							}

						}
					}else{
						// Entries with no identifier are still shown, with an empty identifier, so
						// they never match the identifier lookups.
						menuItems.add(new MineMenuItem(bean.iconUrl,bean.name,"",false, bean.contentUrl, true, bean.desc));
					}
				}
			}
		}
	}


	/**
	 * Changes the bean in place. It uses the shop app URL when the app is installed. When the app
	 * is missing and an openShop entry exists, it uses that entry's URL, and also its name unless
	 * the user is a logged-in seller.
	 */
	private MineFunctionBean applyShopAppUrl(MineFunctionBean im, Context ctx, MineFunctionBean shopBean){
		im.contentUrl = im.shopAppUrl;
		if(!shopManagerInstalled && shopBean != null) {
			im.contentUrl = shopBean.contentUrl;
			if(!WdLogin.getInstance().isLogin() || !AuthorityManager.isQualatorSeller(ctx))
				im.name = shopBean.name;
		}
		return im;
	}
	
	/**
	 * Replaces the held response; the update methods read it later.
	 */
	public void setOrderNumberInfo(MyInfoResponse response) {
		myInfo = response;
	}


	/**
	 * Needs myInfo and its orderNum list to be non-null. A count above 99 shows "99+", a count of
	 * 0 hides its badge, and a type outside "1" to "5" is skipped. An empty list hides all five
	 * badges.
	 */
	public void updateOrderCounts(){
		if(myInfo.orderNum.size() > 0){
			for(int i =0 ;i< myInfo.orderNum.size() ;i ++ ){
				String type = myInfo.orderNum.get(i).type;
				int count = myInfo.orderNum.get(i).num;
				switch(type) {
					case ORDER_TYPE_PENDING_PAYMENT:
						pendingPaymentCount.setText( count > 99 ? "99+" : String.valueOf(count));
						pendingPaymentCount.setVisibility(count == 0 ? GONE : VISIBLE);
						break;
					case ORDER_TYPE_PENDING_SHIPPED:
						pendingShippedCount.setText(count > 99 ? "99+" : String.valueOf(count));
						pendingShippedCount.setVisibility(count == 0 ? GONE : VISIBLE);
						break;
					case ORDER_TYPE_PENDING_RECEIVING:
						pendingReceivingCount.setText(count > 99 ? "99+" : String.valueOf(count));
						pendingReceivingCount.setVisibility(count == 0 ? GONE : VISIBLE);
						break;
					case ORDER_TYPE_PENDING_EVALUATE:
						pendingEvaluateCount.setText(count > 99 ? "99+" : String.valueOf(count));
						pendingEvaluateCount.setVisibility(count == 0 ? GONE : VISIBLE);
						break;
					case ORDER_TYPE_PENDING_REFUND:
						pendingRefundCount.setText(count > 99 ? "99+" : String.valueOf(count));
						pendingRefundCount.setVisibility(count == 0 ? GONE : VISIBLE);
						break;
					default:
						break;
				}
			}
		}else{
			pendingPaymentCount.setVisibility(GONE);
			pendingShippedCount.setVisibility(GONE);
			pendingReceivingCount.setVisibility(GONE);
			pendingEvaluateCount.setVisibility(GONE);
			pendingRefundCount.setVisibility(GONE);
		}
	}
	
	/**
	 * Navigates only when a token exists and the view was created with an Activity context.
	 */
	public void openUserInfoPage(Context ctx){
		String fenvolinToken = AuthorityManager.getFenvolinToken(ctx);
		if (!TextUtils.isEmpty(fenvolinToken)) {
			if(this.context instanceof Activity){
				WDBRoute.userInfoPage(ctx, 1);
			}
		}
	}

	/**
	 * Adds a userId parameter to the route, or an empty string when no id is available, and only
	 * when the token, Activity and login checks all pass.
	 */
	public void openPersonProfile(Context ctx){
		String fenvolinToken = AuthorityManager.getFenvolinToken(ctx);
		if (!TextUtils.isEmpty(fenvolinToken)) {
			if(this.context instanceof Activity){
				if(WdLogin.getInstance().isLogin()){
					Map<String, String> params = new HashMap<>();
					params.put("userId", WdLogin.getInstance().getUserId() == null ? "" : WdLogin.getInstance().getUserId());
					RouteUtils.route(ctx, RouteUtils.getRouteURL("person_profile", params), 1);
				}
			}
		}
	}

	public void goLogin(Context ctx) {
		AppUtil.goLogin(ctx);
	}

	/**
	 * When the user is not logged in, records the tab in pendingOrderTab before routing. The value
	 * stays set until resetPendingState runs, so a later handlePendingNavigation call opens this tab.
	 */
	public void openOrderList(int index){
		if (!WdLogin.getInstance().isLogin()) {
			pendingOrderTab = index;
		}
		// The route is requested in both login states; recording the tab is the only difference.
		WDBRoute.orderList(getContext(), ""+index);
		return;
	}
	
	public void openShoppingCart(){
		WdTransaction.getInstance().showShoppingCart();
	}
	
	/**
	 * The tag is not used. A failing HybridClient request is logged instead of thrown.
	 */
	public void openUrl(String url,String tag){
		try{
			HybridClient.request(context, url);

		} catch (Exception e) {
			LogUtil.getLogger().e(e.getMessage(),e);
		}
	}
	
	public void openSetting(Context ctx){
		WDBRoute.setting(ctx);
	}

	/**
	 * Tab code "3" opens all orders whatever the login state, while "4" opens the cart only when
	 * AppUtil.checkLogin returns true. Other codes are ignored.
	 */
	public void handleTabCode(String tabCode) {
		if("3".equals(tabCode)){
			openOrderList(0);
		}else if ("4".equals(tabCode) && AppUtil.checkLogin(context, null)){
			openShoppingCart();
		}
	}

	/**
	 * The cart item is found by its displayed name from the string resources, not by identifier.
	 */
	public void updateCartCount(int count) {
		MineMenuItem item = menuAdapter.findByName(getResources().getString(R.string.wdb_my_cart));
		if (item != null) {
			item.setCount(count);
			menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * With no text it shows the gray default text. Otherwise it shows the text in red when
	 * isDiscount is set, or gray when not. A non-empty image URL shows the image and its
	 * background; an empty one shows the default icon instead.
	 */
	private void bindEntry(final WdImageView entryImage, WdImageView entryImageBg, ImageView entryImageDef, TextView entryText, boolean isDiscount, String imgUrl, String txt, String defTxt) {
		entryText.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(txt)) {
			entryText.setTextColor(0xFF666666);
			entryText.setText(defTxt);
		} else {
			entryText.setText(txt);
			if (isDiscount) {
				entryText.setTextColor(context.getResources().getColor(R.color.colorRed));
			} else {
				entryText.setTextColor(0xFF666666);
			}
		}
		if (!TextUtils.isEmpty(imgUrl)) {
			entryImage.showImgWithUri(imgUrl);
			entryImage.setVisibility(View.VISIBLE);
			entryImageBg.setVisibility(View.VISIBLE);
			entryImageDef.setVisibility(View.GONE);
		}else{
			entryImage.setVisibility(View.INVISIBLE);
			entryImageBg.setVisibility(View.INVISIBLE);
			entryImageDef.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An empty argument keeps the current footprint route.
	 */
	public void setFootUrl(String footUrl) {
		if (!TextUtils.isEmpty(footUrl)){
			footprintUrl = footUrl;
		}
	}

	/**
	 * Builds the label for one entry. For example, a product entry with discountCount 3 and
	 * collectCount 10 shows "3件商品已降价" in red, and with 0 and 10 it shows "10件商品". Logged out, it
	 * hides the labels of all three entries and shows their default icons, whatever the entry
	 * type.
	 */
	public void updateCollectEntries(final int entryType, int collectCount, int discountCount, String iconUrl){
		if (WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserInfo() != null){
			String txt = null;
			if (entryType == 0){
				if (discountCount > 0){
					txt = discountCount+"件商品已降价";
				}else if (collectCount > 0){
					txt = collectCount+"件商品";
				}
				bindEntry(collectImage, collectImageBg, collectImageDef, collectText, discountCount > 0 ? true : false, iconUrl, txt, "没有收藏的商品");
			}else if (entryType == ENTRY_TYPE_SHOP){
				if (collectCount > 0){
					txt = collectCount+"家好店";
				}
				// The shop label never mentions discounts, but a positive discountCount still
				// turns it red.
				bindEntry(syveVanImage, syveVanImageBg, syveVanImageDef, syveVanText, discountCount > 0 ? true : false, iconUrl, txt, "没有收藏的店铺");
			}else{
				if (discountCount > 0){
					txt = discountCount+"件商品已降价";
				}else if (collectCount > 0){
					txt = collectCount+"件商品";
				}
				bindEntry(footerImage, footerImageBg, footerImageDef, footerText, discountCount > 0 ? true : false, iconUrl, txt, "没有浏览记录");
			}
		}else{
			syveVanText.setVisibility(View.INVISIBLE);
			syveVanImageDef.setVisibility(View.VISIBLE);
			syveVanImage.setVisibility(View.INVISIBLE);
			syveVanImageBg.setVisibility(View.INVISIBLE);

			collectText.setVisibility(View.INVISIBLE);
			collectImageDef.setVisibility(View.VISIBLE);
			collectImage.setVisibility(View.INVISIBLE);
			collectImageBg.setVisibility(View.INVISIBLE);

			footerText.setVisibility(View.INVISIBLE);
			footerImageDef.setVisibility(View.VISIBLE);
			footerImage.setVisibility(View.INVISIBLE);
			footerImageBg.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Only the first banner is used, and only when it has an image; in every other case the banner
	 * is hidden. The click listener is replaced on each call, so it always uses the latest
	 * redirect URL.
	 */
	public void updateBanner(MyInfoBanner myInfo) {
		if (myInfo != null && myInfo.data != null && myInfo.data.size() != 0){
			final MyInfoBanner.BannerInfo bannerInfo = myInfo.data.get(0);
			if (!TextUtils.isEmpty(bannerInfo.renderImage)){
				HashMap<String, String> properties = new HashMap<>();
				properties.put("banner", ""+bannerInfo.renderImage);
				CollectUt.commitEvent(2201, properties);
				bannerImage.showImgWithUri(bannerInfo.renderImage);
				bannerImage.setVisibility(View.VISIBLE);
				bannerImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//UT
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("url",bannerInfo.redirectUrl);
						WDUT.commitClickEvent("me_banner",params);
						//路由
						if (!TextUtils.isEmpty(bannerInfo.redirectUrl)){
							Nav.from(getContext()).toUri(bannerInfo.redirectUrl);
						}
					}
				});
			}else{
				bannerImage.setVisibility(View.GONE);
			}
		}else{
			bannerImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the count on the microScore grid item; nothing changes if the menu has no such item.
	 */
	public void updateMicroScoreCount(int count) {
		MineMenuItem couponItem = menuAdapter.findByIdentifier("microScore");
		if(couponItem != null){
			couponItem.setCount(count);
			menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Empty strings here make handlePendingNavigation skip its URL branch, and -1 skips its tab
	 * branch.
	 */
	public void resetPendingState(){
		pendingOrderTab = -1;
		pendingUrl = "";
		pendingAction = "";
	}
}
