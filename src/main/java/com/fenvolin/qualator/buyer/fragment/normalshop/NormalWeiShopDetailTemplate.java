/*
 * Shows a single shop's detail page: a pull-to-zoom expandable goods list with a signboard header,
 * a collect (favourite) control, a contact-seller button and a title-bar menu for search, cart and
 * more actions. It is the view half of a presenter pair: setupMoreMenu creates the
 * ShopDetailPresenterImpl, onContentReady reads the launch arguments and binds the adapter and
 * listeners, and the presenter calls back into showShopDetail, setCollectState, onDataLoaded and
 * the show* state methods as requests finish. Actions that need a logged-in user set a pending
 * flag when the user is not logged in, and changeLoginStatusNotify replays one of them once login
 * succeeds. The leagueShop flag, taken from the loaded detail, decides which of the two header
 * layouts (official or normal) and which contact button are visible, and also drives the zoom
 * height and tracking type.
 */
package com.fenvolin.qualator.buyer.fragment.normalshop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.loader.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.shop.ShopGoodsAdapter;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.presenter.shop.ShopDetailPresenterImpl;
import com.fenvolin.qualator.buyer.fragment.AbstractBaseViewFragment;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailBean;
import com.fenvolin.qualator.buyer.request.normalshop.NormalWeiShopDetailRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.util.ReportUtil;
import com.fenvolin.qualator.buyer.vap.api.commserver.CommonService;
import com.fenvolin.qualator.buyer.view.ShopDetailInfoView;
import com.fenvolin.qualator.buyer.view.ShopDetailOfficialView;
import com.fenvolin.qualator.buyer.view.share.ShopShareView;
import com.fenvolin.qualator.buyer.view.shop.WeiShopInfoHeader;
import com.fenvolin.qualator.buyer.widget.menu.MenuItem2;
import com.fenvolin.qualator.buyer.widget.pulltozoom.LoadMoreExpandableListView;
import com.fenvolin.qualator.buyer.widget.pulltozoom.PullToZoomExpandListViewEx;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 普通微店详情
 *
 */
public class NormalWeiShopDetailTemplate extends AbstractBaseViewFragment implements View.OnClickListener, NormalWeiShopDetailView,
        LoadMoreExpandableListView.LoadMoreListener, LoadingInfoView.RefreshListener {
    /** 普通微店ListView */
    private PullToZoomExpandListViewEx listView;
    /** 头部信息栏 */
    private WeiShopInfoHeader headerView;
    /** zoom view */
    private View zoomView;
    /** 收藏、客服等功能固定视图 */
    private View functionArea;

    /** 微店招牌 */
    private WdImageView signageView;
    /** 微店招牌 */
    private FrameLayout signageBgLayout;
    /** 微店详细信息 */
    private ShopDetailInfoView shopDetailInfo;
    /** 普通微店客服 */
    private Button imButton;
    /** 官方微店客服 */
    private LinearLayout imOfficialButton;
    /** 过滤按钮 */
    private Button filterButton;

    /** 认证微店信息 */
    private ShopDetailOfficialView officialView;
    /** 官方微店店铺Logo  */
    private WdImageView officialLogoView;
    /** 微店分享  */
    private ShopShareView shareView;
    /** 粉丝数 */
    private TextView collectCountView;
    /** 地理位置 */
    private TextView locationView;

    /** 普通微店粉丝部分点击事件处理区域 */
    private LinearLayout collectTouchArea;
    /** 普通微店收藏按钮  */
    private TextView detailCollectButton;
    /** 官方微店收藏按钮  */
    private TextView officialCollectButton;
    /** 官方微店收藏按钮区域 */
    private LinearLayout officialCollectArea;
    /** 官方微店收藏count */
    private TextView officialCollectCount;

    /** 是否认证微店  */
    private boolean leagueShop;
    /** 普通微店收藏或取消收藏延迟处理  */
    private boolean pendingRefresh;
    /** 购物车 - 延迟登录成功后处理  */
    private boolean pendingCartLogin;
    /** 私聊 - 延迟登录成功后处理  */
    private boolean pendingImLogin;
    /** 延迟举报 - 登录成功后处理  */
    private boolean pendingReport;
    /** 微店主体chat Handler */
    private Handler imHandler;

    /** 商品Adapter */
    private ShopGoodsAdapter adapter;
    /** presenter */
    private ShopDetailPresenterImpl presenter;
    /** 微店ID */
    private String shopId;
    /** 微店adsk */
    private String adsk;
    /** 微店spoor */
    private String spoor;
    /** 扩展参数 1 */
    private String extraParamOne;
    /** 扩展参数 2 */
    private String extraParamTwo;
    /** 是否有商品分类 */
    private boolean hasCategories = true;
    /** actionId */
    private String actionId;

    @Override
    public void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        // Runs the base handling first, then replays at most one deferred action per login event,
        // checked in this order: cart, chat, collect refresh, report, and finally any action the
        // header itself queued.
        super.changeLoginStatusNotify(status);
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            if (pendingCartLogin) {
                // The cart and chat flags are cleared before acting, so a later login event does
                // not repeat the action.
                pendingCartLogin = false;
                CommonService.cart();
            } else if (pendingImLogin) {
                pendingImLogin = false;
                presenter.openImChat(imHandler);
            } else if (pendingRefresh) {
                // pendingRefresh is not cleared here; consumePendingRefresh reads and clears it,
                // so the flag stays visible to whoever calls that during the refresh started
                // below.
                presenter.resetBeforeRefresh();
                onRefresh();
            } else if (pendingReport) {
                // Type code 2 with the shop id is the same report call reportShop makes when the
                // user is already logged in.
                ReportUtil.report(getActivity(), 2, shopId, "");
            } else if (headerView != null) {
                headerView.handlePendingAction();
            }
        }
    }

    @Override
    protected void setupMoreMenu(List<BasePresenter> presenterList) {
        // The presenter is created here and then used by onContentReady, onResume, the menu and
        // click handlers without a null check, so they rely on this having run first; only
        // onRefresh guards against a missing presenter.
        presenter = new ShopDetailPresenterImpl();
        presenter.attachView((NormalWeiShopDetailView) this);
        presenterList.add(presenter);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected View createContentView(ViewGroup containerView) {

        // Inflates the page layout straight into the container; the zoom view is inflated
        // separately with no parent because setupZoomHeader later hands it to the list with its
        // own layout params.
        View rootView = View.inflate(getActivity(), R.layout.wdb_wei_shop_info_layout, containerView);
        listView = (PullToZoomExpandListViewEx) rootView.findViewById(R.id.wdb_shop_info_list);
        headerView = new WeiShopInfoHeader(getActivity());
        zoomView = (View) View.inflate(getActivity(), R.layout.wdb_wei_shop_info_zoom_view, null);
        signageView = (WdImageView) zoomView.findViewById(R.id.wdb_shop_signage);
        signageBgLayout = (FrameLayout) zoomView.findViewById(R.id.wdb_shop_signage_bg);
        shopDetailInfo = (ShopDetailInfoView) zoomView.findViewById(R.id.wdb_shop_detail_msg);
        officialView = (ShopDetailOfficialView) zoomView.findViewById(R.id.wdb_shop_detail_offical_msg);
        collectCountView = (TextView) zoomView.findViewById(R.id.wdb_shop_collect_msg);
        locationView = (TextView) zoomView.findViewById(R.id.wdb_shop_location_msg);
        // 粉丝部分点击区域
        collectTouchArea = (LinearLayout) zoomView.findViewById(R.id.shop_collect_touch);
        officialCollectArea = (LinearLayout) zoomView.findViewById(R.id.shop_offical_collectBtn_area);
        // 收藏功能
        detailCollectButton = (TextView) shopDetailInfo.findViewById(R.id.shop_detail_collect_btn);
        officialCollectButton = (TextView) officialView.findViewById(R.id.shop_offical_collectBtn);
        officialCollectCount = (TextView) officialView.findViewById(R.id.shop_offical_collect_count);

        functionArea = rootView.findViewById(R.id.wdb_function_area);
        imButton = (Button) rootView.findViewById(R.id.wdb_im_btn);
        imOfficialButton = (LinearLayout) rootView.findViewById(R.id.wdb_im_offical_btn);
        filterButton = (Button)rootView.findViewById(R.id.wdb_shop_product_filter_btn);
        officialLogoView = (WdImageView) rootView.findViewById(R.id.wdb_shop_offical_answer_logo);
        shareView = (ShopShareView) rootView.findViewById(R.id.wdb_share_parent);

        // The no-argument Handler binds to the looper of the thread running createContentView; it
        // is passed to presenter.openImChat, and a message with what == 1 opens the chat list
        // screen.
        imHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        WDBRoute.imChatList(AppUtil.getAppContext());
                }
            }
        };
        return rootView;
    }

    @Override
    protected boolean isContentOverlapping() {
        // Returning true lets the content draw under the title bar, which the scroll listener in
        // setupZoomHeader fades from transparent to solid.
        return true;
    }

    @Override
    protected List<MenuItem2> getMenuItems() {
        // Search and cart get explicit orders 0 and 1; the more item is built from the same
        // builder with only its id set.
        List<MenuItem2> menuItems = new ArrayList<MenuItem2>();
        MenuItem2.MenuItemBuilder builder = new MenuItem2.MenuItemBuilder(getActivity());

        // The initial icons are the white variants, matching the transparent title bar shown while
        // the zoom header is fully visible.
        menuItems.add(builder.setId(R.id.wdb_shopping_search).setOrder(0).setIcon(R.drawable.wdb_shop_search_white).build());
        menuItems.add(builder.setId(R.id.wdb_shopping_cart).setOrder(1).setIcon(R.drawable.wdb_black_shopping_cart).build());
        menuItems.add(builder.setId(R.id.wdb_more).build());

        return menuItems;
    }

    @Override
    protected void onMenuItemSelected(int id) {
        switch (id) {
            case R.id.wdb_more:
                WDUT.commitClickEvent("shop_menu");

                View moreView = findMenuView(R.id.wdb_more);
                // The pop menu always holds message, main and feedback entries; report is appended
                // only when ReportUtil says it is active, and share is appended last.
                ArrayList<WDBPopMenuHelper.WDBMenu> menus =
                        WDBPopMenuHelper.buildMenus(WDBPopMenuHelper.WDBMenu.MenuType.MSG,
                                WDBPopMenuHelper.WDBMenu.MenuType.MAIN, WDBPopMenuHelper.WDBMenu.MenuType.FEEDBACK);
                if (ReportUtil.isReportItemActive()) {
                    WDBPopMenuHelper.appendMenus(menus, WDBPopMenuHelper.WDBMenu.MenuType.REPORT);
                }
                WDBPopMenuHelper.appendMenus(menus, WDBPopMenuHelper.WDBMenu.MenuType.SHARE);

                WDBPopMenuHelper.showPopMenu(getContext(), (WDBMoreMenu)moreView, menus, new WDBPopMenuHelper.OnWDBMenuClickListener() {
                    @Override
                    public void onMenuClick(WDBPopMenuHelper.WDBMenu item) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("shopId", shopId);
                        switch (item.mMenuType) {
                            case REPORT:
                                WDUT.commitClickEvent("", map);
                                // 微店举报
                                pendingReport = true;
                                reportShop();
                                break;
                            case SHARE:
                                // The share event is tagged "choice" for league shops and "normal"
                                // otherwise, the same values used for page tracking.
                                if (leagueShop) {
                                    map.put("type", "choice");
                                } else {
                                    map.put("type", "normal");
                                }
                                WDUT.commitClickEvent("menu_share", map);
                                //微店分享
                                presenter.shareShop(getActivity());
                                break;
                        }
                    }
                });
                break;
            case R.id.wdb_shopping_cart:
                WDUT.commitClickEvent("shop_cart");
                // checkLogin returning false defers the cart, which changeLoginStatusNotify opens
                // once login succeeds.
                if (!AppUtil.checkLogin(getActivity(), null)) {
                    // 未授权调转
                    pendingCartLogin = true;
                } else {
                    CommonService.cart();
                }
                break;
            case R.id.wdb_shopping_search:
                // The search screen always gets an empty keyword; shopId is added only when
                // present, so the search can be scoped to this shop.
                Bundle bundle = new Bundle();
                bundle.putString("keyword", "");
                if (!TextUtils.isEmpty(shopId)) {
                    bundle.putString("shopId", shopId);
                }
                // 商品搜索
                WDBRoute.searchGoodsInShop(getActivity(), bundle);
                WDUT.commitClickEvent("shop_search");
                break;
        }
    }

    @Override
    protected void onContentReady() {
        Bundle bundle = getArguments();

        // The presenter is initialised before the arguments are read, even when they turn out to
        // be missing and the error state is shown.
        presenter.init(this);

        if (bundle != null) {
            // Every field read here is later passed into the detail request or the tracking
            // properties, so a missing bundle leaves them all null.
            shopId = bundle.getString("shop_id");
            adsk = bundle.getString("adsk");
            extraParamOne = bundle.getString("");
            spoor = bundle.getString("spoor");
            extraParamTwo = bundle.getString("");
            actionId = bundle.getString("actionId");
            // A shop id is required: without one no adapter or listener is attached and the page
            // goes straight to the error state.
            if (!TextUtils.isEmpty(shopId)) {
                adapter = new ShopGoodsAdapter(getActivity(), shopId);
                presenter.setAdapter(adapter);
                listView.setAdapter(adapter);

                // Listeners are attached only after the adapter exists, so taps cannot reach the
                // presenter before it has an adapter.
                imButton.setOnClickListener(this);
                imOfficialButton.setOnClickListener(this);
                collectTouchArea.setOnClickListener(this);
                filterButton.setOnClickListener(this);
                officialCollectButton.setOnClickListener(this);
                officialCollectArea.setOnClickListener(this);
                ((LoadMoreExpandableListView) listView.getRootView()).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        // Returning true consumes group taps, so the user cannot collapse the
                        // groups that onDataLoaded keeps expanded.
                        return true;
                    }
                });
                ((LoadMoreExpandableListView) listView.getRootView()).setLoadMoreListener(this);
            } else {
                showErrorState();
            }
        } else {
            showErrorState();
        }
    }

    @Override
    protected boolean isAnimationEnabled() {
        return false;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    public void loadMoreData(AbsListView view) {
        // Paging sends the same request as a refresh, built from adsk, extraParamTwo and actionId;
        // any paging position is left to the presenter.
        presenter.requestShopDetail(this, NormalWeiShopDetailRequest.createCpcRequest(adsk, extraParamTwo, actionId));
    }

    @Override
    public void onRefresh() {
        // This is the only presenter access with a null check, since the loading view's retry or a
        // login replay can call it.
        if (presenter != null) {
            presenter.requestShopDetail(this, NormalWeiShopDetailRequest.createCpcRequest(adsk, extraParamTwo, actionId));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wdb_im_btn:
                // isFastClick filters repeated taps, so a double tap cannot open two chats or
                // record two events.
                if (!ClickUtils.isFastClick()) {
                    //微店客服按钮
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", "normal");
                    WDUT.commitClickEvent("shop_lianximaijia", map);
                    // When not logged in, pendingImLogin makes changeLoginStatusNotify open the
                    // chat after login, using the same imHandler.
                    if (!AppUtil.checkLogin(getActivity(), null)) {
                        // 登录授权跳转
                        pendingImLogin = true;

                    } else {
                        presenter.openImChat(imHandler);
                    }
                }
                break;
            case R.id.wdb_im_offical_btn:
                // Same flow as the normal contact button; only the tracked type differs
                // ("choice").
                if (!ClickUtils.isFastClick()) {
                    //认证微店客服按钮
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", "choice");
                    WDUT.commitClickEvent("shop_lianximaijia", map);
                    if (!AppUtil.checkLogin(getActivity(), null)) {
                        // 登录授权跳转
                        pendingImLogin = true;
                    } else {
                        presenter.openImChat(imHandler);
                    }
                }
                break;
            // The normal fan area and both official collect views all go to toggleCollect, which
            // picks add or cancel from the button's selected state.
            case R.id.shop_collect_touch:
            case R.id.shop_offical_collectBtn:
            case R.id.shop_offical_collectBtn_area:
                toggleCollect();
                break;
            case R.id.wdb_shop_product_filter_btn:
                // The filter button only records the event; presenter.onFilterClick decides what
                // follows, which may include calling openCategoryList.
                WDUT.commitClickEvent("shop_cate");
                presenter.onFilterClick();
                break;
        }
    }

    /**
     * 设置zoomView等参数
     *
     * @param isLeague 是否为认证微店
     */
    private void setupZoomHeader(boolean isLeague) {

        // League shops use the taller official zoom height; the same height is used by the scroll
        // listener to compute how far the header can scroll.
        int screenWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
        int zoomViewHeight = 0;
        if (isLeague) {
            zoomViewHeight = getResources().getDimensionPixelSize(R.dimen.wdb_wei_shop_zoom_view_offical_height);
        } else {
            zoomViewHeight = getResources().getDimensionPixelSize(R.dimen.wdb_wei_shop_zoom_view_height);
        }
        // The list's own header gets zero height; the visible header and zoom view are supplied
        // through setupHeaderView and setupZoomView with screen-width layout params.
        AbsListView.LayoutParams listHeaderLayoutParam = new AbsListView.LayoutParams(screenWidth, 0);
        listView.setHeaderLayoutParams(listHeaderLayoutParam);

        RelativeLayout.LayoutParams headerViewLayoutParam = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerViewLayoutParam.setMargins(0, getResources().getDimensionPixelSize(R.dimen.wdb_wei_shop_header_distance_to_top), 0, 0);
        RelativeLayout.LayoutParams zoomViewLayoutParam = new RelativeLayout.LayoutParams(screenWidth, zoomViewHeight);
        listView.setupHeaderView(headerView, headerViewLayoutParam);
        listView.setupZoomView(zoomView, zoomViewLayoutParam);

        final int toolbarColor = getResources().getColor(R.color.wdb_titlebar_bg);
        final int statusBarColor = getResources().getColor(R.color.wdb_black);
        final int lineColor = getResources().getColor(R.color.wdb_line);
        // Final copies are needed because the anonymous scroll listener captures these values.
        final int zoomHeight = zoomViewHeight;

        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fading is only computed while the first row is on screen; once it scrolls away
                // the last applied state stays.
                if(view.getChildCount() > 0 && firstVisibleItem == 0){
                    float top = Math.abs(view.getChildAt(0).getTop());
                    // maxTop is the zoom height minus status and title bars; its half is the
                    // switch point. Example: height 600, status bar 50, title bar 150 gives maxTop
                    // 400 and half 200; at top 100, alpha1 = (200-100)/200 = 0.5 and the white
                    // icons show at half opacity; at top 300, alpha2 = (300-200)/200 = 0.5 and the
                    // dark icons and bar colour show at half opacity.
                    int maxTop = zoomHeight - getStatusBarHeight() - getTitleBarHeight();
                    float alpha1 = Math.min(1.f, (float)((maxTop >> 1) - top) / (maxTop >> 1));
                    float alpha2 = Math.max(0.f, (float)(top - (maxTop >> 1)) / (maxTop >> 1));
                    // When the half is zero the condition is false and the white, transparent
                    // branch is used.
                    if (maxTop >> 1 != 0 && top >= maxTop >> 1) {
                        setBackButtonImage(R.drawable.wdb_btn_back, alpha2);
                        setMenuItemIcon(R.id.wdb_shopping_cart, R.drawable.wdb_black_shopping_cart);
                        setMenuItemIcon(R.id.wdb_more, R.drawable.wdb_more_menu_items_scroll);
                        setMenuItemIcon(R.id.wdb_shopping_search, R.drawable.wdb_shop_search_black);
                        setMenuItemAlpha(R.id.wdb_shopping_cart, alpha2);
                        setMenuItemAlpha(R.id.wdb_more, alpha2);
                        setMenuItemAlpha(R.id.wdb_shopping_search, alpha2);
                        setTitleBarBackgroundColor(toolbarColor, alpha2);
                        setStatusBarBackgroundColor(statusBarColor, alpha2);
                        setTitleSplitBackgroundColor(lineColor, alpha2);
                    } else {
                        // In the upper half the icons are white over the signboard and the bars
                        // stay transparent.
                        setBackButtonImage(R.drawable.wdb_btn_white_back, alpha1);
                        setMenuItemIcon(R.id.wdb_shopping_cart, R.drawable.wdb_white_shopping_cart);
                        setMenuItemIcon(R.id.wdb_more, R.drawable.wdb_more_menu_items_init);
                        setMenuItemIcon(R.id.wdb_shopping_search, R.drawable.wdb_shop_search_white);
                        setMenuItemAlpha(R.id.wdb_shopping_cart, alpha1);
                        setMenuItemAlpha(R.id.wdb_more, alpha1);
                        setMenuItemAlpha(R.id.wdb_shopping_search, alpha1);
                        setStatusBarBackgroundColor(Color.TRANSPARENT, 0);
                        setTitleBarBackgroundColor(Color.TRANSPARENT, 0);
                        setTitleSplitBackgroundColor(lineColor, 0);

                    }
                }
            }
        };
        listView.setOnScrollListener(scrollListener);
    }

    private void toggleCollect() {
        if (!AppUtil.checkLogin(getActivity(), null)) {
            // Not being logged in sets pendingRefresh, so after login the page reloads and the
            // user sees the real collect state instead of a toggle made blind.
            pendingRefresh = true;
        } else {
            Map<String, String> map = new HashMap<String, String>();
            //认证／普通微店收藏／取消收藏
            if (leagueShop) {//认证
                // The selected state set in setCollectState is the source of truth: selected means
                // collected, so the tap cancels, otherwise it adds.
                if (officialCollectButton.isSelected()) {
                    WDUT.commitClickEvent("shop_collect_cancel");
                    presenter.cancelCollect();
                } else {
                    WDUT.commitClickEvent("shop_collect");
                    presenter.addCollect();
                }
            } else {
                if (detailCollectButton.isSelected()) {
                    WDUT.commitClickEvent("shop_collect_cancel");
                    presenter.cancelCollect();
                } else {
                    WDUT.commitClickEvent("shop_collect");
                    presenter.addCollect();
                }
            }
        }
    }
    @Override
    public void setCollectState(String favoriteCount, boolean isFavorite) {
        // An empty count is shown as "0", so the parseInt calls below receive "0" for empty input.
        favoriteCount = TextUtils.isEmpty(favoriteCount) ? "0" : favoriteCount;
        // 普通
        detailCollectButton.setSelected(isFavorite);
        Drawable collectDrawable = getResources().getDrawable(isFavorite? R.drawable.wdb_shop_collected: R.drawable.wdb_shop_collect);
        // setCompoundDrawables needs bounds set by hand; the drawable's minimum size is used for
        // them.
        collectDrawable.setBounds(0, 0, collectDrawable.getMinimumWidth(), collectDrawable.getMinimumHeight());
        detailCollectButton.setCompoundDrawables(collectDrawable, null, null, null);
        detailCollectButton.setText(isFavorite? "" : "");
        // 普通微店粉丝部分
        collectTouchArea.setSelected(isFavorite);
        // The count is parsed and formatted by StringUtil.getSoldNumString before display.
        collectCountView.setText(StringUtil.getSoldNumString(Integer.parseInt(favoriteCount)) + "");

        // 官方
        officialCollectButton.setSelected(isFavorite);
        Drawable officialcollectDrawable = getResources().getDrawable(isFavorite? R.drawable.wdb_shop_collected: R.drawable.wdb_shop_collect);
        officialcollectDrawable.setBounds(0, 0, officialcollectDrawable.getMinimumWidth(), officialcollectDrawable.getMinimumHeight());
        officialCollectButton.setCompoundDrawables(officialcollectDrawable, null, null, null);
        officialCollectButton.setText(isFavorite? "" : "");
        // 官方微店粉丝部分
        officialCollectArea.setBackgroundResource(isFavorite? R.drawable.bg_white_shop_office_btn: R.drawable.bg_red_shop_office_btn);
        officialCollectCount.setText(StringUtil.getSoldNumString(Integer.parseInt(favoriteCount)));


    }

    @Override
    public LoaderManager provideLoaderManager() {
        return getLoaderManager();
    }

    @Override
    public void showSignage(String imageUrl) {
        // Both branches size the image to the screen width and the normal zoom height dimension;
        // league shops load with a 0.6 ratio, others use a 5:3 aspect ratio.
        int screenWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
        int zoomViewHeight = getResources().getDimensionPixelSize(R.dimen.wdb_wei_shop_zoom_view_height);
        if (leagueShop) {
            ImageFetcher.loadImageWithRatio(signageView, imageUrl, 0.6f, screenWidth, zoomViewHeight);
            signageBgLayout.setVisibility(View.VISIBLE);
        } else {
            signageView.setAspectRatio(5f / 3f);
            signageView.showImgWithUri(Uri.parse(imageUrl).toString(), com.qualator.wdimage.imagelib.WdImageManager.getInstance().getDefaultConfig(),
                    screenWidth, zoomViewHeight);
            signageBgLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showShopDetail(WeiShopDetailBean bean) {
        //设置头部详细信息
        shopDetailInfo.setShopInfo(bean);
        officialView.setShopInfo(bean);
        // With no categories, onDataLoaded turns paging off after the first load.
        hasCategories = (bean.categories != null && bean.categories.size() > 0);
        // leagueShop must be set before setupZoomHeader, toggleCollect, showSignage and
        // updateTrackingProperties, which all read it.
        leagueShop = bean.shop.leagueShop;
        if (leagueShop) {
            officialView.setVisibility(View.VISIBLE);
            shopDetailInfo.setVisibility(View.GONE);
            imOfficialButton.setVisibility(View.VISIBLE);
            imButton.setVisibility(View.GONE);
            // The official logo is requested at 50 by 50.
            ImageFetcher.loadImage(officialLogoView, bean.user.shopLogo, 50, 50);
        } else {
            shopDetailInfo.setVisibility(View.VISIBLE);
            officialView.setVisibility(View.GONE);
            imOfficialButton.setVisibility(View.GONE);
            imButton.setVisibility(View.VISIBLE);
        }
        // 设置zoomView参数
        setupZoomHeader(leagueShop);

        // 初始化状态
        if (bean.shop != null) {
            // The fan count is set here only when present; setCollectState later overwrites it
            // with the formatted value.
            if (!TextUtils.isEmpty(bean.user.favoriteCount)) {
                collectCountView.setText(bean.user.favoriteCount);
            }

            if (!TextUtils.isEmpty(bean.shop.placeName)) {
                locationView.setText(bean.shop.placeName);
            } else {
                // The location is cleared explicitly when missing, so no old text stays after a
                // refresh.
                locationView.setText("");
            }
            if (!TextUtils.isEmpty(bean.shop.wechatId)) {

            }
        }
        //设置分享数据
        shareView.setShareData(bean.shop, bean.categories);
        updateTrackingProperties(bean);

        // The bottom function area is bound from the shop data; showFunctionArea makes it visible.
        ShopFunctionAreaHelper.getInstance().bindFunctionArea(bean.shop, null, functionArea, getActivity());

        // The detail is kept on the presenter so onResume can rebuild the tracking properties.
        presenter.shopDetail = bean;
    }

    @Override
    public void openCategoryList() {
        Bundle bundle = new Bundle();
        bundle.putString("shopId", shopId);
        // FLAG_ACTIVITY_CLEAR_TOP is passed with the shop id when opening the category list.
        WDBRoute.shopCategoryList(getActivity(), Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
    }

    /**
     * 微店举报
     */
    private void reportShop() {
        // Reports only when already logged in; otherwise checkLogin's result leaves the report to
        // the login notification through pendingReport.
        if (AppUtil.checkLogin(getActivity(), null)) {
            ReportUtil.report(getActivity(), 2, shopId, "");
        }
    }

    @Override
    protected void showLoadingState() {
        super.showLoadingState();
        // The list and function area are hidden while loading; showFunctionArea shows the area
        // again.
        listView.setVisibility(View.GONE);
        functionArea.setVisibility(View.GONE);
    }

    @Override
    protected void showErrorState() {
        super.showErrorState();
        // Only the list is hidden on error; the function area keeps whatever visibility it had.
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void showContentState() {
        super.showContentState();
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        // The presenter's showLoading and showContent map onto the base fragment's state methods,
        // which also toggle the list.
        showLoadingState();
    }

    @Override
    public void showContent() {
        showContentState();
    }

    @Override
    public void onDataLoaded(boolean hasMore) {
        ((LoadMoreExpandableListView) listView.getRootView()).finishLoadMore();
        if(!hasCategories){
            ((LoadMoreExpandableListView) listView.getRootView()).setLoadMoreEnable(false);
        }
        if (adapter != null) {
            // Every group is expanded after each load, including groups added by paging, since
            // group taps cannot expand them.
            for (int index = 0; index < adapter.getGroupCount(); index ++) {
                if (!((LoadMoreExpandableListView) listView.getRootView()).isGroupExpanded(index)) {
                    ((LoadMoreExpandableListView) listView.getRootView()).expandGroup(index);
                }
            }
        }

        // When more data exists and there is at least one group, preloading takes over and the
        // list's own load-more is turned off.
        if (hasMore && adapter.getGroupCount() != 0) {
            presenter.startPreload();
            presenter.showPreload();
            ((LoadMoreExpandableListView) listView.getRootView()).setLoadMoreEnable(false);
        }
    }

    @Override
    public void disableAutoLoad() {
        ((LoadMoreExpandableListView) listView.getRootView()).finishLoadMore();
        ((LoadMoreExpandableListView) listView.getRootView()).setAutoLoad(false);
    }

    @Override
    public void showFunctionArea() {
        // Makes the bottom function area visible and moves the page to the content state.
        functionArea.setVisibility(View.VISIBLE);
        showContentState();
    }

    @Override
    public WeiShopInfoHeader getHeaderView() {
        return headerView;
    }

    @Override
    public boolean consumePendingRefresh() {
        // Returns the flag and clears it, so only one caller sees a pending collect refresh.
        boolean temp = pendingRefresh;
        pendingRefresh = false;
        return temp;
    }

    @Override
    public ShopShareView getShareView() {
        return shareView;
    }

    @Override
    protected boolean isStatusBarAdaptive() {
        return true;
    }

    /**
     * UT 打点页面属性
     */
    private void updateTrackingProperties(WeiShopDetailBean detailBean) {
        // Page properties go to WDUT as one map: shop id, type, coupon presence and the launch
        // parameters.
        HashMap<String, String> pageProperties = new HashMap<String, String>();
        pageProperties.put("shopId", shopId);
        pageProperties.put("type", leagueShop ? "choice" : "normal");
        // isCoupon is "1" when the shop has at least one coupon, "0" when the list is null or
        // empty.
        pageProperties.put("isCoupon", (detailBean.shop.coupons != null && !detailBean.shop.coupons.isEmpty()) ? "1" : "0");
        pageProperties.put(
                "",  extraParamOne);
        pageProperties.put("adsk", adsk);
        pageProperties.put("spoor", spoor);
        pageProperties.put("weex","0");
        // Optional values are added only when non-empty, so absent launch parameters leave their
        // keys out.
        if (!TextUtils.isEmpty(extraParamTwo)) {
            pageProperties.put("", extraParamTwo);
        }
        if (!TextUtils.isEmpty(actionId)) {
            pageProperties.put("actionId", actionId);
        }
        WDUT.updatePageProperties(pageProperties);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page properties are sent again on each resume once a detail has loaded; before the
        // first load there is nothing to send.
        if(presenter.shopDetail != null) {
            updateTrackingProperties(presenter.shopDetail);
        }
    }
}
