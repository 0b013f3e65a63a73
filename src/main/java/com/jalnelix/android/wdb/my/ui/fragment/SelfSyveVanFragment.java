/*
 * Shows the shops in one collected-shop group as a pull-to-load list with a fading title bar, an
 * optional header of group stats, and recommendation rows appended after the collected shops.
 * onVisible reads the route parameters into the presenter and starts loadShops(100). The presenter
 * answers through the view callbacks: onShopsLoaded (100 replaces the rows, 101 appends a page),
 * onShopInfo (empty states or recommendations) and onGroupState (tip and placeholder rows). Most
 * decisions read presenter fields such as groupId, groupName, shops, startPage, firstLoad,
 * isOwnGroup() and isAllGroup(), and some of them are written back from here. Local broadcasts and
 * routed messages delete or update rows and header text from outside, and scroll callbacks drive
 * the floating buttons and title-bar colours.
 */
package com.jalnelix.android.wdb.my.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.components.dialog.WDBCommonBottomSheet;
import com.jalnelix.android.lib.components.navigation.WDBTitleBar;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.BaseMVPFragment;
import com.jalnelix.android.wdb.business.common.group.collect.bean.SyveVanEvent;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.fenvolin.qualator.buyer.model.collectshop.ActionResponse;
import com.fenvolin.qualator.buyer.model.collectshop.CollectCPCBean;
import com.fenvolin.qualator.buyer.model.collectshop.SyveVanProduct;
import com.fenvolin.qualator.buyer.request.UpdateCollectGroupRequest;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.fenvolin.qualator.buyer.model.collectshop.WeishopCollectShopBean;
import com.jalnelix.android.wdb.my.ui.activity.SelectClassifyActivity;
import com.jalnelix.android.wdb.my.ui.adapter.CollectShopAdapter;
import com.jalnelix.android.wdb.my.ui.presenter.SelfSyveVanPresenter;
import com.jalnelix.android.wdb.my.ui.view.SyveVanView;
import com.jalnelix.android.wdb.my.util.LoginJumper;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.my.util.FromMineTagger;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的集合
 *
 */
public class SelfSyveVanFragment extends BaseMVPFragment<SyveVanView, SelfSyveVanPresenter> implements View.OnClickListener, LoadingInfoView.RefreshListener, CollectShopAdapter.CollectCallback, SyveVanView, ShareDialog.OnShareListener, OnRefreshListener {

    protected LoadingInfoView loadingInfoView;
    /**
     * Back-to-top button; updateToTopButton shows it after about three screen heights of
     * scrolling, and tapping it jumps to position 0.
     */
    protected ImageView refreshButton;
    protected WDBMoreMenu moreMenu;
    /**
     * Holds the per-shop menu last opened by onItemClick; each menu action in onClick dismisses it
     * before acting on the tagged shop.
     */
    protected PopupWindow popupWindow;
    protected WdRecyclerView recyclerView;
    /**
     * Created again on every onVisible call, with the own-group flag passed in at that moment.
     */
    protected CollectShopAdapter adapter;
    protected WDBTitleBar titleBar;
    /**
     * Container whose background onContentScrolled fades from transparent to white as the header
     * scrolls away.
     */
    protected View titleBarContainer;
    /**
     * Assigned in initStatusBar, which runs after onVisible in onViewCreated, so it is still null
     * while onVisible runs.
     */
    protected View statusBarView;
    /**
     * Inflated lazily by fillHeader; while it is null the list has no header row, and
     * onShopRemoved then uses data indexes as adapter positions unchanged.
     */
    protected View headerView;
    protected VIcon searchIcon;
    /**
     * Stays hidden until updateManageButton finds a group owned by the user that is not the
     * all-shops group; nothing in this class hides it again.
     */
    protected TextView manageButton;
    /**
     * Action of the local broadcast sent after a successful group deletion, carrying the deleted
     * id in the classifyId extra.
     */
    public static final String ACTION_DELETE_CLASSIFY_SUCCESS = "delete_classify_success";
    /**
     * 推荐按钮
     */
    protected ImageView recommendButton;
    /**
     * No-more-data footer, inflated once by addNoMoreFoot and reused.
     */
    protected TextView footView;
    /**
     * Registered in onVisible for remove and update actions and unregistered in onDestroyView.
     */
    protected ClassifyBroadcastReceiver classifyReceiver = new ClassifyBroadcastReceiver();
    /**
     * Taken from the topShopId parameter, or from shopId when that is empty, and handed to the
     * presenter on the first load.
     */
    private String topShopId = "";
    /**
     * Taken from classifyId, or from groupId when that is empty; it is sent as groupId in every
     * exposure report.
     */
    private String classifyId;
    /**
     * Copy of isOwnGroup() taken in onVisible; exposure reports send it as type "1" (true) or "0"
     * (false).
     */
    private boolean isSpecialGroup = false;
    /**
     * Scroll distance in pixels (175dp) over which onContentScrolled fades the title bar; set in
     * initStatusBar.
     */
    private int headerHeight;
    /**
     * Adapter position just after the type-99 row added by onGroupState, set to the data size
     * before that row plus one. With 10 rows before it this is 11, so a recommendation row at
     * position 13 is reported with index 2.
     */
    private int headerOffset = 0;

    @Override
    public SelfSyveVanPresenter createPresenter() {
        return newSelfShopPresenter();
    }

    /**
     * Public and non-final, so a subclass can override it to supply a different presenter to
     * createPresenter.
     */
    public SelfSyveVanPresenter newSelfShopPresenter() {
        return new SelfSyveVanPresenter();
    }

    public SelfSyveVanFragment() {
        try {

        } finally {
            // Registration lets the WDSubscribe-annotated methods at the end receive routed
            // messages; onDestroyView removes it.
            WDMessager.getInstance().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wdb_my_activity_shop_collect, container, false);
        initViews(root);
        // Registering again here covers a view rebuilt after onDestroyView, which unregisters this
        // fragment.
        WDMessager.getInstance().register(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before initStatusBar, so onVisible must not touch statusBarView or headerHeight.
        onVisible();
        initStatusBar(view);
    }

    private void initViews(View root) {
        recyclerView = root.findViewById(R.id.listview_shops);
        refreshButton = root.findViewById(R.id.wdb_refresh_btn);
        recommendButton = root.findViewById(R.id.wdb_recommand_btn);
        titleBarContainer = root.findViewById(R.id.title_bar);
        titleBar = root.findViewById(R.id.toolbar);
        // The title bar's back view delegates to the host activity's back handling, so a fragment
        // stacked in an activity pops or closes the same way as the hardware back key.
        titleBar.getLeftBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The more-menu, search icon and manage text are built in code with no ids, so onClick
        // tells them apart by identity before its id-based dispatch.
        moreMenu = new WDBMoreMenu(getContext());
        titleBar.addRightView(0, moreMenu);
        searchIcon = new VIcon(getContext(), null, 0);
        searchIcon.setIconData("&#xe79e;");
        searchIcon.setOnClickListener(this);
        titleBar.addRightIconView(0, searchIcon);
        manageButton = new TextView(getContext());
        manageButton.setText("管理");
        // Hidden and unclickable by default; only updateManageButton turns it on.
        manageButton.setVisibility(View.GONE);
        manageButton.setClickable(false);
        manageButton.setOnClickListener(this);
        titleBar.addRightView(0, manageButton);
        loadingInfoView = root.findViewById(R.id.loading);

        // Only pulling from the end is enabled, which calls onPullUpToRefresh and loads the next
        // page with type 101; updateLoadMoreState later turns pulling off.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setOnRefreshListener(this);
        recyclerView.getContentView().addOnScrollListener(new CollectScrollListener());
        loadingInfoView.setRefreshListener(this);
        refreshButton.setOnClickListener(this);
        recommendButton.setOnClickListener(this);
        moreMenu.setOnClickListener(this);
        new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstPosition, int lastPosition) {
                // The adapter is created in onVisible, after initViews, so a report arriving
                // before that is ignored.
                if (adapter == null) return;
                reportExposure(firstPosition, lastPosition);
            }
        });
    }

    private void reportExposure(int firstVisibleItemPosition, int lastVisibleItemPosition) {
        // One map is reused for every row and cleared at the start of each row, so no key from one
        // row leaks into the next.
        NullMap<String, String> properties = new NullMap<>();
        // The visible range is capped at the data size, so positions beyond the data rows are
        // never read.
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition && i < adapter.getData().size(); i++) {
            WeiSyveVanItemBean item = (WeiSyveVanItemBean)adapter.getItem(i);
            if (item == null) continue;
            properties.clear();
            // The try sits inside the loop, so an exception while building one row's properties
            // skips only that row and the remaining rows are still reported.
            try {
                switch (item.type) {
                    // Rows of type 0 are reported as collected shops, with the raw adapter
                    // position as positionIndex.
                    case 0:
                        properties.put("groupId", classifyId);
                        properties.put("type", isSpecialGroup ? "1" : "0");
                        properties.put("shopId", item.shopId);
                        if (!TextUtils.isEmpty(item.spoor)) {
                            properties.put("spoor", item.spoor);
                        }
                        if (!TextUtils.isEmpty(item.adsk)) {
                            properties.put("adsk", item.adsk);
                        }
                        properties.put("positionIndex", i + "");
                        // Hot-sale item ids are joined with underscores: ids 11, 12 and 13 give
                        // "11_12_13" after the trailing underscore is cut off, and an empty list
                        // gives "".
                        StringBuilder stringBuilderItemId = new StringBuilder();
                        for (SyveVanProduct product : item.hotSaleItems) {
                            stringBuilderItemId.append(product.itemId).append("_");
                        }
                        String itemIds = "";
                        if (stringBuilderItemId.length() > 0) {
                            itemIds = stringBuilderItemId.substring(0, stringBuilderItemId.length() - 1);
                        }

                        properties.put("itemId", itemIds);

                        properties.put("name", "collect_shop");

                        //曝光上报
                        WDUT.trackExposure(properties);
                        break;
                    // Types 1 and 2 share one report named sug_shop, whose index counts from
                    // headerOffset instead of from the top of the list.
                    case 1:
                    case 2:
                        properties.put("groupId", classifyId);
                        properties.put("type", isSpecialGroup ? "1" : "0");
                        properties.put("shopId", item.shopId);
                        properties.put("index", (i - headerOffset) + "");
                        if (!TextUtils.isEmpty(item.spoor)) {
                            properties.put("spoor", item.spoor);
                        }
                        if (!TextUtils.isEmpty(item.adsk)) {
                            properties.put("adsk", item.adsk);
                        }
                        StringBuilder stringBuilderRecommendItemId = new StringBuilder();
                        for (SyveVanProduct product : item.hotSaleItems) {
                            stringBuilderRecommendItemId.append(product.itemId).append("_");
                        }
                        String recommendItemIds = "";
                        if (stringBuilderRecommendItemId.length() > 0) {
                            recommendItemIds = stringBuilderRecommendItemId.substring(0, stringBuilderRecommendItemId.length() - 1);
                        }

                        properties.put("itemId", recommendItemIds);

                        properties.put("name", "sug_shop");

                        //曝光上报
                        WDUT.trackExposure(properties);
                        break;
                    // Type 98 rows bundle several promoted items into one report, with each field
                    // joined across all of them.
                    case 98:
                        if (item != null && item.cpcItems != null && !CollectionUtil.isEmpty(item.cpcItems.itemInfos)) {
                            List<CollectCPCBean> itemInfos = item.cpcItems.itemInfos;
                            StringBuilder shopIds = new StringBuilder();
                            StringBuilder cpcItemIds = new StringBuilder();
                            StringBuilder spoors = new StringBuilder();
                            StringBuilder adsks = new StringBuilder();

                            // Every element but the last gets a separator, so sellers A, B and C
                            // give "A_B_C" for shopId, and the spoor and adsk lists use "~"
                            // instead.
                            for (int j = 0; j >= 0 && j < itemInfos.size(); j++) {
                                if (j != itemInfos.size() - 1) {
                                    shopIds.append(itemInfos.get(j).sellerId).append("_");
                                    cpcItemIds.append(itemInfos.get(j).itemId).append("_");
                                    spoors.append(itemInfos.get(j).spoor).append("~");

                                    adsks.append(itemInfos.get(j).adsk).append("~");
                                } else {
                                    shopIds.append(itemInfos.get(j).sellerId);
                                    cpcItemIds.append(itemInfos.get(j).itemId);
                                    spoors.append(itemInfos.get(j).spoor);

                                    adsks.append(itemInfos.get(j).adsk);
                                }
                            }
                            properties.put("shopId", shopIds.toString());
                            properties.put("itemId", cpcItemIds.toString());
                            // A row-level spoor, when present, replaces the joined per-item
                            // spoors.
                            properties.put("spoor", TextUtils.isEmpty(item.cpcItems.spoor) ? spoors.toString() : item.cpcItems.spoor);
                            properties.put("adsk", adsks.toString());
                            properties.put("positionIndex", i + "");
                            properties.put("groupId", classifyId);
                            WDUT.trackExposure(properties);
                        } else {
                            // An empty CPC row is skipped, and the rows after it are still
                            // reported in this pass.
                            continue;
                        }
                        break;
                    // Other types, including the 99 and 100 rows added by onGroupState and
                    // addPlaceholder, send no exposure.
                    default:
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void initStatusBar(View view) {
        statusBarView = view.findViewById(R.id.status);
        // From API 21 the spacer takes the system status-bar height and starts transparent, so the
        // header image can show behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            params.height = AppUtil.getStatusHeight(getContext());
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
        }
        headerHeight = (int)DestinyUtil.dpToPx(getContext(), 175);
    }

    private void onMoreClick(View v) {
        showMoreMenu();
    }

    @Override
    protected void onVisible() {
        // A non-empty topShopId takes priority over shopId, and a non-empty classifyId over
        // groupId, so either parameter name can open the page.
        if (!TextUtils.isEmpty(mParams.get("topShopId"))) {
            topShopId = mParams.get("topShopId");
        } else {
            topShopId = mParams.get("shopId");
        }
        if (!TextUtils.isEmpty(mParams.get("classifyId"))) {
            classifyId = mParams.get("classifyId");
        } else {
            classifyId = mParams.get("groupId");
        }
        //如果是跳转到未分类就判断有没有登录
        if (TextUtils.equals(classifyId, "0") && !WdLogin.getInstance().isLogin()) {
            WdLogin.getInstance().jumpToLoginPage(getContext());
        }
        String userId = mParams.get("userId");

        // The presenter is set up and asked for the first page only while firstLoad is set, so a
        // later onVisible keeps the loaded state but still rebuilds the adapter below.
        if (((SelfSyveVanPresenter)getPresenter()).firstLoad) {
            ((SelfSyveVanPresenter)getPresenter()).groupId = classifyId;
            ((SelfSyveVanPresenter)getPresenter()).topShopId = topShopId;
            ((SelfSyveVanPresenter)getPresenter()).setUserId(userId);
            ((SelfSyveVanPresenter)getPresenter()).loadShops(100);
        }
        isSpecialGroup = ((SelfSyveVanPresenter)getPresenter()).isOwnGroup();
        // A fresh adapter starts empty, and rows reach it through the presenter callbacks below.
        adapter = new CollectShopAdapter(((SelfSyveVanPresenter)getPresenter()).isOwnGroup());
        recyclerView.setAdapter(adapter);
        recyclerView.setItemDecoration(null);
        adapter.setCallback(this);
        // Both actions are handled by ClassifyBroadcastReceiver: one removes a shop row, the other
        // rewrites the group name, description, image and privacy.
        IntentFilter intentFilter = new IntentFilter("remove_classify_success");
        intentFilter.addAction("update_classify_success");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(classifyReceiver, intentFilter);
    }

    private void shareShop() {
        // This fragment is passed as the share listener, so the chosen channel comes back through
        // onShare.
        FollowCommonUtil.showShareDialog(getContext(), this, true, false, false);
    }

    @Override
    public void showLoading() {
        loadingInfoView.showLoading();
    }

    @Override
    public void onShopsLoaded(int type, WeishopCollectShopBean shopBean) {
        // Called first on every result, so the pull-to-load spinner stops whichever page arrived.
        recyclerView.onRefreshComplete();
        // Type 100 is a first page that replaces all rows and rebuilds the header; type 101 only
        // appends the next page.
        if (type == 100) {
            adapter.setNewData(shopBean.shops);
            updateManageButton(shopBean.delete);
            // Named groups get the image header; the all-shops group has no header, so the title
            // bar is made opaque at once and the list is pushed below it.
            if (!((SelfSyveVanPresenter)getPresenter()).isAllGroup()) {
                fillHeader(shopBean.flShopGroupBackgroud, shopBean.groupRemark, shopBean.hide, shopBean);
            } else {
                titleBar.setTitle(((SelfSyveVanPresenter)getPresenter()).groupName);
                resetTitleBarStyle();
                ((FrameLayout.LayoutParams)recyclerView.getLayoutParams()).setMargins(0, (int)(AppUtil.getStatusHeight(getContext()) + DestinyUtil.dpToPx(getContext(), 51)), 0, 0);
            }
            HashMap<String, String> params = new HashMap<>(1);
            // The page property type is "1" when hide equals "0" and "0" for any other value,
            // including null.
            params.put("type", "0".equals(shopBean.hide) ? "1" : "0");
            WDUT.updatePageProperties(params);
            recyclerView.callReport();
        } else if (type == 101) {
            adapter.addData(shopBean.shops);
        }
    }

    private void updateManageButton(boolean isDeleted) {
        // Deleted groups keep the default search icon and never get the manage button.
        if (isDeleted) {
            return;
        }
        boolean ownGroup = (!((SelfSyveVanPresenter)getPresenter()).isAllGroup() && ((SelfSyveVanPresenter)getPresenter()).isOwnGroup());
        if (ownGroup) {
            manageButton.setVisibility(View.VISIBLE);
            manageButton.setClickable(true);
            searchIcon.setVisibility(View.GONE);
            searchIcon.setClickable(false);
        }
    }

    /**
     * 显示分享菜单
     */
    private void showMoreMenu() {
        // Sharing is offered only when there is a share URL, at least one row, and the group is
        // not the all-shops group.
        boolean hideShare = (TextUtils.isEmpty(((SelfSyveVanPresenter)getPresenter()).shareUrl) || adapter.getCount() == 0 || ((SelfSyveVanPresenter)getPresenter()).isAllGroup());
        ArrayList<WDBPopMenuHelper.WDBMenu> menuList = WDBPopMenuHelper.buildMenus(WDBPopMenuHelper.WDBMenu.MenuType.MSG, WDBPopMenuHelper.WDBMenu.MenuType.MAIN, WDBPopMenuHelper.WDBMenu.MenuType.FEEDBACK);
        if (!hideShare) {
            WDBPopMenuHelper.appendMenus(menuList, WDBPopMenuHelper.WDBMenu.MenuType.SHARE);
        }

        WDBPopMenuHelper.showPopMenu(getContext(), moreMenu, menuList, new WDBPopMenuHelper.OnWDBMenuClickListener() {
            @Override
            public void onMenuClick(WDBPopMenuHelper.WDBMenu menu) {
                // Only the SHARE entry is handled here.
                if (WDBPopMenuHelper.WDBMenu.MenuType.SHARE == menu.mMenuType) {
                    shareShop();
                    WDUT.commitClickEvent("collect_shop_share");
                }
            }
        });
    }

    /**
     * 设置列表各类提示文字
     */
    private void bindHeader(String desc, String hide, String title, String background) {
        // Does nothing before fillHeader has created the header; after that the group-update
        // broadcast can call it on its own to refresh the texts.
        if (headerView == null) {
            return;
        }
        TextView txtTitle = headerView.findViewById(R.id.txt_title);
        //设置标题，隐藏类型----简介
        txtTitle.setText(title);
        titleBar.setTitle(title);
        // Hidden groups get the privacy icon after both titles, and the bar title is set to wrap
        // its text so the icon sits right after it.
        if (WeishopCollectShopBean.isHideGroup(hide)) {
            txtTitle.setCompoundDrawablePadding(16);
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.wdb_my_icon_privacy), null);
            titleBar.getTitleTextView().setCompoundDrawablePadding(16);
            titleBar.getTitleTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.wdb_my_icon_privacy), null);
            titleBar.getTitleTextView().getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // In a hidden group the owner never sees the follow button, while other users do.
            if (((SelfSyveVanPresenter)getPresenter()).isOwnGroup()) {
                headerView.findViewById(R.id.txt_follow).setVisibility(View.GONE);
            } else {
                headerView.findViewById(R.id.txt_follow).setVisibility(View.VISIBLE);
            }
        } else {
            // Groups that are not hidden have the icons cleared, which matters when a broadcast
            // turns privacy off on a header already drawn with them.
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            titleBar.getTitleTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        TextView txtDesc = headerView.findViewById(R.id.layout_description);
        txtDesc.setText(desc);
        // An empty description collapses its view, and onShare then falls back to its default
        // description.
        if (TextUtils.isEmpty(desc)) {
            txtDesc.setVisibility(View.GONE);
        } else {
            txtDesc.setVisibility(View.VISIBLE);
        }
        // An empty background keeps whatever image was loaded before instead of clearing it.
        if (!TextUtils.isEmpty(background)) {
            WdImageView imageBg = headerView.findViewById(R.id.img_bg);
            imageBg.load(background);
        }
    }

    /**
     * 填充列表头
     */
    private void fillHeader(String groupBg, String desc, String hide, WeishopCollectShopBean bean) {
        if (headerView == null) {
            // The header is inflated and added to the list once; later calls only rebind its
            // views.
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_my_view_shop_collect_head_self, null);
            recyclerView.addHeaderView(headerView);
        }
        if (!TextUtils.isEmpty(groupBg)) {
            WdImageView imageBg = headerView.findViewById(R.id.img_bg);
            imageBg.load(groupBg);
        }
        // The title comes from the presenter's groupName, not from the response bean.
        bindHeader(desc, hide, ((SelfSyveVanPresenter)getPresenter()).groupName, groupBg);
        if (null != bean) {
            ((TextView)headerView.findViewById(R.id.txt_view)).setText("浏览 " + NumberParser.formatLong(bean.browseNumber));

            setThanksCount(bean.favourNumber);
            setFollowCount(bean.followNumber);
            // Only for other users' groups does this attach click listeners and selection states;
            // for the owner's group the like and follow views show counts only.
            if (!((SelfSyveVanPresenter)getPresenter()).isOwnGroup()) {
                setThanksState(bean.hasThanks);
                setFollowState(bean.isFollow);
            }
        }
    }

    /**
     * 是否是本人集合,判断userId
     */
    private boolean isCurrentUser(String userId) {
        // An empty id is never the current user; otherwise both ids are compared as strings,
        // ignoring case.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        return String.valueOf(WdLogin.getInstance().getUserId()).equalsIgnoreCase(String.valueOf(userId));
    }

    /**
     * 感谢状态
     */
    private void setThanksState(boolean hasThanks) {
        TextView txtThanks = headerView.findViewById(R.id.txt_care);
        // Attaching the listener also makes the view respond to taps, which onClick handles for
        // R.id.txt_care.
        txtThanks.setOnClickListener(this);
        txtThanks.setVisibility(View.VISIBLE);
        if (hasThanks) {
            txtThanks.setSelected(true);
        } else {
            txtThanks.setSelected(false);
        }
    }

    /**
     * 关注状态
     */
    private void setFollowState(boolean isFollow) {
        TextView txtFollow = headerView.findViewById(R.id.txt_follow);
        // Setting the listener again here also makes the view clickable, which onFollowFailed
        // relies on to release the lock taken in onClick.
        txtFollow.setOnClickListener(this);
        txtFollow.setVisibility(View.VISIBLE);
        if (isFollow) {
            txtFollow.setSelected(true);
        } else {
            txtFollow.setSelected(false);
        }
    }

    private void setThanksCount(long num) {
        TextView txtThanks = headerView.findViewById(R.id.txt_care);
        // The owner always sees a number, while other users see only the label at zero: the owner
        // gets "喜欢 0" and others get "喜欢 ".
        txtThanks.setText("喜欢 " + (((SelfSyveVanPresenter)getPresenter()).isOwnGroup()
                ? NumberParser.formatLong(num) : (num == 0 ? "" : NumberParser.formatLong(num))));
        // The raw count is kept as a boxed Long in the tag; onClick and openEditClassify cast it
        // back.
        txtThanks.setTag(num);
        // Making the view clickable again releases the tap lock taken in onClick once a favour
        // result arrives.
        txtThanks.setClickable(true);
    }

    private void setFollowCount(long num) {
        TextView txtFollow = headerView.findViewById(R.id.txt_follow);
        txtFollow.setText("关注 " + (((SelfSyveVanPresenter)getPresenter()).isOwnGroup()
                ? NumberParser.formatLong(num) : (num == 0 ? "" : NumberParser.formatLong(num))));
        // openEditClassify reads this tag to pass the follower count to the edit screen.
        txtFollow.setTag(num);
        txtFollow.setClickable(true);
    }

    @Override
    public void onLoadFailed(int type, ThorException e) {
        recyclerView.onRefreshComplete();
        // A full-page error replaces the list only when no rows are shown; otherwise a toast keeps
        // the loaded rows visible.
        if (adapter.getCount() == 0) {
            showError(e);
        } else {
            ToastManager.appDefaultToast(getContext(), e);
        }
    }

    @Override
    public void hideLoading() {
        loadingInfoView.setVisibility(View.GONE);
    }

    /**
     * 删除店铺之后相应更新界面
     */
    @Override
    public void onShopRemoved(String shopId) {
        // adapter.removeShop returns the data index of the removed shop, or a negative value when
        // no row has that id.
        if (adapter.getCount() == 0) {
            return;
        }
        int index = adapter.removeShop(shopId);
        if (index < 0) {
            return;
        }
        // With a header, adapter positions are one ahead of data indexes, so data index 2 is
        // announced as position 3.
        adapter.notifyItemRemoved(headerView != null ? index + 1 : index);
        // When no shop entries remain, the rest of the rows are cleared too and the empty state
        // takes over.
        if (adapter.isShopMapEmpty()) {
            adapter.clearData();
            showEmptyView(SelfSyveVanPresenter.STATE.EMPTY, false);
        }
    }

    /**
     * 点击特别关注设置成功后的回调
     */
    @Override
    public void setSpecialCollect(String shopId, boolean isSpecialAttention) {
        List<WeiSyveVanItemBean> items = adapter.getData();
        // Only the first row with a matching shop id is changed, then the whole list is redrawn so
        // that row picks up the new flag.
        for (WeiSyveVanItemBean item : items) {
            if (item != null && TextUtils.equals(shopId, item.shopId)) {
                item.specialCollect = isSpecialAttention;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 点击屏蔽店铺回调
     */
    @Override
    public void setFeedShield(String shopId, boolean isBlockShop) {
        List<WeiSyveVanItemBean> items = adapter.getData();
        for (WeiSyveVanItemBean item : items) {
            if (item != null && TextUtils.equals(shopId, item.shopId)) {
                item.feedShield = isBlockShop;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onShopInfo(WeishopCollectShopBean shopBean) {
        // The && binds before ||: another user's hidden or deleted group shows only the title, and
        // so does the all-shops group in every case.
        boolean showTitleOnly = (!((SelfSyveVanPresenter)getPresenter()).isOwnGroup()
                && (WeishopCollectShopBean.isHideGroup(shopBean.hide) || shopBean.delete)
                || ((SelfSyveVanPresenter)getPresenter()).isAllGroup());

        recyclerView.onRefreshComplete();
        // With no rows, the empty message depends on the group: hidden beats deleted, which beats
        // plain empty. Hidden counts only for groups of other users.
        if (adapter.getCount() == 0) {
            if (WeishopCollectShopBean.isHideGroup(shopBean.hide) && !((SelfSyveVanPresenter)getPresenter()).isOwnGroup()) {
                showEmptyView(SelfSyveVanPresenter.STATE.HIDE, showTitleOnly);
            } else if (shopBean.delete) {
                showEmptyView(SelfSyveVanPresenter.STATE.DELETE, showTitleOnly);
            } else {
                showEmptyView(SelfSyveVanPresenter.STATE.EMPTY, showTitleOnly);
            }
        } else {
            // With rows present, pulling for more pages stops and recommendations are loaded
            // instead.
            updateLoadMoreState();
        }
        // The header is filled here only when the list is empty; in title-only cases just the bar
        // title is set and no header is added.
        if (shopBean != null && adapter.getCount() == 0) {
            updateManageButton(shopBean.delete);
            if (showTitleOnly) {
                titleBar.setTitle(((SelfSyveVanPresenter)getPresenter()).groupName);
                return;
            }
            fillHeader(shopBean.flShopGroupBackgroud, shopBean.groupRemark, shopBean.hide, shopBean);
        }
    }

    /**
     * 置顶
     */
    @Override
    public void moveShopToTop(String shopId) {
        WeiSyveVanItemBean shop = adapter.getShop(shopId);
        if (shop == null) {
            return;
        }
        List<WeiSyveVanItemBean> shops = adapter.getData();
        // The adapter's own list is edited in place, so the moved shop shows at index 0 after the
        // full redraw.
        shops.remove(shop);
        shops.add(0, shop);
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据店集状态添加推荐区域
     */
    @Override
    public void onGroupState(boolean hasFav, boolean isSpecialCollect, boolean isFirstLoad) {
        // For a special-attention collection no tip or recommendation rows are added at all.
        if (!isSpecialCollect) {
            ArrayList<WeiSyveVanItemBean> list;

            // With collected shops, a type-99 row and then a type-100 placeholder are appended;
            // headerOffset is taken before the 99 row is added, so it points just past it.
            if (hasFav) {
                WeiSyveVanItemBean item = new WeiSyveVanItemBean();
                item.type = 99;
                list = new ArrayList<>(2);
                list.add(item);
                headerOffset = adapter.getData().size() + 1;
                item = new WeiSyveVanItemBean();
                item.type = 100;

                list.add(item);
                adapter.addData(list);
                updateRecommendButton(recyclerView.getContentView());
            } else {
                // Without collected shops, the type-99 row is added only on the first page; then
                // onCollectClick appends the presenter's shops, adding a 100 placeholder for other
                // users' groups unless isFirstLoad is set.
                if (((SelfSyveVanPresenter)getPresenter()).startPage == 1) {
                    WeiSyveVanItemBean item = new WeiSyveVanItemBean();
                    list = new ArrayList<>();
                    item.type = 99;
                    headerOffset = adapter.getData().size() + 1;
                    list.add(item);
                    adapter.addData(list);
                }
                adapter.setSelectionFlag(isFirstLoad);
                updateRecommendButton(recyclerView.getContentView());

                onCollectClick(isFirstLoad);
            }
        }
    }

    /**
     * 添加占位view
     */
    private void addPlaceholder(int type) {
        // Appends a single bare row of the given type; onGroupState and onCollectClick use it for
        // the type-100 placeholder.
        WeiSyveVanItemBean item = new WeiSyveVanItemBean();
        ArrayList<WeiSyveVanItemBean> list = new ArrayList<>();
        item.type = type;
        list.add(item);
        adapter.addData(list);
    }

    @Override
    public void onActionResponse(ActionResponse actionResponse) {
        if (headerView == null) {
        }
    }

    /**
     * 点击感谢完成
     */
    @Override
    public void onThanksChanged(boolean isSelect, long number) {
        // setThanksCount both rewrites the number and makes the view clickable again after the tap
        // lock in onClick.
        TextView txtThanks = headerView.findViewById(R.id.txt_care);
        txtThanks.setSelected(isSelect);
        setThanksCount(number);
    }

    @Override
    public void onThanksFailed(ThorException e, long number) {
        ToastManager.appDefaultToast(getContext(), e);
        // The like view is only re-enabled; its selected state was never changed on tap, so it
        // needs no rollback.
        if (headerView != null) {
            headerView.findViewById(R.id.txt_care).setClickable(true);
        }
    }

    /**
     * 关注返回成功
     */
    @Override
    public void onFollowChanged(boolean isSelect, long number) {
        TextView txtFollow = headerView.findViewById(R.id.txt_follow);
        txtFollow.setSelected(isSelect);
        setFollowCount(number);
        // The hint toast appears only after the first successful follow; the saved flag keeps it
        // from showing again.
        if (!FileUtil.loadBoolean(getContext(), "follow_group_toast", false) && isSelect) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "可在\"我的-关注的店集\"中查看");
            FileUtil.saveBoolean(getContext(), "follow_group_toast", true);
        }

    }

    @Override
    public void onFollowFailed(ThorException e, long number) {
        ToastManager.appDefaultToast(getContext(), e);
        TextView txtFollow = headerView.findViewById(R.id.txt_follow);
        // The follow tap changed the selection before the request, so flipping the current
        // selection restores it.
        if (txtFollow != null) {
            setFollowState(!txtFollow.isSelected());
        }
    }

    /**
     * 添加shop底部 没有更多数据的提示footview
     */
    private void addNoMoreFoot() {
        // The footer is inflated on the first call only and keeps the no-data text set here.
        if (footView == null) {
            footView = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.wdb_my_view_no_more_data_footview, null);
            footView.setText(getString(R.string.wdb_my_no_data));
        }
        // Removing before adding keeps a single copy of the footer when this runs more than once.
        recyclerView.removeFooterView(footView);
        recyclerView.addFooterView(footView);
    }

    /**
     * 更新加载更多状态,更新推荐状态
     */
    private void updateLoadMoreState() {
        // No further shop pages are requested after this; the all-shops group ends with the
        // footer, and other groups go on to load recommendations.
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        if (((SelfSyveVanPresenter)getPresenter()).isAllGroup()) {
            addNoMoreFoot();
            return;
        }
        ((SelfSyveVanPresenter)getPresenter()).loadRecommendShops(((SelfSyveVanPresenter)getPresenter()).isOwnGroup());
    }

    private void showError(ThorException e) {
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(1, e);
    }

    /**
     * 分类为空的时候，显示不同的提示文字
     *
     * @param state    通过网络请求返回的状态
     * @param isHeader true：头部布局不显示，false:正常显示
     */
    private void showEmptyView(SelfSyveVanPresenter.STATE state, boolean isHeader) {//隐藏显示的时候，传true
        // A new empty view is inflated on every call and replaces the adapter's previous one.
        ViewGroup emptyView = (ViewGroup)getLayoutInflater().inflate(R.layout.wdb_my_empty_view, recyclerView.getContentView(), false);
        adapter.setEmptyView(emptyView);
        ImageView img = emptyView.findViewById(R.id.no_data_image);
        TextView txtNoData = emptyView.findViewById(R.id.no_data_tx);
        Button btnNoData = emptyView.findViewById(R.id.no_data_bt);
        img.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_no_data);
        // When only the title is shown there is no header, so the image is moved down by a third
        // of the screen and the title bar is made opaque.
        if (isHeader) {
            ((RelativeLayout.LayoutParams)img.getLayoutParams()).setMargins(0, AppUtil.getScreenHeight(getContext()) / 3, 0, 0);
            resetTitleBarStyle();
        }
        switch (state) {
            case HIDE:
                txtNoData.setText("该店集已设为隐私");
                btnNoData.setVisibility(View.GONE);
                break;
            case DELETE:
                txtNoData.setText("该店集已被删除");
                btnNoData.setVisibility(View.GONE);
                break;
            case EMPTY:
                // For the owner, the all-shops group's button leads to the home page and a named
                // group's button leads to sorting shops; other users get no button.
                if (((SelfSyveVanPresenter)getPresenter()).isOwnGroup()) {
                    if (((SelfSyveVanPresenter)getPresenter()).isAllGroup()) {
                        txtNoData.setText("该店集中还没有店铺，快去发现更多好店吧！");
                        btnNoData.setText("去首页逛逛");
                    } else {
                        txtNoData.setText(R.string.wdb_my_shop_nodata);
                        btnNoData.setText("整理店铺");
                    }
                    btnNoData.setVisibility(View.VISIBLE);
                    // The button is handled in onClick under R.id.no_data_bt, which routes by the
                    // same all-group check and closes this screen.
                    btnNoData.setOnClickListener(this);
                } else {
                    txtNoData.setText("该店集还没有店铺");
                    btnNoData.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        // After a login, the rows and footer are dropped and the first page is loaded again, so
        // the list reflects the logged-in user.
        if (LoginStatusNotificationCenter.STATUS.LOGIN_STATUS == status) {
            adapter.clearData();
            adapter.removeFooterView(footView);
            ((SelfSyveVanPresenter)getPresenter()).firstLoad = true;
            ((SelfSyveVanPresenter)getPresenter()).loadShops(100);
        }
    }

    @Override
    public void onRefresh() {
        ((SelfSyveVanPresenter)getPresenter()).firstLoad = true;
        ((SelfSyveVanPresenter)getPresenter()).loadShops(100);
    }

    private void openEditClassify() {
        HashMap<String, String> params = new HashMap<>();
        params.put("classifyId", ((SelfSyveVanPresenter)getPresenter()).groupId);
        params.put("classifyName", ((SelfSyveVanPresenter)getPresenter()).groupName);
        params.put("classifyDescription", ((SelfSyveVanPresenter)getPresenter()).groupRemark);
        params.put("classifyImage", ((SelfSyveVanPresenter)getPresenter()).groupBackground);
        params.put("isPrivacy", ((SelfSyveVanPresenter)getPresenter()).hide);
        // The follower count comes from the follow view's tag; if the header or the tag is missing
        // the cast fails and 0 is sent.
        long followCount = 0;
        try {
            followCount = (Long)headerView.findViewById(R.id.txt_follow).getTag();
        } catch (Exception ignored) {
        }
        params.put("followNum", followCount + "");
        // Opens the group editor with the current group fields; the edited values come back
        // through the update_classify_success broadcast.
        WDBRoute.createClassify(getActivity(), params, 1);
    }

    private void deleteClassify() {
        final UpdateCollectGroupRequest request = new UpdateCollectGroupRequest();
        request.groupId = ((SelfSyveVanPresenter)getPresenter()).groupId;
        // Sends the delete type for this group id, which the confirmation text says moves its
        // shops to the ungrouped list.
        request.type = "1";
        ThorManager.getInstance().getService(AresService.class).updateCollectGroup(request, new ThorCallback<SimpleResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, SimpleResponse entity) {
                onDeleteResponse(thorStatus, entity);
            }

            public void onDeleteResponse(ThorStatus thorStatus, SimpleResponse entity) {
                // On success the screen closes first, so the toast and broadcast use the
                // application context; the broadcast lets other screens drop the deleted group.
                if (entity.success) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "删除成功");
                    Intent intent = new Intent(ACTION_DELETE_CLASSIFY_SUCCESS);
                    intent.putExtra("classifyId", request.groupId);
                    LocalBroadcastManager.getInstance(AppUtil.getAppContext()).sendBroadcast(intent);
                } else {
                    ToastManager.appDefaultToast(getContext(), "删除失败");
                }
            }

            @Override
            public void onFailure(ThorException exception) {
                // A server description is shown when present; otherwise the shared request-error
                // hint is used.
                if (exception != null && !TextUtils.isEmpty(exception.getDescription())) {
                    ToastManager.appDefaultToast(getContext(), exception.getDescription());
                } else {
                    ToastManager.appDefaultToast(getContext(), EmptyViewConfig.getConfig().requestErrorHint);
                }
            }

        });
    }

    /**
     * 删除店集dialog
     */
    private void showDeleteDialog() {
        // Deletion runs only from the dialog's confirm button; the left button makes no request.
        CommonDialog.newInstance().setTitleText("删除店集").setBodyText("该店集被删除后，店集中的店铺会移动到“未分类店铺”中").setCommonButtonText("是，删除").setLeftButtonText("暂不删除").setCommonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteClassify();
            }
        }).showDialog(getContext());
    }

    @Override
    public void onClick(View view) {
        // Views built in code are matched by identity first, and each branch returns, so the id
        // switch below only sees inflated views.
        if (view == moreMenu) {
            onMoreClick(view);
            return;
        } else if (view == manageButton) {
            List<WDBCommonBottomSheet.BottomSheetCellItem> list = new ArrayList<>();
            list.add(new WDBCommonBottomSheet.BottomSheetCellItem("编辑店集", 0));
            list.add(new WDBCommonBottomSheet.BottomSheetCellItem("删除店集", 1));
            list.add(new WDBCommonBottomSheet.BottomSheetCellItem("取消", -1));
            WDBCommonBottomSheet.Builder builder = new WDBCommonBottomSheet.Builder(getContext());
            builder.itemList(list).onClickListener(new WDBCommonBottomSheet.onClickListener() {
                @Override
                public boolean onClick(int resultItemPosition) {
                    // Sheet positions 0 and 1 map to edit and delete; -1 is the cancel entry and
                    // only sends a click event.
                    switch (resultItemPosition) {
                        case 0:
                            openEditClassify();
                            WDUT.commitClickEvent("collect_shop_manage_edit");
                            break;
                        case 1:
                            showDeleteDialog();
                            break;
                        case -1:
                            WDUT.commitClickEvent("collect_shop_manage_cancel");
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            }).build().show();
            WDUT.commitClickEvent("collect_shop_manage");
            return;
        } else if (view == searchIcon) {
            WDUT.commitClickEvent("collect_search");
            Map<String, String> params = new HashMap<>();
            // Search opens with an empty keyword, tagged as coming from the mine section.
            params.put("keyword", "");
            FromMineTagger.INSTANCE.addFromMineTag(params);
            WDBRoute.searchNew(getContext(), params);
            return;
        }
        int id = view.getId();
        if (id == R.id.wdb_refresh_btn) {
            recyclerView.setSelection(0);
        } else if (id == R.id.wdb_recommand_btn) {
            scrollToRecommend();
        } else if (id == R.id.wdb_menu_drop_classify) {
            // Every menu action dismisses the popup first and then reads the shop from the tag set
            // in onItemClick.
            popupWindow.dismiss();
            WeiSyveVanItemBean data = (WeiSyveVanItemBean)view.getTag();
            SelectClassifyActivity.show(getContext(), data.shopId, ((SelfSyveVanPresenter)getPresenter()).groupId);

            HashMap<String, String> params = new HashMap<>(1);
            params.put("shopId", topShopId);
            WDUT.commitClickEvent("collect_shop_move");
        } else if (id == R.id.wdb_menu_top_shop) {
            popupWindow.dismiss();
            WeiSyveVanItemBean data = (WeiSyveVanItemBean)view.getTag();
            topShop(data.shopId);
        } else if (id == R.id.wdb_menu_remove) {
            popupWindow.dismiss();
            WeiSyveVanItemBean data = (WeiSyveVanItemBean)view.getTag();
            ((SelfSyveVanPresenter)getPresenter()).cancelCollect(data.shopId);
        } else if (id == R.id.wdb_menu_special_attentiont) {
            popupWindow.dismiss();
            HashMap<String, String> params = new HashMap<>(1);
            WeiSyveVanItemBean data = (WeiSyveVanItemBean)view.getTag();
            // focusType reports the state before the tap: "1" when turning special attention off,
            // "0" when turning it on.
            if (data.specialCollect) {
                ((SelfSyveVanPresenter)getPresenter()).disableSpecialAttention(data.shopId);
                params.put("focusType", "1");
            } else {
                ((SelfSyveVanPresenter)getPresenter()).enableSpecialAttention(data.shopId);
                params.put("focusType", "0");
            }
            WDUT.commitClickEvent("colshop_focus", params);
        } else if (id == R.id.wdb_menu_look_dynamic) {
            popupWindow.dismiss();
            HashMap<String, String> params = new HashMap<>(1);
            WeiSyveVanItemBean data = (WeiSyveVanItemBean)view.getTag();
            // blockType follows the same rule, reporting "1" when unblocking and "0" when
            // blocking.
            if (data.feedShield) {
                params.put("blockType", "1");
                ((SelfSyveVanPresenter)getPresenter()).unshieldShopFeed(data.shopId);
            } else {
                params.put("blockType", "0");
                ((SelfSyveVanPresenter)getPresenter()).shieldShopFeed(data.shopId);
            }
            WDUT.commitClickEvent("colshop_block", params);
        } else if (id == R.id.no_data_bt) { //去首页走走或者去整理分组
            // The all-shops group sends the user to the home page; a named group opens the
            // ungrouped group "0" so shops can be sorted into it.
            if (((SelfSyveVanPresenter)getPresenter()).isAllGroup()) {
                WDBRoute.home(getContext(), "home");
            } else {
                WDBRoute.syveVan(getContext(), "0", "未分类店铺");
            }
            getActivity().finish();
            WDUT.commitClickEvent("collect_shop_sort");
        } else if (id == R.id.txt_care) {
            // Without a login, only the login page opens and no favour request is made.
            if (!AuthorityManager.isLogin(getContext())) {
                LoginJumper.openLoginPage(getContext());
                return;
            }
            // Stays unclickable until the request succeeds or fails, which blocks repeat taps
            // while the request is in flight.
            view.setClickable(false);
            // The count passed to the presenter is the one stored by setThanksCount.
            long num = (Long)view.getTag();
            boolean isSelect = view.isSelected();

            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", ((SelfSyveVanPresenter)getPresenter()).groupId);
            if (isSelect) {
                ((SelfSyveVanPresenter)getPresenter()).cancelFavour(num);
                WDUT.commitClickEvent("collect_shop_thx_cancel", params);
            } else {
                ((SelfSyveVanPresenter)getPresenter()).addFavour(num);
                WDUT.commitClickEvent("collect_shop_thx", params);
            }
        } else if (id == R.id.txt_follow) {
            // Following also needs a login; without it only the login page opens.
            if (!AuthorityManager.isLogin(getContext())) {
                LoginJumper.openLoginPage(getContext());
                return;
            }
            boolean isSelect = view.isSelected();
            long num = (Long)view.getTag();

            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", ((SelfSyveVanPresenter)getPresenter()).groupId);

            // Follow is toggled in the UI before the request returns. onFollowFailed flips it
            // back. The view is disabled after setFollowState, whose setOnClickListener would make
            // it clickable again, and stays so until the request succeeds or fails.
            setFollowState(!isSelect);
            view.setClickable(false);
            if (isSelect) {
                ((SelfSyveVanPresenter)getPresenter()).unfollowGroup(num);
                WDUT.commitClickEvent("collect_shop_col_cancel", params);
            } else {
                ((SelfSyveVanPresenter)getPresenter()).followGroup(num);
                WDUT.commitClickEvent("collect_shop_col", params);
            }
        }
    }

    /**
     * 点击了右下角推荐按钮，就滚动指定到"为你推荐"的位置
     */
    private void scrollToRecommend() {
        // Does nothing when there are no rows.
        if (adapter.getCount() <= 0) return;

        // In the owner's group a type-100 last row is the placeholder, so it is swapped for the
        // presenter's shops; otherwise the list scrolls to the tip row.
        if (((SelfSyveVanPresenter)getPresenter()).isOwnGroup()) {
            WeiSyveVanItemBean lastItem = (WeiSyveVanItemBean)adapter.getItem(adapter.getCount() - 1);
            if (lastItem.type != 100) {
                int tipIndex = adapter.indexOfTip();
                smoothScrollTo(tipIndex);
            } else {
                onCollectClick(true);
            }
        } else {
            // For other users' groups the target is the row just after the tip: a tip at 12
            // scrolls to 13.
            int tipIndex = adapter.indexOfTip();
            smoothScrollTo(tipIndex + 1);
        }
        WDUT.commitClickEvent("collect_shop_tosug");
    }

    /**
     * 置顶
     */
    private void topShop(String shopId) {
        ((SelfSyveVanPresenter)getPresenter()).topShop(shopId);
        HashMap<String, String> params = new HashMap<>(1);
        params.put("shopId", shopId);
        WDUT.commitClickEvent("collect_shop_top");
    }

    @Override
    public void onItemClick(View view, WeiSyveVanItemBean shop) {
        // A new menu is inflated and a new popup created on every tap, replacing the one in
        // popupWindow.
        View menu = View.inflate(getContext(), R.layout.wdb_my_dialog_shop_edit, null);
        popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        //获取控件x,y
        int[] viewLocation = new int[2];
        final View rootView = menu.findViewById(R.id.root_view);
        //PopupWindow高度为222
        int popHeight = AppUtil.DensityUtil.dip2px(getContext(), 222);
        view.getLocationOnScreen(viewLocation);
        int h = AppUtil.getScreenHeight(getContext());
        //大于屏幕一半，弹窗显示在item上方
        if (viewLocation[1] > h / 2) {
            menu.setPadding(0, 0, AppUtil.DensityUtil.dip2px(getContext(), 13), AppUtil.DensityUtil.dip2px(getContext(), 2));
            rootView.setBackgroundResource(R.drawable.wdb_my_pop_window_down_bg);
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, viewLocation[0], viewLocation[1] - popHeight);
        } else {
            //不大于一半，弹窗显示在item下方
            rootView.setBackgroundResource(R.drawable.wdb_my_pop_window_bg);
            menu.setPadding(0, 0, AppUtil.DensityUtil.dip2px(getContext(), 13), 0);
            popupWindow.showAsDropDown(view, 0, 0);
        }
        rootView.setPadding(AppUtil.DensityUtil.dip2px(getContext(), 12), 0, AppUtil.DensityUtil.dip2px(getContext(), 12), AppUtil.DensityUtil.dip2px(getContext(), 2));
        final Window window = getActivity().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is dimmed to 60% while the menu is open and set back to full opacity when it
        // is dismissed, by a tap outside or by a menu action.
        params.alpha = 0.60f;
        window.setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.alpha = 1.0f;
                window.setAttributes(attributes);
            }
        });
        View topShopMenu = menu.findViewById(R.id.wdb_menu_top_shop);
        View dropMenu = menu.findViewById(R.id.wdb_menu_drop_classify);
        View removeMenu = menu.findViewById(R.id.wdb_menu_remove);
        TextView specialMenu = menu.findViewById(R.id.wdb_menu_special_attentiont);
        TextView lookDynamicMenu = menu.findViewById(R.id.wdb_menu_look_dynamic);

        // Both toggle labels show the action that a tap would take, based on the shop's current
        // flags.
        if (shop.specialCollect) {
            specialMenu.setText("取消特别关注");
        } else {
            specialMenu.setText("特别关注");
        }

        if (shop.feedShield) {
            lookDynamicMenu.setText("取消屏蔽动态");
            lookDynamicMenu.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wdb_my_menu_collect_look_dynamic), null, null, null);
        } else {
            lookDynamicMenu.setText("屏蔽动态");
            lookDynamicMenu.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wdb_my_menu_collect_cancel_dynamic), null, null, null);
        }

        // Every action view carries the shop as its tag and routes to onClick, which dispatches by
        // view id.
        topShopMenu.setTag(shop);
        dropMenu.setTag(shop);
        removeMenu.setTag(shop);
        specialMenu.setTag(shop);
        lookDynamicMenu.setTag(shop);
        topShopMenu.setOnClickListener(this);
        dropMenu.setOnClickListener(this);
        removeMenu.setOnClickListener(this);
        specialMenu.setOnClickListener(this);
        lookDynamicMenu.setOnClickListener(this);
    }

    @Override
    public void onViewMore() {
        ((SelfSyveVanPresenter)getPresenter()).loadRecommendShops(((SelfSyveVanPresenter)getPresenter()).isOwnGroup());
    }

    @Override
    public void onCollectClick(boolean keyboardOpen) {
        // In the owner's group, or after the first page, the last row is dropped before the
        // presenter's shops are appended; in the owner's group scrollToRecommend calls this when
        // that row is the type-100 placeholder.
        if (((SelfSyveVanPresenter)getPresenter()).isOwnGroup() || ((SelfSyveVanPresenter)getPresenter()).startPage != 1) {
            adapter.getData().remove(adapter.getData().size() - 1);
            adapter.notifyItemRemoved(adapter.getItemCount());
        }
        adapter.getData().size();
        adapter.addData(((SelfSyveVanPresenter)getPresenter()).shops);

        // For other users' groups, a type-100 placeholder is appended at the end unless
        // keyboardOpen is set.
        if (!((SelfSyveVanPresenter)getPresenter()).isOwnGroup() && !keyboardOpen) {//非自己或者保证在推荐下没有这个属性
            addPlaceholder(100);
        }
        // Only the owner's list ends with the no-more-data footer here.
        if (((SelfSyveVanPresenter)getPresenter()).isOwnGroup()) {
            addNoMoreFoot();
        }
    }

    /**
     * 滚动到指定位置
     *
     * @param position 指定位置
     */
    private void smoothScrollTo(int position) {
        // SNAP_TO_START scrolls until the target row's top meets the list's top, rather than
        // stopping once the row is just visible.
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getContentView().getLayoutManager();
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    @Override
    public void onShare(int shareType) {
        // The share title is the title bar's current text, which bindHeader or the all-group
        // branch set to the group name.
        String title = titleBar.getTitleTextView().getText().toString();
        String desc;
        if (null != headerView) {
            TextView txtDesc = headerView.findViewById(R.id.layout_description);
            if (TextUtils.isEmpty(txtDesc.getText())) {
                desc = null;
            } else {
                desc = txtDesc.getText().toString();
            }
        } else {
            desc = null;
        }
        // An empty or missing description falls back to a fixed default text.
        if (TextUtils.isEmpty(desc)) {
            desc = "好店不私藏";
        }
        List<WeiSyveVanItemBean> items = adapter.getData();

        // The first row's shop logo is the share icon; an empty list uses a fixed default image
        // address.
        String iconUrl = (items != null && !items.isEmpty()) ? items.get(0).shopLogo : "https://img.example/hz_img_2a6000000164b7209d0f0a02853e_144_144_unadjust.png";
        String url = ((SelfSyveVanPresenter)getPresenter()).shareUrl;
        ((SelfSyveVanPresenter)getPresenter()).shareGroup(shareType, title, desc, iconUrl, url);
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        ((SelfSyveVanPresenter)getPresenter()).loadShops(101);
    }

    /**
     * 上下滑动时判断是否显示为你推荐按钮
     */
    private void updateRecommendButton(RecyclerView recyclerView) {
        // Leaves the button as it is when the list has no child views, the presenter has no shops,
        // or there is no tip row.
        View c = recyclerView.getChildAt(0);
        if (c == null) return;

        if (((SelfSyveVanPresenter)getPresenter()).shops == null) {
            //在没有拿到店铺数据的情况下，不做任何展示
            return;
        }

        int passNum = adapter.indexOfTip();
        if (passNum < 0) return;//如果不包含"为你推荐"的话就return
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        // The button shows until the row after the tip is on screen: with the tip at 8, a last
        // visible position of 8 shows it and 9 hides it.
        boolean needScroll = layoutManager.findLastVisibleItemPosition() < passNum + 1;
        recommendButton.setVisibility(needScroll ? View.VISIBLE : View.GONE);
        if (recommendButton.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)recommendButton.getLayoutParams();
            float top = DestinyUtil.dpToPx(getContext(), 40);
            // When the back-to-top button is visible, this button moves up from 40dp to 95dp above
            // the bottom so the two do not overlap.
            if (refreshButton.getVisibility() == View.VISIBLE) {
                top = DestinyUtil.dpToPx(getContext(), 95);
            }
            params.setMargins(0, 0, (int)DestinyUtil.dpToPx(getContext(), 20), (int)top);
        }
    }

    private void onContentScrolled(RecyclerView recyclerView, int offset) {
        // Lists without a header keep the opaque bar that resetTitleBarStyle set.
        if (headerView == null) {
            return;
        }
        // The fade runs from 0 to 1 over headerHeight: with a 525px header, an offset of 131 gives
        // about 0.25 and an offset of 394 about 0.75.
        float alpha = offset / (headerHeight * 1.0f);
        Log.w("dyChangeToolbar", "alpha:" + alpha + "offset：" + offset);
        // While the header is still partly visible, the bar title stays hidden; only
        // resetTitleBarStyle shows it again.
        if (alpha <= 1.0f) {
            titleBar.getTitleTextView().setVisibility(View.GONE);
            // In the first half, the white icons fade out over a transparent bar: at 0.25 their
            // alpha is 0.5.
            if (alpha <= 0.5) {//变化一半
                setTitleAlpha(alpha, 0);
                statusBarView.setBackgroundColor(Color.TRANSPARENT);
                titleBarContainer.setBackgroundColor(Color.TRANSPARENT);
                if (titleBar.getLeftBackView() instanceof VIcon) {
                    ((VIcon)titleBar.getLeftBackView()).setColor(Color.WHITE);
                }
                searchIcon.setColor(Color.WHITE);
                manageButton.setTextColor(Color.WHITE);
                moreMenu.setImageResource(R.drawable.wdb_my_more_menu_items_init);
            } else {//第二个变化
                setTitleAlpha(alpha, 1);
                if (titleBar.getLeftBackView() instanceof VIcon) {
                    ((VIcon)titleBar.getLeftBackView()).setColor(Color.BLACK);
                }
                searchIcon.setColor(Color.BLACK);
                moreMenu.setImageResource(R.drawable.wdb_my_more_menu_items_scroll);
                // In the second half, black icons fade in while the bar and status-bar backgrounds
                // fill with white: at 0.75 both are at half strength.
                titleBarContainer.setBackgroundColor(ScrollUtils.getColorWithAlpha((alpha - 0.5f) * 2, Color.parseColor("#FFFFFF")));
                manageButton.setTextColor(ScrollUtils.getColorWithAlpha((alpha - 0.5f) * 2, Color.parseColor("#FF333333")));
                statusBarView.setBackgroundColor(ScrollUtils.getColorWithAlpha((alpha - 0.5f) * 2, Color.parseColor("#FFFFFF")));
            }
        } else if (offset != 0) {
            resetTitleBarStyle();
        }
    }

    private void resetTitleBarStyle() {
        // Applies the final opaque look in one step: black icons at full alpha, a white bar and a
        // visible title. It is used past the header and wherever there is no header.
        if (titleBar.getLeftBackView() instanceof VIcon) {
            ((VIcon)titleBar.getLeftBackView()).setColor(Color.BLACK);
        }
        searchIcon.setColor(Color.BLACK);
        moreMenu.setImageResource(R.drawable.wdb_my_more_menu_items_scroll);
        titleBar.getLeftBackView().setAlpha(1);
        searchIcon.setAlpha(1);
        moreMenu.setAlpha(1);
        manageButton.setAlpha(1);
        titleBarContainer.setBackgroundColor(Color.WHITE);
        titleBar.getTitleTextView().setVisibility(View.VISIBLE);
        manageButton.setTextColor(0xFF333333);
        statusBarView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void setTitleAlpha(float alpha, int position) {
        // Position 0 maps alpha 0 to 0.5 onto icon opacity 1 down to 0; position 1 maps 0.5 to 1
        // onto 0 up to 1. Icons reach zero opacity at the midpoint, where their colour switches.
        if (position == 0) {
            titleBar.getLeftBackView().setAlpha(1 - alpha * 2);
            searchIcon.setAlpha(1 - alpha * 2);
            moreMenu.setAlpha(1 - alpha * 2);
            manageButton.setAlpha(1 - alpha * 2);
        } else {
            titleBar.getLeftBackView().setAlpha((alpha - 0.5f) * 2);
            searchIcon.setAlpha((alpha - 0.5f) * 2);
            moreMenu.setAlpha((alpha - 0.5f) * 2);
            manageButton.setAlpha((alpha - 0.5f) * 2);
        }
    }

    /**
     * 当top隐藏时更新底部按钮
     */
    private void updateToTopButton(RecyclerView recyclerView) {
        View c = recyclerView.getChildAt(0);
        if (c == null) return;
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        // The scroll distance is estimated as the first visible position times the first child's
        // height, minus its top, which treats all rows as that child's height. Position 20 with
        // 300px rows and a top of -100 gives 6100.
        int score = layoutManager.findFirstVisibleItemPosition() * c.getHeight() - c.getTop();
        // The estimate is compared with three screen heights: 6100 passes on a 2000px screen,
        // since 6000 is the limit.
        if (score >= AppUtil.getScreenHeight(getContext()) * 3) {
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver and messager registrations made for this view are removed before the base
        // class tears the view down.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(classifyReceiver);
        WDMessager.getInstance().unregister(this);
        super.onDestroyView();
    }

    private class CollectScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Largest vertical offset handled so far while scrolling down; downward events that do not
         * go past it are ignored.
         */
        int lastScrollOffset = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateToTopButton(recyclerView);
            updateRecommendButton(recyclerView);
            int currentDy = recyclerView.computeVerticalScrollOffset();
            // Upward or zero movement always updates the bar. Downward movement counts only when
            // it passes the stored offset: with 500 stored, a downward event at 480 is skipped.
            if ((dy > 0 && currentDy > lastScrollOffset || dy <= 0)) {
                lastScrollOffset = currentDy;
                onContentScrolled(recyclerView, currentDy);
            }
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {

        }
    }

    /**
     * 更新店集信息
     */
    private class ClassifyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Shop removals are applied only to the owner's group; updates apply to any group.
            if (action.equals("remove_classify_success") && ((SelfSyveVanPresenter)getPresenter()).isOwnGroup()) {//移除店铺
                String shopId = intent.getStringExtra("shopId");
                onShopRemoved(shopId);
            } else if (action.equals("update_classify_success")) {//修改店集
                String classifyName = intent.getStringExtra("classifyName");
                String classifyDescription = intent.getStringExtra("classifyDescription");
                String classifyImage = intent.getStringExtra("classifyImage");
                String privacy = intent.getStringExtra("privacy");
                ((SelfSyveVanPresenter)getPresenter()).groupName = classifyName;
                ((SelfSyveVanPresenter)getPresenter()).hide = privacy;
                ((SelfSyveVanPresenter)getPresenter()).groupRemark = classifyDescription;
                ((SelfSyveVanPresenter)getPresenter()).groupBackground = classifyImage;

                // The all-shops group has no header, so only the bar title changes; named groups
                // rebind the header, which also sets the bar title.
                if (((SelfSyveVanPresenter)getPresenter()).isAllGroup()) {
                    titleBar.setTitle(classifyName);
                } else {
                    bindHeader(classifyDescription, privacy, classifyName, classifyImage);
                }
                updateManageButton(false);
            }
        }
    }

    /**
     * 取消收藏店铺后更新店铺列表
     */
    @WDSubscribe(route = "shop_collect_from_Shop")
    public void onSyveVanEvent(WDMessage message) {
        // Only the owner's group reacts to collect changes made on a shop page; when a shop is
        // uncollected its row is removed.
        if (!((SelfSyveVanPresenter)getPresenter()).isOwnGroup()) return;
        SyveVanEvent event = (SyveVanEvent)message.getValue();
        if (!event.collected) {
            onShopRemoved(event.shopId);
        }
    }

    /**
     * 分享成功后增加分享次数
     */
    @WDSubscribe(route = "platform_share_success")
    public void onPlatShareEvent(WDMessage message) {
        Log.e("qa", "event_platform_share_success");

        ((SelfSyveVanPresenter)getPresenter()).addShareCount();
        LogUtil.getLogger().w("onPlatShareEvent:" + message.getValue());
    }
}
