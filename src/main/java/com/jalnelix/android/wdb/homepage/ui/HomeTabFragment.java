/*
 * Shows the home feed: a list inside a collapsing app bar, above a tab strip and view pager of
 * category pages, with pull-to-refresh. The view is bound once, any feed cached in local storage
 * is shown, and then a fresh feed is requested through the activity-scoped MarketViewModel. A
 * successful response refills the list adapter, rebuilds the tab navigator and pager, and
 * re-registers the page-change listener and the app bar drag callback. Exposure reports run after
 * a delay or when the app bar stops scrolling, and each item is flagged so it is reported once. A
 * request counter makes late responses only end the refresh animation.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.loadingarch.paging.DataFetcher;
import com.jalnelix.android.wdb.business.ui.loadingarch.paging.PagingPageState;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.behavior.AppbarBehaivor;
import com.jalnelix.android.wdb.homepage.listener.AppbarStateChangeListener;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.HomeFeedBeanVap;
import com.jalnelix.android.wdb.homepage.model.MarketViewModel;
import com.jalnelix.android.wdb.homepage.model.TabInfo;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.ut.ExposureTracker;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.homepage.widget.ColorTransitionPagerTitleView;
import com.jalnelix.android.wdb.homepage.widget.CommonLineIndicator;
import com.jalnelix.android.wdb.homepage.widget.CommonNavigator;
import com.jalnelix.android.wdb.homepage.widget.ExposeLinearLayoutManager;
import com.jalnelix.android.wdb.homepage.widget.IndicatorBinder;
import com.jalnelix.android.wdb.homepage.widget.MagicIndicator;
import com.jalnelix.android.wdb.homepage.widget.NavigatorAdapter;
import com.jalnelix.android.wdb.homepage.widget.PagerIndicator;
import com.jalnelix.android.wdb.homepage.widget.PagerTitleView;
import com.jalnelix.android.wdb.homepage.widget.SimplePagerImageView;
import com.jalnelix.android.wdb.homepage.widget.SimplePagerTitleView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.WdViewContainer;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.feed2.CategoryTabPagerAdapter;
import melrelor.feed2.FeedAdapter;

/**
 * After the first onViewCreated, rootView holds the inflated tree, and later view creation reuses
 * it without binding again.
 */
public class HomeTabFragment extends DefaultFragment implements IForbidPage {

    /**
     * Set once in bindViews. A non-null value makes onCreateView return this same view and makes
     * onViewCreated skip setup, so binding and the first requests happen once per fragment
     * instance.
     */
    private View rootView;
    private WdViewContainer refreshContainer;
    private RecyclerView recyclerView;

    private ForbidSlideViewPager viewPager;
    private MagicIndicator tabIndicator;
    private FeedAdapter feedAdapter;
    private ExposeLinearLayoutManager layoutManager;
    private CategoryTabPagerAdapter pagerAdapter;
    private MarketViewModel viewModel;

    private AppBarLayout appBarLayout;
    /**
     * Last state passed to the app bar listener, used to detect a move out of COLLAPSED into an
     * intermediate state.
     */
    private AppbarStateChangeListener.State appbarState;
    /**
     * Resolved lazily in ensureAppbarBehavior from the app bar's layout params, and stays null
     * when that behavior is not an AppbarBehaivor.
     */
    private AppbarBehaivor appbarBehavior;

    /**
     * When true, setupTabs hides the tab strip and app bar state changes only switch the strip to
     * follow-touch mode.
     */
    private boolean tabBarHidden;

    /**
     * City taken from the location live data in bindFeed, then given to the adapter, written into
     * each exposed item and saved to local storage.
     */
    private String cityName;

    /**
     * Raised on every request, and each callback compares its captured id with it. Example: two
     * quick pulls get ids 1 and 2, so a late response for 1 only ends the refresh animation and
     * does not rebind the list.
     */
    private int refreshCount;
    /**
     * Starts at -1, so the first offset of 0 from an expanded app bar is passed to the refresh
     * container.
     */
    private int lastAppbarOffset = -1;

    /**
     * Kept so that bindFeed can remove the previous listener before adding a new one, rather than
     * stacking one more listener on every refresh.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public static HomeTabFragment newInstance() {
        synchronized (HomeTabFragment.class) {
            return new HomeTabFragment();
        }
    }

    /**
     * Tab paddings in pixels, converted from dp through the application context when the fragment
     * is constructed: side padding, a wider left padding for text tab 0, bottom padding and a
     * minimum tab height.
     */
    final int sidePadding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10.5f);
    final int firstTabPadding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15);
    final int tabBottomPadding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 2);
    final int tabMinHeight = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 26);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing null means the superclass receives no saved state, so nothing saved is restored
        // through it.
        super.onCreate(null);
        // Scoped to the activity, so this instance is shared with anything else that asks the same
        // activity's provider for MarketViewModel.
        viewModel = new ViewModelProvider(getActivity()).get(MarketViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        return inflater.inflate(R.layout.wdb_homepage_home_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: bindViews creates the adapter and layout manager the later steps use,
        // and the cached feed is drawn before the network request starts.
        if (rootView == null) {
            bindViews(view);
            setupRefresh();
            loadCachedFeed();
            loadInitialFeed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: page tracking properties are re-sent and the light translucent
        // status bar is applied again.
        updatePageTrack();
        updateStatusBar();
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);
        // Any login status change resets the tab pages and app bar, then reloads the feed.
        reloadOnLoginChange();
    }

    private void bindViews(View view) {
        rootView = view;
        recyclerView = view.findViewById(R.id.top_list);
        tabIndicator = view.findViewById(R.id.cat_bar);
        viewPager = view.findViewById(R.id.viewpager);
        refreshContainer = view.findViewById(R.id.view_container);

        appBarLayout = view.findViewById(R.id.appbar);
        // Only pull-down refresh is enabled; the pull-up callback in setupRefresh is empty.
        refreshContainer.setMode(WdPullToRefreshBase.Mode.PULL_FROM_START);

        feedAdapter = new FeedAdapter(getContext());
        // An existing layout manager is reused, so its state survives a rebind.
        if (layoutManager == null) {
            layoutManager = new ExposeLinearLayoutManager(getContext());
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.addItemDecoration(new ItemSpacingDecoration());

        HomeAdapterData adapterData = new HomeAdapterData(AppUtil.getAppContext());
        adapterData.setCatJumpUrl(viewModel.catJumpUrl);
        feedAdapter.setAdapterData(adapterData);
        // Interim limit before any tabs exist; setupTabs later raises it to the tab count.
        viewPager.setOffscreenPageLimit(2);
        // The shared paging state is marked as loading until the first feed arrives.
        viewModel.getPagingLiveDelegate().getPageStateLiveData().setValue(PagingPageState.loading());

        appBarLayout.addOnOffsetChangedListener(new AppbarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // With the tab bar hidden, state changes only turn on follow-touch and leave the
                // background alone.
                if (tabBarHidden) {
                    tabIndicator.setFollowTouch(true);
                } else {
                    if (state == State.EXPANDED) {
                        tabIndicator.setBackgroundColor(Color.TRANSPARENT);
                    } else if (state == State.COLLAPSED) {
                        tabIndicator.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        // Leaving COLLAPSED for an intermediate state resets the scroll positions
                        // of the tab pages. Every branch sets the same transparent background.
                        if (appbarState == AppbarStateChangeListener.State.COLLAPSED)
                            resetPagerAdapter();
                        tabIndicator.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                appbarState = state;
            }

            @Override
            public void onVerticalOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Repeated offsets are dropped, so the refresh container is only told about real
                // changes.
                if (verticalOffset == lastAppbarOffset) {
                    return;
                }
                refreshContainer.setVerticalOffset(verticalOffset);
                lastAppbarOffset = verticalOffset;
            }
        });
    }

    /**
     * Only a pull-down starts a request; a pull-up does nothing.
     */
    private void setupRefresh() {
        refreshContainer.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                requestFeed();
            }

            @Override
            public void onPullUpToRefresh() {

            }
        });
    }

    /**
     * After the delay, finds the visible adapter range using the screen height as the bottom
     * bound. It gives up when the last index is negative or lies before the first, for example
     * while the list is empty.
     */
    private void exposeDelayed(int delayMillis) {
        final int screenHeight = AppUtil.getScreenHeight(AppUtil.getAppContext());
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int first = layoutManager.getFirstVisiblePosition();
                int last = layoutManager.getLastVisiblePosition(screenHeight);
                if (last < 0 || last < first)
                    return;

                reportExposure(first, last);

            }
        }, delayMillis);
    }

    /**
     * Reports each item in first..last whose exposure flag is not yet set. The loop only runs
     * while the data size exceeds last. Example: first 0 and last 3 with 4 items reports items 0
     * to 3, but with only 3 items nothing is reported.
     */
    private void reportExposure(int first, int last) {
        NullMap<String, String> reportArgs = new NullMap<>();
        int start = first;
        while (feedAdapter.getData().size() > last && start <= last) {
            HomeBaseFeedBean item = feedAdapter.getFeed(start);
            start++;
            if (item == null || item.hasExposure) {
                continue;
            }
            // One args map is reused for all items, so it is cleared before each item is built.
            reportArgs.clear();
            if (!TextUtils.isEmpty(cityName)) {
                item.currentCity = cityName;
            }
            // start was already incremented, so start - 1 is this item's adapter index.
            item.position = start - 1;
            // 根据包含不同类型的 feed 组装 key & args
            reportArgs = ExposureTracker.buildExposureArgs(reportArgs, item, -1);
            // The flag is set before the commit, so later passes over the same range skip this
            // item.
            item.hasExposure = true;
            String eventKey = ExposureTracker.getEventKey(item);
            TrackUtil.commitTraceArgs(2201, getPageName(), eventKey, "", "", reportArgs);
        }
    }

    /**
     * Refreshes with animation only when no refresh is already running, so a login change during a
     * pull does not start a second request. Before any tabs exist, only this refresh happens.
     */
    public void reloadOnLoginChange() {
        resetTabs();
        if (refreshContainer != null && !refreshContainer.getPtrFrameLayout().isRefreshing()) {
            refreshContainer.refreshWithAnimation();
        }
    }

    private void requestFeed() {
        layoutManager.reset();
        // Pre-increment gives each request a unique id, which is captured for the callbacks below.
        final int requestId = ++refreshCount;

        viewModel.requestRefresh().fetchData(new DataFetcher.Callback() {
            @Override
            public void onSuccess(Object data) {
                HomeFeedBeanVap feedBean = (HomeFeedBeanVap) data;
                handleFeed(feedBean);
            }

            @Override
            public void onError(Throwable t) {
                // A stale error skips the empty state but still ends the refresh animation.
                if (requestId == refreshCount) {
                    showEmptyState(true);
                }
                refreshContainer.onRefreshComplete();
            }

            public void handleFeed(HomeFeedBeanVap feedBean) {
                // Only the latest request may rebind the list, rebuild the tabs or update the top
                // icons.
                if (requestId == refreshCount) {
                    if (feedBean.hasDates()) {
                        bindFeed(feedBean, true, feedBean.catList, feedBean.defaultTabId);
                    } else {
                        showEmptyState(true);
                    }
                    viewModel.setTopIconBeanByHomeBean(feedBean);
                }
                // Runs for stale and current responses alike, so the pull indicator always stops.
                refreshContainer.onRefreshComplete();
            }
        });
    }

    /**
     * Does nothing once the fragment is detached. It hides the list and marks the header empty.
     * With clearTabs, setupTabs(null, 0) rebuilds the tabs from the view model's category list.
     */
    private void showEmptyState(boolean clearTabs) {
        if (isDetached() || !isAdded()) {
            return;
        }
        recyclerView.setVisibility(View.GONE);
        viewModel.isHeaderEmpty = true;
        if (clearTabs) {
            setupTabs(null, 0);
        }
    }

    /**
     * 搭建 RecyclerView
     */
    private void bindFeed(HomeFeedBeanVap feedBean, boolean withTabs, List<TabInfo> catList, int defaultTabId) {
        // Views may be gone after detaching, so callbacks that arrive late stop here.
        if (isDetached() || !isAdded()) {
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        viewModel.isHeaderEmpty = false;
        // A null or empty feed still leaves the list visible and the header marked non-empty, but
        // binds nothing.
        if (feedBean == null || (feedBean != null && !feedBean.hasDates())) {
            return;
        }
        showRecyclerView();
        // Falls back to NO_LOCATION when no location has been posted yet, so cityName comes from
        // that bean instead of being read from null.
        MarketViewModel.LocationBean location = viewModel.getLocationBeanLiveData().getValue();
        if (location == null) {
            location = MarketViewModel.LocationBean.NO_LOCATION;
        }
        cityName = location.getCityName();
        if (!TextUtils.isEmpty(cityName)) {
            // An empty city is not saved, so the last saved city is kept.
            FileUtil.saveString(getContext(), "home_city_name", cityName);
        }

        feedAdapter.setCity(cityName);
        feedAdapter.setTabName(feedBean.tabName);
        // Each bind gets a new session id from the current time in milliseconds, passed to the
        // adapter as a string.
        final String sessionID = String.valueOf(System.currentTimeMillis());
        feedAdapter.setSessionId(sessionID);
        if (feedBean.baseFeedBeanList != null) {
            feedAdapter.setNewData(feedBean.baseFeedBeanList);
            // TabBar 距离顶部需要有 9dp 的 padding
            tabIndicator.setPadding(0, ScreenUtils.dp2px(getContext(), 9), 0, 0);
        } else {
            tabIndicator.setPadding(0, ScreenUtils.dp2px(getContext(), 6), 0, 0);
        }
        // The cache path passes false, so cached data neither triggers exposure reports nor
        // rebuilds the tabs. The network path reports after 500 ms and then rebuilds the tabs.
        if (withTabs) {
            exposeDelayed(500);
            setupTabs(catList, defaultTabId);
        }
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the selected tab id in the view model, then asks that page's fragment to
                // report manually. Any failure, such as a page that is not a CategoryTabFragment,
                // is printed and swallowed.
                try {
                    viewModel.mTabType = pagerAdapter.getTabInfo(position).id;
                    CategoryTabFragment tabFragment = (CategoryTabFragment) pagerAdapter.getItem(position);
                    tabFragment.triggerManualReport();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Posted so the drag callback is set up after the pager's pending layout pass.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                setupAppbarDrag();
            }
        });
    }

    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void loadInitialFeed() {
        requestFeed();
    }

    /**
     * Builds an icon tab from the tab's small and big icons, using equal side padding; a click
     * selects its position.
     */
    public SimplePagerImageView createImageTitleView(Context context, final int position, TabInfo item) {
        SimplePagerImageView imagePagerTitleView = new SimplePagerImageView(context, item.tagIcon, item.tagBigIcon);
        imagePagerTitleView.setPadding(sidePadding, 0, sidePadding, tabBottomPadding);
        imagePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
            }
        });
        imagePagerTitleView.setMinimumHeight(tabMinHeight);
        return imagePagerTitleView;
    }

    /**
     * Builds a text tab, with the wider left padding only at position 0. It fades between gray
     * 0xff666666 when normal and 0xff333333 when selected, at size 15 in both states.
     */
    public SimplePagerTitleView createTextTitleView(Context context, final int position, String title) {
        ColorTransitionPagerTitleView colorPagerTitleView = new ColorTransitionPagerTitleView(context);
        colorPagerTitleView.setPadding((position == 0) ? firstTabPadding : sidePadding, 0, sidePadding, tabBottomPadding);
        colorPagerTitleView.setNormalColor(0xff666666);
        colorPagerTitleView.setSelectedColor(0xff333333);
        colorPagerTitleView.setTextSizes(15, 15);
        colorPagerTitleView.setText(title);
        colorPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
            }
        });
        colorPagerTitleView.setMinimumHeight(tabMinHeight);
        return colorPagerTitleView;
    }

    /**
     * Moves the pager, then tells the view model which category tab was picked.
     */
    private void selectTab(int position) {
        viewPager.setCurrentItem(position);
        viewModel.changeCatTab(this, position);
    }

    /**
     * A null list means the tabs come from the view model's stored category list, which is how
     * showEmptyState rebuilds them.
     */
    private void setupTabs(List<TabInfo> incomingTabs, int defaultTabId) {
        final List<TabInfo> tabs;
        if (incomingTabs == null) {
            tabs = viewModel.getCatTitleList();
        } else {
            tabs = incomingTabs;
        }

        // A new navigator is built on every call; its adapter reads the final tabs list captured
        // here.
        CommonNavigator commonNavigator = new CommonNavigator(AppUtil.getAppContext());
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, int position) {
                TabInfo tabInfo = tabs.get(position);
                if (tabInfo.isImageTitle()) {
                    return createImageTitleView(context, position, tabInfo);
                } else {
                    return createTextTitleView(context, position, tabInfo.title);
                }
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                CommonLineIndicator indicator = new CommonLineIndicator(context, 3f, 25f, 0);
                indicator.setBottomPadding(1);

                indicator.setMode(2);
                indicator.setColor(0xFFFF1F50);
                return indicator;
            }
        });
        tabIndicator.setNavigator(commonNavigator);

        // The pager adapter is created once on the child fragment manager and afterwards only
        // receives the new tab list.
        if (pagerAdapter == null) {
            pagerAdapter = new CategoryTabPagerAdapter(getChildFragmentManager(), tabs);
        } else {
            pagerAdapter.setTabs(tabs);
        }
        viewPager.setAdapter(pagerAdapter);
        if (tabBarHidden) {
            tabIndicator.setVisibility(View.GONE);
            tabIndicator.setMinimumHeight(0);

        }
        // The indicator is bound before the default tab is selected, so the strip follows that
        // selection. The offscreen limit then equals the tab count, which keeps every page alive;
        // ViewPager treats values below 1 as 1.
        IndicatorBinder.bindMagicIndicator(tabIndicator, viewPager);
        selectTabById(tabs, defaultTabId);
        viewPager.setOffscreenPageLimit(tabs.size());
    }

    /**
     * Builds a TabInfo with the given id and title, storing tabName as its subtitle.
     */
    private TabInfo createTabInfo(int id, String title, String tabName) {
        TabInfo tabInfo = new TabInfo();
        tabInfo.id = id;
        tabInfo.title = title;
        tabInfo.subTitle = tabName;
        return tabInfo;
    }

    /**
     * Does nothing before the first setupTabs. Otherwise it resets the page scroll positions and
     * moves the app bar back to offset 0, the expanded position.
     */
    private void resetTabs() {
        if (pagerAdapter == null)
            return;
        pagerAdapter.resetScrollPositions();
        ensureAppbarBehavior();
        int topOffset = appbarBehavior.getTopAndBottomOffset();
        if (topOffset != 0) {
            appbarBehavior.setTopAndBottomOffset(0);
        }
    }

    /**
     * Looks up the behavior only once. Its scroll-stopped callback reports exposure at once, since
     * scrolling can bring new items into view.
     */
    private void ensureAppbarBehavior() {
        if (appbarBehavior == null) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            CoordinatorLayout.Behavior behavior = lp.getBehavior();
            if (behavior instanceof AppbarBehaivor) {
                appbarBehavior = (AppbarBehaivor) behavior;
                appbarBehavior.setScrollCallback(new AppbarBehaivor.ScrollCallback() {
                    @Override
                    public void onScrollStopped() {
                        exposeDelayed(0);
                    }
                });
            }
        }
    }

    private void setupAppbarDrag() {
        ensureAppbarBehavior();
        // canDrag returns true, so the app bar can be dragged directly by touch in every state.
        appbarBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return true;
            }
        });
    }

    /**
     * Does nothing before the first setupTabs has created the pager adapter.
     */
    private void resetPagerAdapter() {
        if (pagerAdapter == null)
            return;

        pagerAdapter.resetScrollPositions();
    }

    /**
     * 根据 id 定位 tab index
     *
     */
    private void selectTabById(List<TabInfo> tabTitleList, int id) {
        // Falls back to index 0 when no id matches. Example: tab ids [3, 7, 9] with id 7 select
        // index 1, and id 5 selects index 0.
        if (tabTitleList.size() == 0)
            return;
        int index = 0;
        for (int i = 0; i < tabTitleList.size(); i++) {
            TabInfo info = tabTitleList.get(i);
            if (id == info.id) {
                index = i;
                break;
            }
        }
        setCurrentTab(tabTitleList, index);
    }

    /**
     * 防止越界
     */
    private void setCurrentTab(List<TabInfo> tabTitleList, int index) {
        // Out-of-range indexes are ignored, so the pager is not moved.
        if (index >= tabTitleList.size())
            return;
        viewPager.setCurrentItem(index);
    }

    /**
     * 页面打点
     */
    private void updatePageTrack() {
        // A set "flag_to_attention" skips tracking for this one resume only, and is cleared so the
        // next resume tracks again.
        boolean flag = FileUtil.loadBoolean(getContext(), "flag_to_attention", false);
        if (flag) {
            FileUtil.saveBoolean(getContext(), "flag_to_attention", false);
            return;
        }
        try {
            // Fills mParams from the activity intent; any failure is printed and tracking
            // continues with what is already there.
            super.initParam(getActivity().getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        //页面query参数
        if (mParams != null && !mParams.isEmpty()) {
            params.putAll(mParams);
        }
        MarketViewModel.LocationBean location = viewModel.getLocationBeanLiveData().getValue();
        if (location != null) {
            params.put("city", location.city);
        }
        WDUT.updatePageProperties(params);

    }

    /**
     * 加载缓存
     */
    private void loadCachedFeed() {
        // Runs only while the adapter is empty, so cached data never overwrites a loaded list.
        if (!isAdded())
            return;

        if (feedAdapter != null && feedAdapter.isEmpty()) {
            HomeFeedBeanVap cachedFeedBean = null;
            String cache = FileUtil.loadString(AppUtil.getAppContext(), "market_recommend_feed");
            if (!TextUtils.isEmpty(cache)) {
                // The JSON string stored under "market_recommend_feed" is parsed, and
                // parseFeedList must run before hasDates and the feed list are read.
                cachedFeedBean = (HomeFeedBeanVap) FastJsonUtil.fromJson(cache, HomeFeedBeanVap.class);
                if (cachedFeedBean != null)
                    cachedFeedBean.parseFeedList();
            }

            if (cachedFeedBean != null && cachedFeedBean.hasDates()) {
                bindFeed(cachedFeedBean, false, cachedFeedBean.catList, cachedFeedBean.defaultTabId);
            }
            // Called even when nothing was cached, in which case null is passed to the view model.
            viewModel.setTopIconBeanByHomeBean(cachedFeedBean);
        }
    }

    /**
     * 设置状态栏主题
     */
    private void updateStatusBar() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Applies a light, translucent status bar with a white color whenever the fragment
        // resumes.
        WDBStatusBarUtils.setLightThemeTranslucent(activity, Color.WHITE);
    }

    @Override
    public void onDestroy() {
        // The behavior is only released when it was resolved earlier.
        super.onDestroy();
        if (appbarBehavior != null)
            appbarBehavior.release();
    }

    /**
     * Creates a plain view of the given size from the fragment's context.
     */
    private View createPlaceholderView(ViewGroup.LayoutParams lp) {
        View view = new View(getContext());
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Puts 6 dp above the first adapter item and 9 dp above every other item.
     */
    class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int firstItemSpacing;
        private int itemSpacing;

        public ItemSpacingDecoration() {
            firstItemSpacing = ScreenUtils.dp2px(getContext(), 6);
            itemSpacing = ScreenUtils.dp2px(getContext(), 9);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view without an adapter position (-1) gets the normal 9 dp spacing.
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.top = firstItemSpacing;
            } else {
                outRect.top = itemSpacing;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Fills each gap with a transparent rectangle. The gap height is chosen by child
            // index, so the topmost laid-out child uses the first-item height.
            int childCount = parent.getChildCount();
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int top = i == 0 ? firstItemSpacing : itemSpacing;
                c.drawRect(left, child.getTop() - top, right, child.getTop(), paint);
            }
        }

    }

    /**
     * Page name used in the exposure traces sent by reportExposure.
     */
    public String getPageName() {
        return "home";
    }

}
