/*
 * Shows one shop collection group as a pull-up-to-load list of shop cards under a header (blurred
 * background, title, remark, creator, view and collect counts, follow button), with a title bar
 * that fades from transparent to opaque white as the list scrolls. onVisible reads the route
 * params, passes them to the presenter on first load and installs a fresh adapter. The presenter
 * then calls back through the OtherSyveVanView methods, which fill the adapter, the header and the
 * empty or error states. Page requests use 100 for a first page that replaces the data and 101 for
 * pages that append. After the group's own shops, recommendation cards follow a title card, and
 * recommendOffset lets exposure tracking count their index from that title.
 */
package com.jalnelix.android.wdb.my.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.fenvolin.lib.utils.ScreenUtils;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.components.navigation.WDBTitleBar;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.BaseMVPFragment;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.business.ui.DrawableCenterButton;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.my.R;
import com.fenvolin.qualator.buyer.model.collectshop.ActionResponse;
import com.fenvolin.qualator.buyer.model.feed.CollectShopsBean;
import com.jalnelix.android.wdb.my.thor.model.collect.DefaultSyveVanCard;
import com.jalnelix.android.wdb.my.thor.model.collect.OtherSyveVanResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.SyveVanCard;
import com.fenvolin.qualator.buyer.model.collectshop.SyveVanProduct;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.fenvolin.qualator.buyer.model.collectshop.WeishopCollectShopBean;
import com.jalnelix.android.wdb.my.ui.adapter.SyveVanAdapter;
import com.jalnelix.android.wdb.my.ui.presenter.OtherSyveVanPresenter;
import com.jalnelix.android.wdb.my.ui.view.OtherSyveVanView;
import com.jalnelix.android.wdb.my.util.FromMineTagger;
import com.jalnelix.android.wdb.my.util.LoginJumper;
import com.jalnelix.android.wdb.my.util.NumberFormatUtil;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click, retry, share and refresh listener, so one onClick handles every
 * tappable view it wires up, whether built in code or inflated.
 */
public class OtherSyveVanFragment extends BaseMVPFragment<OtherSyveVanView, OtherSyveVanPresenter> implements View.OnClickListener, WDLoadingLayout.OnRetryListener, OtherSyveVanView, ShareDialog.OnShareListener, OnRefreshListener {
    protected WdRecyclerView recyclerView;

    protected WDLoadingLayout loadingLayout;

    /**
     * Visible only once updateBackToTop estimates the list has scrolled past three screen heights.
     */
    protected ImageView backToTopButton;

    /**
     * Inflated lazily by addNoMoreFooter and reused after that; taken off again when the user logs
     * in.
     */
    protected TextView noMoreFooterView;
    protected PopupWindow popupWindow;

    /**
     * Scroll distance in pixels over which the title bar fades in; set to 175dp in initStatusBar
     * and 0 until then.
     */
    private int headerScrollRange;
    /**
     * 长列表头部视图
     */
    protected View headerView;

    protected WDBMoreMenu moreMenu;
    protected View titleBarLayout;
    protected WDBTitleBar titleBar;

    protected VIcon searchIcon;
    protected TextView manageText;
    protected View statusView;
    protected SyveVanAdapter adapter;
    /**
     * Title bar copy of the header's follow button; setFollowState keeps the two in the same
     * selected state and text, and it is shown only while the title bar is opaque.
     */
    protected DrawableCenterButton followButton;
    /**
     * Taken from the classifyId param, or from groupId when that is empty; the value "0" sends a
     * logged-out user to the login page.
     */
    private String groupId;
    private String topShopId = "";
    /**
     * Copied from the presenter in onVisible and reported as type "1" (own group) or "0" in
     * exposure and page tracking.
     */
    private boolean isOwnGroup = false;
    /**
     * Adapter index of the first recommended card, so recommended exposures report an index
     * starting at 0.
     */
    private int recommendOffset = 0;


    public OtherSyveVanFragment() {
        super();
        // Registering at construction lets onPlatShareEvent receive the platform_share_success
        // route through its WDSubscribe annotation.
        WDMessager.getInstance().register(this);
    }

    @Override
    public OtherSyveVanPresenter createPresenter() {
        // Delegates to newPresenter, which is public, so a subclass can supply a different
        // presenter.
        return newPresenter();
    }

    public OtherSyveVanPresenter newPresenter() {
        return new OtherSyveVanPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.wdb_my_other_shop_collect, container, false);

        initViews(view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onVisible starts the first load and creates the adapter; initStatusBar runs afterwards
        // and is what sets headerScrollRange.
        onVisible();
        initStatusBar(view);
    }


    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.listview_shops);
        backToTopButton = view.findViewById(R.id.wdb_refresh_btn);
        titleBarLayout = view.findViewById(R.id.title_bar);
        titleBar = view.findViewById(R.id.toolbar);
        // Back closes through the activity's normal back handling and then records a "back" click.
        titleBar.getLeftBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
                WDUT.trackClickEvent("back");
            }
        });
        // The more menu, search icon, follow button and manage text are all built in code and
        // inserted at index 0 of the title bar's right side.
        moreMenu = new WDBMoreMenu(getContext());
        titleBar.addRightView(0, moreMenu);
        searchIcon = new VIcon(getContext(), null, 0);
        searchIcon.setIconData("&#xe79e;");
        searchIcon.setOnClickListener(this);
        titleBar.addRightIconView(0, searchIcon);
        //添加收藏按钮
        followButton = new DrawableCenterButton(getContext());
        Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.wdb_my_collect_title_selector);
        followButton.setBackground(background);
        // Fixed 21dp height with width wrapping the text.
        followButton.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, (int) ScreenUtils.dpToPx(getContext(), 21)));
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.wdb_my_ic_collect_scale);
        followButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        followButton.setTextColor(Color.WHITE);
        followButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // Starts hidden and not clickable; showOpaqueTitleBar reveals it and updateTitleBarAlpha
        // hides it again while the header is in view.
        followButton.setVisibility(View.GONE);
        followButton.setClickable(false);
        followButton.setCompoundDrawablePadding((int) ScreenUtils.dpToPx(getContext(), 3));
        followButton.setOnClickListener(this);
        titleBar.addRightView(0, followButton);
        // Height is set to 21dp again on the layout params the button holds once the title bar has
        // added it.
        followButton.getLayoutParams().height = (int) ScreenUtils.dpToPx(getContext(), 21);
        manageText = new TextView(getContext());
        manageText.setText("管理");
        // Hidden and not clickable here; updateTitleBarAlpha only changes its text colour.
        manageText.setVisibility(View.GONE);
        manageText.setClickable(false);

        titleBar.addRightTextView(0, manageText);
        loadingLayout = ((WDLoadingLayout) view.findViewById(R.id.loading));
        // Only pulling up from the end triggers a load, which goes to onPullUpToRefresh;
        // onPullDownToRefresh is left empty.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setOnRefreshListener(this);
        // One scroll listener drives both the back-to-top button and the title bar fade.
        recyclerView.getContentView().addOnScrollListener(new HeaderScrollListener());
        loadingLayout.setOnRetryListener(this);
        backToTopButton.setOnClickListener(this);
        moreMenu.setOnClickListener(this);
        // Created for its effect on the inner RecyclerView; no reference to it is kept.
        new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());

        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {

            @Override
            public void triggerReport(int firstVisibleItemPosition, int lastVisibleItemPosition) {
                // Reports can fire before onVisible has created the adapter; they are skipped
                // until then.
                if (adapter == null)
                    return;
                trackExposure(firstVisibleItemPosition, lastVisibleItemPosition);
            }
        });
    }

    /**
     * Sends one exposure event per visible WeiSyveVanItemBean card: type 0 cards are the group's
     * own shops (name collect_shop, absolute positionIndex), type 1 cards are recommended shops
     * (name sug_shop, index relative to recommendOffset). The recommendation title card,
     * collect-group cards and other card types send nothing. A single map is cleared and refilled
     * for each card.
     */
    private void trackExposure(int firstVisibleItemPosition, int lastVisibleItemPosition) {
        //收集曝光量数值
        NullMap<String, String> map = new NullMap<>();
        //收集曝光位置数值
        int position;
        // The visible range can run past the adapter's data, so positions at or beyond its size
        // are cut off.
        for (position = firstVisibleItemPosition; position <= lastVisibleItemPosition && position < adapter.getData().size(); position++) {
            SyveVanCard follow = adapter.getItem(position);

            if (follow != null && follow instanceof WeiSyveVanItemBean) {
                map.clear();
                WeiSyveVanItemBean feed = (WeiSyveVanItemBean) follow;
                // An exception while building one card's map silently ends that card; the loop
                // goes on to the next position.
                try {
                    if (feed.type == 0) {
                        map.put("groupId", groupId);
                        map.put("type", isOwnGroup ? "1" : "0");
                        map.put("shopId", feed.shopId);
                        map.put("spoor", feed.spoor);
                        map.put("adsk", feed.adsk);
                        map.put("positionIndex", position + "");
                        //商品id用下划线连接
                        StringBuilder itemId = new StringBuilder();
                        for (SyveVanProduct product : feed.hotSaleItems) {
                            itemId.append(product.itemId);
                            itemId.append("_");
                            if (!TextUtils.isEmpty(product.videoId)) {
                                map.put("videoEntityId", product.videoId);
                            }
                        }
                        if (itemId.length() > 0) {
                            map.put("itemId", itemId.substring(0, itemId.length() - 1));
                        } else {
                            map.put("itemId", "");
                        }
                        map.put("name", "collect_shop");
                        WDUT.trackExposure(map);
                    } else if (feed.type == 1) {
                        map.put("groupId", groupId);
                        map.put("type", isOwnGroup ? "1" : "0");
                        map.put("shopId", feed.shopId);
                        // Position minus recommendOffset, e.g. recommendOffset 9 and position 9
                        // give index "0", position 11 gives "2".
                        map.put("index", (position - recommendOffset) + "");
                        map.put("spoor", feed.spoor);
                        map.put("adsk", feed.adsk);
                        //商品id用下划线连接
                        StringBuilder itemId = new StringBuilder();
                        for (SyveVanProduct product : feed.hotSaleItems) {
                            itemId.append(product.itemId);
                            itemId.append("_");
                            if (!TextUtils.isEmpty(product.videoId)) {
                                map.put("videoEntityId", product.videoId);
                            }
                        }
                        if (itemId.length() > 0) {
                            map.put("itemId", itemId.substring(0, itemId.length() - 1));
                        } else {
                            map.put("itemId", "");
                        }
                        map.put("name", "sug_shop");
                        WDUT.trackExposure(map);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * On Lollipop and later the placeholder view takes the status bar's height and a transparent
     * colour, so the header shows through it until the title bar turns opaque.
     */
    private void initStatusBar(View parent) {
        statusView = parent.findViewById(R.id.status);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            layoutParams.height = AppUtil.getStatusHeight(getActivity());
            statusView.setLayoutParams(layoutParams);
            statusView.setBackgroundColor(0);
        }
        // Fades end 175dp down; this range is the threshold used by updateTitleBarAlpha.
        headerScrollRange = (int) DestinyUtil.dpToPx(getContext(), 175);
    }


    private void onMoreClick(View view) {
        showMoreMenu();
    }


    @Override
    protected void onVisible() {
        // topShopId takes precedence over shopId, and classifyId over groupId, when both are
        // present.
        if (!TextUtils.isEmpty(mParams.get("topShopId"))) {
            topShopId = mParams.get("topShopId");
        } else {
            topShopId = mParams.get("shopId");
        }
        if (!TextUtils.isEmpty(mParams.get("classifyId"))) {
            groupId = mParams.get("classifyId");
        } else {
            groupId = mParams.get("groupId");
        }
        // Group "0" needs a logged-in user; the login page is opened but the rest of the method
        // still runs.
        if (TextUtils.equals(groupId,"0")){
            if(!WdLogin.getInstance().isLogin()){
                WdLogin.getInstance().jumpToLoginPage(getContext());
            }
        }
        String userId = mParams.get("userId");


        // Params go to the presenter and the first page plus recommendations are requested only
        // while the presenter's firstLoad flag is set; onRetry and a login event set it again.
        if (getPresenter().firstLoad) {
            getPresenter().groupId = groupId;
            getPresenter().topShopId = topShopId;
            getPresenter().setUserId(userId);
            getPresenter().setRecEnabled(mParams.get("rec"));
            getPresenter().loadShops(100);
            getPresenter().loadRecommendShops(true);
        }
        // The presenter decides ownership from the userId set above; the adapter is rebuilt on
        // every call, so cards shown before are dropped.
        isOwnGroup = getPresenter().isSelfGroup();
        adapter = new SyveVanAdapter(getPresenter().isSelfGroup());
        recyclerView.setAdapter(adapter);
        recyclerView.setItemDecoration(null);
    }

    private void shareGroup() {
        FollowCommonUtil.showShareDialog(getContext(), this, true, false, false);
    }

    @Override
    public void showLoading() {
        loadingLayout.showLoading();
    }

    @Override
    public void onShopsLoaded(int lastParam, OtherSyveVanResponse response) {
        // The pull-up spinner is stopped before any check, so it ends even when the response lacks
        // group info.
        recyclerView.onRefreshComplete();
        if (response == null || response.groupInfo == null) {
            return;
        }
        // Request 100 replaces the adapter data and sets up the top of the screen; request 101
        // appends a further page.
        if (lastParam == 100) {
            adapter.setNewData2(response.shopList);
            if (!getPresenter().isGuestGroup()) {
                showHeader(response.groupInfo.flShopGroupBackgroud, response.groupInfo.groupRemark, response);
            } else {
                // Guest groups get no header: the title goes straight into an opaque title bar,
                // and the list's top margin is set to status bar height plus 51dp so it starts
                // below the bar.
                titleBar.setTitle(getPresenter().groupName);
                showOpaqueTitleBar();
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
                frameLayoutParams.setMargins(0, (int) (AppUtil.getStatusHeight(getContext()) + DestinyUtil.dpToPx(getContext(), 51)), 0, 0);
            }
            HashMap<String, String> pageProperties = new HashMap<>(1);
            // The page property type is "1" when groupInfo.hide is "0" and "0" for any other
            // value.
            pageProperties.put("type", "0".equals(response.groupInfo.hide) ? "1" : "0");
            WDUT.updatePageProperties(pageProperties);

        } else if (lastParam == 101) {
            adapter.addData2(response.shopList);
        }
    }


    private void showMoreMenu() {
        // num is 0, which adds a Share entry, only when a share URL exists, the list has cards and
        // the group is not a guest group; otherwise only message, home and feedback are offered.
        int num = !TextUtils.isEmpty(getPresenter().shareUrl) && adapter.getCount() != 0 &&
                !getPresenter().isGuestGroup() ? 0 : 1;
        ArrayList<WDBPopMenuHelper.WDBMenu> menus = WDBPopMenuHelper.buildMenus(WDBPopMenuHelper.WDBMenu.MenuType.MSG, WDBPopMenuHelper.WDBMenu.MenuType.MAIN, WDBPopMenuHelper.WDBMenu.MenuType.FEEDBACK);
        if (num == 0) {
            WDBPopMenuHelper.appendMenus(menus, WDBPopMenuHelper.WDBMenu.MenuType.SHARE);
        }
        WDBPopMenuHelper.showPopMenu(getContext(), moreMenu, menus, new WDBPopMenuHelper.OnWDBMenuClickListener() {
            @Override
            public void onMenuClick(WDBPopMenuHelper.WDBMenu menu) {
                // Only Share is handled here; clicks on the other entries produce no action in
                // this listener.
                if (WDBPopMenuHelper.WDBMenu.MenuType.SHARE == menu.mMenuType) {
                    shareGroup();
                    WDUT.commitClickEvent("collect_shop_share");
                }
            }
        });
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        // On login the no-more footer is removed and the first page reloaded as if new, so content
        // that depends on the user is fetched again.
        if (LoginStatusNotificationCenter.STATUS.LOGIN_STATUS == status) {
            adapter.removeFooterView(noMoreFooterView);
            getPresenter().firstLoad = true;
            getPresenter().loadShops(100);
        }
    }

    private void bindHeader(String remark, String groupName, String background) {
        // Nothing is bound before showHeader has inflated the header.
        if (headerView == null) return;
        TextView txtTitle = headerView.findViewById(R.id.txt_title);
        txtTitle.setText(groupName);
        // The group name goes into both the header and the title bar, which shows it once it turns
        // opaque.
        titleBar.setTitle(groupName);
        TextView txtDesc = headerView.findViewById(R.id.layout_description);
        txtDesc.setText(remark);
        // An empty remark hides its line; onShare then falls back to its default description.
        if (TextUtils.isEmpty(remark)) {
            txtDesc.setVisibility(View.GONE);
        }
        loadBackground(background);
    }

    private void loadBackground(String background) {
        // The background image is stretched to the header's measured height so the blurred picture
        // covers the whole header; before the header has been laid out that height can be 0.
        WdImageView imageView = headerView.findViewById(R.id.img_bg);
        imageView.getLayoutParams().height = headerView.getMeasuredHeight();
        // Nothing is loaded for an empty URL; otherwise the image passes through a box blur of
        // radius 20 before display.
        if (!TextUtils.isEmpty(background))
            imageView.load(WdFetcherBuilder.newBuilderWithString(background).setPostprocessor(new IterativeBoxBlurPostProcessor(20)));
    }

    private void showHeader(String background, String remark, final OtherSyveVanResponse response) {
        // The header is inflated and added to the list once; later responses rebind the same view.
        if (headerView == null) {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_my_view_shop_collect_head_others, null);
            recyclerView.addHeaderView(headerView);
        }
        loadBackground(background);
        bindHeader(remark, getPresenter().groupName, background);
        bindCreator(response);
        TextView txtView = headerView.findViewById(R.id.txt_view);
        // View count is formatted for display; collect count and follow state go through their
        // setters so the raw count is kept for the follow toggle.
        txtView.setText(NumberFormatUtil.formatCount(response.groupInfo.browseNumber));
        setCollectCount(response.groupInfo.followNumber);
        setFollowState(response.groupInfo.isFollow);
        TextView txtRelation = headerView.findViewById(R.id.tv_relation);
        txtRelation.setText(response.groupInfo.relationShip);
        // An empty relationship text hides its view.
        if (TextUtils.isEmpty(response.groupInfo.relationShip)) {
            txtRelation.setVisibility(View.GONE);
        }
    }

    private void bindCreator(final OtherSyveVanResponse response) {
        // With no creator, or when the creator is the logged-in user, the creator views keep their
        // inflated content and get no click handler.
        if (response == null || response.groupInfo.creator == null)
            return;
        if (isSelfUser(response.groupInfo.creator.userId)) return;
        WdImageView imgCreator = headerView.findViewById(R.id.img_creator_photo);
        TextView txtCreator = headerView.findViewById(R.id.tv_creator_name);
        imgCreator.load(String.valueOf(response.groupInfo.creator.userHeadUrl));
        txtCreator.setText(response.groupInfo.creator.userNickName);
        // One listener serves the photo, the name and the label: it opens the creator's profile
        // with source "2" and records the creator's userId.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDBRoute.personalProfile(v.getContext(), String.valueOf(response.groupInfo.creator.userId), "2");
                Map<String, String> maps = new HashMap<>();
                maps.put("userId", String.valueOf(response.groupInfo.creator.userId));
                WDUT.commitClickEvent("collect_shop_owner", maps);
            }
        };
        imgCreator.setOnClickListener(clickListener);
        txtCreator.setOnClickListener(clickListener);
        headerView.findViewById(R.id.tv_creator).setOnClickListener(clickListener);
    }

    private boolean isSelfUser(String userId) {
        // An empty id is never treated as the current user; otherwise both ids are compared as
        // strings, ignoring case.
        if (TextUtils.isEmpty(userId)) return false;
        return String.valueOf(WdLogin.getInstance().getUserId()).equalsIgnoreCase(String.valueOf(userId));
    }

    /**
     * Keeps the header button and the title bar button in step; their selected state is what
     * onClick and onFollowError read as the current follow state.
     */
    private void setFollowState(boolean followed) {
        Button button = headerView.findViewById(R.id.txt_follow);
        button.setOnClickListener(this);
        // Listeners are set again each time, and the header button is made visible because it may
        // still be hidden as inflated.
        followButton.setOnClickListener(this);
        button.setVisibility(View.VISIBLE);
        if (followed) {
            button.setSelected(true);
            button.setText("已收藏");
            followButton.setSelected(true);
            followButton.setText("已收藏");
        } else {
            button.setSelected(false);
            button.setText("收藏集合");
            followButton.setSelected(false);
            followButton.setText("收藏集合");
        }
    }

    private void setCollectCount(long count) {
        TextView txt_collect = headerView.findViewById(R.id.txt_collect);
        txt_collect.setText(NumberFormatUtil.formatCount(count));
        // The raw count is stored as the tag because onClick reads it back as the count before a
        // follow toggle; only the text is formatted.
        txt_collect.setTag(count);
    }


    @Override
    public void onLoadError(int lastParam, ThorException error) {
        recyclerView.onRefreshComplete();
        // With no cards yet the whole screen shows the error page; with cards present a toast
        // keeps the list in view.
        if (adapter.getCount() == 0) {
            showError(error);
        } else {
            ToastManager.appDefaultToast(getContext(), error);
        }
    }

    @Override
    public void showContent() {
        loadingLayout.showNormal();
    }

    @Override
    public void onGroupInfoLoaded(OtherSyveVanResponse response) {
        recyclerView.onRefreshComplete();
        if (response == null || response.groupInfo == null) {
            return;
        }

        // Header-less title mode applies to someone else's hidden or deleted group, and to every
        // guest group.
        boolean titleTextOnly = (!getPresenter().isSelfGroup() && (WeishopCollectShopBean.isHideGroup(response.groupInfo.hide) || response.groupInfo.delete))
                || getPresenter().isGuestGroup();

        // An empty list gets an empty state: someone else's hidden group shows HIDE, else a
        // deleted group shows DELETE (to its owner too), else EMPTY.
        if (adapter.getCount() == 0) {
            if (WeishopCollectShopBean.isHideGroup(response.groupInfo.hide) && !getPresenter().isSelfGroup()) {
                showEmptyState(OtherSyveVanPresenter.STATE.HIDE, titleTextOnly);
            } else if (response.groupInfo.delete) {
                showEmptyState(OtherSyveVanPresenter.STATE.DELETE, titleTextOnly);
            } else {
                showEmptyState(OtherSyveVanPresenter.STATE.EMPTY, titleTextOnly);
            }
        } else {
            // With shops present, auto loading is paused and the recommendation group is appended
            // from the presenter's cache or requested.
            recyclerView.pauseAutoLoading();
            restoreCachedGroup();
        }
        // The header or title is set here only for an empty list; onShopsLoaded handles it when
        // there are shops.
        if (adapter.getCount() == 0) {
            if (titleTextOnly) {
                titleBar.setTitle(getPresenter().groupName);
            } else
                showHeader(response.groupInfo.flShopGroupBackgroud, response.groupInfo.groupRemark, response);
        }
    }

    @Override
    public void onCardsLoaded(List<WeiSyveVanItemBean> syveVanItemBeans, boolean noMore) {
        //在这批卡片前加一个标题卡片
        if (getPresenter().recommendPage == 1) {
            DefaultSyveVanCard header = new DefaultSyveVanCard();
            List<SyveVanCard> cards = new ArrayList<>();
            header.setCollectCardType(101);
            cards.add(header);
            cards.addAll(syveVanItemBeans);
            recommendOffset = adapter.getData().size() + 1;
            adapter.addData2(cards);
        } else {
            adapter.addData2(syveVanItemBeans);
        }

        // On the last page auto loading stops and the no-more footer appears; otherwise the
        // spinner simply ends so the next pull can load more.
        if (noMore) {
            recyclerView.pauseAutoLoading();
            addNoMoreFooter();
        } else {
            recyclerView.onRefreshComplete();
        }
    }

    @Override
    public void onActionResult(ActionResponse response) {
        if (headerView == null) {
            return;
        }
    }

    @Override
    public void onFollowSuccess(boolean follow, long count) {
        // State and count come from the server's result and replace what onClick set earlier.
        setFollowState(follow);
        setCollectCount(count);
        //给用户第一次弹个toast
        if (!FileUtil.loadBoolean(getContext(), "follow_group_toast", false) && follow) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "可在\"我的-关注的店集\"中查看");
            FileUtil.saveBoolean(getContext(), "follow_group_toast", true);
        }
    }

    @Override
    public void onFollowError(ThorException error, long originFollowNum) {
        // onClick already flipped the buttons before the request, so on failure the header
        // button's state is inverted back.
        ToastManager.appDefaultToast(getContext(), error);
        Button button = headerView.findViewById(R.id.txt_follow);
        if (button != null) {
            setFollowState(!button.isSelected());
        }
    }

    @Override
    public void onCollectShopsLoaded(CollectShopsBean shopsBean) {
        if (shopsBean == null)
            return;
        // A bean with no groups adds nothing; otherwise it is tagged with this groupId and
        // appended as a single card.
        if (shopsBean.groups != null && !shopsBean.groups.isEmpty()) {
            shopsBean.classifyId = groupId;
            List<SyveVanCard> syveVanCards = new ArrayList<>();
            syveVanCards.add(shopsBean);
            adapter.addData2(syveVanCards);
        }
    }

    @Override
    public void onRequestError(ThorException error) {
        recyclerView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh() {
    }

    private void addNoMoreFooter() {
        // Inflated once with the default text; removing before adding keeps the footer from being
        // attached twice.
        if (noMoreFooterView == null) {
            noMoreFooterView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.wdb_my_view_no_more_data_footview, null);
            noMoreFooterView.setText(getString(R.string.wdb_my_no_data));
        }
        recyclerView.removeFooterView(noMoreFooterView);
        recyclerView.addFooterView(noMoreFooterView);
    }

    private void restoreCachedGroup() {
        // recommendResult.first tells whether recommendations were already fetched; a fetched but
        // null bean triggers the guest recommendation request, a bean with groups is appended as
        // one card, and one without groups adds nothing.
        if (getPresenter().recommendResult.first) {
            CollectShopsBean shopsBean = getPresenter().recommendResult.second;
            if (shopsBean == null) {
                getPresenter().loadGuestRecommendShops();
            } else {
                if (shopsBean.groups != null && !shopsBean.groups.isEmpty()) {
                    shopsBean.classifyId = groupId;
                    List<SyveVanCard> syveVanCards = new ArrayList<>();
                    syveVanCards.add(shopsBean);
                    adapter.addData2(syveVanCards);
                    recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
                }
            }
        } else {
            // Nothing cached yet, so recommendations are requested with false, unlike the true
            // used on first load in onVisible.
            getPresenter().loadRecommendShops(false);
        }
    }

    private void showError(ThorException exception) {
        loadingLayout.showError(exception.getMessage());
    }

    private void showEmptyState(OtherSyveVanPresenter.STATE type, boolean titleTextOnly) {
        // Inflated against the inner RecyclerView for layout params without attaching, since the
        // adapter hosts the empty view.
        ViewGroup emptyView = (ViewGroup) getLayoutInflater().inflate(R.layout.wdb_my_empty_view, recyclerView.getContentView(), false);
        adapter.setEmptyView(emptyView);
        ImageView noDataImageView = emptyView.findViewById(R.id.no_data_image);
        TextView noDataTextView = emptyView.findViewById(R.id.no_data_tx);
        Button noDataButton = emptyView.findViewById(R.id.no_data_bt);
        noDataImageView.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_no_data);
        // Without a header the image is pushed down a third of the screen height and the title bar
        // goes opaque so the title can be read.
        if (titleTextOnly) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noDataImageView.getLayoutParams();
            layoutParams.setMargins(0, AppUtil.getScreenHeight(getContext()) / 3, 0, 0);
            showOpaqueTitleBar();
        }
        switch (type) {
            case EMPTY:
                // The action button appears only in the owner's EMPTY state: guest groups lead to
                // the home page, other groups to sorting shops; onClick performs the route through
                // the no_data_bt id.
                if (getPresenter().isSelfGroup()) {
                    if (getPresenter().isGuestGroup()) {
                        noDataTextView.setText("该店集中还没有店铺，快去发现更多好店吧！");
                        noDataButton.setText("去首页逛逛");
                    } else {
                        noDataTextView.setText(R.string.wdb_my_shop_nodata);
                        noDataButton.setText("整理店铺");
                    }
                    noDataButton.setVisibility(View.VISIBLE);
                    noDataButton.setOnClickListener(this);
                } else {
                    noDataTextView.setText("该店集还没有店铺");
                    noDataButton.setVisibility(View.GONE);
                }
                break;
            case HIDE:
                noDataTextView.setText("该店集已设为隐私");
                noDataButton.setVisibility(View.GONE);
                break;
            case DELETE:
                noDataTextView.setText("该店集已被删除");
                noDataButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Notifies the adapter so the newly set empty view is displayed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Views built in code are matched by identity, inflated ones by id; the header follow
        // button and the title bar copy share one branch.
        if (v == moreMenu) {
            onMoreClick(v);
            return;
        } else if (v == searchIcon) {
            WDUT.commitClickEvent("collect_search");
            Map<String, String> stringStringMap = new HashMap<>();
            stringStringMap.put("keyword", "");
            FromMineTagger.INSTANCE.addFromMineTag(stringStringMap);
            WDBRoute.searchNew(getContext(), stringStringMap);
        } else if (v == followButton || v.getId() == R.id.txt_follow) {
            // Following needs a login and an inflated header, whose collect count tag holds the
            // current count.
            if (!AuthorityManager.isLogin(getContext())) {
                LoginJumper.openLoginPage(getContext());
                return;
            }
            if (headerView == null) {
                return;
            }
            // The clicked button's selection is the state before the tap. The UI is flipped at
            // once and the old count passed on, e.g. unselected with count 10 shows "followed" and
            // calls followGroup(10); onFollowSuccess then sets the server's state and count.
            boolean isSelected = v.isSelected();
            TextView view = headerView.findViewById(R.id.txt_collect);
            long originFollowNum = (long) view.getTag();
            HashMap<String, String> pageProperties = new HashMap<>();
            pageProperties.put("groupId", getPresenter().groupId);
            setFollowState(!isSelected);
            // The tapped button is made unclickable while the request is in flight.
            v.setClickable(false);
            if (isSelected) {
                getPresenter().unfollowGroup(originFollowNum);
                WDUT.commitClickEvent("collect_shop_col_cancel", pageProperties);
            } else {
                getPresenter().followGroup(originFollowNum);
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "收藏的集合可以在：“我的--关注的店铺--店集”中查看");
                WDUT.commitClickEvent("collect_shop_col", pageProperties);
            }
        } else if (v.getId() == R.id.wdb_refresh_btn) {
            // Jumps straight to the first item without animated scrolling.
            recyclerView.setSelection(0);
        } else if (v.getId() == R.id.no_data_bt) {
            if (getPresenter().isGuestGroup()) {
                //走首页
                WDBRoute.home(getContext(), "home");
            } else {
                //整理店集
                WDBRoute.syveVan(getContext(), "0", "未分类店铺");
            }
            // Either route closes this screen after opening the new page.
            getActivity().finish();
            WDUT.commitClickEvent("collect_shop_sort");
        }
    }

    @Override
    public void onShare(int which) {
        //获取标题
        String title = titleBar.getTitleTextView().getText().toString();
        //获取描述
        String desc = null;
        if (headerView != null) {
            TextView txtDesc = headerView.findViewById(R.id.layout_description);
            // The header remark is used only when non-empty; otherwise the default description
            // below applies.
            if (!TextUtils.isEmpty(txtDesc.getText())) {
                desc = txtDesc.getText().toString();
            }
        }
        if (TextUtils.isEmpty(desc)) {
            desc = "好店不私藏";
        }
        String logo = "https://static.example/share_default_logo_144_144.png";
        //取第一个店铺的logo
        List<SyveVanCard> syveVanCards = adapter.getData();
        if (syveVanCards != null && !syveVanCards.isEmpty()) {
            Iterator<SyveVanCard> iterator = syveVanCards.iterator();
            while (iterator.hasNext()) {
                SyveVanCard next = iterator.next();
                if (next instanceof WeiSyveVanItemBean) {
                    logo = ((WeiSyveVanItemBean) next).shopLogo;
                    break;
                }
            }
        }
        String shareUrl = getPresenter().shareUrl;
        // which selects the share channel chosen in the dialog; the presenter builds and sends the
        // share.
        getPresenter().shareGroup(which, title, desc, logo, shareUrl);
    }

    @Override
    public void onPullUpToRefresh() {
        // Once the presenter reports the group's last page, further pulls load guest
        // recommendations instead of request 101.
        if (getPresenter().lastPage) {
            getPresenter().loadGuestRecommendShops();
        } else {
            getPresenter().loadShops(101);
        }
    }

    @Override
    public void onRetry(Object o) {
        // A retry repeats the first load from scratch, with the flag set so a response replaces
        // the list.
        getPresenter().firstLoad = true;
        getPresenter().loadShops(100);
    }

    @WDSubscribe(route = "platform_share_success")
    public void onPlatShareEvent(WDMessage msg) {
        // Each platform share success message raises the presenter's share count.
        getPresenter().addShareCount();
    }

    private void updateTitleBarAlpha(RecyclerView recyclerView, int currentOffset) {
        // Without a header, as for guest groups, the title bar keeps the state it was given.
        if (headerView == null)
            return;
        float titleBarThreshold = headerScrollRange;
        // ratio is offset over range: up to 0.5 the bar is transparent with white icons fading
        // out; from 0.5 to 1 it turns white with black icons fading in. E.g. range 525px and
        // offset 394 gives ratio 0.75 and alpha 0.5. If the range is still 0, an offset of 0 gives
        // NaN and falls through to the branch below without change, and any positive offset gives
        // infinity and goes opaque.
        if (currentOffset / (titleBarThreshold * 1f) <= 1) {
            //隐藏标题
            titleBar.getTitleTextView().setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
            followButton.setClickable(false);
            //显示搜索图标
            searchIcon.setVisibility(View.VISIBLE);
            searchIcon.setClickable(true);
            float ratio = currentOffset / (titleBarThreshold * 1f);
            if (ratio <= 0.5) {
                setTitleAlpha(ratio, 0);
                //标题栏透明
                statusView.setBackgroundColor(0);
                titleBarLayout.setBackgroundColor(0);
                //左返回键恢复白色图标
                if (titleBar.getLeftBackView() instanceof VIcon) {
                    ((VIcon) titleBar.getLeftBackView()).setColor(Color.WHITE);
                }
                //放大镜恢复白色图标
                searchIcon.setColor(Color.WHITE);
                manageText.setTextColor(Color.WHITE);
                moreMenu.setImageResource(R.drawable.wdb_my_more_menu_items_init);
            } else {
                setTitleAlpha(ratio, 1);
                //返回键变成黑色
                if (titleBar.getLeftBackView() instanceof VIcon) {
                    ((VIcon) titleBar.getLeftBackView()).setColor(Color.BLACK);
                }
                //放大镜变成黑色图标
                searchIcon.setColor(Color.BLACK);
                moreMenu.setImageResource(R.drawable.wdb_my_more_menu_items_scroll);
                // The white background's alpha rises as (ratio - 0.5) * 2, reaching full white at
                // ratio 1.
                titleBarLayout.setBackgroundColor(ScrollUtils.getColorWithAlpha((ratio - 0.5f) * 2, Color.parseColor("#FFFFFF")));
                statusView.setBackgroundColor(ScrollUtils.getColorWithAlpha((ratio - 0.5f) * 2, Color.parseColor("#FFFFFF")));
            }
        } else {
            // Past the range the bar is forced opaque; the zero check keeps a 0 offset with a 0
            // range from doing so.
            if (currentOffset != 0) {
                showOpaqueTitleBar();
            }
        }
    }

    /**
     * Fully opaque state: white bar, black icons at full alpha, title and follow button shown,
     * search hidden, status placeholder left transparent.
     */
    private void showOpaqueTitleBar() {
        if (titleBar.getLeftBackView() instanceof VIcon) {
            ((VIcon) titleBar.getLeftBackView()).setColor(Color.BLACK);
        }
        searchIcon.setColor(Color.BLACK);
        moreMenu.setImageResource(R.drawable.wdb_my_more_menu_items_scroll);
        titleBar.getLeftBackView().setAlpha(1);
        searchIcon.setAlpha(1);
        moreMenu.setAlpha(1);
        titleBarLayout.setBackgroundColor(Color.WHITE);
        //标题显示
        titleBar.getTitleTextView().setVisibility(View.VISIBLE);
        followButton.setVisibility(View.VISIBLE);
        followButton.setClickable(true);
        //状态栏透明
        statusView.setBackgroundColor(0);
        //隐藏放大镜搜索
        searchIcon.setVisibility(View.GONE);
        searchIcon.setClickable(false);
    }

    /**
     * Mode 0 fades out as 1 - 2r, so 0.25 gives 0.5; mode 1 fades in as (r - 0.5) * 2, so 0.75
     * gives 0.5.
     */
    private void setTitleAlpha(float ratio, int mode) {
        if (mode == 0) {
            titleBar.getTitleTextView().setAlpha(1 - ratio * 2);
            searchIcon.setAlpha(1 - ratio * 2);
            moreMenu.setAlpha(1 - ratio * 2);
        } else {
            titleBar.getTitleTextView().setAlpha((ratio - 0.5f) * 2);
            searchIcon.setAlpha((ratio - 0.5f) * 2);
            moreMenu.setAlpha((ratio - 0.5f) * 2);
        }
    }

    /**
     * 返回顶部按钮
     */
    private void updateBackToTop(RecyclerView recyclerView) {
        // An empty list has no first child, and the button is left as it is.
        View firstVisibleChild = recyclerView.getChildAt(0);
        if (firstVisibleChild == null) {
            return;
        }
        final LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisiblePosition = layout.findFirstVisibleItemPosition();
        // Scroll distance is estimated as first visible position times the first child's height
        // minus its top, which assumes rows of equal height, e.g. position 20, height 300 and top
        // -100 give 6100px.
        int top = -firstVisibleChild.getTop() + firstVisiblePosition * firstVisibleChild.getHeight();
        // The button appears from three screen heights, e.g. 5760px on a 1920px screen.
        if (top < AppUtil.getScreenHeight(getContext()) * 3) {
            backToTopButton.setVisibility(View.GONE);
        } else {
            backToTopButton.setVisibility(View.VISIBLE);
        }
    }

    private class HeaderScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Last offset used for the title bar update.
         */
        float lastDescHeight = 0f;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateBackToTop(recyclerView);
            int currentOffset = recyclerView.computeVerticalScrollOffset();
            // Scrolling down updates the title bar only when the offset has grown past the last
            // value used; scrolling up or dy of 0 always updates.
            if ((dy > 0 && currentOffset > lastDescHeight) || dy <= 0) {
                lastDescHeight = currentOffset;
                updateTitleBarAlpha(recyclerView, currentOffset);
            }
        }
    }
}
