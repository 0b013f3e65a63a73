/*
 * Shows one commodity's detail page as an MVP view that hands loading, login-gated actions,
 * sharing and purchase requests to CommodityDetailPresenter and renders what it returns. Each
 * start or new intent scrolls to the top and lets the presenter parse the intent; the page then
 * either loads data or finishes. onDataLoaded builds a square image-carousel header and a
 * CommodityView body inside the pull-to-zoom scroller, then sets the bottom buttons from stock,
 * shelf state, sale timing and buy permissions. A login-action code kept in the presenter records
 * which action was waiting for login, so onLoginStatusChanged can resume it. Scrolling fades the
 * title bar in over the header, and onDestroy cancels the two countdown timers held in fields.
 */
package com.fenvolin.qualator.buyer.activity.commodity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.base.BaseMVPActivity;
import com.fenvolin.qualator.buyer.dialog.share.QRShareDialog;
import com.fenvolin.qualator.buyer.fragment.normalshop.ShopFunctionAreaHelper;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailResponse;
import com.fenvolin.qualator.buyer.model.commodity.CommodityOnSaleBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityShopInfoBean;
import com.fenvolin.qualator.buyer.model.commodity.RecommendCommodityModel;
import com.fenvolin.qualator.buyer.model.feed.HomeVgateData;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.ClickGuard;
import com.fenvolin.qualator.buyer.util.ColorUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.util.StockUtil;
import com.fenvolin.qualator.buyer.util.TimeFormatUtil;
import com.fenvolin.qualator.buyer.view.CommonTitlebar;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.share.ProductShareView;
import com.fenvolin.qualator.buyer.view.spu.CommodityView;
import com.fenvolin.qualator.buyer.widget.ScrollViewWithListener;
import com.fenvolin.qualator.buyer.widget.adwidget.AdvertiseViewPager;
import com.fenvolin.qualator.buyer.widget.pulltozoom.PullToZoomScrollViewEx;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.vap.android.Status;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;

/**
 * 详情页
 */
public class CommodityDetailActivity extends BaseMVPActivity implements View.OnClickListener,
    com.fenvolin.qualator.buyer.mvp.view.CommodityDetailView, LoadingInfoView.RetryListener,
    PullToZoomScrollViewEx.OnScrollChangedListener, com.qualator.share.view.SharePanel.OnShareListener {


  /**
   * Source of the bitmap for the QR share dialog; createShareBitmap may return null, and
   * showQRShare turns that into an error toast.
   */
  protected ProductShareView shareView;//分享
  /**
   * Holds the zoomable header and the scrolling content; its root view is cast to ScrollView both
   * for scrolling to the top and for attaching the scroll listener.
   */
  protected PullToZoomScrollViewEx pullToZoomScroll;//下拉缩放容器
  protected CommodityView commodityView;//内容view
  /**
   * Used for the loading, error, empty and deleted states, and hidden again once data arrives.
   */
  protected LoadingInfoView loadingInfoView;//loading界面
  /**
   * Builds the presenter through copySpmToIntent, and every getPresenter() cast in this class
   * relies on it being a CommodityDetailPresenter.
   */
  @NonNull
  @Override
  public com.jalnelix.android.lib.mvp.presenter.MvpPresenter createPresenter() {
		return copySpmToIntent();
	}

  /**
   * Creates a new presenter on each call; createPresenter is its only caller here.
   */
  @NonNull
  public com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter copySpmToIntent(){
    return new com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The keep-screen-on flag is set on the window before super.onCreate and setContentView, so it
    // applies from the first frame.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wdb_activity_commodity_detail);
    // initViews has to run first: commitBackFailedEvent scrolls pullToZoomScroll, and loading can
    // call back into methods such as isNotInNavigation that use loadingInfoView.
    initViews();
    commitBackFailedEvent();
  }

  /**
   * 回到顶部并根据intent加载数据,无法解析时关闭页面
   */
  private void commitBackFailedEvent(){
    // Resets to the top so that a reused page, as in onNewIntent, does not keep the previous
    // item's scroll offset.
    if(pullToZoomScroll != null){
      ((ScrollView)pullToZoomScroll.getRootView()).smoothScrollTo(0, 0);
    }
    // initFromIntent reads the current intent together with urlParams; true continues to loadData
    // through isNormalActivityFinish, false closes the page.
    if(((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter)getPresenter()).initFromIntent(getIntent(), urlParams)){
      isNormalActivityFinish();
    } else {
      finish();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // setIntent comes first so that getIntent inside commitBackFailedEvent returns this new intent
    // rather than the one the activity started with.
    setIntent(intent);
    super.onNewIntent(intent);
    commitBackFailedEvent();
  }

  @Override
  public void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS loginStatus) {
    super.onLoginStatusChanged(loginStatus);
    // A null status is ignored, but only after the base class has already received it.
    if (loginStatus == null) {
      return;
    }
    if (loginStatus == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
      // The presenter keeps the code of the action that was waiting for login: startPurchase
      // stores 1 and onCollectClick stores 3, while 4 opens chat and 5 and 6 show the SKU panel;
      // any other code, including 0 from onDestroy, only refreshes header and footer.
      int nextStatus = ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter) getPresenter()).getLoginAction();
      if (nextStatus == 1) {
        // The purchase is retried one second after login through PurchaseRetryRunnable, which
        // receives this activity.
        new Handler().postDelayed(new PurchaseRetryRunnable(this),1000);
      } else if (nextStatus == 3) {
        onCollectClick();
      } else if (nextStatus == 4) {
        ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter) getPresenter()).openIm(this);
      } else if (nextStatus == 5) {
        ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter) getPresenter()).showSkuPanel(false);
      } else if (nextStatus == 6) {
        ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter) getPresenter()).showSkuPanel(true);
      } else {
        // commodityView exists only after onDataLoaded, and its sections may be absent, so each
        // one is null-checked before it is refreshed.
        if (commodityView != null && commodityView.headerSection != null) {
          commodityView.headerSection.refresh();
        }
        if (commodityView != null && commodityView.footerSection != null) {
          commodityView.footerSection.refresh();
        }
      }
    }
  }

  @Override
  protected void onDestroy() {
    ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter)getPresenter()).setLoginAction(0);
    if(preferenceTimer != null){
      preferenceTimer.cancel();
    }
    if(timingSoldTimer != null){
      timingSoldTimer.cancel();
    }
    super.onDestroy();
  }
  @Override
  protected void onResume() {
    // Resume is forwarded to the presenter after the base class has handled it.
    super.onResume();
    ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter)getPresenter()).onViewResume();
  }

  private void initViews() {

    statusBar = findViewById(R.id.status);
    // On Lollipop and later the placeholders for the normal and the error status bar are sized to
    // the real status bar height, to match the transparent status bar requested by
    // isStatusBarTransparent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      View errorStatusBar = findViewById(R.id.error_statebar);
      ViewGroup.LayoutParams params = statusBar.getLayoutParams();
      params.height = AppUtil.getStatusHeight(this);
      statusBar.setLayoutParams(params);
      errorStatusBar.setLayoutParams(params);
    }

    pullToZoomScroll = (PullToZoomScrollViewEx) findViewById(R.id.pull_to_zoom_scroll);
    shareView = (ProductShareView) findViewById(R.id.wdb_rl_parent);
    loadingInfoView = (LoadingInfoView) findViewById(R.id.loading);

    collectButton = (Button) findViewById(R.id.wdb_collect_btn);
    addToCartButton = (Button) findViewById(R.id.wdb_add_shopping_cart_btn);
    buyButton = (Button) findViewById(R.id.wdb_buy_btn);
    functionArea = (LinearLayout)findViewById(R.id.wdb_function_area);
    preSellText =(TextView)findViewById(R.id.wdb_tv_pre_sell);
    titleBar = (LinearLayout) findViewById(R.id.title_bar);
    moreMenu = (WDBMoreMenu) findViewById(R.id.wdb_function_top_btn);
    shopCartButton = (ImageView) findViewById(R.id.wdb_shop_top_btn);
    backButton = (ImageButton) findViewById(R.id.wdb_back);
    divideLine = findViewById(R.id.divide_line);
    blackBg = findViewById(R.id.black_bg);

    backButton.setOnClickListener(this);
    findViewById(R.id.wdb_enter_shop_btn).setOnClickListener(this);
    findViewById(R.id.wdb_im_btn).setOnClickListener(this);
    shopCartButton.setOnClickListener(this);
    moreMenu.setOnClickListener(this);
    pullToZoomScroll.setOnScrollChangedListener(this);
    collectButton.setOnClickListener(this);
    buyButton.setOnClickListener(this);
    addToCartButton.setOnClickListener(this);
    loadingInfoView.setRetryListener(this);
    ScrollView pullToScrollView = (ScrollView) pullToZoomScroll.getRootView();
    // Only a ScrollViewWithListener root gets the DetailScrollListener; any other ScrollView is
    // left without one.
    if(pullToScrollView instanceof ScrollViewWithListener){
      ((ScrollViewWithListener) pullToScrollView).setScrollListener(new DetailScrollListener(this));
    }
    // Posted so that it runs after the title bar has been laid out.
    titleBar.post(new TitleBarLayoutRunnable(this));
    pullToZoomScroll.addOnAttachStateChangeListener(new ScrollViewAttachListener(this));
  }

  /**
   * 调整底部按钮所占空间
   *
   * @param isPreSell 是否含有购买文字
   */
  private void updateBottomMargin(boolean isPreSell) {
    // The margin keeps the content above the bottom button bar; for example, with a bar dimension
    // of 50px and a pre-sale text dimension of 20px, a timed sale gives 70px and any other item
    // 50px.
    int bottomMargin = this.getResources().getDimensionPixelSize(R.dimen.wdb_detail_buttom_layout);
    if (isPreSell) {
      bottomMargin += this.getResources()
          .getDimensionPixelSize(R.dimen.wdb_detail_bottom_pre_text_layout);
    }
    // The margin is applied only when the scroller's parent uses FrameLayout params; for any other
    // parent type nothing changes.
    if (pullToZoomScroll.getLayoutParams() instanceof FrameLayout.LayoutParams) {
      ((FrameLayout.LayoutParams) pullToZoomScroll.getLayoutParams())
          .setMargins(0, 0, 0, bottomMargin);
    }
  }

  @Override
  protected boolean isStatusBarTransparent() {
    return true;
  }

  /**
   * 加载详情数据
   */
  protected void isNormalActivityFinish(){
    ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter)getPresenter()).loadData();
  }

  @Override
  public void onDataLoaded(final CommodityDetailResponse response) {
    // Loading and any error bar left from an earlier failure are hidden first; if itemDetail is
    // null, nothing else is rebuilt.
    loadingInfoView.setVisibility(View.GONE);
    hideErrorBar();
    if (response.itemDetail != null) {
      // This must come before updateButtons: it creates commodityStateBar inside the header, and
      // updateButtons writes to that bar through showStateText.
      setupCommodityView(response);
      updateButtons(response);
      setCollectedState(response.itemDetail.favorite);
      updateImEntry(response);
      ShopFunctionAreaHelper parentFunctionView = ShopFunctionAreaHelper.getInstance();
      parentFunctionView.bindFunctionArea(response.shopDetail, response.itemDetail.itemId,
          functionArea, this);
    }

  }

  /**
   * 设置页面内容
   */
  private void setupCommodityView(CommodityDetailResponse response){
    View headerView = createHeaderView(response);
    pullToZoomScroll.setZoomView(headerView);

    // The header is a square as wide as the screen, for example 1080 by 1080 pixels on a screen
    // 1080 pixels wide.
    int headerViewWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
    int headerViewHeight = headerViewWidth;
    LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(headerViewWidth, headerViewHeight);
    pullToZoomScroll.setHeaderLayoutParams(localObject);
    // Each load creates a new CommodityView as the scroll content and hands it the presenter so it
    // can call back into it.
    commodityView = createCommodityView(response);
    commodityView.setPresenter((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter) getPresenter());
    pullToZoomScroll.setScrollContentView(commodityView);
  }

  /**
   * 更新底部按钮的显示状态
   */
  private void updateButtons(CommodityDetailResponse response){
    // Any exception, such as a NumberFormatException from parsing systemTime in
    // startPreferenceCountdown or a null shopDetail, is only logged, and the buttons keep whatever
    // state they had reached.
    try {
      CommodityDetailBean itemDetail = response.itemDetail;
      CommodityShopInfoBean shopDetail = response.shopDetail;
      long stockCount =  StockUtil.parseStock(itemDetail.itemStock);
      // Collect stays usable even when the item cannot be bought.
      collectButton.setEnabled(true);
      // Stock of zero or less, the down-shelf flag or the removed flag each disable buy and cart;
      // removal is checked first, so it takes precedence over the other two texts.
      if (stockCount<=0 || itemDetail.itemDownShelf ||
          itemDetail.itemRemove) {
        if (itemDetail.itemRemove) {
          showItemDeleted();
          loadingInfoView.showEmptyByPlace(this, "CommodityDetailFragment",
              "babydelete", shopDetail.shopId);
        } else if (itemDetail.itemDownShelf) {
          showStateText(getResources().getString(R.string.wdb_commodity_unload));
        } else {
          showStateText(getResources().getString(R.string.wdb_commodity_sold_out));
        }
        buyButton.setTextColor(Color.parseColor("#9e9e9e"));
        buyButton.setEnabled(false);
        addToCartButton.setEnabled(false);
      } else {
        // Pre-sale timing is used only for items that are not timed sales; a timed sale first
        // takes the else branch, which enables both buttons, and then startTimingSoldCountdown
        // disables buy again while the cart stays enabled.
        if (itemDetail.itemPreference != null && !itemDetail.timingSold) {
          startPreferenceCountdown(itemDetail);
        } else {
          addToCartButton.setEnabled(true);
          buyButton.setEnabled(true);
          buyButton.setText(R.string.wdb_buy_now);
        }
        if (itemDetail.timingSold) {
          startTimingSoldCountdown(response);
        }
        // The extra pre-sale text row is shown only for timed sales, so only timed sales get the
        // larger margin.
        updateBottomMargin(itemDetail.timingSold);
        // allowBuy and showCart are checked after the countdown setup, so their disabling
        // overrides it; for a timed sale the state text is skipped because preSellText already
        // holds the countdown.
        if (!itemDetail.allowBuy) {
          buyButton.setEnabled(false);
          buyButton.setTextColor(Color.parseColor("#9e9e9e"));
          if(!itemDetail.timingSold){
            showStateText(itemDetail.cartOrBuyTitle);
          }
        }
        if (!itemDetail.showCart) {
          addToCartButton.setEnabled(false);
          showStateText(itemDetail.cartOrBuyTitle);
        }
      }
    } catch (Exception e) {
      LOG.error(e.getMessage(), e);
    }
  }


  /**
   * 限时售卖倒计时
   */
  private CountDownTimer timingSoldTimer;
  /**
   * timingSoldDuration is in seconds: the label shows it formatted, and the timer runs for that
   * many seconds times 1000 with one-second ticks, so 90 gives a 90000 ms timer. Any earlier timer
   * is cancelled first, so only one drives the label.
   */
  private void startTimingSoldCountdown(CommodityDetailResponse response) {
    if (response == null || response.itemDetail==null){
      return;
    }
    preSellText.setVisibility(View.VISIBLE);
    buyButton.setTextColor(Color.parseColor("#9e9e9e"));
    buyButton.setEnabled(false);
    preSellText.setText("距离开售 还剩" + TimeFormatUtil.formatDuration((int) response.itemDetail.timingSoldDuration));
    if (timingSoldTimer != null) {
      timingSoldTimer.cancel();
    }
    timingSoldTimer = new TimingSoldCountDownTimer(this, response.itemDetail.timingSoldDuration * 1000L, 1000L,response);
    timingSoldTimer.start();
  }

  /**
   * 预售倒计时
   */
  private CountDownTimer preferenceTimer;
  /**
   * systemTime arrives as a string and is parsed here. If the server time has already reached
   * startTime, the button reads buy-now; otherwise the remaining milliseconds choose the label and
   * start a timer.
   */
  private void startPreferenceCountdown(CommodityDetailBean itemDetail) {
    if (itemDetail == null||itemDetail.itemPreference == null){
      return;
    }
    CommodityOnSaleBean itemPreference = itemDetail.itemPreference;
    buyButton.setEnabled(true);
    addToCartButton.setEnabled(true);
    long startTime = itemPreference.startTime;
    long systemTime = Long.parseLong(itemDetail.systemTime);
    if (systemTime >= startTime) {
      buyButton.setText(R.string.wdb_buy_now);
    } else {
      long duration = startTime - systemTime;
      // 259200000 ms is three days: a start one day away (86400000 ms) gets the about-to-begin
      // label, while a start four days away keeps the label that was already set.
      if (duration < 259200000L/*3天*/) {
        buyButton.setText(R.string.wdb_about_to_begin);
      }
      preferenceTimer = new PreferenceCountDownTimer(this, duration, duration, itemDetail);
      preferenceTimer.start();
    }
  }

  /**
   * 更新商品已删除状态 顶部展示title 中部展示loading
   */
  private void showItemDeleted(){
    // The deleted state shows an error title over the page, hides the function area and leaves the
    // loading view showing a system error.
    showErrorTitle("商品已删除");
    functionArea.setVisibility(View.GONE);
    loadingInfoView.setVisibility(View.VISIBLE);
    loadingInfoView.showSystemError("没有相关数据");
  }

  /******************************************页面内容*************************************************/
  /**
   * 创建轮播
   */
  private TextView commodityStateBar;
  /**
   * The state bar lives inside the newly inflated header, so each header rebuild replaces it, and
   * showStateText always writes to the current one. The carousel has no indicator and no
   * auto-scroll, and its items come from the presenter.
   */
  private View createHeaderView(CommodityDetailResponse response) {
    View view = View.inflate(this, R.layout.wdb_commodity_pic_zoom_view, null);
    AdvertiseViewPager imagePlay = (AdvertiseViewPager) view.findViewById(R.id.detailpage_imageplay);
    commodityStateBar  = (TextView) view.findViewById(R.id.commodity_state_bar);
    imagePlay.setIndicatorStyle(2);
    imagePlay.setShowIndicator(false);
    imagePlay.setAutoScroll(false);
    ArrayList<HomeVgateData.BannerItem> bannerItems = ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter) getPresenter()).getBannerItems(response.itemDetail);
    imagePlay.setBannerAdapter(new AdvertiseViewPager.BannerAdapter(this, 3, bannerItems));
    imagePlay.startPlay();
    return view;
  }

  /**
   * 创建内容view
   */
  private CommodityView createCommodityView(CommodityDetailResponse response) {
    CommodityView view = new CommodityView(this);
    view.bindData(response);
    return view;
  }

  /******************************************加载*************************************************/
  /**
   * 加载失败
   */
  @Override
  public void onError(Status error) {
    loadingInfoView.setVisibility(View.VISIBLE);
    // Status 10000 takes the deleted-item path with the server's description; any other code shows
    // the error bar and the generic error status.
    int statusCode = error.getCode();
    if (statusCode == 10000) {
      showDeletedView(this, "CommodityDetailFragment", error.getDescription());
      showErrorTitle("商品已删除");
    }else{
      showErrorBar();
      loadingInfoView.showErrorStatus(0, error);
    }
  }
  @Override
  public void isNotInNavigation() {
    // Makes the loading view visible again, because onDataLoaded hides it.
    loadingInfoView.setVisibility(View.VISIBLE);
    loadingInfoView.showLoading();
  }

  /******************************************收藏*************************************************/
  /**
   * 底部按钮-收藏
   */
  private Button collectButton;
  @Override
  public void setCollectedState(boolean isCollected) {
    // The selected state mirrors the collected flag, and onCollectClick reads it back through
    // isSelected to decide which way to toggle.
    if (isCollected) {
      collectButton.setSelected(true);
      collectButton.setText(R.string.wdb_collected);
    } else {
      collectButton.setSelected(false);
      collectButton.setText(R.string.wdb_collect);
    }
  }

  /******************************************标题栏*************************************************/
  private View statusBar;
  LinearLayout titleBar;
  private CommonTitlebar errorTitleBar;
  private View divideLine;
  private View blackBg;
  /**
   * 底部按钮-收藏&添加购物车&购买
   */
  private Button addToCartButton;
  Button buyButton;
  TextView preSellText;

  private void showErrorBar(){
    findViewById(R.id.error_statebar).setVisibility(View.VISIBLE);
    findViewById(R.id.error_title).setVisibility(View.VISIBLE);
  }

  private void showErrorTitle(String title){
    showErrorBar();
    errorTitleBar = (CommonTitlebar) findViewById(R.id.error_title);
    errorTitleBar.setTitle(title);
  }

  private void hideErrorBar(){
    findViewById(R.id.error_statebar).setVisibility(View.GONE);
    findViewById(R.id.error_title).setVisibility(View.GONE);
  }

  /**
   * 在轮播图上展示商品状态文字
   */
  private void showStateText(String text){
    if (commodityStateBar.getVisibility() != View.VISIBLE) {
      commodityStateBar.setVisibility(View.VISIBLE);
    }
    commodityStateBar.setText(text);
  }

  private LinearLayout functionArea;
  private WDBMoreMenu moreMenu;
  private ImageView shopCartButton;
  private ImageButton backButton;
  /**
   * 标题栏渐变计算所用的滚动距离
   */
  int headerHeight;
  /**
   * 立即购买
   */
  boolean buyNow;
  /********************返回键状态栏处理***************************/
  /*
   * 控制返回键渐变
   */
  private void updateTopButtonsAlpha(float alpha, int flag) {
    // Flag 0 fades the white icons out over the first half of the scroll, and flag 1 fades the
    // dark icons in over the second half. For example, 0.25 gives 0.5 under flag 0 and 0.75 gives
    // 0.5 under flag 1, so the icons reach 0 at the midpoint, where the drawables swap.
    if(flag == 0) {
      float f = 1 - alpha * 2;
      backButton.setAlpha(f);
      moreMenu.setAlpha(f);
      shopCartButton.setAlpha(f);
    }else {
      float f = (alpha - 0.5f) * 2;
      backButton.setAlpha(f);
      moreMenu.setAlpha(f);
      shopCartButton.setAlpha(f);
    }
  }

  @Override
  public void onScrollChanged(int l, int t, int oldl, int oldt) {
    // Progress is the scroll offset divided by headerHeight: with headerHeight 400, t=100 gives
    // 0.25 and t=300 gives 0.75. Because the division is in float, a headerHeight of 0 gives
    // Infinity for t>0 and NaN for t=0, and both fall into the last branch.
    float progress = t / (headerHeight * 1.0f);
    if (progress <= 1) {
      if (progress <= 0.5f) {
        updateTopButtonsAlpha(progress, 0);
        // Up to the midpoint the bars stay transparent and the white icons are used, while blackBg
        // fades from 1 at the top to 0 at the midpoint.
        statusBar.setBackgroundColor(0);
        titleBar.setBackgroundColor(0);
        divideLine.setBackgroundColor(0);
        backButton.setImageResource(R.drawable.wdb_btn_white_back);
        moreMenu.setMenuIcon(R.drawable.wdb_more_menu_items_init);
        shopCartButton.setImageResource(R.drawable.wdb_white_shopping_cart);
        blackBg.setAlpha(1 - progress * 2);
      } else {
        updateTopButtonsAlpha(progress, 1);
        backButton.setImageResource(R.drawable.wdb_btn_back);
        moreMenu.setMenuIcon(R.drawable.wdb_more_menu_items_scroll);
        shopCartButton.setImageResource(R.drawable.wdb_black_shopping_cart);
        // Past the midpoint the dark icons replace the white ones, and the status bar, title bar
        // and divider gain opacity; at progress 0.75 each gets (0.75 - 0.5) * 2 = 0.5 applied to
        // black, white and light grey.
        statusBar.setBackgroundColor(ColorUtil.applyAlpha((progress - 0.5f) * 2, Color.parseColor("#000000")));
        titleBar.setBackgroundColor(ColorUtil.applyAlpha((progress - 0.5f) * 2, Color.parseColor("#FFFFFF")));
        divideLine.setBackgroundColor(ColorUtil.applyAlpha((progress - 0.5f) * 2,Color.parseColor("#EEEEEE")));
      }
    } else {
      // Beyond the header all icons are fully opaque and the title bar is solid white; the status
      // bar and divider keep whatever color the last in-range scroll gave them.
      backButton.setAlpha(1.0f);
      moreMenu.setAlpha(1.0f);
      shopCartButton.setAlpha(1.0f);
      titleBar.setBackgroundColor(Color.WHITE);
    }
  }

  /**
   * 重试
   */
  @Override
  public void onRetry() {
    // Retry repeats the same load as on start, without reading the intent again.
    isNormalActivityFinish();
  }

  /**
   * 更新垂询
   */
  final void updateImEntry(CommodityDetailResponse response) {
    TextView imTextView = (TextView) findViewById(R.id.wdb_im_text);
    WdImageView imImageView = (WdImageView) findViewById(R.id.wdb_im_img);
    // League shops get the SPU chat label, a bordered adviser logo and the SPU button backgrounds;
    // other shops get the normal label, a borderless built-in image and the normal backgrounds.
    // Both branches set all four, so restyling on a new load replaces the old look.
    if (response.shopDetail.leagueShop) {
      imTextView.setText(getResources().getString(R.string.wdb_spu_im));
      imTextView.setTextColor(getResources().getColor(R.color.wdb_eva_img_border_color));
      imImageView.setBorder(getResources().getColor(R.color.feed_img_border),
          (int) (getResources().getDimension(R.dimen.wdb_eva_border_width) + 0.5));
      String adviserLogo = response.itemDetail.evaluatingSPUInfo.getAdviserLogo();
      // The logo is loaded only when it is non-empty; an empty value leaves the image view as it
      // was.
      if (!TextUtils.isEmpty(adviserLogo)) {
        ImageFetcher.loadImage(imImageView, adviserLogo);
      }
      addToCartButton.setBackgroundDrawable(getResources()
          .getDrawable(R.drawable.wdb_add_shop_spu_cart_selector));
      buyButton.setBackgroundDrawable(getResources()
          .getDrawable(R.drawable.wdb_commodity_spu_buy_selector));
    } else {
      imTextView.setText(getResources().getString(R.string.wdb_normal_im));
      imTextView.setTextColor(getResources().getColor(R.color.wdb_gray20));
      imImageView.setBorder(android.R.color.transparent, 0);
      ImageFetcher.loadImage(imImageView, "res:///2130839221");
      addToCartButton.setBackgroundDrawable(getResources()
          .getDrawable(R.drawable.wdb_add_shop_cart_selector));
      buyButton.setBackgroundDrawable(getResources()
          .getDrawable(R.drawable.wdb_commodity_buy_selector));
    }
  }

  /**
   * 加载空页面
   *
   * @param context       上下文
   * @param fromPlaceName 来源信息
   * @param description   描述
   */
  protected void showDeletedView(Context context, String fromPlaceName,
                                 String description) {
    loadingInfoView.setVisibility(View.VISIBLE);
    Bundle bundle = new Bundle();
    // The bundle carries the source place, the deleted-goods drawable, the deleted message, no
    // button text and the server description as extra, and LoadingInfoView renders the empty view
    // from it.
    bundle.putString("fromPlace", fromPlaceName);
    bundle.putInt("drawableId", R.drawable.ic_goods_delete);
    bundle.putString("message", getString(R.string.wdb_sold_delete));
    bundle.putString("buttontext", null);
    bundle.putString("extra", description);
    loadingInfoView.showNoDataFromBundle(context, bundle);
  }

  /******************************************推荐商品*************************************************/

  @Override
  public void onRecommendLoaded(RecommendCommodityModel recommendCommodityModel,String spm) {
    // Recommendations that arrive before the content view exists are dropped.
    if (commodityView!=null)
    commodityView.showRecommend(recommendCommodityModel,spm);
  }

  /****************************************分享*********************************************/
  @Override
  public void onStatusChanged(Status status) {
    //无需处理
  }

  @Override
  public void showQRShare(String name, String picUrl) {
    // The share bitmap is built from the page's share view at the moment the QR dialog is
    // requested.
    Bitmap bitmap = shareView.createShareBitmap();
    if (bitmap != null) {
      QRShareDialog.newInstance(bitmap, picUrl, name, "item")
          .show(getSupportFragmentManager(), "QRShareDialog");
    } else {
      AppUtil.makeToast(this, R.string.wdb_build_qrcode_error, 0).show();
    }
  }

  @Override
  public void onShare(int channel) {
    ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter) getPresenter()).share(channel, getApplicationContext());
  }

  @Override
  public void onClick(View v) {
    // Cart and buy clicks go through ClickGuard first, so a fast double tap does not start two
    // purchase requests; the chat button calls showSkuPanel(false) before onImClick.
    switch (v.getId()) {
      case R.id.wdb_back:
        finish();
        break;
      case R.id.wdb_shop_top_btn:
        //卖家购物车
        ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter) getPresenter()).openShoppingCart(this);
        break;
      case R.id.wdb_collect_btn:
        onCollectClick();
        break;
      case R.id.wdb_im_btn:
        ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter) getPresenter()).showSkuPanel(false);
        ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter) getPresenter()).onImClick();
        break;
      case R.id.wdb_add_shopping_cart_btn:
        if (!ClickGuard.isFastDoubleClick()) {
          startPurchase(false);
          ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter)getPresenter()).onAddToCartClick();
        }
        break;
      case R.id.wdb_buy_btn:
        if (!ClickGuard.isFastDoubleClick()) {
          startPurchase(true);
          ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter)getPresenter()).onBuyClick();
        }
        break;
      case R.id.wdb_enter_shop_btn:
        ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter) getPresenter()).enterShop((Context)this);
        break;
      case R.id.wdb_function_top_btn:
        startShare(v);
        break;
      default:
        break;
    }
  }

  /**
   * 点击购买
   */
  private void startPurchase(boolean buy_now) {
    // buyNow records which button started the flow. Login action 1 is stored before
    // requestPurchase, so that if login is needed, onLoginStatusChanged can schedule
    // PurchaseRetryRunnable once the user has logged in.
    buyNow = buy_now;
    ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter)getPresenter()).setLoginAction(1);
    ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter) getPresenter()).requestPurchase(this, buy_now);
  }

  /**
   * 点击更多菜单
   */
  private void startShare(View view) {
    ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter) getPresenter()).showShareMenu(this, view);
  }

  /**
   * 收藏
   */
  private void onCollectClick(){
    ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter) getPresenter()).setLoginAction(3);
    // Action 3 is stored before the login check. When already logged in, the toggle runs at once
    // using the current selected state; otherwise onLoginStatusChanged calls this method again
    // after login.
    if(AppUtil.checkLogin(this, null)){
      ((com.fenvolin.qualator.buyer.mvp.presenter.CommodityDetailPresenter) getPresenter()).toggleCollect(collectButton.isSelected());
    }
  }

}
