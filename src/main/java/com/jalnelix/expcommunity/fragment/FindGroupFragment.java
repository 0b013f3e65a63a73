/*
 * Hosts a tabbed pager whose first page is a fixed daily-recommend tab and whose other pages are
 * HotGroupFragments, one for each tag fetched from the server. Tag loading is deferred through
 * needsLoad. The flag is set when views are built, or when the fragment becomes visible before it
 * has a view. loadTags clears it, and loadTags runs from onStart or setUserVisibleHint once the
 * fragment is visible. setupPages builds the pages and titles, picks the initial page from the
 * tagId URI parameter and wires the tab strip. onTabSelected keeps the strip and pager in step and
 * sends a click event when a tab name is known. If loading fails, one fallback tag is shown and
 * the strip is hidden.
 */
package com.jalnelix.expcommunity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.FindGroupPagerAdapter;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.expcommunity.fragment.base.BaseFragment;
import com.jalnelix.expcommunity.fragment.base.BaseUTFragment;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.FindGroupTagInfo;
import com.jalnelix.expcommunity.vap.community.model.request.ReqFindGroups;
import com.jalnelix.expcommunity.widget.ForbidSlideViewPager;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现圈子页
 */
public class FindGroupFragment extends BaseUTFragment {
    private View rootView;
    /**
     * Read from the "tagId" URI parameter and compared as a string with each tag's numeric id.
     */
    String tagId = "";
    /**
     * Page index: 0 is the daily-recommend page and tag i is at page i + 1.
     */
    int selectedIndex = 0;
    String tagName = "";
    /**
     * Marks a pending tag fetch; it is cleared only by loadTags.
     */
    private boolean needsLoad = false;
    private List<FindGroupTagInfo> tagList;
    private TextView titleView;
    private RelativeLayout backButton;
    private ForbidSlideViewPager viewPager;

    private PagerSlidingTabStrip tabStrip;
    private FindGroupPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated without a parent, so the root element's layout parameters are not resolved
            // against a container.
            rootView = inflater.inflate(R.layout.activity_find_group, null);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Covers the case where the fragment became visible before it had a view; the load waits
        // until start.
        if (needsLoad) {
            if (getUserVisibleHint()) {
                loadTags();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible with a view, a pending load runs now. Without a view,
        // the load is marked pending and rootView is dropped, so onCreateView inflates again and
        // initViews runs once more.
        if (isVisibleToUser) {
            if (getView() != null) {
                if (needsLoad) {
                    loadTags();
                }
            } else {
                needsLoad = true;
                rootView = null;
            }
        }
    }

    private void loadTags() {
        // Cleared before the request, so later visibility changes do not start a second fetch.
        needsLoad = false;
        ReqFindGroups findGroups = new ReqFindGroups();
        VapClient.getInstance().getService(CommunityService.class).getFindGroupTags(findGroups, new FragmentVapCallback(this) {

            @Override
            protected void onFragmentError(Status status) {
                // Fallback: the strip is hidden and a single tag with id -1 named 推荐 is used,
                // giving the daily page plus one HotGroupFragment. Any exception thrown during
                // this setup is caught and ignored.
                try {
                    tabStrip.setVisibility(View.GONE);
                    List<FindGroupTagInfo> tagList = new ArrayList<>();
                    FindGroupTagInfo findGroupTagInfo = new FindGroupTagInfo();
                    findGroupTagInfo.setId(-1);
                    findGroupTagInfo.setTagName("推荐");
                    tagList.add(findGroupTagInfo);
                    setupPages(tagList);
                    // Re-enables swiping, which setupPages has just turned off.
                    viewPager.setCanScroll(true);
                    ToastUtils2.showToast(ToastUtils2.getContext(), status.getDescription(), 0);

                } catch (Exception ex) {

                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onFragmentResponse(Object rsp) {
                handleTags((List<FindGroupTagInfo>) rsp);

            }

            private void handleTags(List<FindGroupTagInfo> rsp) {
                tabStrip.setVisibility(View.VISIBLE);
                // tagList is assigned after setupPages, so during the onTabSelected call inside
                // setupPages on the first load tagList is still null and no click event is sent.
                setupPages(rsp);
                tagList = rsp;
            }
        });

    }

    private void initViews() {
        needsLoad = true;
        // If uriParams is null, tagId stays "" and no tag matches, so the daily page is shown
        // first.
        if (uriParams != null) {
            tagId = uriParams.get("tagId");
        }
        backButton = rootView.findViewById(R.id.goback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleView = rootView.findViewById(R.id.find_group_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title page opens only when the login check passes.
                if (ToastUtils2.checkLogin(getActivity())) {
                    GroupNavigator.openTitlePage(getActivity());
                }
            }
        });
        tabStrip = rootView.findViewById(R.id.pagerStrip);
        viewPager = rootView.findViewById(R.id.viewpager);
    }

    public void setupPages(List<FindGroupTagInfo> rsp) {
        List<BaseFragment> fragmentList = new ArrayList<>();
        List<String> pageTitleList = new ArrayList<>();
        // Page 0 is always the daily-recommend page, whatever the server returns.
        fragmentList.add(0, new DailyRecommendFragment());
        pageTitleList.add(0, "每日推荐");
        // For example, tags with ids 5 and 7 and tagId "7" give the pages [daily, 5, 7] and set
        // selectedIndex to 2.
        for (int i = 0; i < rsp.size(); i++) {
            // selectedIndex takes the page index of the last tag whose id matches tagId. If none
            // matches, it keeps its previous value.
            if (TextUtils.equals(tagId, "" + rsp.get(i).getId())) {
                selectedIndex = i + 1;
            }

            Bundle arg = new Bundle();
            // Each HotGroupFragment gets its tag id and name through its arguments.
            arg.putInt("tagId", rsp.get(i).getId());
            arg.putString("tagName", rsp.get(i).getTagName());

            HotGroupFragment f = new HotGroupFragment();
            f.setArguments(arg);
            fragmentList.add(i + 1, f);
            pageTitleList.add(i + 1, rsp.get(i).getTagName());
        }

        pagerAdapter = new FindGroupPagerAdapter(getChildFragmentManager(), fragmentList, pageTitleList);
        viewPager.setAdapter(pagerAdapter);
        // Swiping between pages is turned off here; only the error fallback turns it back on.
        viewPager.setCanScroll(false);
        viewPager.setInitPageIndex(selectedIndex);

        // Maps a selected position to a tab name: 0 gives 每日推荐 and p > 0 gives tagList[p - 1].
        // While tagList is null, as after the error fallback, the name stays "" and no event is
        // sent.
        ViewPager.OnPageChangeListener pagerChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
                String tabName = "";
                if (tagList != null) {
                    if (position > 0 && !TextUtils.isEmpty(tagList.get(position - 1).getTagName())) {
                        tabName = tagList.get(position - 1).getTagName();
                    } else if (position == 0) {
                        tabName = "每日推荐";
                    }
                }
                onTabSelected(position, tabName);
            }
        };

        tabStrip.setViewPager(viewPager);
        // tagName is never assigned in this class and stays "", so this first call only syncs the
        // strip and pager to selectedIndex.
        onTabSelected(selectedIndex, tagName);
        tabStrip.setOnPageChangeListener(pagerChangeListener);
    }

    private void onTabSelected(int position, String tabName){
        tabStrip.setCurrentPosition(position);
        // Keeps the pager's initial index in step with the selected tab.
        viewPager.setInitPageIndex(position);
        tabStrip.updateIndicator(1, 0, position);
        // Click events are sent only after tags have loaded successfully and only when the name is
        // non-empty.
        if (tagList != null) {
            if (!TextUtils.isEmpty(tabName)) {
                HashMap<String, String> subFindCateCofig = new HashMap<>();
                subFindCateCofig.put("tabName", tabName);
                WDUT.commitClickEvent("hgroup_find_cate", subFindCateCofig);
            }
        }
    }

    @Override
    public String getPageName() {
        return "group";
    }
}
