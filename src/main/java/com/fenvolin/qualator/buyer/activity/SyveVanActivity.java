/*
 * Shows one collection of followed shops as a list that loads more on pull-up, with a header
 * describing the collection when it is not the default group, followed by recommended shops.
 * onCreate wires the views, then initData passes the route parameters to SyveVanPresenter and
 * starts the first load as request 100. The presenter answers through the view callbacks
 * (onShopsLoaded, onShopsRefreshed, onPageLoaded, addCpcItems, onLoadMoreDone). These fill
 * SyveVanAdapter2 with WeiSyveVanItemBean rows, whose type field picks the row kind: 0 for
 * collected shops, 1 and 2 for suggested shops, 98 for a CPC block, and 99 and 100 for marker
 * rows. Scrolling fades the title bar in, toggles the back-to-top and recommend buttons, and sends
 * exposure events for the visible rows. Taps on buttons and on per-shop popup items all go through
 * the single onClick, which calls the presenter, whose fields (groupId, groupName, shops,
 * recommendPage, shareUrl) are read throughout.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.SyveVanAdapter2;
import com.fenvolin.qualator.buyer.dialog.collect.ClassifyEditDialog;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.collectshop.ActionResponse;
import com.fenvolin.qualator.buyer.model.collectshop.CollectCPCBean;
import com.fenvolin.qualator.buyer.model.collectshop.CollectCPCItems;
import com.fenvolin.qualator.buyer.model.collectshop.SyveVanProduct;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.fenvolin.qualator.buyer.model.collectshop.WeishopCollectShopBean;
import com.fenvolin.qualator.buyer.mvp.view.SyveVanView2;
import com.fenvolin.qualator.buyer.mvp.presenter.SyveVanPresenter;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.ut.CollectUt;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.view.collect.CollectClassifyRecommendView;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.BaseMVPActivity;
import com.jalnelix.android.wdb.business.common.group.collect.bean.SyveVanEvent;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.qualator.share.view.ShareDialog;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object is the click listener for every button and popup item, the adapter's item-menu
 * listener, the MVP view the presenter calls back, the loading view's retry listener, the
 * pull-to-refresh listener and the share listener.
 */
public class SyveVanActivity extends BaseMVPActivity implements View.OnClickListener,
        SyveVanAdapter2.OnItemMenuListener, SyveVanView2, LoadingInfoView.RefreshListener,
        OnRefreshListener, ShareDialog.OnShareListener {

    /**
     * onActivityResult handles only this request code, and only with RESULT_OK; the returned
     * intent then carries the new name, description, cover image and privacy flag of the group.
     */
    public static final int REQUEST_EDIT_CLASSIFY = 1;

    /**
     * Pull-to-refresh wrapper; scrolling, measuring and smooth scrolling all act on the
     * RecyclerView from its getContentView().
     */
    protected WdRecyclerView shopList;

    /**
     * Back-to-top button: it is shown after about three screen heights of scrolling, and while it
     * is visible the recommend button is raised above it.
     */
    protected ImageView refreshButton;

    /**
     * Created lazily by showFooter and reused; the login handler also removes it from the adapter.
     */
    protected TextView footView;

    /**
     * Jumps to the recommendation section; updateRecommendButton shows it only while that section
     * is below the visible rows.
     */
    protected ImageView recommendButton;

    protected WDBMoreMenu moreMenu;

    /**
     * Stays null until bindHeader inflates it. Once it is set, list positions are one higher than
     * data indexes (see removeShop) and scrolling fades the title bar.
     */
    protected View headerView;

    protected LoadingInfoView loadingView;

    /**
     * A new popup is created on every showItemMenu; each popup-item branch of onClick dismisses
     * it.
     */
    protected PopupWindow editPopup;

    protected TextView titleText;

    protected ImageView backButton;

    protected ImageView searchButton;

    protected View divideLine;

    protected TextView menuText;

    protected View titleBar;

    protected View statusBar;

    /**
     * 175dp in pixels: the scroll distance over which the title bar goes from transparent to fully
     * opaque.
     */
    private int scrollThreshold;


    protected SyveVanAdapter2 shopAdapter;

    /**
     * Registered on the local broadcast manager in initData and unregistered in onDestroy.
     */
    protected ClassifyRemoveReceiver classifyRemoveReceiver = new ClassifyRemoveReceiver();

    /**
     * Shop id from the route; handed to the presenter as topShopId on the first load.
     */
    private String shopId = "";

    /**
     * Taken from the classifyId parameter, or from groupId when classifyId is empty; sent with
     * exposure events and page properties.
     */
    private String classifyId;

    /**
     * Copy of the presenter's isSelf taken once in initData, used to fill the exposure "type"
     * field.
     */
    private boolean isOwner = false;

    /**
     * Set to the data size plus one just before a type 99 row is appended, so it is the data index
     * right after that row. Suggested rows report their index minus this value. Example: with 5
     * shop rows the 99 row lands at index 5, headerOffset becomes 6, and the first suggestion at
     * index 6 reports index 0.
     */
    private int headerOffset = 0;

    /**
     * Subclasses may override this, but every call site casts getPresenter() to
     * SyveVanPresenter.
     */
    public SyveVanPresenter createShopPresenter() {
        // Default presenter; an override must still return a SyveVanPresenter, because every call
        // site casts to it.
        return new SyveVanPresenter();
    }

    public SyveVanActivity() {
        WDMessager.getInstance().register(this);
    }

    @Override
    public MvpPresenter createPresenter() {
        // Sends presenter creation through createShopPresenter so that subclasses choose the
        // instance.
        return createShopPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_activity_shop_collect);
        // initViews must run before initData, which sets the adapter on shopList and reads the
        // views.
        initViews();
        initData();
        WDMessager.getInstance().register(this);
    }

    /**
     * Looks up every view, attaches listeners and scroll handling, and sizes the status bar
     * spacer; no data is touched here.
     */
    private void initViews() {
        shopList = (WdRecyclerView) findViewById(R.id.listview_shops);
        refreshButton = (ImageView) findViewById(R.id.wdb_refresh_btn);
        recommendButton = (ImageView) findViewById(R.id.wdb_recommand_btn);
        moreMenu = (WDBMoreMenu) findViewById(R.id.btn_menu);
        titleBar = findViewById(R.id.title_bar);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.img_back);
        searchButton = (ImageView) findViewById(R.id.search_img);
        divideLine = findViewById(R.id.divide_line);
        menuText = (TextView) findViewById(R.id.tv_menu);
        loadingView = (LoadingInfoView) findViewById(R.id.loading);
        // Only pulling from the end is enabled, which reaches onPullUpToRefresh (request 101);
        // onPullDownToRefresh is left empty.
        shopList.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        shopList.setOnRefreshListener(this);
        RecyclerView recyclerView = shopList.getContentView();
        // Each scroll event updates the back-to-top button, the title bar fade and the recommend
        // button.
        recyclerView.addOnScrollListener(new ShopScrollListener());
        loadingView.setRefreshListener(this);
        refreshButton.setOnClickListener(this);
        recommendButton.setOnClickListener(this);
        moreMenu.setOnClickListener(this);
        menuText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // The helper is built around the RecyclerView and is not kept in a field.
        new FrescoPauseHelper.RecycleViewHelper(shopList.getContentView());
        // The list reports the range of positions it wants exposed; it is ignored until initData
        // has created the adapter.
        shopList.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int startPosition, int endPosition) {
                if (null != shopAdapter) {
                    reportVisibleItems(startPosition, endPosition);
                }
            }
        });
        initStatusBar();
    }

    /**
     * Walks the given positions and commits exposure event 2201 with parameters that depend on
     * each row's type. Rows of other types (99, 100) send nothing. utParams is cleared for every
     * row. Any exception thrown while building one row's parameters is swallowed, so that row is
     * skipped and the loop goes on to the next position.
     */
    private void reportVisibleItems(int startPosition, int endPosition) {
        NullMap<String, String> utParams = new NullMap<>();
        int position = startPosition;
        // Both ends are inclusive, and positions past the data are dropped. Example: start 3, end
        // 10 with 6 rows reports 3, 4 and 5.
        while (position <= endPosition && position < shopAdapter.getData().size()) {
            WeiSyveVanItemBean bean = (WeiSyveVanItemBean) shopAdapter.getItem(position);
            // Null rows are skipped without stopping the walk.
            if (bean == null) {
                position++;
                continue;
            }
            utParams.clear();
            try {
                // Collected shop rows: the raw position goes out as positionIndex and the name is
                // collect_shop.
                if (bean.type == 0) {
                    utParams.put("groupId", classifyId);
                    utParams.put("type", isOwner ? "1" : "0");
                    utParams.put("shopId", bean.shopId);
                    if (!TextUtils.isEmpty(bean.spoor)) {
                        utParams.put("spoor", bean.spoor);
                    }
                    if (!TextUtils.isEmpty(bean.adsk)) {
                        utParams.put("adsk", bean.adsk);
                    }
                    utParams.put("positionIndex", "" + position);
                    // Item ids are joined with "_" and the trailing separator is cut. Items 11 and
                    // 12 give "11_12_" and then "11_12"; a shop with no hot items sends an empty
                    // itemId.
                    StringBuilder itemIds = new StringBuilder();
                    // A null hotSaleItems throws inside the try, so no event is sent for that row.
                    for (SyveVanProduct item : bean.hotSaleItems) {
                        itemIds.append(item.itemId);
                        itemIds.append("_");
                    }
                    utParams.put("itemId", itemIds.length() > 0 ? itemIds.substring(0, itemIds.length() - 1) : "");
                    utParams.put("name", "collect_shop");
                    CollectUt.commitExposure(2201, utParams, "collect_shop");
                } else if (bean.type == 1 || bean.type == 2) {
                    utParams.put("groupId", classifyId);
                    utParams.put("type", isOwner ? "1" : "0");
                    utParams.put("shopId", bean.shopId);
                    utParams.put("index", "" + (position - headerOffset));
                    if (!TextUtils.isEmpty(bean.spoor)) {
                        utParams.put("spoor", bean.spoor);
                    }
                    if (!TextUtils.isEmpty(bean.adsk)) {
                        utParams.put("adsk", bean.adsk);
                    }
                    StringBuilder itemIds = new StringBuilder();
                    for (SyveVanProduct item : bean.hotSaleItems) {
                        itemIds.append(item.itemId);
                        itemIds.append("_");
                    }
                    utParams.put("itemId", itemIds.length() > 0 ? itemIds.substring(0, itemIds.length() - 1) : "");
                    utParams.put("name", "sug_shop");
                    CollectUt.commitExposure(2201, utParams, "collect_shop");
                } else if (bean.type == 98) {
                    if (bean == null || bean.cpcItems == null || CollectionUtil.isEmpty(bean.cpcItems.itemInfos)) {
                        // Like a null bean, an empty CPC bean is skipped, and positions after it
                        // are still reported in this pass.
                        position++;
                        continue;
                    }
                    List<CollectCPCBean> cpcList = bean.cpcItems.itemInfos;
                    StringBuilder shopId = new StringBuilder();
                    StringBuilder cpcItemId = new StringBuilder();
                    StringBuilder spoor = new StringBuilder();
                    StringBuilder adsk = new StringBuilder();
                    // The last entry gets no separator. Sellers a, b and c give "a_b_c", and spoor
                    // values x, y and z give "x~y~z"; ids use "_", while spoor and adsk use "~".
                    for (int j = 0; j < cpcList.size(); j++) {
                        if (j == cpcList.size() - 1) {
                            shopId.append(cpcList.get(j).sellerId);
                            cpcItemId.append(cpcList.get(j).itemId);
                            spoor.append(cpcList.get(j).spoor);
                            adsk.append(cpcList.get(j).adsk);
                        } else {
                            shopId.append(cpcList.get(j).sellerId).append("_");
                            cpcItemId.append(cpcList.get(j).itemId).append("_");
                            spoor.append(cpcList.get(j).spoor).append("~");
                            adsk.append(cpcList.get(j).adsk).append("~");
                        }
                    }
                    utParams.put("shopId", shopId.toString());
                    utParams.put("itemId", cpcItemId.toString());
                    // A spoor set on the block replaces the joined per-item spoor values.
                    utParams.put("spoor", TextUtils.isEmpty(bean.cpcItems.spoor) ? spoor.toString() : bean.cpcItems.spoor);
                    utParams.put("adsk", adsk.toString());
                    utParams.put("positionIndex", "" + position);
                    utParams.put("groupId", classifyId);
                    CollectUt.commitExposure(2201, utParams, "collect_shop");
                }
            } catch (Exception ex) {
            }
            // Reached after a type branch or after an exception; the null and empty-CPC cases
            // advance on their own before continue.
            position++;
        }
    }

    /**
     * The activity draws under the status bar (isFullScreen), so on Lollipop and later the spacer
     * view is made exactly the status bar's height. The fade threshold is converted from dp here.
     */
    private void initStatusBar() {
        statusBar = findViewById(R.id.status);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
            layoutParams.height = AppUtil.getStatusHeight(this);
            statusBar.setLayoutParams(layoutParams);
        }
        scrollThreshold = (int) DestinyUtil.dpToPx(getApplicationContext(), 175);
    }

    @Override
    protected boolean isFullScreen() {
        // Lets the layout extend under the status bar; initStatusBar and the 51dp top margin in
        // onShopsLoaded make room for it.
        return true;
    }


    private void onMoreClick(View v) {
        showMoreMenu();
    }


    /**
     * Reads the route parameters and configures the presenter, then builds the adapter and
     * registers the removal receiver.
     */
    protected void initData() {
        // The page needs at least one of the two group identifiers.
        if (!mParams.containsKey("classifyId") && !mParams.containsKey("groupId")) {// 检查必要的参数是否存在
            finish();
        }
        shopId = mParams.get("shopId");
        if (!TextUtils.isEmpty(mParams.get("classifyId"))) {
            classifyId = mParams.get("classifyId");
        } else {
            classifyId = mParams.get("groupId");
        }
        String groupName = mParams.get("classifyName");
        String userId = mParams.get("userId");

        // Presenter fields are set before loadFollowShops(100) so that the request uses them; when
        // firstLoad is false the presenter is neither configured nor asked to load here.
        if (((SyveVanPresenter) getPresenter()).firstLoad) {
            ((SyveVanPresenter) getPresenter()).groupId = classifyId;
            ((SyveVanPresenter) getPresenter()).topShopId = shopId;
            ((SyveVanPresenter) getPresenter()).setUserId(userId);
            ((SyveVanPresenter) getPresenter()).loadFollowShops(100);
        }
        isOwner = ((SyveVanPresenter) getPresenter()).isSelf();
        // The adapter gets the owner flag at construction, so owner-only row features are fixed
        // for its lifetime.
        shopAdapter = new SyveVanAdapter2(((SyveVanPresenter) getPresenter()).isSelf());
        shopList.setAdapter(shopAdapter);
        shopList.setItemDecoration(null);
        shopAdapter.setOnItemMenuListener(this);
        // Other screens send this local broadcast after a shop is removed from a group;
        // ClassifyRemoveReceiver handles it.
        IntentFilter intentFilter = new IntentFilter("remove_classify_success");
        getLocalBroadcastManager().registerReceiver(classifyRemoveReceiver, intentFilter);
    }

    private void shareShop() {
        // This activity is passed both as context and as share listener, so the chosen platform
        // comes back to onShare.
        AppUtil.share(this, this, true, false);
    }


    @Override
    public void showLoading() {
        loadingView.showLoading();
    }

    /**
     * Request 100 (first page or full reload) replaces all rows and rebuilds the header or title.
     * Request 101 (pull-up page) only appends rows.
     */
    @Override
    public void onShopsLoaded(int requestType, WeishopCollectShopBean response) {
        shopList.onRefreshComplete();
        if (requestType == 100) {
            shopAdapter.setNewData(response.shops);

            updateMenuVisibility(response.delete);// 设置更多按钮显示
            // Non-default groups get the scrolling header. The default group gets an opaque title
            // bar, and the list is pushed down by the status bar height plus 51dp so that rows
            // start below the fixed bar.
            if (!((SyveVanPresenter) getPresenter()).isDefaultGroup()) {// 不是未分类就显示头部
                bindHeader(response.flShopGroupBackgroud, response.groupRemark, response.hide, response);
            } else {
                titleText.setText(((SyveVanPresenter) getPresenter()).groupName);
                resetTitleBar();
                FrameLayout.LayoutParams shopListParams = (FrameLayout.LayoutParams) shopList.getLayoutParams();
                shopListParams.setMargins(0, (int) (AppUtil.getStatusHeight(this) + DestinyUtil.dpToPx(getApplicationContext(), 51)), 0, 0);
            }

            HashMap<String, String> headInfo = new HashMap<>(1);
            // The page property "type" is "1" only when response.hide equals "0"; any other value,
            // null included, gives "0".
            headInfo.put("type", "0".equals(response.hide) ? "1" : "0");
            WDUT.updatePageProperties(headInfo);

            // Asks the list to report the rows now visible, so the first screen is exposed without
            // any scrolling.
            shopList.callReport();
        } else if (requestType == 101) {
            shopAdapter.addData(response.shops);
        }
    }

    /**
     * The manage text replaces the search icon only when the group is not deleted, not the default
     * group, and owned by the user. Otherwise nothing changes: this method never hides the menu
     * again.
     */
    private void updateMenuVisibility(boolean delete) {
        boolean condition;

        condition = !delete
                && !((SyveVanPresenter) getPresenter()).isDefaultGroup()
                && ((SyveVanPresenter) getPresenter()).isSelf();
        if (condition) {// 删除项不显示三个点
            menuText.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
        }

    }

    /**
     * The menu always offers MSG, MAIN and FEEDBACK. SHARE is added only when a share URL exists,
     * the list has rows and the group is not the default one, and only a SHARE tap is handled
     * here.
     */
    private void showMoreMenu() {
        boolean criteria = !TextUtils.isEmpty(((SyveVanPresenter) getPresenter()).shareUrl)
                && shopAdapter.getCount() != 0
                && !((SyveVanPresenter) getPresenter()).isDefaultGroup();

        boolean isHideShare = !criteria;
        ArrayList<WDBPopMenuHelper.WDBMenu> menus = WDBPopMenuHelper.buildMenus(WDBPopMenuHelper.WDBMenu.MenuType.MSG,
                WDBPopMenuHelper.WDBMenu.MenuType.MAIN, WDBPopMenuHelper.WDBMenu.MenuType.FEEDBACK);
        if (!isHideShare) {
            WDBPopMenuHelper.appendMenus(menus, WDBPopMenuHelper.WDBMenu.MenuType.SHARE);
        }

        WDBPopMenuHelper.showPopMenu(this, moreMenu, menus, new WDBPopMenuHelper.OnWDBMenuClickListener() {
            @Override
            public void onMenuClick(WDBPopMenuHelper.WDBMenu menu) {
                if (WDBPopMenuHelper.WDBMenu.MenuType.SHARE == menu.mMenuType) {
                    shareShop();
                    WDUT.commitClickEvent("collect_shop_share");
                }
            }
        });

    }

    /**
     * 更新分组头部信息
     *
     * @param description 分组描述
     * @param hide        是否隐藏
     * @param name        分组名称
     * @param bgUrl       背景图
     */
    private void updateHeader(String description, String hide, String name,
                              String bgUrl) {
        // Does nothing before bindHeader has inflated the header. The name goes to both the header
        // and the title bar, so the title that fades in matches the header.
        if (headerView != null) {
            // 设置分组名称，是否“隐藏”状态显示隐藏标志

            TextView txt_name = (TextView) headerView.findViewById(R.id.txt_title);
            txt_name.setText(name);
            titleText.setText(name);
            // A hidden group shows the privacy icon on both names. Its follow button is hidden
            // from the owner and shown to visitors.
            if (WeishopCollectShopBean.isHideGroup(hide)) {
                txt_name.setCompoundDrawablePadding(16);
                Drawable drawable = getResources().getDrawable(R.drawable.wdb_icon_privacy);
                txt_name.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                titleText.setCompoundDrawablePadding(16);
                drawable = getResources().getDrawable(R.drawable.wdb_icon_privacy);
                titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                if (((SyveVanPresenter) getPresenter()).isSelf()) {
                    headerView.findViewById(R.id.txt_follow).setVisibility(View.GONE);
                } else {
                    headerView.findViewById(R.id.txt_follow).setVisibility(View.VISIBLE);
                }
            } else {
                // Clears the icons, so a group that is no longer hidden loses them after an edit.
                txt_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            TextView txtDesc = (TextView) headerView.findViewById(R.id.layout_description);
            txtDesc.setText(description);
            // The description row takes no space when it is empty.
            if (TextUtils.isEmpty(description)) {
                txtDesc.setVisibility(View.GONE);
            } else {
                txtDesc.setVisibility(View.VISIBLE);
            }
            // 分组背景图
            final WdImageView imgView = (WdImageView) headerView.findViewById(R.id.img_bg);
            // An empty URL leaves whatever image was loaded before.
            if (!TextUtils.isEmpty(bgUrl)) {
                imgView.load(bgUrl);
            }
        }
    }

    /**
     * The header is inflated and added once; later calls only rebind it. The owner and visitors
     * get different layouts, chosen by comparing the creator with the logged-in user.
     * response.creator is read before the null check below.
     */
    private void bindHeader(String bgUrl, String description, String hide,
                            WeishopCollectShopBean response) {
        if (headerView == null) {
            if (isSelfUser(response.creator.userId)) {
                headerView = LayoutInflater.from(this).inflate(R.layout.wdb_view_shop_collect_head_self, null);
            } else {
                headerView = LayoutInflater.from(this).inflate(R.layout.wdb_view_shop_collect_head_others, null);

            }
            shopList.addHeaderView(headerView);
        }
        if (!TextUtils.isEmpty(bgUrl)) {
            final WdImageView imgView = (WdImageView) headerView.findViewById(R.id.img_bg);
            imgView.load(bgUrl);
        }
        // The name comes from the presenter's groupName, not from the response.
        updateHeader(description, hide, ((SyveVanPresenter) getPresenter()).groupName, bgUrl);
        bindCreator(response);

        // Counters are filled for everyone, but the thanks and follow buttons are bound only for
        // visitors.
        if (response != null) {
            TextView textView = (TextView) headerView.findViewById(R.id.txt_view);
            textView.setText("浏览 " + NumberParser.formatLong(response.browseNumber));
            updateLikeCount(response.favourNumber);
            updateFollowCount(response.followNumber);
            if (!((SyveVanPresenter) getPresenter()).isSelf()) {
                bindThanks(response.hasThanks);
                bindFollow(response.isFollow);
            }
        }
    }

    private void bindCreator(final WeishopCollectShopBean response) {
        // Creator details appear only when someone other than the current user created the group.
        if (response != null && response.creator != null && !isSelfUser(response.creator.userId)) {
            View creator = headerView.findViewById(R.id.layout_creator);
            if (creator != null) {
                // With neither a nickname nor an avatar the block is hidden, although the steps
                // below still fill it and bind its click.
                if (TextUtils.isEmpty(response.creator.userNickName) && TextUtils.isEmpty(response.creator.userHeadUrl)) {
                    creator.setVisibility(View.GONE);
                }
                WdImageView headImageView = (WdImageView) headerView.findViewById(R.id.img_creator_photo);
                TextView creatorName = (TextView) headerView.findViewById(R.id.tv_creator_name);
                headImageView.showImgWithUri(String.valueOf(response.creator.userHeadUrl));
                if (!TextUtils.isEmpty(response.creator.userNickName)) {
                    // The nickname is shown with a fixed suffix; without a nickname the name view
                    // keeps its layout text.
                    SpannableString creatorNameString = new SpannableString(response.creator.userNickName + "创建");
                    creatorName.setText(creatorNameString);
                }
                creator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the creator opens their profile with source "2" and logs the
                        // creator's userId.
                        WDBRoute.personalProfile(v.getContext(), String.valueOf(response.creator.userId), "2");
                        Map<String, String> utMap = new HashMap<>();
                        utMap.put("userId", String.valueOf(response.creator.userId));
                        WDUT.commitClickEvent("collect_shop_owner", utMap);
                    }
                });
                TextView viewCount = (TextView) headerView.findViewById(R.id.txt_view);
                viewCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }

        }

    }

    private boolean isSelfUser(String userId) {
        // An empty id is never the current user. Otherwise the string forms are compared ignoring
        // case, so a logged-in id 123 matches "123".
        return TextUtils.isEmpty(userId) ? false : String.valueOf(WdLogin.getInstance().getUserId()).equalsIgnoreCase(String.valueOf(userId));
    }

    /**
     * Shows the thanks button with its selected state taken from the server flag; onClick reads
     * that state to choose between add and cancel.
     */
    private void bindThanks(boolean hasThanks) {
        TextView txt_care = (TextView) headerView.findViewById(R.id.txt_care);
        txt_care.setOnClickListener(this);
        txt_care.setVisibility(View.VISIBLE);
        if (hasThanks) {
            txt_care.setSelected(true);
        } else {
            txt_care.setSelected(false);
        }
    }

    /**
     * setOnClickListener also makes the view clickable again, which the optimistic follow flow in
     * onClick and onFollowFailed relies on.
     */
    private void bindFollow(boolean isFollow) {
        TextView txt_care = (TextView) headerView.findViewById(R.id.txt_follow);
        txt_care.setOnClickListener(this);
        txt_care.setVisibility(View.VISIBLE);
        if (isFollow) {
            txt_care.setSelected(true);
        } else {
            txt_care.setSelected(false);
        }
    }

    /**
     * The owner always sees the number, zero included; visitors see only the label while the count
     * is 0. The raw count is kept as a long tag for onClick to cast and pass back to the
     * presenter, and clicking is turned back on after a pending request.
     */
    private void updateLikeCount(long favourNumber) {
        TextView txt_care = (TextView) headerView.findViewById(R.id.txt_care);
        String text = "喜欢 " + (((SyveVanPresenter) getPresenter()).isSelf()
                ? NumberParser.formatLong(favourNumber) : (favourNumber == 0 ? "" : NumberParser.formatLong(favourNumber)));
        txt_care.setText(text);
        txt_care.setTag(favourNumber);
        txt_care.setClickable(true);
    }

    /**
     * Same display rule as the like count. The long tag is also read by the manage branch of
     * onClick to seed the edit dialog.
     */
    private void updateFollowCount(final long followNumber) {
        TextView txt_follow = (TextView) headerView.findViewById(R.id.txt_follow);
        String text = "关注 " + (((SyveVanPresenter) getPresenter()).isSelf()
                ? NumberParser.formatLong(followNumber) : (followNumber == 0 ? "" : NumberParser.formatLong(followNumber)));
        txt_follow.setText(text);
        txt_follow.setTag(followNumber);
        txt_follow.setClickable(true);
    }

    /**
     * A failure with no rows on screen shows the full error view; with rows already shown, only a
     * toast appears and the rows stay.
     */
    @Override
    public void onLoadFailed(int requestType, ThorException exception) {
        shopList.onRefreshComplete();
        if (shopAdapter.getCount() == 0) {
            showError(exception);
        } else {
            ToastManager.appDefaultToast(this, exception);
        }
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The adapter returns the data index of the removed shop, or a negative value when the shop is
     * not listed. The header takes position 0, so with a header index 2 is notified as position 3.
     * When no shop rows remain, the list is cleared and the EMPTY state is shown without title-bar
     * mode.
     */
    @Override
    public void removeShop(String shopId) {
        if (shopAdapter.getCount() == 0) {// 没数据则不处理
            return;
        }
        int index = shopAdapter.removeShop(shopId);
        if (index >= 0) {
            shopAdapter.notifyItemRemoved(headerView != null ? index + 1 : index);// 有头部则多一个索引
            if (shopAdapter.isShopListEmpty()) {// 列表已空则显示空视图
                shopAdapter.clearData();
                showEmptyView(SyveVanPresenter.STATE.EMPTY, false);
            }
        }

    }

    /**
     * Only the first row with that shop id is updated, then the whole list is redrawn; shop ids
     * are assumed unique in the data.
     */
    @Override
    public void updateSpecialCollect(String shopId, boolean specialCollect) {
        List<WeiSyveVanItemBean> data = shopAdapter.getData();
        for (WeiSyveVanItemBean bean : data) {
            if (bean != null && TextUtils.equals(shopId, bean.shopId)) {
                bean.specialCollect = specialCollect;
                break;
            }
        }
        shopAdapter.notifyDataSetChanged();
    }

    /**
     * Same lookup as updateSpecialCollect, for the feed-shield flag.
     */
    @Override
    public void updateFeedShield(String shopId, boolean feedShield) {
        List<WeiSyveVanItemBean> data = shopAdapter.getData();
        for (WeiSyveVanItemBean bean : data) {
            if (bean != null && TextUtils.equals(shopId, bean.shopId)) {
                bean.feedShield = feedShield;
                break;
            }
        }
        shopAdapter.notifyDataSetChanged();
    }

    /**
     * Decides the layout after a full refresh. A visitor on a hidden or deleted group, or anyone
     * on the default group, gets the plain title bar instead of the header.
     */
    @Override
    public void onShopsRefreshed(WeishopCollectShopBean response) {
        boolean isActionBarHidden;

        if (!((SyveVanPresenter) getPresenter()).isSelf()
                && (WeishopCollectShopBean.isHideGroup(response.hide) || response.delete)) {
            isActionBarHidden = true;
        } else {
            isActionBarHidden = ((SyveVanPresenter) getPresenter()).isDefaultGroup();
        }
        shopList.onRefreshComplete();
        // With no rows, the empty state is chosen in this order: hidden (visitors only), then
        // deleted, then plain empty. With rows, pull-up is turned off and the footer or the
        // recommendations take over.
        if (shopAdapter.getCount() == 0) {
            if (WeishopCollectShopBean.isHideGroup(response.hide) && !((SyveVanPresenter) getPresenter()).isSelf()) {
                showEmptyView(SyveVanPresenter.STATE.HIDE, isActionBarHidden);
            } else if (response.delete) {
                showEmptyView(SyveVanPresenter.STATE.DELETE, isActionBarHidden);
            } else {
                showEmptyView(SyveVanPresenter.STATE.EMPTY, isActionBarHidden);
            }
        } else {// 只有有数据时才设置不能刷新，并且未分类改为footer
            disableRefresh();
        }

        // Header or title is bound here only for an empty list; a list with rows gets them from
        // onShopsLoaded.
        if (response != null && shopAdapter.getCount() == 0) {
            updateMenuVisibility(response.delete);
            if (isActionBarHidden) {
                titleText.setText(((SyveVanPresenter) getPresenter()).groupName);
            } else {
                bindHeader(response.flShopGroupBackgroud, response.groupRemark, response.hide, response);
            }
        }
    }

    @Override
    public void moveShopToTop(final String shopId) {
        // Moves the row to the front of the data in place; it does nothing when the shop is not
        // listed.
        WeiSyveVanItemBean bean = shopAdapter.findShop(shopId);
        if (bean != null) {
            List<WeiSyveVanItemBean> data = shopAdapter.getData();
            data.remove(bean);
            data.add(0, bean);
            shopAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addCpcItems(CollectCPCItems cpcItems) {
        // CPC items are added only on the first recommendation page and only when there are at
        // least 3, trimmed to 3 or 6 entries. Sizes 3 and 6 are kept, 4 or 5 become the first 3,
        // and 7 or more become the first 6; for example 8 gives 6 and 5 gives 3.
        if (((SyveVanPresenter) getPresenter()).recommendPage == 1 && cpcItems.itemInfos.size() >= 3) {
            CollectCPCItems processedCpc = new CollectCPCItems();
            processedCpc.itemInfos = new ArrayList<>();
            processedCpc.groupName = cpcItems.groupName;
            if (cpcItems.itemInfos.size() == 3 || cpcItems.itemInfos.size() == 6) {
                processedCpc.itemInfos = cpcItems.itemInfos;
            } else if (cpcItems.itemInfos.size() > 3 && cpcItems.itemInfos.size() < 6) {
                for (int i = 0; i < 3; i++) {
                    processedCpc.itemInfos.add(cpcItems.itemInfos.get(i));
                }
            } else {
                for (int i = 0; i < 6; i++) {
                    processedCpc.itemInfos.add(cpcItems.itemInfos.get(i));
                }
            }
            // The trimmed block goes in as a single type 98 row at the end of the list.
            WeiSyveVanItemBean cpcBean = new WeiSyveVanItemBean();
            List<WeiSyveVanItemBean> list = new ArrayList<>();
            cpcBean.type = 98;
            cpcBean.cpcItems = processedCpc;
            list.add(cpcBean);
            shopAdapter.addData(list);
            shopAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageLoaded(boolean isSelf, boolean refreshOnly, boolean hotMaylike) {
        // refreshOnly calls leave the rows as they are. The owner gets a 99 and a 100 row in one
        // step. Visitors get a 99 row on the first recommendation page only, and then their
        // recommended shops appended at once through onLoadMoreDone.
        if (!refreshOnly) {
            if (isSelf) {
                WeiSyveVanItemBean headBean = new WeiSyveVanItemBean();
                List<WeiSyveVanItemBean> list = new ArrayList<>(2);
                headBean.type = 99;
                list.add(headBean);
                // Computed before addData, so it is the index just past the 99 row added below.
                headerOffset = shopAdapter.getData().size() + 1;
                WeiSyveVanItemBean footBean = new WeiSyveVanItemBean();
                footBean.type = 100;
                list.add(footBean);
                shopAdapter.addData(list);
                updateRecommendButton(shopList.getContentView());
            } else {
                if (((SyveVanPresenter) getPresenter()).recommendPage == 1) {
                    WeiSyveVanItemBean bean = new WeiSyveVanItemBean();
                    List<WeiSyveVanItemBean> list = new ArrayList<>();
                    bean.type = 99;
                    headerOffset = shopAdapter.getData().size() + 1;
                    list.add(bean);
                    shopAdapter.addData(list);
                }
                shopAdapter.setHotMayLike(hotMaylike);
                updateRecommendButton(shopList.getContentView());
                onLoadMoreDone(hotMaylike);
            }
        }
        // Visitors always try the group recommendation footer, on refreshOnly calls too.
        if (!isSelf)
            showRecommendFooter();
    }

    /**
     * Appends one row that carries only a type; visitors use it to add a trailing type 100 row.
     */
    private void addPlaceholder(int type) {
        WeiSyveVanItemBean bean = new WeiSyveVanItemBean();
        List<WeiSyveVanItemBean> list = new ArrayList<>();
        bean.type = type;
        list.add(bean);
        shopAdapter.addData(list);
    }


    @Override
    public void onActionResponse(ActionResponse response) {
        if (headerView == null) {

        }

    }

    @Override
    public void onCareResult(boolean thanks, long count) {
        // The server result sets the selected state; updateLikeCount then rewrites the count and
        // restores clicking.
        TextView txtCare = (TextView) headerView.findViewById(R.id.txt_care);
        txtCare.setSelected(thanks);
        updateLikeCount(count);
    }

    /**
     * The thanks state was not changed before the request, so only clicking needs restoring.
     */
    @Override
    public void onCareFailed(ThorException exception, long count) {
        ToastManager.appDefaultToast(this, exception);
        if (headerView != null) {
            headerView.findViewById(R.id.txt_care).setClickable(true);
        }
    }

    @Override
    public void onFollowResult(boolean follow, long count) {
        TextView txtFollow = (TextView) headerView.findViewById(R.id.txt_follow);
        txtFollow.setSelected(follow);
        updateFollowCount(count);
        // The hint toast appears after the first successful follow only; the "follow_group_toast"
        // preference keeps it from showing again.
        boolean followGroupToast = FileUtil.loadBoolean(this, "follow_group_toast", false);
        if (!followGroupToast && follow) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "\u53ef\u5728\"\u6211\u7684-\u5173\u6ce8\u7684\u5e97\u96c6\"\u4e2d\u67e5\u770b");
            FileUtil.saveBoolean(this, "follow_group_toast", true);
        }

    }

    @Override
    public void onFollowFailed(ThorException e, long count) {
        // Undoes the optimistic flip made in onClick by binding the opposite of the current state,
        // which also makes the button clickable again.
        ToastManager.appDefaultToast(this, e);
        TextView txtFollow = (TextView) headerView.findViewById(R.id.txt_follow);
        if (txtFollow != null)
            bindFollow(!txtFollow.isSelected());
    }

    private void showFooter() {
        if (footView == null) {
            footView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_no_more_data_footview, null);
            footView.setText(getString(R.string.no_data));
        }
        // Removing before adding keeps a single copy of the footer when this runs more than once.
        shopList.removeFooterView(footView);// 先清除避免重复显示
        shopList.addFooterView(footView);
    }

    private void showRecommendFooter() {
        View footer = shopList.getContentView().getChildAt(0);
        // Needs at least one laid-out row and group data from the presenter. Every existing footer
        // is replaced by the recommendation view, which receives the child count minus one.
        if (shopList.getContentView() != null && footer != null && ((SyveVanPresenter) getPresenter()).collectShops != null && ((SyveVanPresenter) getPresenter()).collectShops.groups != null) {
            CollectClassifyRecommendView recommendView = new CollectClassifyRecommendView(this);
            recommendView.setData(((SyveVanPresenter) getPresenter()).collectShops.groups, ((SyveVanPresenter) getPresenter()).collectShops.spoor, classifyId, shopList.getContentView().getChildCount() - 1);
            shopList.removeAllFooterView();
            shopList.addFooterView(recommendView);
        }

    }

    private void disableRefresh() {
        // Once rows exist, pull-up loading stops. The default group ends with the no-more-data
        // footer; other groups ask the presenter for recommendations instead.
        shopList.setMode(WdPullToRefreshBase.Mode.DISABLED);
        if (((SyveVanPresenter) getPresenter()).isDefaultGroup()) {
            showFooter();
        } else {
            ((SyveVanPresenter) getPresenter()).loadRecommend(((SyveVanPresenter) getPresenter()).isSelf());
        }
    }

    private void showError(ThorException exception) {
        loadingView.setVisibility(View.VISIBLE);
        // Shows the loading view again in its error state, type 1; its retry comes back through
        // onRefresh or onRetry.
        loadingView.showError(1, exception);
    }

    /**
     * The empty view is inflated fresh on every call, and the container is used only for its
     * layout params. isUnClassGroup pushes the image a third of the screen down and makes the
     * title bar opaque, because there is no header to fade.
     */
    private void showEmptyView(SyveVanPresenter.STATE state, boolean isUnClassGroup) {
        ViewGroup container = shopList.getContentView();
        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.wdb_empty_view, container, false);

        shopAdapter.setEmptyView(view);
        ImageView imageView = (ImageView) view.findViewById(R.id.no_data_image);
        TextView textView = (TextView) view.findViewById(R.id.no_data_tx);
        Button button = (Button) view.findViewById(R.id.no_data_bt);
        imageView.setImageResource(R.drawable.wdb_ic_classffiy_hide);
        if (isUnClassGroup) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.setMargins(0, AppUtil.getScreenHeight(this) / 3, 0, 0);
            resetTitleBar();
        }
        switch (state) {
            case EMPTY:
                // Only the owner gets an action button: for the default group it goes home, for
                // other groups it goes to sorting shops (see the no_data_bt branch of onClick).
                if (((SyveVanPresenter) getPresenter()).isSelf()) {
                    if (((SyveVanPresenter) getPresenter()).isDefaultGroup()) {
                        textView.setText("该店集中还没有店铺，快去发现更多好店吧！");
                        button.setText("去首页逛逛");
                    } else {
                        textView.setText(R.string.wdb_collect_shop_nodata);
                        button.setText("整理店铺");
                    }
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(this);
                } else {
                    textView.setText("该店集还没有店铺");
                    button.setVisibility(View.GONE);
                }
                break;
            case HIDE:
                textView.setText("该店集已设为隐私");
                button.setVisibility(View.GONE);
                break;
            case DELETE:
                textView.setText("该店集已被删除");
                button.setVisibility(View.GONE);
                break;
        }
        shopAdapter.notifyDataSetChanged();
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        // After a login the list is emptied, the no-more footer removed, and the first page loaded
        // again as the now-known user.
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            shopAdapter.clearData();
            shopAdapter.removeFooterView(footView);
            ((SyveVanPresenter) getPresenter()).firstLoad = true;
            ((SyveVanPresenter) getPresenter()).loadFollowShops(100);
        }
    }

    /**
     * A full reload: firstLoad tells the presenter to treat request 100 as the first page again.
     */
    @Override
    public void onRefresh() {
        ((SyveVanPresenter) getPresenter()).firstLoad = true;
        ((SyveVanPresenter) getPresenter()).loadFollowShops(100);
    }

    @Override
    public void onClick(View view) {
        // A single dispatcher keyed on view id, covering title-bar buttons, popup items (whose tag
        // holds the shop row), header buttons and the empty-view button.
        int id = view.getId();

        if (id == R.id.wdb_refresh_btn) {

            // Jumps straight to the top.
            shopList.setSelection(0);

        } else if (id == R.id.wdb_recommand_btn) {

            recommend();

        } else if (id == R.id.wdb_menu_drop_classify) {

            // Popup items carry the shop row as their tag, set in showItemMenu; each branch first
            // dismisses the popup.
            editPopup.dismiss();
            WeiSyveVanItemBean bean = (WeiSyveVanItemBean) view.getTag();
            SelectClassifyActivity.launch(this, bean.shopId, ((SyveVanPresenter) getPresenter()).groupId);

            HashMap<String, String> shopMap = new HashMap<>(1);
            shopMap.put("shopId", shopId);
            WDUT.commitClickEvent("collect_shop_move");

        } else if (id == R.id.wdb_menu_top_shop) {

            editPopup.dismiss();
            WeiSyveVanItemBean bean = (WeiSyveVanItemBean) view.getTag();
            topShop(bean.shopId);

        } else if (id == R.id.wdb_menu_remove) {

            editPopup.dismiss();
            WeiSyveVanItemBean bean = (WeiSyveVanItemBean) view.getTag();
            ((SyveVanPresenter) getPresenter()).removeCollect(bean.shopId);

        } else if (id == R.id.wdb_menu_special_attentiont) {

            editPopup.dismiss();

            HashMap<String, String> map = new HashMap<>(1);
            WeiSyveVanItemBean bean = (WeiSyveVanItemBean) view.getTag();

            // Toggles based on the row's current flag; focusType "1" logs a cancel and "0" logs a
            // set.
            if (bean.specialCollect) {
                ((SyveVanPresenter) getPresenter()).cancelSpecialAttention2(bean.shopId);
                map.put("focusType", "1");
            } else {
                ((SyveVanPresenter) getPresenter()).setSpecialAttention(bean.shopId);
                map.put("focusType", "0");
            }

            WDUT.commitClickEvent("colshop_focus", map);


        } else if (id == R.id.wdb_menu_look_dynamic) {

            editPopup.dismiss();

            HashMap<String, String> map = new HashMap<>(1);
            WeiSyveVanItemBean bean = (WeiSyveVanItemBean) view.getTag();
            // blockType "1" logs unshielding and "0" logs shielding.
            if (bean.feedShield) {
                map.put("blockType", "1");
                ((SyveVanPresenter) getPresenter()).unshieldFeed(bean.shopId);
            } else {
                map.put("blockType", "0");
                ((SyveVanPresenter) getPresenter()).shieldFeed(bean.shopId);
            }

            WDUT.commitClickEvent("colshop_block", map);

        } else if (id == R.id.btn_menu) {

            onMoreClick(view);

        } else if (id == R.id.tv_menu) {

            // The follow count comes from the header tag; if there is no header or no tag, the
            // exception is swallowed and 0 is used.
            long followNumber = 0;
            try {
                TextView txt_follow = (TextView) headerView.findViewById(R.id.txt_follow);
                followNumber = (long) txt_follow.getTag();
            } catch (Exception ex) {
            }
            ClassifyEditDialog editDialog = ClassifyEditDialog.newInstance(((SyveVanPresenter) getPresenter()).groupId, ((SyveVanPresenter) getPresenter()).groupName, ((SyveVanPresenter) getPresenter()).groupRemark, ((SyveVanPresenter) getPresenter()).backgroundUrl, ((SyveVanPresenter) getPresenter()).hide, followNumber);
            editDialog.show(getSupportFragmentManager(), "ClassifyEditDialog");
            WDUT.commitClickEvent("collect_shop_manage");

        } else if (id == R.id.img_back) {

            onBackPressed();

        } else if (id == R.id.no_data_bt) {

            // For the default group the empty-state button goes home; for others it opens the
            // collection with id "0" and a fixed title. Either way this screen closes.
            if (((SyveVanPresenter) getPresenter()).isDefaultGroup()) {
                WDBRoute.home(this, "home");
            } else {
                WDBRoute.syveVan(this, "0", "\u672a\u5206\u7c7b\u5e97\u94fa");
            }
            finish();// 结束本界面
            WDUT.commitClickEvent("collect_shop_sort");

        } else if (id == R.id.txt_care) {

            // Guests are sent to login instead of acting.
            if (!AuthorityManager.isLogin(this)) {
                AppUtil.goLogin(this);
            } else {
                // Further taps are blocked until the request succeeds or fails.
                view.setClickable(false);
                long tags = (long) view.getTag();
                boolean isThanked = view.isSelected();

                HashMap<String, String> map = new HashMap<>();
                map.put("groupId", ((SyveVanPresenter) getPresenter()).groupId);
                if (isThanked) {
                    ((SyveVanPresenter) getPresenter()).cancelFavour(tags);
                    WDUT.commitClickEvent("collect_shop_thx_cancel", map);
                } else {
                    ((SyveVanPresenter) getPresenter()).addFavour(tags);
                    WDUT.commitClickEvent("collect_shop_thx", map);
                }
            }

        } else if (id == R.id.txt_follow) {

            if (!AuthorityManager.isLogin(this)) {
                AppUtil.goLogin(this);
            } else {
                boolean isFollowed = view.isSelected();
                // The tag holds the long written by updateFollowCount.
                long tags = (long) view.getTag();

                HashMap<String, String> map = new HashMap<>();
                map.put("groupId", ((SyveVanPresenter) getPresenter()).groupId);
                // The follow state is flipped on screen before the request. onFollowFailed flips
                // it back. The view is disabled after bindFollow, whose setOnClickListener would
                // make it clickable again.
                bindFollow(!isFollowed);
                view.setClickable(false);
                if (isFollowed) {
                    ((SyveVanPresenter) getPresenter()).unfollowGroup(tags);
                    WDUT.commitClickEvent("collect_shop_col_cancel", map);
                } else {
                    ((SyveVanPresenter) getPresenter()).followGroup(tags);
                    WDUT.commitClickEvent("collect_shop_col", map);
                }
            }

        } else if (id == R.id.search_img) {

            WDUT.commitClickEvent("collect_search");
            Map<String, String> args = new HashMap<>();
            // Search opens with an empty keyword.
            args.put("keyword", "");
            WDBRoute.searchNew(this, args);

        }


    }

    private void recommend() {
        // Does nothing on an empty list. For the owner, a trailing type 100 row means recommended
        // shops have not been shown yet, so they are appended instead of scrolled to. Visitors
        // scroll one past the recommendation position.
        if (shopAdapter.getCount() > 0) {
            if (((SyveVanPresenter) getPresenter()).isSelf()) {
                WeiSyveVanItemBean bottomBean = (WeiSyveVanItemBean) shopAdapter.getItem(shopAdapter.getCount() - 1);// 滑至底部
                if (bottomBean.type == 100) {
                    onLoadMoreDone(true);
                } else {
                    smoothScrollToPosition(shopAdapter.getRecommendPosition());
                }
            } else {// 滑至顶部
                smoothScrollToPosition(shopAdapter.getRecommendPosition() + 1);
            }
            WDUT.commitClickEvent("collect_shop_tosug");
        }
    }

    private void topShop(final String shopId) {
        ((SyveVanPresenter) getPresenter()).topShop(shopId);
        HashMap<String, String> map = new HashMap<>(1);
        map.put("shopId", shopId);
        WDUT.commitClickEvent("collect_shop_top");
    }

    /**
     * Builds a fresh popup for one shop row. An anchor in the lower half of the screen puts the
     * menu above it, 222dp high with the downward background; otherwise it drops down below. The
     * window is dimmed to 0.6 while the popup is open and restored on dismiss.
     */
    @Override
    public void showItemMenu(View view, WeiSyveVanItemBean bean) {
        View contentView = View.inflate(this, R.layout.wdb_dialog_shop_edit, null);
        editPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editPopup.setOutsideTouchable(true);
        editPopup.setFocusable(true);
        View rootView = contentView.findViewById(R.id.root_view);
        int location[] = new int[2];
        int menuHeight = AppUtil.DensityUtil.dip2px(this, 222f);
        view.getLocationOnScreen(location);
        int heightPixels = AppUtil.getScreenHeight(this);
        // Example: on a 2000px screen an anchor at y 1200 is below 1000, so the menu is drawn from
        // 1200 minus the menu height.
        if (location[1] > heightPixels / 2) {
            //show on top
            contentView.setPadding(0, 0, AppUtil.DensityUtil.dip2px(this, 13f), AppUtil.DensityUtil.dip2px(this, 2f));
            rootView.setBackgroundResource(R.drawable.wdb_pop_window_down_bg);
            editPopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - menuHeight);
        } else {
            //show on bottom
            rootView.setBackgroundResource(R.drawable.wdb_pop_window_bg);
            contentView.setPadding(0, 0, AppUtil.DensityUtil.dip2px(this, 13f), 0);
            editPopup.showAsDropDown(view, 0, 0);
        }
        rootView.setPadding(AppUtil.DensityUtil.dip2px(this, 12f), 0, AppUtil.DensityUtil.dip2px(this, 12f), AppUtil.DensityUtil.dip2px(this, 2f));
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        lay.alpha = 0.6f;
        getWindow().setAttributes(lay);
        editPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lay = getWindow().getAttributes();
                lay.alpha = 1f;
                getWindow().setAttributes(lay);
            }
        });
        View topShop = contentView.findViewById(R.id.wdb_menu_top_shop);
        View dropClassfily = contentView.findViewById(R.id.wdb_menu_drop_classify);
        View remove = contentView.findViewById(R.id.wdb_menu_remove);
        TextView specialAttention = (TextView) contentView.findViewById(R.id.wdb_menu_special_attentiont);
        TextView lookDynamic = (TextView) contentView.findViewById(R.id.wdb_menu_look_dynamic);

        // Labels follow the row's current flags, matching the toggle direction chosen in onClick.
        if (bean.specialCollect) {
            specialAttention.setText("取消特别关注");
        } else {
            specialAttention.setText("特别关注");
        }
        if (bean.feedShield) {
            lookDynamic.setText("取消屏蔽动态");
            Drawable drawable = getResources().getDrawable(R.drawable.wdb_menu_collect_look_dynamic);
            lookDynamic.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            lookDynamic.setText("屏蔽动态");
            Drawable drawable = getResources().getDrawable(R.drawable.wdb_menu_collect_cancel_dynamic);
            lookDynamic.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        // Each item carries the row, so onClick knows which shop to act on without extra state.
        topShop.setTag(bean);
        dropClassfily.setTag(bean);
        remove.setTag(bean);
        specialAttention.setTag(bean);
        lookDynamic.setTag(bean);
        topShop.setOnClickListener(this);
        dropClassfily.setOnClickListener(this);
        remove.setOnClickListener(this);
        specialAttention.setOnClickListener(this);
        lookDynamic.setOnClickListener(this);
    }

    @Override
    public void onRetry() {
        ((SyveVanPresenter) getPresenter()).loadRecommend(((SyveVanPresenter) getPresenter()).isSelf());
    }

    @Override
    public void onLoadMoreDone(boolean noData) {
        // The owner, or a visitor past the first recommendation page, has a trailing marker row,
        // which is dropped before the new batch.
        if ((((SyveVanPresenter) getPresenter()).isSelf()) || ((SyveVanPresenter) getPresenter()).recommendPage != 1) {
            shopAdapter.getData().remove(shopAdapter.getData().size() - 1);
            shopAdapter.notifyItemRemoved(shopAdapter.getItemCount());
        }

        int insertPosition = shopAdapter.getData().size() - 1;
        // Appends whatever the presenter holds in shops as the recommended batch.
        shopAdapter.addData(((SyveVanPresenter) getPresenter()).shops);

        // A visitor with more data gets a new trailing type 100 row, which the next call removes
        // again; the owner ends with the no-more-data footer.
        if (!((SyveVanPresenter) getPresenter()).isSelf() && !noData) {
            addPlaceholder(100);
        }
        if (((SyveVanPresenter) getPresenter()).isSelf())
            showFooter();
    }

    private class ShopScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateTopButton(recyclerView);
            updateTitleAlpha(recyclerView);
            updateRecommendButton(recyclerView);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

    }

    /**
     * Only the owner can edit, so visitors ignore removals; for the owner the shop named in the
     * "shopId" extra is removed from the list.
     */
    private class ClassifyRemoveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("remove_classify_success")) {
                if (!((SyveVanPresenter) getPresenter()).isSelf()) {// 仅自己才能编辑
                    return;
                }
                String shopId = intent.getStringExtra("shopId");
                removeShop(shopId);
            }
        }
    }

    private void smoothScrollToPosition(int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START scrolls until the target row's top meets the list's top instead of
                // stopping once it is merely visible.
                return LinearSmoothScroller.SNAP_TO_START;// 使存在的项置顶
            }
        };
        LinearLayoutManager manager = (LinearLayoutManager) shopList.getContentView().getLayoutManager();
        smoothScroller.setTargetPosition(position);
        manager.startSmoothScroll(smoothScroller);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits change nothing.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_EDIT_CLASSIFY:
                String classifyName = data.getStringExtra("classifyName");
                String classifyRemark = data.getStringExtra("classifyDescription");
                String classifyCover = data.getStringExtra("classifyImage");
                String privacy = data.getStringExtra("privacy");
                ((SyveVanPresenter) getPresenter()).groupName = classifyName;
                ((SyveVanPresenter) getPresenter()).hide = privacy;
                ((SyveVanPresenter) getPresenter()).groupRemark = classifyRemark;
                ((SyveVanPresenter) getPresenter()).backgroundUrl = classifyCover;
                if (((SyveVanPresenter) getPresenter()).isDefaultGroup()) {
                    titleText.setText(classifyName);
                } else {
                    updateHeader(classifyRemark, privacy, classifyName, classifyCover);
                }
                updateMenuVisibility(false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page properties are refreshed on every resume, with "me" set to "1" for the owner.
        String classifyId = this.classifyId;
        HashMap<String, String> headInfo = new HashMap<>(1);
        headInfo.put("groupId", classifyId);
        headInfo.put("me", ((SyveVanPresenter) getPresenter()).isSelf() ? "1" : "0");
        WDUT.updatePageProperties(headInfo);
    }

    @Override
    public void onShare(int platformType) {
        // The title comes from the title bar and the subtitle from the header description, with a
        // fixed slogan when that is empty. The logo is the first row's shopLogo, or a fixed
        // default image when there are no rows.
        String title = titleText.getText().toString();
        String subtitle = null;
        if (headerView != null) {
            TextView introduce = (TextView) headerView.findViewById(R.id.layout_description);
            if (!TextUtils.isEmpty(introduce.getText()))
                subtitle = introduce.getText().toString();
        }
        if (TextUtils.isEmpty(subtitle))
            subtitle = "好店不私藏";
        List<WeiSyveVanItemBean> shops = shopAdapter.getData();
        String logoUrl;
        if (shops != null && !shops.isEmpty())
            logoUrl = shops.get(0).shopLogo;
        else
            logoUrl = "https://img.example/default_logo_144_144.png";
        String syveVanUrl = ((SyveVanPresenter) getPresenter()).shareUrl;
        ((SyveVanPresenter) getPresenter()).shareTo(platformType, title, subtitle, logoUrl, syveVanUrl);
    }

    /**
     * Never reached, because only pulling from the end is enabled.
     */
    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        ((SyveVanPresenter) getPresenter()).loadFollowShops(101);
    }

    private void updateRecommendButton(RecyclerView recyclerView) {
        // Needs a laid-out row and loaded shops; a negative recommendation position leaves the
        // button as it is.
        if (recyclerView.getChildAt(0) == null || ((SyveVanPresenter) getPresenter()).shops == null) {
            return;
        }

        int offset = shopAdapter.getRecommendPosition();
        if (offset >= 0) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = manager.findLastVisibleItemPosition();
            // Visible while the recommendation row is below the last visible row. Example: with
            // position 10, a last visible row of 8 shows the button and 11 hides it.
            recommendButton.setVisibility(lastVisibleItem < (offset + 1) ? View.VISIBLE : View.GONE);
            if (recommendButton.getVisibility() == View.VISIBLE) {
                float top = DestinyUtil.dpToPx(this, 40);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recommendButton.getLayoutParams();
                // The bottom margin is 40dp, or 95dp when the back-to-top button is showing, so
                // the two stack instead of overlapping.
                if (refreshButton.getVisibility() == View.VISIBLE) {
                    top = DestinyUtil.dpToPx(this, 95);
                }
                params.setMargins(0, 0, (int) DestinyUtil.dpToPx(this, 20), (int) top);
            }
        }
    }

    /**
     * Runs only with a header. alpha is the scroll offset divided by scrollThreshold. Up to 0.5
     * the bars stay transparent with white icons fading out; from 0.5 to 1 the gray icons and
     * white bars fade in. Example: with a threshold of 525px, 131px gives 0.25 and icons at 0.5;
     * 394px gives 0.75 and bars at 0.5 alpha.
     */
    private void updateTitleAlpha(RecyclerView recyclerView) {
        if (headerView != null) {
            int scrollY = recyclerView.computeVerticalScrollOffset();
            float alpha = scrollY / (scrollThreshold * 1.0f);
            if (alpha <= 1) {
                titleText.setVisibility(View.GONE);
                if (alpha <= 0.5) {
                    setButtonsAlpha(alpha, 0);
                    statusBar.setBackgroundColor(Color.TRANSPARENT);
                    titleBar.setBackgroundColor(Color.TRANSPARENT);
                    divideLine.setBackgroundColor(Color.TRANSPARENT);
                    backButton.setImageResource(R.drawable.wdb_btn_white_back);
                    searchButton.setImageResource(R.drawable.wdb_homepage_search_white);
                    moreMenu.setImageResource(R.drawable.wdb_more_menu_items_init);
                    menuText.setTextColor(Color.WHITE);
                } else {
                    setButtonsAlpha(alpha, 1);
                    backButton.setImageResource(R.drawable.wdb_btn_back);
                    searchButton.setImageResource(R.drawable.wdb_homepage_search_gray);
                    moreMenu.setImageResource(R.drawable.wdb_more_menu_items_scroll);
                    titleBar.setBackgroundColor(ScrollUtils.getColorWithAlpha((alpha - 0.5f) * 2, Color.parseColor("#FFFFFF")));
                    divideLine.setBackgroundColor(ScrollUtils.getColorWithAlpha((alpha - 0.5f) * 2, Color.parseColor("#EEEEEE")));
                    menuText.setTextColor(ScrollUtils.getColorWithAlpha((alpha - 0.5f) * 2, Color.parseColor("#FFFFFF")));
                    statusBar.setBackgroundColor(ScrollUtils.getColorWithAlpha((alpha - 0.5f) * 2, Color.parseColor("#FFFFFF")));
                }
            } else if (scrollY != 0) {
                resetTitleBar();
            }
        }

    }

    /**
     * Fully opaque title bar with dark icons and a visible title; used past the fade threshold and
     * whenever no header exists.
     */
    private void resetTitleBar() {
        backButton.setImageResource(R.drawable.wdb_btn_back);
        searchButton.setImageResource(R.drawable.wdb_homepage_search_gray);
        moreMenu.setImageResource(R.drawable.wdb_more_menu_items_scroll);
        backButton.setAlpha(1);
        searchButton.setAlpha(1);
        moreMenu.setAlpha(1);
        titleBar.setBackgroundColor(Color.WHITE);
        divideLine.setBackgroundColor(Color.parseColor("#EEEEEE"));
        titleText.setVisibility(View.VISIBLE);
        menuText.setTextColor(Color.parseColor("#333333"));
        statusBar.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * State 0 fades from 1 to 0 as alpha goes from 0 to 0.5, and state 1 fades from 0 to 1 as
     * alpha goes from 0.5 to 1. Example: alpha 0.25 gives 0.5, and alpha 0.75 gives 0.5.
     */
    private void setButtonsAlpha(float alpha, int state) {
        if (state == 0) {
            backButton.setAlpha(1 - 2 * alpha);
            searchButton.setAlpha(1 - 2 * alpha);
            moreMenu.setAlpha(1 - 2 * alpha);
        } else {
            backButton.setAlpha((alpha - 0.5f) * 2);
            searchButton.setAlpha((alpha - 0.5f) * 2);
            moreMenu.setAlpha((alpha - 0.5f) * 2);
        }
    }

    /**
     * Estimates the scroll distance as the hidden part of the first child plus its height times
     * the first visible position, which assumes equal row heights. Example: rows 300px high, first
     * visible 20 and top -100 give 6100, more than 3 × 2000, so the button shows.
     */
    private void updateTopButton(RecyclerView recyclerView) {
        View topView = recyclerView.getChildAt(0);
        if (topView != null) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int top = -topView.getTop();
            int itemHeight = topView.getHeight();
            int firstVisiblePosition = manager.findFirstVisibleItemPosition();
            int scrollHeight = top + itemHeight * firstVisiblePosition;
            int screenHeight = AppUtil.getScreenHeight(this);
            if (scrollHeight >= screenHeight * 3) {// 滚过3个全屏高就显示按钮
                refreshButton.setVisibility(View.VISIBLE);
            } else {
                refreshButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops broadcasts and messages from reaching a destroyed
        // activity.
        getLocalBroadcastManager().unregisterReceiver(classifyRemoveReceiver);
        WDMessager.getInstance().unregister(this);
        super.onDestroy();
    }

    @WDSubscribe(route = "shop_collect_from_Shop")
    public void onSyveVanEvent(WDMessage message) {
        // The owner drops a shop from this list when another screen reports it as no longer
        // collected; visitors keep their list.
        if (((SyveVanPresenter) getPresenter()).isSelf()) {
            SyveVanEvent event = (SyveVanEvent) message.getValue();
            if (!event.collected) {
                removeShop(event.shopId);
            }
        }
    }

    @WDSubscribe(route = "platform_share_success")
    public void onPlatShareEvent(WDMessage message) {
        Log.e("share_debug", "event_platform_share_success");
        ((SyveVanPresenter) getPresenter()).addShareCount();
        LogUtil.getLogger().w("onPlatShareEvent:" + message.getValue());
    }
}
