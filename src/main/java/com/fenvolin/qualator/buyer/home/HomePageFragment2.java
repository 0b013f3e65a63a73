/*
 * Builds the buyer home screen: a collapsing header with banners and a title fragment sits above a
 * tabbed ViewPager of feed pages, all fed by an activity-scoped HomePageViewModel. On the first
 * view creation the fragment wires its views, listeners and a PagingController bound to the view
 * model's paging helper, then starts loading. On later recreations it reuses the stored rootView
 * and only refetches the user's points. Banner data updates the top view and rebuilds the tabs and
 * child pages through showFeed, while page-state changes switch between loading, empty, error and
 * content views. Tab switches, refreshes and search taps are reported as WDUT click events.
 */
package com.fenvolin.qualator.buyer.home;

import androidx.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.OverScrollAppBarLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.fragment.HomePagesAdapter;
import com.fenvolin.qualator.buyer.fragment.PageFragment;
import com.fenvolin.qualator.buyer.home.model.BannerResult;
import com.fenvolin.qualator.buyer.home.model.HomeBannerData;
import com.fenvolin.qualator.buyer.home.model.HomeFeedBeanVap;
import com.fenvolin.qualator.buyer.home.model.HomePageViewModel;
import com.fenvolin.qualator.buyer.home.view.HomeIndicatorView;
import com.fenvolin.qualator.buyer.home.view.HomeLoadingView;
import com.fenvolin.qualator.buyer.home.view.RefreshAppBarLayout;
import com.fenvolin.qualator.buyer.model.feed.HomeTagItemBean;
import com.fenvolin.qualator.buyer.model.productsearch.ShadeWordBean;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.ColorTransitionTitleView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.CommonNavigator;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.IPagerTitleView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.IndicatorView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.MagicIndicator;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.NavigatorAdapter;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.PagerTitleView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.ViewPagerHelper;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.common.network.rx.VapNetException;
import com.jalnelix.android.wdb.business.ui.loadingarch.paging.PagingPageState;
import com.jalnelix.android.wdb.business.ui.loadingarch.paging.PagingController;
import com.jalnelix.android.wdb.business.ui.loadingarch.refresh.OnRefreshListener;
import com.jalnelix.android.wdb.business.ui.loadingarch.refresh.RefreshableView;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageFragment2 extends UTFragment implements PageFragment {
    /**
     * Receives the whole childFragments list and titles each time showFeed runs.
     */
    HomePagesAdapter pagerAdapter;
    /**
     * Set once in initViews and kept afterwards, so onCreateView returns this hierarchy instead of
     * inflating a new one.
     */
    View rootView;
    RefreshAppBarLayout refreshAppBarLayout;
    HomePageTopView topView;
    MagicIndicator indicator;
    ViewPager viewPager;
    HomeLoadingView loadingView;
    LoadingInfoView loadingInfoView;
    View topLayout;
    FrameLayout titleContainer;
    HomeIndicatorView indicatorView;
    ImageView searchImage;
    /**
     * Comes from the host activity's ViewModelProvider, so any other fragment of that activity
     * that asks for HomePageViewModel gets the same instance.
     */
    private HomePageViewModel viewModel;
    /**
     * Stays null until initViews runs, which is why refreshPage and loadFeed check it first.
     */
    private PagingController<HomeBannerData, Object> pagingController;
    private HomeTitleFragment titleFragment;
    /**
     * A tab title tap sets this before switching pages, so the onPageSelected that follows skips
     * its swipe event; onPageSelected then clears it.
     */
    private boolean skipPageEvent;
    @NonNull
    private List<ScrollAbleFragment> childFragments = new ArrayList<>();
    @NonNull
    private List<HomeTagItemBean> tagList = new ArrayList<>();
    /**
     * True only while refreshPage runs, so a refresh callback fired during it skips the actType 1
     * event, because refreshPage commits its own actType 0 event.
     */
    private boolean refreshing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageParams is inherited from UTFragment and handed to the shared view model.
        viewModel = ViewModelProviders.of(getActivity()).get(HomePageViewModel.class);
        viewModel.setPageParams(pageParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment's view is recreated, the earlier hierarchy is returned with its
        // listeners and loaded tabs still attached.
        if (rootView != null) {
            return rootView;
        }
        return inflater.inflate(R.layout.wdb_home_page_layout_2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews sets rootView, so the else branch only runs on later view recreation and
        // limits that case to a points refresh.
        if (rootView == null) {
            initViews(view);
            initData();
            // Runs only after initViews, because pagingController is created there.
            pagingController.loadData(false);
        } else {
            reloadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so page properties pick up the current intent params and city each
        // time.
        updateUtProperties();
    }

    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
        // After a login change, points are refetched and the feed reloads from the loading state
        // (isInit true).
        viewModel.fetchUserVPoint();
        loadFeed(true);
    }

    @Override
    public void refreshPage() {
        refreshing = true;
        super.refreshPage();
        // Before the first onViewCreated the controller is null, so nothing is loaded and no event
        // is logged.
        if (pagingController != null) {
            loadFeed(false);
            Map<String, String> paraMap = new HashMap<>();
            paraMap.put("actType", "0");
            WDUT.commitClickEvent("home_refresh", paraMap);
        }
        refreshing = false;
    }

    @Override
    public String getUtPageName() {
        return "home";
    }

    private void initViews(View view) {
        // Storing the view here is what lets later onCreateView calls reuse it.
        rootView = view;
        refreshAppBarLayout = (RefreshAppBarLayout) view.findViewById(R.id.refresh_app_bar);
        loadingView = (HomeLoadingView) view.findViewById(R.id.home_loading_view);
        topView = (HomePageTopView) view.findViewById(R.id.home_feed_banner);
        indicator = (MagicIndicator) view.findViewById(R.id.pager_strip);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        loadingInfoView = (LoadingInfoView) view.findViewById(R.id.loading);
        topLayout = view.findViewById(R.id.layout_top);
        titleContainer = (FrameLayout) view.findViewById(R.id.fra_home_title);
        indicatorView = (HomeIndicatorView) view.findViewById(R.id.home_indicator);
        searchImage = (ImageView) view.findViewById(R.id.img_search);
        // Keeps the title container pinned while the header collapses, and slides the search icon
        // in or out as the bar crosses the past-close overscroll point.
        refreshAppBarLayout.addOnOffsetChangeListener(new OverScrollAppBarLayout.OnOffsetChangeListener() {
            private boolean expanded;

            @Override
            public void onOffsetChange(OverScrollAppBarLayout appBarLayout, int state, int currentOffset, int scrollRange, int overScrollOffset) {
                // A negative offset means the header has moved up by that much, so translating the
                // title by -currentOffset keeps it in place on screen. Example: offset -120 gives
                // translationY 120, but if indicator.getTop() + topLayout.getTop() is 300 and the
                // title is 80 tall, it is capped at 220.
                if (currentOffset < 0) {
                    titleContainer.setTranslationY(-currentOffset);
                    // 不要冲出TAB顶部
                    int indicatorBottom = indicator.getTop() + topLayout.getTop();
                    if (titleContainer.getTranslationY() + titleContainer.getHeight() > indicatorBottom) {
                        titleContainer.setTranslationY(indicatorBottom - titleContainer.getHeight());
                    }
                } else {
                    titleContainer.setTranslationY(0);
                }
                // expanded records the last state so the animations start only on a transition,
                // not on every offset callback. Past close, the indicator gets right padding equal
                // to the icon's width and the icon slides left by that width; leaving undoes both
                // and returns the icon to -1.
                if (refreshAppBarLayout.isOverScrollPastClose() && !expanded) {
                    expanded = true;
                    indicator.setRightPadding(searchImage.getWidth());
                    searchImage.animate().setInterpolator(new DecelerateInterpolator(2)).translationX(-searchImage.getWidth()).start();
                } else if (!refreshAppBarLayout.isOverScrollPastClose() && expanded) {
                    expanded = false;
                    indicator.clearRightPadding();
                    searchImage.animate().setInterpolator(new DecelerateInterpolator(2)).translationX(-1).start();
                }
            }
        });
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        // Starts at the same translation the listener restores when the bar leaves the past-close
        // state.
        searchImage.setTranslationX(-1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe logs moveType "1". A tap has already logged "0" and set skipPageEvent,
                // so that one selection is ignored and the flag is reset.
                if (!skipPageEvent) {
                    commitTabClick(position, "1");
                } else {
                    skipPageEvent = false;
                }
            }
        });
        ViewPagerHelper.bind(indicator, viewPager);
        loadingInfoView.setRefreshListener(new LoadingInfoView.RefreshListener() {
            @Override
            public void onRefresh() {
                // The retry from the loading info view restarts from the loading state, as on
                // login change.
                loadFeed(true);
            }
        });
        titleFragment = HomeTitleFragment.newInstance();
        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved.
        getChildFragmentManager().beginTransaction().add(R.id.fra_home_title, titleFragment).commitAllowingStateLoss();
        pagerAdapter = new HomePagesAdapter(getChildFragmentManager());
        // Keeps up to two pages on each side of the current one alive, so their feeds are not
        // rebuilt on nearby swipes.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        pagingController = new PagingController<>();
        viewModel.getPagingHelper().getPageState().b(PagingPageState.loading());
        // loadingInfoView serves as loading, error and empty view at once; the view model is the
        // data source and this fragment is the lifecycle owner.
        pagingController.bindContentView(viewPager).bindLoadingView(loadingInfoView)
                .bindPagingHelper(viewModel.getPagingHelper())
                .bindErrorView(loadingInfoView)
                .bindEmptyView(loadingInfoView)
                .bindRefreshView((RefreshableView) refreshAppBarLayout)
                .bindDataSource(viewModel)
                .bindLifecycleOwner(this);
        // Logs pull-to-refresh with actType 1 unless the refresh came from refreshPage.
        refreshAppBarLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshableView refreshableView) {
                if (!refreshing) {
                    Map<String, String> paraMap = new HashMap<>();
                    paraMap.put("actType", "1");
                    WDUT.commitClickEvent("home_refresh", paraMap);
                }
            }
        });
        // An EMPTY banner result clears the banners by passing null, any other non-null result
        // shows its banners, and a null result leaves the current banners as they are. A non-null
        // feed rebuilds all tabs through showFeed.
        pagingController.getPagingHelper().getData().a(this, new Observer<HomeBannerData>() {
            @Override
            public void onChanged(@Nullable HomeBannerData homeBannerData) {
                if (homeBannerData != null) {
                    if (homeBannerData.getBannerResult() == BannerResult.EMPTY) {
                        topView.setFeeds(null);
                    } else if (homeBannerData.getBannerResult() != null) {
                        topView.setFeeds(homeBannerData.getBannerResult().getBanners());
                    }
                    if (homeBannerData.getFeed() != null) {
                        showFeed(homeBannerData.getFeed());
                    }
                }
            }
        });

        // Only NORMAL shows the header and the indicator. LOADING, EMPTY and ERROR hide them with
        // INVISIBLE, which keeps their layout space. ERROR shows the network exception's Status
        // when there is one and a new Status otherwise.
        pagingController.getPagingHelper().getPageState().a(this, new Observer<PagingPageState>() {
            @Override
            public void onChanged(@Nullable PagingPageState pagingPageState) {
                if (pagingPageState != null) {
                    switch (pagingPageState.status) {
                        case LOADING:
                            loadingInfoView.showLoading();
                            indicatorView.setVisibility(View.INVISIBLE);
                            topLayout.setVisibility(View.INVISIBLE);
                            break;
                        case EMPTY:
                            topLayout.setVisibility(View.INVISIBLE);
                            indicatorView.setVisibility(View.INVISIBLE);
                            loadingInfoView.showNoData();
                            break;
                        case NORMAL:
                            topLayout.setVisibility(View.VISIBLE);
                            indicatorView.setVisibility(View.VISIBLE);
                            loadingInfoView.dimissLoading();
                            break;
                        case ERROR:
                            topLayout.setVisibility(View.INVISIBLE);
                            indicatorView.setVisibility(View.INVISIBLE);
                            loadingInfoView.dimissLoading();
                            if (pagingPageState.error instanceof VapNetException) {
                                loadingInfoView.showError(((VapNetException) pagingPageState.error).getStatus());
                            } else {
                                loadingInfoView.showError(new Status());
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Called once, on the first view creation. The shade word fetched here is what openSearch
     * later reads.
     */
    private void initData() {
        viewModel.loadPriceType(getActivity());
        viewModel.fetchShadeWord();
        viewModel.loadSkin(getContext());
        viewModel.fetchUserVPoint();
    }

    private void reloadData() {
        viewModel.fetchUserVPoint();
    }

    /**
     * First scrolls every RecyclerView inside the pager back to the top. isInit true resets the
     * page state to loading and calls loadData(false). false calls loadData(true) without touching
     * the page state.
     */
    private void loadFeed(boolean isInit) {
        if (pagingController != null) {
            scrollChildrenToTop(viewPager);
            if (isInit) {
                pagingController.getPagingHelper().getPageState().b(PagingPageState.loading());
                pagingController.loadData(false);
            } else {
                pagingController.loadData(true);
            }
        }
    }

    /**
     * Depth-first over the hierarchy. A RecyclerView is scrolled but not descended into, and only
     * ViewGroup children are visited, so under viewPager only pages currently attached are
     * reached.
     */
    private void scrollChildrenToTop(ViewGroup viewGroup) {
        if (viewGroup instanceof RecyclerView) {
            ((RecyclerView) viewGroup).scrollToPosition(0);
        } else {
            for (int index = viewGroup.getChildCount() - 1; index >= 0; index--) {
                View childView = viewGroup.getChildAt(index);
                if (childView instanceof ViewGroup) {
                    scrollChildrenToTop((ViewGroup) childView);
                }
            }
        }
    }

    private void updateUtProperties() {
        // When flag_to_attention is set, it is cleared and this one property update is skipped.
        // The next resume then updates as usual.
        if (FileUtil.loadBoolean(getContext(), "flag_to_attention", false)) {
            FileUtil.saveBoolean(getContext(), "flag_to_attention", false);
        } else {
            try {
                // A failure here is printed and ignored, so the property update below still runs.
                super.readIntentParams(getActivity().getIntent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Map<String, String> map = new HashMap<>();
            if (pageParams != null && !pageParams.isEmpty()) {
                map.putAll(pageParams);
            }
            // The city is added only once a location is known.
            HomePageViewModel.LocationInfo location = (HomePageViewModel.LocationInfo) viewModel.getLocation().a();
            if (location != null) {
                map.put("city", location.city);
            }
            WDUT.updatePageProperties(map);
        }
    }

    //埋点 Tab点击事件
    private void commitTabClick(int position, String movetype) {
        // movetype is "0" for a title tap and "1" for a swipe. location is "1" while the app bar
        // is overscrolled past close.
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("moveType", movetype);
        if (tagList.get(position) != null) {
            dataMap.put("tabId", tagList.get(position).tagId);
        }
        dataMap.put("location", refreshAppBarLayout.isOverScrollPastClose() ? "1" : "0");
        WDUT.commitClickEvent("home_shop_tab", dataMap);
    }

    private void openSearch() {
        Map<String, String> map = new HashMap<>();
        // Taps on the search icon report location "1".
        map.put("location", "1");
        WDUT.commitClickEvent("home_search", map);
        Map<String, String> searchMap = new HashMap<>();
        // The keyword is always empty. Shade-word fields are added only once the view model holds
        // a shade word, otherwise the route gets the keyword alone.
        searchMap.put("keyword", "");
        ShadeWordBean shadeWord = (ShadeWordBean) viewModel.getShadeWord().a();
        if (shadeWord != null) {
            searchMap.put("shadowWord", shadeWord.getShadeWords());
            searchMap.put("type", "" + shadeWord.getType());
            searchMap.put("redirectUrl", shadeWord.getRedirectUrl());
        }
        WDBRoute.searchNew(getActivity(), searchMap);
    }

    /**
     * 获取当前选中的tagId
     *
     * @return tagId or "-1"
     */
    public String getCurrentTagId() {
        // "-1" is also the id of the default first tab. Any exception from the lookup, such as an
        // index outside tagList, leaves this value.
        String tagId = "-1";
        try {
            tagId = tagList.get(indicator.getIndex()).tagId;
        } catch (Exception ignored) {
        }
        return tagId;
    }

    private void showFeed(@NonNull HomeFeedBeanVap feed) {
        // TAB章节内容显示
        childFragments.clear();
        tagList.clear();
        HomeChildPageFragment fragment = new HomeChildPageFragment();
        HomePageViewModel.LocationInfo locationInfo = (HomePageViewModel.LocationInfo) viewModel.getLocation().a();
        if (locationInfo == null) {
            locationInfo = HomePageViewModel.LocationInfo.EMPTY;
        }
        boolean isPriceText = viewModel.isPriceType();
        String curPage = WDUT.getCurPage();
        // This same Bundle instance is passed to every child fragment created below.
        Bundle bundle = new Bundle();
        bundle.putString("city", locationInfo.city);
        bundle.putBoolean("isPriceText", isPriceText);
        bundle.putString("page", curPage);
        childFragments.add(fragment);
        fragment.setArguments(bundle);
        fragment.setFeedList(feed.baseFeedBeanList, "-1");

        // With no tags from the feed there is just this one tab. A non-empty feed tag list
        // replaces tagList entirely, and its entry 0 is paired with the first fragment.
        HomeTagItemBean defaultTag = new HomeTagItemBean();
        defaultTag.tag = "推荐";
        defaultTag.tagId = "-1";
        tagList.add(defaultTag);
        if (feed.tagList != null && !feed.tagList.isEmpty()) {
            tagList = feed.tagList;
            // Starts at 1 because position 0 already has its fragment. Example: four feed tags
            // give four pages, and pages 1 to 3 get a null list plus their tagId.
            for (int index = 1; index < tagList.size(); index++) {
                fragment = new HomeChildPageFragment();
                childFragments.add(fragment);
                fragment.setArguments(bundle);
                fragment.setFeedList(null, tagList.get(index).tagId);
            }
        }

        CommonNavigator navigator = new CommonNavigator(getContext());
        // The adapter reads the tagList field when it is called, so it sees the list assigned
        // above.
        navigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                return tagList.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int position) {
                IPagerTitleView titleView = new ColorTransitionTitleView(context);
                // Unselected titles are drawn grey and the selected one darker, in bold 18.
                titleView.setNormalColor(0xFF989CA8);
                titleView.setSelectedColor(0xFF373C43);
                titleView.setTextSize(18.0F);
                titleView.getPaint().setFakeBoldText(true);
                titleView.setText(tagList.get(position).tag);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the current tab does nothing. Otherwise skipPageEvent is set
                        // before setCurrentItem, so the tap is logged once, with "0".
                        if (viewPager.getCurrentItem() != position) {
                            skipPageEvent = true;
                            indicator.setIndex(position);
                            commitTabClick(position, "0");
                            viewPager.setCurrentItem(position);
                        }
                    }
                });
                return titleView;
            }

            @Override
            public IndicatorView getIndicator(Context context) {
                // Every navigator built here shares the one indicatorView from the layout.
                return indicatorView;
            }
        });
        indicator.setNavigator(navigator);
        indicatorView.bindNavigator(navigator);
        indicatorView.setIndicatorDrawable(getResources().getDrawable(R.drawable.wdb_ic_home_indicator));
        // Titles are collected in tagList order, so they line up with childFragments by position.
        List<String> shopNames = new ArrayList<>();
        for (HomeTagItemBean tagItemBean : tagList) {
            shopNames.add(tagItemBean.tag);
        }
        pagerAdapter.setFragments(childFragments);
        pagerAdapter.setTitles(shopNames);
        pagerAdapter.notifyDataSetChanged();
        // After the adapter is refreshed, the pager returns to the first tab.
        viewPager.setCurrentItem(0);
    }
}
