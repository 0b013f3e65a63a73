/*
 * Hosts the home screen's three-tab pager: two AttentionListFragment pages (types 0 and 1) and a
 * HomeGroupFragment, titled 发现, 关注 and 我的小组. Two tab strips are bound to the same ViewPager and
 * share the red-dot state kept in hasNewFeed and hasNewGroup. Location, a city chosen through
 * onActivityResult, login changes, publish broadcasts and the new-feed-count request all end in
 * calls that update page 0, refresh or reload the current page, or update the tab dots. The root
 * view is inflated once and reused, so pages, listeners and location lookup are set up only on
 * first inflation. setupPages must run before loadLocation, because updateCity finds page 0
 * through the adapter that setupPages builds.
 */
package com.fenvolin.qualator.buyer.fragment.attention;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.HomePagerAdapter;
import com.fenvolin.qualator.buyer.feed.FeedConditions;
import com.fenvolin.qualator.buyer.fragment.ut.UTFragment;
import com.fenvolin.qualator.buyer.model.feed.NewFeedCountBean;
import com.fenvolin.qualator.buyer.request.BaseVapRequest;
import com.fenvolin.qualator.buyer.request.CityWideFlowRequest;
import com.fenvolin.qualator.buyer.router.Router;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.util.PreferenceHelper;
import com.fenvolin.qualator.buyer.util.WeakFragmentHandler;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.widget.ForbidSlideViewPager;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;
import com.fenvolin.qualator.buyer.widget.guideview.GuideBuilder;
import com.fenvolin.qualator.buyer.widget.guideview.GuideDefaultStyle;
import com.fenvolin.qualator.buyer.widget.guideview.GuideView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.util.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeAttentionFragment extends UTFragment implements View.OnClickListener{

    PagerSlidingTabStrip tabStrip;
    PagerSlidingTabStrip topTabStrip;
    ForbidSlideViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private View rootView;
    private View statusView;
    private View searchHint;
    private View searchIcon;
    private View attentionTab;
    /**
     * True while tab 1 shows a dot set through setTabDot or by a publish broadcast; while it is
     * true, updateFeedDot leaves the dot alone.
     */
    boolean hasNewFeed;
    /**
     * Same role as hasNewFeed for tab 2, the group tab, checked by updateGroupDot.
     */
    boolean hasNewGroup;
    private GuideView guideView;
    private AppBarLayout appBarLayout;
    /**
     * Read and set only inside the synchronized showGuide, so the guide is scheduled at most once
     * per fragment instance.
     */
    private volatile boolean guideShown = false;
    /**
     * Last known city name, kept with any trailing 市; reported in onResume and may be null.
     */
    String city;
    private PublishSuccessReceiver publishReceiver;

    /**
     * Login status callbacks post to this handler; its handleMessage drops messages once the
     * fragment is gone or not added.
     */
    private MainHandler handler = new MainHandler(this);
    /**
     * Tab to open first, parsed from the "id" URL parameter; setupPages applies it only when it is
     * below the page count.
     */
    private int initialPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the local broadcast manager here and unregistered in onDestroy, so the
        // receiver outlives view recreation.
        publishReceiver = new PublishSuccessReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.android.action.publish.success");
        iFilter.addCategory(Intent.CATEGORY_DEFAULT);
        AppUtil.getLocalBroadcastManager().registerReceiver(publishReceiver, iFilter);

        // A non-numeric id is caught and printed, and initialPage stays 0; for example "2" opens
        // the group tab.
        if (urlParams != null) {
            String tabParam = urlParams.get("id");
            try {
                if (!TextUtils.isEmpty(tabParam)) {
                    this.initialPage = Integer.parseInt(tabParam);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached; onDestroyView detaches it from its parent so a later
        // onCreateView can return it again without rebuilding pages.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.wdb_homepage_attention_fragment, null);

            statusView = rootView.findViewById(R.id.status);
            tabStrip = rootView.findViewById(R.id.pager_strip);
            topTabStrip = rootView.findViewById(R.id.pager_strip_top);
            appBarLayout = rootView.findViewById(R.id.app_bar_test);
            viewPager = rootView.findViewById(R.id.viewpager);
            searchHint = rootView.findViewById(R.id.search_hint);
            searchIcon = rootView.findViewById(R.id.search_icon2);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                setupStatusBar();
            }

            setupPages();
            loadLocation();
        }

        return rootView;
    }

    private void setupStatusBar(){
    }

    /**
     * Feeds page 0 at once from the cached last location, if it has a city. A live LocationHelper
     * with a CityLocationListener starts only if fine or coarse location permission is granted;
     * without it, only the cached value is used.
     */
    private void loadLocation() {
        LocationHelper.LocationInfo loc = LocationHelper.getLastLocation();
        if(loc != null && !TextUtils.isEmpty(loc.city)){
            city = loc.city;
            updateCity(loc.city, loc.latitude, loc.longitude);
        }else {
            city = null;
        }
        boolean hasLocationPermission = PermissionUtil.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ||
                PermissionUtil.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

        if(hasLocationPermission){
            LocationHelper.configure(1, getContext());
            new LocationHelper(AppUtil.getAppContext(), new CityLocationListener(this)).start(300000L, 1000);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchHint.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        // The "home_guide_img" preference defaults to true and is cleared in showGuideOverlay, so
        // this check passes only until the overlay has been shown once.
        if (PreferenceHelper.getBoolean(getContext(), "home_guide_img", true) && FeedConditions.shouldShowGuide(AppUtil.getAppContext())) {
            showGuide();
        }
    }

    /**
     * Posts GuideShowRunnable on the decor view after a delay. When the visible display frame's
     * top is 0 or less, the delay grows from 100 ms to 1000 ms.
     */
    synchronized void showGuide() {
        if (guideShown == false) {
            guideShown = true;
            Rect visibleRect = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
            int duration = 100;
            if (visibleRect.top <= 0) {
                duration = 1000;
            }
            getActivity().getWindow().getDecorView().postDelayed(new GuideShowRunnable(this), duration);
        }
    }

    /**
     * Same check as onViewCreated, reached through MainHandler message 1 after a login.
     */
    private void showGuideIfNeeded() {

        if (PreferenceHelper.getBoolean(getContext(), "home_guide_img", true) && FeedConditions.shouldShowGuide(AppUtil.getAppContext())) {
            showGuide();

        }

    }

    /**
     * Clears the preference before building the overlay, so the guide will not be shown again.
     * Hides tab 1 in the lower strip and targets that tab with alpha 150, with outside touches
     * disabled. GuideListener receives the overlay's events.
     */
    public void showGuideOverlay() {
        setAttentionTabVisible(false);
        PreferenceHelper.putBoolean(getContext(), "home_guide_img", false);
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(getAttentionTab())
                .setAlpha(150)
                .setOverlayTarget(true)
                .setOutsideTouchable(false);

        builder.setListener(new GuideListener(this));
        builder.setStyle(new GuideDefaultStyle());
        guideView = builder.create();
        guideView.setCheckLocation(true);
        guideView.show(getActivity());
    }

    /**
     * Returns null when the adapter is not built yet or the position is past the list, e.g.
     * position 3 with three pages.
     */
    private BaseHomeFeedFragment getPageFragment(int position) {

        BaseHomeFeedFragment fragment = null;

        if (pagerAdapter != null) {
            List<BaseHomeFeedFragment> pages = pagerAdapter.getFragmentList();
            if (pages != null && pages.size() > position) {
                fragment = pages.get(position);
            }
        }

        return fragment;
    }

    /**
     * Reuses pages the child manager restored so they keep their state, and re-attaches listeners
     * to them. The cast requires every child fragment to be a BaseHomeFeedFragment. The
     * pages.size() == 1 check gives AttentionListListener only to the restored fragment at index
     * 1, matching createPage(1).
     */
    public void setupPages() {

        List<BaseHomeFeedFragment> pages = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        // 恢复fragment的状态时候，状态恢复
        List<Fragment> pageFragments = new ArrayList<>();
        FragmentManager manager = getChildFragmentManager();
        if( manager != null){
            pageFragments = manager.getFragments();
        }
        if (manager != null && pageFragments != null && pageFragments.size() != 0) {

            for (Fragment fragment : pageFragments) {
                BaseHomeFeedFragment page = (BaseHomeFeedFragment) fragment;
                if (page instanceof HomeGroupFragment) {
                    ((HomeGroupFragment) page).setListener(new HomeGroupListener(this));
                } else if (pages.size() == 1 && page instanceof AttentionListFragment) {
                    ((AttentionListFragment) page).setListener(new AttentionListListener(this));
                }
                pages.add(page);
            }

            // Fills up to three pages; for example, with two restored fragments only createPage(2)
            // runs and adds a HomeGroupFragment.
            if (pageFragments.size() < 3) {
                for (int i = pageFragments.size(); i < 3; i++) {
                    pages.add(createPage(i));
                }
            }
        } else {
            pages.add(0, createPage(0));
            pages.add(1, createPage(1));
            pages.add(2, createPage(2));
        }
        
        // Title order matches the page indexes used by createPage.
        titles.add(0, "发现");
        titles.add(1, "关注");
        titles.add(2, "我的小组");
        
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), pages, titles);
        viewPager.setAdapter(pagerAdapter);
        
        // Both strips drive the same pager, each with its own listener and the same tab style; the
        // app bar offset listener is added once here.
        TabPageListener tabPageListener = new TabPageListener(this);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(tabPageListener);
        topTabStrip.setOnPageChangeListener(new TopTabListener(this));
        topTabStrip.setViewPager(viewPager);

        tabStrip.setTabStyle(Typeface.BOLD, Typeface.NORMAL, 0);
        topTabStrip.setTabStyle(Typeface.BOLD, Typeface.NORMAL, 0);
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this));

        if (initialPage < pages.size()) {
            viewPager.setCurrentItem(initialPage);
        }
        // The group dot preference defaults to true, so tab 2 shows a dot until that preference is
        // set to false.
        boolean showGroupDot = PreferenceHelper.getBoolean(getContext(), "home_group_red_point", true);
        if (showGroupDot) {
            setTabDot(showGroupDot, 2);
        }
        
    }
    
    /**
     * Index 0 gives a type-0 list with no listener, 1 gives a type-1 list with
     * AttentionListListener, and any other index gives a HomeGroupFragment with HomeGroupListener.
     */
    private BaseHomeFeedFragment createPage(int index) {
        BaseHomeFeedFragment fragment;
        if (index == 0) {
            fragment = AttentionListFragment.newInstance();
            ((AttentionListFragment)fragment).setType(0);
        } else if(index == 1) {
            fragment = AttentionListFragment.newInstance();
            ((AttentionListFragment)fragment).setType(1);
            ((AttentionListFragment)fragment).setListener(new AttentionListListener(this));
        }else{
            fragment = HomeGroupFragment.newInstance();
            ((HomeGroupFragment)fragment).setListener(new HomeGroupListener(this));
        }
        return fragment;
    }

    /**
     * An empty name is ignored. A trailing 市 is dropped for the request only, e.g. "杭州市" is sent
     * as "杭州" while city keeps "杭州市". The request is set and loadData(1) called only when page 0
     * is an AttentionListFragment. Any exception is printed and swallowed.
     */
    final void updateCity(String cityName, double lat, double lng) {
        try {

            if (!TextUtils.isEmpty(cityName)) {
                city = cityName;
                CityWideFlowRequest cityWideFlowRequest = new CityWideFlowRequest();
                if(cityName.subSequence(cityName.length()-1,cityName.length()).equals("市")){
                    cityWideFlowRequest.city = cityName.substring(0,cityName.length()-1);
                }
                else {
                    cityWideFlowRequest.city = cityName;
                }
                cityWideFlowRequest.setLat(lat);
                cityWideFlowRequest.setLng(lng);
                BaseHomeFeedFragment fragment = getPageFragment(0);
                if (fragment instanceof AttentionListFragment) {
                    ((AttentionListFragment) fragment).setCityRequest(cityWideFlowRequest);
                    ((AttentionListFragment) fragment).loadData(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the current city, possibly null, as a page property, then asks for new-feed
        // counts on every resume.
        HashMap<String, String> properties = new HashMap<>(1);
        properties.put("city", city);
        WDUT.updatePageProperties(properties);

        refreshFeedCount();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Detaching lets the cached rootView be added to a new container later.
        if(rootView != null && rootView.getParent() != null)
            ((ViewGroup)rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling after unregistering keeps a second onDestroy from unregistering again.
        if(publishReceiver!= null) {
            AppUtil.getLocalBroadcastManager().unregisterReceiver(publishReceiver);
            publishReceiver = null;
        }
    }

    /**
     * Sends the count request only when FeedConditions allows it; the callback is given this
     * fragment.
     */
    private void refreshFeedCount() {
        if (FeedConditions.shouldLoadNewFeedCount(getContext())) {
            BaseVapRequest baseRequest = new BaseVapRequest();
            VapService.getAresServer().newFeedCount(baseRequest, new FeedCountCallback(this, this));
        }
    }

    /**
     * Skipped while hasNewFeed is true, so a dot set by a publish is not cleared by a count. A
     * null bean or a count of 0 hides the dot.
     */
    void updateFeedDot(NewFeedCountBean feedCountBean) {
        if (!hasNewFeed) {
            boolean hasNew = false;
            if (feedCountBean != null && feedCountBean.count > 0) {
                hasNew = true;
            }

            setTabDot(hasNew, 1);
        }
    }

    /**
     * Uses newIndexGroupStateCount instead of count, and is skipped while hasNewGroup is true.
     */
    void updateGroupDot(NewFeedCountBean feedCountBean) {
        if(!hasNewGroup){
            boolean hasNew = false;
            if (feedCountBean != null && feedCountBean.newIndexGroupStateCount > 0) {
                hasNew = true;
            }

            setTabDot(hasNew, 2);
        }
    }

    /**
     * Records the flag for positions 1 and 2, then updates the matching tab in both strips; the
     * flags stay unchanged if either strip is null.
     */
    final void setTabDot(boolean visible, int position) {
        if(tabStrip == null || topTabStrip == null){
            return;
        }

        if (position == 1) {
            hasNewFeed = visible;
        }
        if (position == 2) {
            hasNewGroup = visible;
        }

        View tab = tabStrip.getTabsContainer().getChildAt(position);
        Resources res = getResources();
        Drawable dot = res.getDrawable(R.drawable.attention_dot);
        if (tab instanceof TextView) {
            TextView textView = (TextView) tab;
            if (visible) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, dot, null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        View tabTop = topTabStrip.getTabsContainer().getChildAt(position);
        if (tabTop instanceof TextView) {
            TextView textView = (TextView) tabTop;
            if (visible) {
                // setCompoundDrawables uses the drawable's existing bounds, which the lower
                // strip's setCompoundDrawablesWithIntrinsicBounds call sets on this same Drawable
                // instance just before.
                textView.setCompoundDrawables(null, null, dot, null);
            } else {
                textView.setCompoundDrawables(null, null, null, null);
            }
        }

    }

    /**
     * Touches only tab 1 of the lower strip; INVISIBLE keeps its space so the other tabs do not
     * shift.
     */
    void setAttentionTabVisible(boolean visible) {
        if(tabStrip == null || topTabStrip == null){
            return;
        }

        View tab = tabStrip.getTabsContainer().getChildAt(1);
        if (tab instanceof TextView) {
            TextView textView = (TextView) tab;
            if (visible) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Caches tab 1 of the lower strip; if that child is not a TextView, the earlier cached value,
     * possibly null, is returned.
     */
    private View getAttentionTab() {
        if(tabStrip != null && topTabStrip != null){
            View tab = tabStrip.getTabsContainer().getChildAt(1);
            if (tab instanceof TextView) {
                attentionTab = tab;
            }
            return attentionTab;
        }
        return null;
    }


    /**
     * Clears the feed dot, then reloads whichever page is current.
     */
    private void refreshCurrentPage() {
        setTabDot(false, 1);

        BaseHomeFeedFragment fragment = getPageFragment(viewPager.getCurrentItem());
        fragment.reload();
    }


    /**
     * Logout posts message 0, which reloads the current page; login posts message 1, which may
     * show the guide. Both run later on the handler.
     */
    @Override
    protected void onLoginStatusReceived(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusReceived(status);

        //logout ,we need refresh the page
        if (status == LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS) {
            handler.sendEmptyMessage(0);
        } else if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            handler.sendEmptyMessage(1);
        }
    }

    public String getPageName() {
        return "home";
    }

    /**
     * Both search views log the same click event and open search with an empty keyword.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_icon2:
            case R.id.search_hint:
                WDUT.commitClickEvent("home_search");
                // 跳转到搜索页
                Bundle bundle = new Bundle();
                bundle.putString("keyword", "");
                Router.openSearch(getActivity(), bundle);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reads city_name, lat and lng extras, with coordinates defaulting to 0. The request built
        // here only carries values into updateCity, which builds its own request.
        if(requestCode == 1002 && resultCode == Activity.RESULT_OK){
            BaseHomeFeedFragment fragment = getPageFragment(0);
            if(fragment == null || !(fragment instanceof AttentionListFragment)){
                return;
            }

            CityWideFlowRequest cityWideFlowRequest = new CityWideFlowRequest();
            cityWideFlowRequest.city = data.getStringExtra("city_name");
            cityWideFlowRequest.setLat(data.getDoubleExtra("lat",0));
            cityWideFlowRequest.setLng(data.getDoubleExtra("lng",0));

            updateCity(cityWideFlowRequest.city,cityWideFlowRequest.getLat(),cityWideFlowRequest.getLng());
        }
    }

    /**
     * Refreshes the current page whenever this fragment becomes visible.
     */
    @Override
    public void onVisibleToUser() {
        if(viewPager != null){
            BaseHomeFeedFragment currFrag = getPageFragment(viewPager.getCurrentItem());
            currFrag.refresh();
        }
    }

    /**
     * Message 0 reloads the current page; 1 shows the guide if needed and falls through to 2,
     * which does nothing; other codes are ignored.
     */
    private static class MainHandler extends WeakFragmentHandler<HomeAttentionFragment> {


        public MainHandler(HomeAttentionFragment object) {
            super(object);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getTarget() == null || !getTarget().isAdded()) {
                return;
            }

            switch (msg.what) {
                case 0:
                    getTarget().refreshCurrentPage();
                    break;
                case 1:
                    getTarget().showGuideIfNeeded();
                case 2:
                    break;

            }

        }
    }

    /**
     * Inner class, so it reads the fragment's pager and flags directly.
     */
    private class PublishSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.android.action.publish.success",intent.getAction())){
                // Setting hasNewFeed while on tab 1 stops later count responses from changing that
                // tab's dot; the current page is then refreshed whatever tab it is.
                if (viewPager !=null && viewPager.getCurrentItem() == 1){
                    hasNewFeed =true;
                }
                BaseHomeFeedFragment fragment = getPageFragment(viewPager.getCurrentItem());
                fragment.refresh();
            }
        }
    }
}
