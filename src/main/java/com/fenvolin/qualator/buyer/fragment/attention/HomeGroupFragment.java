/*
 * Hosts a two-page pager, with a "mine" group page at index 0 and a discover page at index 1, and
 * picks the first page from the route path of the hosting activity's intent. The root view is
 * inflated once and kept until onDestroy. On each later onStart where AppUtil.isGroupHomeRefresh()
 * returns true, both pages are rebuilt from scratch. Page selections arrive through the tab
 * strip's listener and update currentIndex, which controls the create button, the title line and
 * the tab text colours. Other code can switch tabs through the OnTabSwitchListener callback, or by
 * broadcasting the route action, which the inner receiver turns into a move to index 1.
 */
package com.fenvolin.qualator.buyer.fragment.attention;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.fragment.HomeMineGroupFragment;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.fenvolin.qualator.buyer.fragment.FragmentTabAdapter;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.expcommunity.fragment.FindGroupFragment;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.widget.ForbidSlideViewPager;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class HomeGroupFragment extends BaseHomeFeedFragment implements HomeMineGroupFragment.OnTabSwitchListener {
    private View rootView;
    private PagerSlidingTabStrip tabStrip;
    private ForbidSlideViewPager viewPager;
    private ImageView createGroupBtn;
    private View titleLine;

    private FragmentTabAdapter pagerAdapter;
    /**
     * Index of the page shown: 0 for the mine page, 1 for discover. It is set from the route
     * before setupPages runs, then by each page selection.
     */
    int currentIndex = 0;
    /**
     * Pages in pager order. setupPages inserts at fixed positions 0 and 1, so the list must be
     * empty before each call, as refreshPages ensures.
     */
    List<Fragment> fragments = new ArrayList<>();

    /**
     * Registered in initView and unregistered in onDestroy.
     */
    protected FindBroadcastReceiver findReceiver = new FindBroadcastReceiver();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the cached root means initView, with its receiver registration and page setup,
        // runs only once until onDestroy clears rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_home_group_fragment, container, false);
            initView();
        }
        return rootView;
    }

    private void initView() {
        //查看是否直接路由到 发现tab
        if (TextUtils.equals("/group", getRoutePath(getActivity().getIntent()))) {
            currentIndex = 0;
        } else if (TextUtils.equals("/group_discover", getRoutePath(getActivity().getIntent()))) {
            currentIndex = 1;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvolin.action.GROUP_FIND_TAB_ROUTE");
        getContext().registerReceiver(findReceiver, filter);

        tabStrip = rootView.findViewById(R.id.home_group_pagerStrip);
        viewPager = rootView.findViewById(R.id.home_viewpager);
        createGroupBtn = rootView.findViewById(R.id.create_group_btn);
        titleLine = rootView.findViewById(R.id.title_line);
        createGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create-group screen opens only after ToastUtils2.checkLogin passes for the
                // activity.
                if (ToastUtils2.checkLogin(getActivity())) {
                    GroupNavigator.openCreateGroup(getActivity());
                }
            }
        });
        setupPages();

    }

    public void setupPages() {
        AppUtil.lastTimeGroupHome = System.currentTimeMillis();
        List<String> titles = new ArrayList<String>();
        HomeMineGroupFragment myGroupFragment = new HomeMineGroupFragment();
        myGroupFragment.setOnTabSwitchListener(this);
        fragments.add(0, myGroupFragment);
        titles.add(0, "我的");
        FindGroupFragment findGroupFragment = new FindGroupFragment();
        fragments.add(1, findGroupFragment);
        titles.add(1, "发现");

        // The adapter receives the shared fragments list and a titles list built in the same
        // order, so title i labels page i.
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCanScroll(false);
        // Starting on currentIndex lets the route chosen in initView decide the first page shown.
        viewPager.setInitPageIndex(currentIndex);
        updateCreateButton();

        ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentIndex must change before updateCreateButton, which reads it.
                currentIndex = position;
                viewPager.setInitPageIndex(currentIndex);
                updateCreateButton();
                viewPager.setCurrentItem(position);
                tabStrip.setCurrentPosition(position);
                tabStrip.updateTabStyle(1, 0, position);
                ViewGroup rootTab = tabStrip.getTabsContainer();
                ((TextView) rootTab.getChildAt(position)).setTextColor(Color.BLACK);
                if (position == 1) {
                    ((TextView) rootTab.getChildAt(0)).setTextColor(Color.GRAY);
                    WDUT.commitClickEvent("hgroup_me_tab");
                } else if (position == 0) {
                    ((TextView) rootTab.getChildAt(1)).setTextColor(Color.GRAY);
                    WDUT.commitClickEvent("hgroup_find_tab");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        // The strip is bound to the pager before styling, so getTabsContainer holds one child per
        // page when the initial colours are set.
        tabStrip.setViewPager(viewPager);
        tabStrip.setCurrentPosition(currentIndex);
        tabStrip.updateTabStyle(1, 0, currentIndex);
        ViewGroup rootTab = tabStrip.getTabsContainer();
        ((TextView) rootTab.getChildAt(currentIndex)).setTextColor(Color.BLACK);
        // The page listener is attached through the tab strip rather than directly on the pager.
        tabStrip.setOnPageChangeListener(pagerListener);
    }

    private void updateCreateButton() {

        // The mine page shows the title line and hides the create button. Discover shows the
        // button and makes the line INVISIBLE, so it keeps its space.
        if (currentIndex == 0) {
            titleLine.setVisibility(View.VISIBLE);
            createGroupBtn.setVisibility(View.GONE);
        } else {
            titleLine.setVisibility(View.INVISIBLE);
            createGroupBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    @Override
    protected void onFeedPrepared() {

    }

    @Override
    public String getPageType() {
        return "group";
    }

    private void refreshPages() {
        // Resetting to the mine page and emptying the list lets setupPages insert at 0 and 1 again
        // and build a new adapter.
        currentIndex = 0;
        fragments.clear();
        pagerAdapter = null;
        setupPages();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-null rootView means the view was built earlier, so this rebuild only happens when
        // the fragment returns, not on its first start.
        if (rootView != null && AppUtil.isGroupHomeRefresh()) {
            refreshPages();
        }

    }

    @Override
    public void onTabSwitchRequested(int index) {
        // Any exception from the switch is swallowed.
        try {
            viewPager.setCurrentItem(index);
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (findReceiver != null) {
            getContext().unregisterReceiver(findReceiver);
        }
        // With rootView cleared, the next onCreateView inflates a new layout and runs initView
        // again.
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached root from its old parent lets onCreateView return it into a new
        // container.
        if (rootView != null && rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
    }


    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {

    }

    @Override
    public void refreshFeed() {
        if (uriParams == null) {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentType is inherited. It is saved under "currentType" and read back in
        // onViewStateRestored.
        outState.putInt("currentType", currentType);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            currentType = savedInstanceState.getInt("currentType");
        }

    }

    @Override
    public void onRefresh() {

    }

    protected void onFeedShow() {
        // The listener comes from setListener; without one, showing the tab notifies nobody.
        if (listener != null) {
            listener.onGroupShown();
        }
    }

    private HomeGroupListener listener;

    public static HomeGroupFragment newInstance() {
        return new HomeGroupFragment();
    }

    /**
     * The home page that holds this tab, told when the tab is shown.
     */
    void setListener(HomeGroupListener listener) {
        this.listener = listener;
    }

    protected void onFeedHide() {

    }

    @Override
    public void onPause() {
        onFeedHide();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onFeedShow runs only when the fragment is visible on resume. onPause always calls
        // onFeedHide.
        if (isVisible()) {
            onFeedShow();
        }
    }

    @Override
    public void refreshMineTab() {
        // Only page 0 is refreshed, and only while the mine page is current and the pager exists.
        // That page is cast to BaseHomeFeedFragment.
        if (viewPager != null && currentIndex == 0) {
            ((BaseHomeFeedFragment) getFragmentAt(0)).refreshFeed();
        }
    }

    private Fragment getFragmentAt(int index) {
        // Returns null when no adapter has been built yet.
        if (pagerAdapter != null && fragments != null && fragments.size() >= index) {
            return fragments.get(index);
        }
        return null;
    }

    public class FindBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the route action moves the pager to the discover page. Any exception from the
            // move is swallowed.
            if (intent.getAction().equals("com.fenvolin.action.GROUP_FIND_TAB_ROUTE")) {
                try {
                    viewPager.setCurrentItem(1);
                } catch (Exception e) {

                }

            }
        }

    }
}
