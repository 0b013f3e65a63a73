/*
 * Runs the buyer home screen: a header with search, scan icons, avatar and points, a top banner,
 * and a row of tabs over a pager of child feed pages, all inside a scrollable layout wrapped by a
 * pull-to-refresh container. Loading is a chain: reloadData calls loadBannerFeed, whose success or
 * cached-banner fallback calls loadFeedList, whose result (live or cached JSON) goes to
 * applyFeedList, which rebuilds the fragments and tags and then calls setupTabs and
 * onRefreshFinished. The fragments, tagItems, currentTabIndex, scrollY and scrollThreshold fields
 * are shared between the tab, scroll and tracking code. onCreateView must run first, because it
 * finds every view and creates cityRequest, which the feed code reads.
 */
package com.fenvolin.qualator.buyer.home;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.event.SkinChangeEvent;
import com.fenvolin.qualator.buyer.fragment.HomePagesAdapter;
import com.fenvolin.qualator.buyer.fragment.PageFragment;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailVPointResponse;
import com.fenvolin.qualator.buyer.home.model.HomeFeedBeanVap;
import com.fenvolin.qualator.buyer.home.model.HomeFeedListRequest;
import com.fenvolin.qualator.buyer.home.util.PointFormatter;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.feed.BannerFeedBeanVap;
import com.fenvolin.qualator.buyer.model.feed.HomeTagItemBean;
import com.fenvolin.qualator.buyer.model.productsearch.ShadeWordBean;
import com.fenvolin.qualator.buyer.model.skin.SkinAttributesDefBean;
import com.fenvolin.qualator.buyer.model.skin.SkinBean;
import com.fenvolin.qualator.buyer.request.BaseVapRequest;
import com.fenvolin.qualator.buyer.request.CityWideFlowRequest;
import com.fenvolin.qualator.buyer.request.feed.HomeTopBannerRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.GpsManager;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.util.SkinUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.RelativeScrollableLayout;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.CommonNavigator;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.ColorTransitionTitleView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.IndicatorView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.LinePagerIndicator;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.MagicIndicator;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.NavigatorAdapter;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.PagerTitleView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.SimplePagerTitleView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.ViewPagerHelper;
import com.tencent.map.geolocation.TencentLocation;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.util.DeviceUtil;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.WdViewContainer;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.PullDownEventListener;
import com.jalnelix.login.WdLogin;
import com.jalnelix.vap.android.Status;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class HomePageFragment extends UTFragment implements View.OnClickListener, PageFragment, LoadingInfoView.RefreshListener, OnRefreshListener ,PullDownEventListener{

    //搜索词
    private static ShadeWordBean shadeWord;

    /**
     * Set in onViewCreated; setUserVisibleHint reads it to decide whether to refresh now or defer
     * the refresh through needsRefresh.
     */
    protected boolean viewCreated;
    /**
     * Set once, when onCreateView first finds the views; tryRefresh reports true only when both
     * this and viewCreated are set.
     */
    private boolean viewInitialized;
    //显示价格类型的开关
    private boolean priceTypeTextEnabled;
    //是否允许加载数据
    private boolean needsRefresh;

    /**
     * Inflated only once and kept across view destruction: onCreateView returns the cached view,
     * onDestroyView detaches it from its old parent, and onDestroy clears it.
     */
    private View rootView;
    /**
     * Pull-to-refresh wrapper; its vertical offset is kept equal to the outer scroll plus the
     * current child's own scroll offset.
     */
    private WdViewContainer viewContainer;
    /**
     * Outer scrolling layout; its scrolling is turned off while a pull-down gesture is in progress
     * and handed to the selected child page.
     */
    private RelativeScrollableLayout scrollableLayout;
    private MagicIndicator pagerIndicator;
    private ForbidSlideViewPager viewPager;
    /**
     * Banner area; it supplies cached banner data on error and reports through its listener when
     * the vip card area is hidden.
     */
    private HomePageTopView topBanner;
    /**
     * searchBar's top margin is driven negative by the scroll listener so it slides away, and
     * onRefreshFinished resets it to 0.
     */
    private View searchBar, searchBtn,searchLine;
    private WdImageView logoView;
    //扫描二维码icon
    private WdImageView qrCodeIcon,qrCodeIcon2;
    //头像
    private WdImageView userAvatar;
    //搜索提示文案
    private TextView searchHint;
    //积分文案
    private TextView vipScore;
    //加载及错误提示
    private LoadingInfoView loadingInfo;
    //积分Link
    private String vpointUrl;
    //请求地址
    private CityWideFlowRequest cityRequest;
    //Tab内列表Fragment
    private List<ScrollAbleFragment> fragments;
    //Tab标题列表
    private List<HomeTagItemBean> tagItems;
    //当前选中Tab
    private int currentTabIndex = 0;
    //当前滚动距离
    private int scrollY = 0;
    //Tab固定高度
    private int scrollThreshold = 0;
    //是否第一次加载
    protected boolean firstLoad = true;
    //判定是否用户点击内部切换Tab
    private boolean tabClickPending = false;

    /**
     * Registers with the message bus so onSkinChangeEvent can receive skin change events;
     * onDestroy unregisters.
     */
    public HomePageFragment() {
        try {

        } finally {
            MessageBus.getInstance().register(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageBus.getInstance().register(this);
    }

    /**
     * Starts the search-word request and the user header update, then marks the view as created so
     * later visibility changes refresh at once.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadShadeWord();
        updateUserInfo();
        viewCreated = true;
    }

    /**
     * If the page becomes visible before its view exists, needsRefresh is set so the refresh
     * waits; once the view exists, it refreshes immediately and needsRefresh is cleared.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (viewCreated) {
                needsRefresh = false;
                tryRefresh();
            } else {
                needsRefresh = true;
            }
        } else {
            onUserHidden();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Lookups and listener wiring run only on first inflation; a recreated view reuses
        // rootView with its listeners already set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_home_page_layout, container, false);
            viewContainer = rootView.findViewById(R.id.view_container);
            scrollableLayout = rootView.findViewById(R.id.scrollableLayout);
            pagerIndicator = rootView.findViewById(R.id.pager_strip);
            viewPager = rootView.findViewById(R.id.viewpager);

            searchBar = rootView.findViewById(R.id.search_bar);
            searchBtn = rootView.findViewById(R.id.search_btn);
            qrCodeIcon = (WdImageView) rootView.findViewById(R.id.qrcode_icon);
            qrCodeIcon2 = (WdImageView) rootView.findViewById(R.id.qrcode_icon2);
            searchHint = rootView.findViewById(R.id.search_hint);
            logoView = rootView.findViewById(R.id.wd_logo);
            userAvatar = rootView.findViewById(R.id.user_avatar);
            vipScore = rootView.findViewById(R.id.vip_score);
            topBanner = rootView.findViewById(R.id.home_feed_banner);
            loadingInfo = rootView.findViewById(R.id.loading);
            searchLine = rootView.findViewById(R.id.search_line);
            rootView.findViewById(R.id.jifen_area).setOnClickListener(this);
            viewContainer.setOnRefreshListener(this);
            viewContainer.setPullDownEventListener(this);
            viewContainer.setMinLoadingTime(200);
            scrollableLayout.setCanScroll(true);
            qrCodeIcon.setOnClickListener(this);
            qrCodeIcon2.setOnClickListener(this);
            searchHint.setOnClickListener(this);
            searchBtn.setOnClickListener(this);
            loadingInfo.setRefreshListener(this);
            viewInitialized = true;
        }

        // These three run on every onCreateView, including when rootView is reused, so location,
        // price-type config and skin are re-read each time the view is attached.
        setupLocation();
        loadPriceTypeConfig();
        applySkin(SkinUtil.getSkinBean(getContext()));

        return rootView;
    }

    /**
     * Does a full reload on the first load, when there are no fragments, or when only the single
     * recommended tab exists (size 1 counts). Otherwise it reloads only if the cache is older than
     * six hours, and it refreshes the user header. The return value tells onStart whether both
     * view flags are set.
     */
    protected boolean tryRefresh() {
        if (firstLoad || fragments == null || fragments.size() <= 1) {
            reloadData();
        } else {
            //判断数据是否过期
            checkCacheExpired();
            updateUserView();
        }

        return viewInitialized && viewCreated;
    }

    protected void onUserHidden() {
        if (!viewInitialized) {
            return;
        }
    }

    /**
     * Locks the outer scrolling layout when a pull-down begins so the gesture drives the refresh,
     * and unlocks it when the pull resets; other states leave it unchanged.
     */
    @Override
    public void pullDownEventChange(WdPullToRefreshBase.RefreshState state) {
        switch (state) {
            case DownBegin:
                scrollableLayout.setCanScroll(false);
                break;
            case DownReset:
                scrollableLayout.setCanScroll(true);
                break;
            default:
                break;
        }
    }

    /**
     * 更新用户头像及积分视图
     */
    private void updateUserView() {
        updateUserInfo();
    }

    /**
     * 缓存数据过期时重新加载
     */
    private void checkCacheExpired() {
        // 1000 × 60 × 60 × 6 = 21,600,000 ms, which is six hours.
        long cacheAlive = 1000L * 60 * 60 * 6;
        long lastCacheTimeStamp = FileUtil.loadLong(getActivity(), "home_find_cache_dead_line");
        // A stored timestamp of 0 never triggers a reload. Example: a stamp saved seven hours ago
        // gives a difference of 25,200,000 ms, which is at least 21,600,000 ms, so the data is
        // reloaded if the container exists.
        if ((System.currentTimeMillis() - lastCacheTimeStamp >= cacheAlive) && lastCacheTimeStamp != 0 && viewContainer != null) {
            reloadData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // tryRefresh runs on every start; the deferred-refresh flag is cleared only when both view
        // flags report ready.
        if (tryRefresh() && needsRefresh) {
            needsRefresh = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking properties are rebuilt on every resume.
        updatePageProperties();
    }

    /**
     * 更新Page上的自定义打点
     */
    private void updatePageProperties() {
        // "flag_to_attention" is a one-shot switch: when set, it is cleared and this resume skips
        // the property update, and the next resume does the update.
        if (FileUtil.loadBoolean(getContext(), "flag_to_attention", false)) {
            FileUtil.saveBoolean(getContext(), "flag_to_attention", false);
        } else {
            try {
                //更新上报参数
                super.initParam(getActivity().getIntent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Copies the intent parameters, then adds the city when cityRequest has a non-empty
            // one.
            Map<String, String> customProperties = new HashMap<>();
            if (mParams != null && !mParams.isEmpty()) {
                customProperties.putAll(mParams);
            }
            if (cityRequest != null && !TextUtils.isEmpty(cityRequest.city)) {
                customProperties.put("city", cityRequest.city);
            }
            Log.i("HomePageFragment", "" + customProperties.size());
            WDUT.updatePageProperties(customProperties);
        }
    }

    /**
     * Unregisters from the bus and drops GPS callbacks before the superclass teardown; rootView is
     * cleared so a new view would be inflated fresh.
     */
    @Override
    public void onDestroy() {
        MessageBus.getInstance().unregister(this);
        GpsManager.removeCallbacks();
        super.onDestroy();
        rootView = null;
    }
    /**
     * rootView outlives the view, so it is removed from its old parent here. Otherwise, returning
     * it from onCreateView to a new container would throw, because a view cannot be added while it
     * still has a parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Pull-to-refresh is logged with actType "1", and onTabRefresh logs "0", so the two triggers
     * stay distinguishable.
     */
    @Override
    public void onPullDownToRefresh() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("actType", "1");
        WDUT.commitClickEvent("home_refresh", param);
        reloadData();
    }

    /**
     * Ends the pull animation, undoes any negative search bar margin left by the scroll listener,
     * and swaps the loading view back to the content.
     */
    private void onRefreshFinished() {
        viewContainer.onRefreshComplete();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchBar.getLayoutParams();
        if (params.topMargin != 0) {
            params.topMargin = 0;
            searchBar.setLayoutParams(params);
        }
        hideLoading();
    }

    @Override
    public void onPullUpToRefresh() {
    }

    /**
     * Both scan icons open the same scanner. The hint and the button open search with location "0"
     * and "1". The points area opens vpointUrl when logged in, with the userId added to the event;
     * otherwise it goes to login and the event is sent with no parameters.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrcode_icon:
            case R.id.qrcode_icon2:
                WDUT.commitClickEvent("qr_scan");
                WDBRoute.qrCode(getActivity());
                break;
            case R.id.search_hint:
                openSearch("0");
                break;
            case R.id.search_btn:
                openSearch("1");
                break;
            case R.id.jifen_area:
                Map<String, String> param = new HashMap<String, String>();
                if (AuthorityManager.isLogin(getContext())) {
                    HybridRouter.openUrl(getContext(), vpointUrl);
                    param.put("userId", WdLogin.getInstance().getUserInfo().info.userId);
                } else {
                    AppUtil.goLogin(getContext());
                }
                WDUT.commitClickEvent("home_user_icon", param);
                break;
            default:
                break;
        }
    }

    /**
     * 打开搜索页面
     *
     * @param location 点击位置
     */
    private void openSearch(String location) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("location", location);
        WDUT.commitClickEvent("home_search", param);
        Map parameter = new HashMap();
        parameter.put("keyword", "");
        if (shadeWord != null){
            parameter.put("shadowWord", shadeWord.getShadeWords());
            parameter.put("type", shadeWord.getType() + "");
            parameter.put("redirectUrl", shadeWord.getRedirectUrl());
        }
        WDBRoute.searchNew(getActivity(), parameter);
    }

    /**
     * 加载价格类型配置
     */
    private void loadPriceTypeConfig() {
        // Synchronous config read. Any exception gives false, including unboxing a null Boolean
        // into the primitive field, which throws NullPointerException.
        try {
            priceTypeTextEnabled = ConfigCenter.getInstance().getConfigSync("homePriceTypeText", Boolean.class);
        } catch (Exception e) {
            priceTypeTextEnabled = false;
        }
    }

    /**
     * 初始化Tab及ViewPager
     */
    private void setupTabs() {

        // Called from applyFeedList on each feed load, so every load builds a new adapter,
        // navigator and listeners over the current fragments and tagItems.
        final float statusBarHeight = AppUtil.getStatusHeight(getContext());
        final HomePagesAdapter adapter = new HomePagesAdapter(getChildFragmentManager());

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                // By this point tagItems may be the server's tag list that applyFeedList put in
                // place of the default entry.
                return tagItems.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new ColorTransitionTitleView(context);
                titleView.setNormalColor(0xFF989CA8);
                titleView.setSelectedColor(0xFF373C43);
                titleView.setTextSize(18);
                titleView.getPaint().setFakeBoldText(true);
                titleView.setText(tagItems.get(index).tag);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected tab does nothing. Otherwise tabClickPending stops
                        // the selection listener from logging a second event, so a tap logs
                        // moveType "0" once.
                        if(currentTabIndex != index){
                            tabClickPending = true;
                            trackTabClick(index, "0");
                            viewPager.setCurrentItem(index);
                        }
                    }
                });
                return titleView;
            }

            @Override
            public IndicatorView getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setColor(0xFFFE5A4C);
                indicator.setYOffset(AppUtil.DensityUtil.dip2px(getContext(), 3));
                return indicator;
            }
        });
        pagerIndicator.setNavigator(commonNavigator);
        pagerIndicator.setOnIndicatorSelectedListener(new MagicIndicator.OnIndicatorSelectedListener() {
            @Override
            public void onIndicatorSelected(int position) {
                // A selection not started by a title tap is logged with moveType "1"; reselecting
                // the same index is not logged.
                if(!tabClickPending && position != currentTabIndex){
                    trackTabClick(position, "1");
                }
                // The selected child becomes the container the scrollable layout scrolls. The cast
                // needs every fragment to be a HomeChildPageFragment, which applyFeedList ensures.
                scrollableLayout.getHelper().setCurrentScrollableContainer((HomeChildPageFragment) adapter.getFragments().get(position));
                currentTabIndex = position;
                updateVerticalOffset();
                loadChildOnScroll();
                // Cleared after each selection so the next selection that does not come from a tap
                // is logged again.
                tabClickPending = false;
            }
        });
        ViewPagerHelper.bind(pagerIndicator, viewPager);

        // 50 dp and 100 dp converted to pixels for the search bar height and the slide distance.
        final float searchBarHeight = AppUtil.DensityUtil.dip2px(getContext(), 50);
        final float rightPadding = AppUtil.DensityUtil.dip2px(getContext(), 100);
        scrollableLayout.setOnScrollListener(new RelativeScrollableLayout.OnScrollListener() {
            @Override
            public void onScrolled(int scroll, int range) {
                scrollY = scroll;
                // The first reported range is kept as the height at which the tabs pin; later
                // callbacks do not change it.
                if(scrollThreshold == 0){
                    scrollThreshold = range;
                }
                updateVerticalOffset();
                // At or past the range, the indicator gets right padding and the search button is
                // animated to translationX -100 dp; below it, the padding is cleared and it goes
                // to +100 dp. An animation starts on each scroll callback.
                if(scroll >= range){
                    pagerIndicator.setRightPadding((int)rightPadding);
                    ObjectAnimator.ofFloat(searchBtn,"translationX",-rightPadding).start();
                }else{
                    pagerIndicator.clearRightPadding();
                    ObjectAnimator.ofFloat(searchBtn,"translationX",rightPadding).start();
                }

                // Measures where the indicator's top currently sits on screen to decide how far to
                // push the search bar up.
                Rect pagerGlobalRect = new Rect();
                pagerIndicator.getGlobalVisibleRect(pagerGlobalRect);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchBar.getLayoutParams();
                // Example with a 60 px status bar and a 150 px bar (sum 210): scrolled fully, the
                // margin is -210 and the bar is hidden. With the indicator top at 180, the margin
                // is -30. With the top above 210 and the margin not zero, it returns to 0.
                if(scrollY - range >= 0){
                    params.topMargin = (int) -(statusBarHeight + searchBarHeight);
                    searchBar.setLayoutParams(params);
                }else if(pagerGlobalRect.top <= statusBarHeight + searchBarHeight){
                    params.topMargin = (int) (pagerGlobalRect.top - (statusBarHeight + searchBarHeight));
                    searchBar.setLayoutParams(params);
                }else{
                    if (params.topMargin != 0) {
                        params.topMargin = 0;
                        searchBar.setLayoutParams(params);
                    }
                }
            }
        });

        // The adapter shares the fragments list; titles come from tagItems and are null when there
        // are no tags.
        adapter.setFragments(fragments);
        adapter.setTitles(getTagNames());
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCanScroll(false);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // The selection resets to the first tab on every rebuild, and its scroll container is set
        // directly here rather than through the selection listener.
        currentTabIndex = 0;
        viewPager.setCurrentItem(currentTabIndex);
        scrollableLayout.getHelper().setCurrentScrollableContainer((HomeChildPageFragment) adapter.getFragments().get(currentTabIndex));

    }

    /**
     * 获取标题列表，用于在indicator上展示
     * @return 标题列表
     */
    private List<String> getTagNames() {
        // Returns null, not an empty list, when there are no tags.
        if (tagItems == null || tagItems.isEmpty()) {
            return null;
        }
        List<String> titles = new ArrayList<String>();
        for (HomeTagItemBean item : tagItems) {
            titles.add(item.tag);
        }
        return titles;
    }

    /**
     * While the header is not fully scrolled away (scrollY below the pin height), the newly
     * selected child is scrolled to its top so its list starts under the tabs.
     */
    private void loadChildOnScroll() {
        if (scrollY < scrollThreshold && fragments != null && fragments.get(currentTabIndex) != null) {
            HomeChildPageFragment child = (HomeChildPageFragment) fragments.get(currentTabIndex);
            child.scrollToTop();
        }
    }

    //更新当前页可垂直滑动偏移量
    private void updateVerticalOffset(){
        // Example: an outer scroll of 120 px and a child offset of 300 px give a container offset
        // of 420 px. Nothing happens when there are no fragments.
        if (fragments != null && fragments.get(currentTabIndex) != null){
            HomeChildPageFragment child = (HomeChildPageFragment) fragments.get(currentTabIndex);
            viewContainer.setVerticalOffset(scrollY + child.getScrollOffset());
        }
    }

    /**
     * location is "1" only when the tabs are pinned and the pin height is known. Before the first
     * scroll callback the threshold is 0, so the location is "0".
     */
    private void trackTabClick(int tabIndex, String moveType){
        Map<String, String> param = new HashMap<String, String>();
        param.put("moveType", moveType);
        if (tagItems != null && tagItems.get(tabIndex) != null) {
            param.put("tabId", tagItems.get(tabIndex).tagId);
        }
        param.put("location", scrollY >= scrollThreshold && scrollThreshold > 0 ?  "1" : "0");
        WDUT.commitClickEvent("home_shop_tab", param);
    }

    /**
     * 更新用户的信息，用于展示在首页的头部
     */
    private void updateUserInfo() {
        // When logged in, the avatar is set only if a non-empty URL exists, then the points are
        // fetched asynchronously. On an error the callback does nothing, so the old text and URL
        // stay. When logged out, the header is reset and vpointUrl is emptied.
        if (WdLogin.getInstance().isLogin()) {
            if (WdLogin.getInstance().getUserInfo() != null
                            && WdLogin.getInstance().getUserInfo().info != null
                            && !TextUtils.isEmpty(WdLogin.getInstance().getUserInfo().info.headImgUrl)) {
                userAvatar.showImgWithUri(WdLogin.getInstance().getUserInfo().info.headImgUrl);
            }
            VapClient.getInstance().getUserVPoint(new BaseVapRequest(), new FragmentVapCallback(this) {
                @Override
                protected void onFragmentResponse(Object data) {
                    GoodsDetailVPointResponse vPointResponse = (GoodsDetailVPointResponse) data;
                    showVPoint(vPointResponse);
                }

                // A null response clears the score text but leaves the color and vpointUrl as they
                // were.
                protected void showVPoint(GoodsDetailVPointResponse vPointResponse) {
                    if (vPointResponse != null) {
                        vipScore.setText("积分:" + PointFormatter.format(vPointResponse.getWeiPoint()));
                        vipScore.setTextColor(getResources().getColor(R.color.wdb_home_yellow00));
                        vpointUrl = vPointResponse.getVpointMemberH5Url();
                    } else {
                        vipScore.setText("");
                    }
                }

                @Override
                protected void onFragmentError(Status status) {
                    //Do nothing
                }
            });
        } else {
            userAvatar.showImgWithUri("");
            vipScore.setText("未登录");
            vipScore.setTextColor(getResources().getColor(R.color.wdb_home_gray01));
            vpointUrl = "";
        }
    }

    /**
     * Every full reload starts from the banner, since the feed request is chained after it.
     */
    private void reloadData() {
        loadBannerFeed(true);
    }

    /**
     * 加载首页Banner数据
     */
    private void loadBannerFeed(boolean showLoading) {
        // Lists are created lazily. The loading screen shows only on the first load and only when
        // asked for, and firstLoad is then cleared so later reloads stay quiet.
        if (fragments == null) {
            fragments = new ArrayList<ScrollAbleFragment>();
        }
        if (tagItems == null) {
            tagItems = new ArrayList<HomeTagItemBean>();
        }

        if (firstLoad) {
            if (showLoading) {
                showLoading();
            }
            firstLoad = false;
        }

        //Top Banner 请求体
        final HomeTopBannerRequest request = new HomeTopBannerRequest();
        // The banner request uses the GPS helper's last known city directly, separate from
        // cityRequest, which the feed request uses.
        GpsManager.LastKnownLocation location = GpsManager.getLastKnownLocation();
        if (location != null && !TextUtils.isEmpty(location.city)) {
            request.city = location.city;
        }

        // The vip listener is set again on each load and only toggles the header icons.
        topBanner.setOnBacketInListener(new HomePageTopView.VipStateListener() {
            @Override
            public void onVipCardChanged(boolean hidden) {
                updateHeaderIcons(hidden);
            }
        });
        VapClient.getInstance().getHomeBannerFeed(request, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object data) {
                BannerFeedBeanVap rsp = (BannerFeedBeanVap) data;
                showBannerFeed(rsp);
            }

            // The feed list is requested only after a banner response, so banner data is shown
            // before the tabs are rebuilt.
            protected void showBannerFeed(BannerFeedBeanVap rsp) {
                topBanner.setFeedData(rsp);
                showContent();
                loadFeedList();
            }

            @Override
            protected void onFragmentError(Status status) {
                onBannerError(status);
            }
        });
    }

    /**
     * 更新Header部分Icon状态
     *
     * @param hidden Banner区域是否隐藏
     */
    private void updateHeaderIcons(boolean hidden) {
        // Hidden swaps the header to the second scan icon; false restores the default icons.
        if (hidden) {
            if (qrCodeIcon.getVisibility() != View.GONE) {
                qrCodeIcon.setVisibility(View.GONE);
            }
            if (qrCodeIcon2.getVisibility() != View.VISIBLE) {
                qrCodeIcon2.setVisibility(View.VISIBLE);
            }
            if (vipScore.getVisibility() != View.GONE) {
                vipScore.setVisibility(View.GONE);
            }
            if(userAvatar.getVisibility() != View.GONE){
                userAvatar.setVisibility(View.GONE);
            }
            if(searchLine.getVisibility() != View.GONE){
                searchLine.setVisibility(View.GONE);
            }
        } else {
            qrCodeIcon.setVisibility(View.VISIBLE);
            qrCodeIcon2.setVisibility(View.GONE);
            vipScore.setVisibility(View.VISIBLE);
            userAvatar.setVisibility(View.VISIBLE);
            searchLine.setVisibility(View.VISIBLE);
        }
    }

    private void showContent() {
        viewContainer.setVisibility(View.VISIBLE);
        loadingInfo.setVisibility(View.GONE);
    }

    /**
     * Banner数据获取出错时处理
     *
     * @param status 错误原因
     * @return 是否加载到缓存内容
     */
    private boolean onBannerError(Status status) {
        // When the banner can fall back to its cached feeds, the feed list is still loaded.
        // Otherwise the refresh is ended and the error view replaces the content.
        if (topBanner.loadCachedFeeds()) {
            loadFeedList();
            return true;
        } else {
            onRefreshFinished();
            showLoadError(status);
            return false;
        }
    }

    /**
     * 加载Banner下Feed列表
     */
    private void loadFeedList() {
        // 调用完Banner接口后加载Feed和Tab列表
        final HomeFeedListRequest listRequest = new HomeFeedListRequest();
        // Requests page 1, with 10 items, for the recommended tag "-1". cityRequest must exist,
        // which setupLocation ensures in onCreateView; its city may still be null.
        listRequest.limit = 10;
        listRequest.page = 1;
        listRequest.tagId = "-1";
        listRequest.city = cityRequest.city;
        // coldStartId comes from the tracking parameters and is sent only when non-empty.
        String coldStartId = "";
        if(mParams != null){
            coldStartId = mParams.get("coldStartId");
        }
        if (!TextUtils.isEmpty(coldStartId)) {
            listRequest.coldStartId = coldStartId;
        }
        VapClient.getInstance().getFeedList(listRequest, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object data) {
                HomeFeedBeanVap feedData = (HomeFeedBeanVap) data;
                showFeedList(feedData);
            }

            // Live data is applied first and then cached, so a later failure can rebuild the page
            // from it.
            protected void showFeedList(HomeFeedBeanVap feedData) {
                applyFeedList(feedData);
                cacheFeedList(feedData);
            }

            @Override
            protected void onFragmentError(Status status) {
                // On failure the page is rebuilt from the cached JSON, or from nothing if no cache
                // exists.
                loadCachedFeed();
            }
        });
    }

    /**
     * Retry from the error view: shows the spinner and runs the same chain as a pull refresh.
     */
    @Override
    public void onRefresh() {
        loadingInfo.showLoading();
        reloadData();
    }

    private void showLoadError(Status status) {
        viewContainer.setVisibility(View.GONE);
        loadingInfo.setVisibility(View.VISIBLE);
        loadingInfo.showError(status);
    }

    /**
     * 应用Feed信息
     *
     * @param feedData Feed信息
     */
    private void applyFeedList(HomeFeedBeanVap feedData) {
        // The recommended fragment is always first and gets the parsed list, or null. If the
        // server sends tags, tagItems becomes that list itself in place of the default "推荐" entry,
        // and one fragment is added per tag from index 1. Example: four tags give 1 + 3 = 4
        // fragments. With no tags there is one fragment and one tag.
        fragments.clear();
        tagItems.clear();
        HomeChildPageFragment fragment = new HomeChildPageFragment();
        if (feedData != null && feedData.feedDatas != null) {
            fragment.setFeedInfo("-1", cityRequest.city, feedData.parseFeedList(priceTypeTextEnabled), priceTypeTextEnabled);
        } else {
            fragment.setFeedInfo("-1", cityRequest.city, null, priceTypeTextEnabled);
        }
        fragments.add(fragment);
        HomeTagItemBean bean1 = new HomeTagItemBean();
        bean1.tag = "推荐";
        bean1.tagId = "-1";
        tagItems.add(bean1);
        if (feedData != null && feedData.tagList != null && !feedData.tagList.isEmpty()) {
            // tagItems now refers to the response's own list, so the next call's clear() empties
            // that list too.
            tagItems = feedData.tagList;
            for (int i = 1; i < feedData.tagList.size(); i++) {
                HomeChildPageFragment tagFragment = new HomeChildPageFragment();
                tagFragment.setFeedInfoWithoutList(feedData.tagList.get(i).tagId, cityRequest.city, priceTypeTextEnabled);
                fragments.add(tagFragment);
            }
        }
        setupTabs();
        onRefreshFinished();
    }

    /**
     * 加载缓存的feed列表数据
     */
    private void loadCachedFeed() {
        // An empty or missing cache passes null, which still yields a single recommended tab with
        // no items.
        String feedCaches = FileUtil.loadString(getContext(), "home_page_recommend_feed");
        applyFeedList(!TextUtils.isEmpty(feedCaches)?FastJsonUtil.fromJson(feedCaches, HomeFeedBeanVap.class):null);
    }

    /**
     * 缓存推荐Feed列表
     *
     * @param feedList Feed列表数据
     */
    private void cacheFeedList(HomeFeedBeanVap feedList) {
        // Only responses with non-null feed data are saved, so an empty response does not
        // overwrite the last good cache.
        if (feedList != null && feedList.feedDatas != null) {
            FileUtil.saveString(getContext(), "home_page_recommend_feed", FastJsonUtil.toJson(feedList));
        }
    }

    /**
     * Login triggers a full header update and logout resets it. Either way, firstLoad is set so
     * loadBannerFeed runs its first-load branch, but with showLoading false it only clears the
     * flag and reloads without the spinner.
     */
    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            updateUserInfo();
        } else if (status == LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS) {
            userAvatar.showImgWithUri("");
            vipScore.setText("未登录");
            vipScore.setTextColor(getResources().getColor(R.color.wdb_home_gray01));
        }
        // 登录状态变化后都刷新feed
        firstLoad = true;
        loadBannerFeed(false);
    }

    /**
     * Ignored while the view is detached or was never created. Missing event data falls back to
     * the default logo, scan icon and white search background.
     */
    @WDSubscribe(route = "event_skin_change")
    public void onSkinChangeEvent(MessageEvent event) {
        if (rootView == null || rootView.getParent() == null) {
            return;
        }
        SkinChangeEvent skinEvent = (SkinChangeEvent) event.getData();
        applySkin(skinEvent != null ? skinEvent.skinBean : null);
    }

    /**
     * 设置所在城市
     */
    private void setupLocation() {
        // cityRequest is created lazily and filled from the last known location when it has a
        // city. Otherwise, a fresh location request starts only if fine or coarse location
        // permission is granted, after dropping earlier callbacks. Any exception is printed and
        // the request is skipped.
        if (cityRequest == null) {
            cityRequest = new CityWideFlowRequest();
        }
        GpsManager.LastKnownLocation lastKnownLocation = GpsManager.getLastKnownLocation();
        if (lastKnownLocation != null && !TextUtils.isEmpty(lastKnownLocation.city)) {
            cityRequest.city = lastKnownLocation.city;
            cityRequest.setLat(lastKnownLocation.latitude);
            cityRequest.setLng(lastKnownLocation.longitude);
        } else {
            try {
                final boolean permissionGranted = (DeviceUtil.checkPermissions(getActivity(), "android.permission.ACCESS_FINE_LOCATION")
                        || DeviceUtil.checkPermissions(getActivity(), "android.permission.ACCESS_COARSE_LOCATION"));
                if(permissionGranted){
                    GpsManager.removeCallbacks();
                    GpsManager.setCoordinateType(1, getContext());
                    GpsManager.LocationCallback callback = new GpsManager.LocationCallback() {
                        @Override
                        public void onLocationSuccess(TencentLocation location) {
                            // The callbacks update cityRequest asynchronously, so a feed request
                            // sent before one arrives uses the previous city. Each callback
                            // restores the coordinate type to 0.
                            cityRequest.city = location.getCity();
                            cityRequest.setLat(location.getLatitude());
                            cityRequest.setLng(location.getLongitude());
                            GpsManager.setCoordinateType(0, getContext());
                        }

                        @Override
                        public void onLocationFail(String reason) {
                            // On failure or exception, the city is cleared and the coordinates set
                            // to 0, so later feed requests carry a null city.
                            cityRequest.city = null;
                            cityRequest.setLat(0);
                            cityRequest.setLng(0);
                            GpsManager.setCoordinateType(0, getContext());
                        }

                        @Override
                        public void onLocationException(Exception e) {
                            cityRequest.city = null;
                            cityRequest.setLat(0);
                            cityRequest.setLng(0);
                            GpsManager.setCoordinateType(0, getContext());
                        }

                        @Override
                        public void onLocationUnChanged(TencentLocation location) {
                            cityRequest.city = location.getCity();
                            cityRequest.setLat(location.getLatitude());
                            cityRequest.setLng(location.getLongitude());
                            GpsManager.setCoordinateType(0, getContext());
                        }
                    };
                    GpsManager manager = new GpsManager(AppUtil.getAppContext(), callback);
                    // Any running request on this manager is stopped before the new one starts.
                    manager.stopLocation(AppUtil.getAppContext());
                    manager.requestLocation(5 * 60 * 1000L, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 应用皮肤设定
     * @param skinbean 皮肤设置信息
     */
    private void applySkin(SkinBean skinbean) {
        // With a skin bean, the logo, first scan icon and search background are themed by key,
        // each with the default resource given in its attribute bean; without one, those defaults
        // are applied directly.
        if (skinbean != null) {
            SkinAttributesDefBean skin = new SkinAttributesDefBean();
            skin.iconR = R.drawable.wd_logo;
            SkinUtil.skinChange(getActivity(), logoView, skin, skinbean, "homeLogo", true);

            skin = new SkinAttributesDefBean();
            skin.iconR = R.drawable.wdb_scan_icon;
            SkinUtil.skinChange(getActivity(), qrCodeIcon, skin, skinbean, "homeQRIcon", true);

            skin = new SkinAttributesDefBean();
            skin.layoutBgColorR = R.color.colorWhite;
            SkinUtil.skinChange(getActivity(), searchBar, skin, skinbean, "homeSearchBg", true);
        } else {
            logoView.setImageResource(R.drawable.wd_logo);
            qrCodeIcon.setImageResource(R.drawable.wdb_scan_icon);
            searchBar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * 加载搜索词
     */
    private void loadShadeWord() {
        // A result is stored in the static shadeWord, shared by all instances, and the hint is
        // refreshed; on an error the hint is left as it was.
        VapClient.getInstance().shadeWord(new BaseVapRequest(), new FragmentVapCallback(this) {
            @Override
            public void onFragmentResponse(Object data) {
                ShadeWordBean shadeWordBean = (ShadeWordBean) data;
                setShadeWord(shadeWordBean);
            }

            public void setShadeWord(ShadeWordBean shadeWordBean) {
                shadeWord = shadeWordBean;
                updateSearchHint();
            }

            @Override
            public void onFragmentError(Status status) {
                //Do nothing
            }
        });
    }

    /**
     * 更新搜索词
     */
    private void updateSearchHint() {
        // The default hint is shown both when no word has loaded and when its script is empty.
        if (shadeWord == null) {
            searchHint.setText("寻找商品、店铺");
        } else {
            if (TextUtils.isEmpty(shadeWord.getScript())) {
                searchHint.setText("寻找商品、店铺");
            } else {
                searchHint.setText(shadeWord.getScript());
            }
        }
    }

    /**
     * Does nothing before onCreateView has found the container; otherwise it reloads with the
     * spinner and logs actType "0".
     */
    @Override
    public void onTabRefresh() {
        if (viewContainer != null) {
            reloadWithLoading();
            Map<String, String> param = new HashMap<String, String>();
            param.put("actType", "0");
            WDUT.commitClickEvent("home_refresh", param);
        }
    }

    /**
     * 显示加载提示
     */
    private void showLoading() {
        // Shows the loading view in place of the content.
        loadingInfo.setVisibility(View.VISIBLE);
        viewContainer.setVisibility(View.GONE);
        loadingInfo.showLoading();
    }

    /**
     * 隐藏加载提示
     */
    private void hideLoading() {
        // Each view is changed only when its visibility differs, so the loading view's dismiss
        // runs only if it was showing.
        if (loadingInfo.getVisibility() != View.GONE) {
            loadingInfo.setVisibility(View.GONE);
            loadingInfo.dimissLoading();
        }

        if (viewContainer.getVisibility() != View.VISIBLE) {
            viewContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重新加载数据，带Loading效果
     */
    private void reloadWithLoading() {
        // An existing but empty fragments list gets a plain reload. Otherwise (including a null
        // list) the page is scrolled to the top and the spinner shown before reloading.
        if (viewContainer != null) {
            if (fragments != null && fragments.isEmpty()) {
                reloadData();
            } else {
                if (viewContainer.getVisibility() == View.GONE) {
                    viewContainer.setVisibility(View.VISIBLE);
                }
                scrollableLayout.scrollTo(0, 0);
                showLoading();
                reloadData();
            }
        }
    }

    /** The selected tab's tagId, or "-1" (the recommended tab) when no tab is selectable. */
    public String getCurrentTagId() {
        // After a server tag list is applied, the index maps into that list, whose first entry
        // pairs with the recommended fragment.
        if (tagItems != null && currentTabIndex >= 0 && currentTabIndex < tagItems.size()) {
            return tagItems.get(currentTabIndex).tagId;
        }
        return "-1";
    }

    public String getPageName() {
        return "home";
    }

}
