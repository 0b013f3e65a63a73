/*
 * Shows one group's posts for a user as up to two tabs, topics and long articles, chosen by intent
 * flags. onCreate reads the flags, user id, group id and group name from the intent. Then
 * setupTitlebarAndLoading wires the titlebar's group button and the retry hook, and setupContent
 * builds the pager. With neither flag set, a no-data view replaces the content; with one flag, a
 * single page shows without a tab strip. fragments and titles are filled in parallel, so titles[i]
 * labels fragments[i] in the pager adapter.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.TabFragmentPagerAdapter;
import com.fenvolin.qualator.buyer.fragment.GroupLongFragment;
import com.fenvolin.qualator.buyer.fragment.GroupTopicFragment;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;
import com.fenvolin.qualator.buyer.widget.WDLoadingLayout;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalDynamicActivity extends DefaultActivity {

    private WDLoadingLayout loadingLayout;
    private CommonTitlebar  titlebar;
    private PagerSlidingTabStrip tabStrip;
    private ForbidSlideViewPager viewPager;
    private LinearLayout contentLayout;
    private LinearLayout noDataLayout;
    private TabFragmentPagerAdapter pagerAdapter;

    private boolean hasTopic;
    private boolean hasLong;
    private String  userId;
    private long    groupId;
    private List<ScrollAbleFragment>    fragments = new ArrayList<>();
    private List<String>                titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_dynamic);

        loadingLayout = findViewById(R.id.loading_layout);
        titlebar = findViewById(R.id.titlebar);
        tabStrip = findViewById(R.id.pagerStrip);
        viewPager = findViewById(R.id.viewpager);
        contentLayout = findViewById(R.id.content_layout);
        noDataLayout = findViewById(R.id.nodata_layout);

        Intent intent = getIntent();
        hasTopic = intent.getBooleanExtra("hasTopic", false);
        hasLong = intent.getBooleanExtra("hasLong", false);
        userId = intent.getStringExtra("userId");
        // Missing extras default to false, null and 0, so an intent without the flags ends in the
        // no-data view.
        groupId = intent.getLongExtra("groupId", 0);

        titlebar.setTitle(intent.getStringExtra("groupName"));

        setupTitlebarAndLoading();
        setupContent();
    }

    private void setupTitlebarAndLoading() {
        titlebar.addTextWidget(CommonTitlebar.Position.Right, "去小组", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> map = new HashMap<>();
                // The group id goes to the route as text, so a missing extra sends "0".
                map.put("groupId", String.valueOf(groupId));
                WDBRoute.communicityGroupDetail(view.getContext(), map);

            }
        });

        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                setupContent();
            }
        });
    }

    private void setupContent() {
        // With no tabs to show, the no-data layout is swapped in and the loading indicator is
        // stopped.
        if (!hasTopic && !hasLong) {
            contentLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            loadingLayout.hideLoading();
        } else {
            // With both flags, topics take tab 0 and long articles take tab 1, matching the fixed
            // indices that the page listener colors.
            if (hasTopic && hasLong) {
                addTopicFragment(0);
                addLongFragment(1);
            } else {
                // Only one tab: hide the tab strip
                tabStrip.setVisibility(View.GONE);
                if (hasTopic) {
                    addTopicFragment(0);
                } else {
                    addLongFragment(0);
                }
            }
            // The adapter receives the lists filled above, so they must be complete before this
            // line.
            pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCanScroll(false);

            ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Selecting a page marks its tab current, makes it bold, and paints its text
                    // black and the other tab's text gray. For example, position 1 gives tab 1
                    // black and tab 0 gray.
                    tabStrip.setCurrentPosition(position);
                    tabStrip.setTabStyle(Typeface.BOLD, Typeface.NORMAL, position);
                    if (position == 0) {
                        viewPager.setCurrentItem(0);
                        ((TextView) tabStrip.getTabsContainer().getChildAt(0)).setTextColor(Color.BLACK);
                        ((TextView) tabStrip.getTabsContainer().getChildAt(1)).setTextColor(Color.GRAY);
                    } else if (position == 1) {
                        viewPager.setCurrentItem(1);
                        ((TextView) tabStrip.getTabsContainer().getChildAt(1)).setTextColor(Color.BLACK);
                        ((TextView) tabStrip.getTabsContainer().getChildAt(0)).setTextColor(Color.GRAY);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };


            // The strip is bound to the pager before the listener is set, and the first tab is
            // styled bold to match the pager's starting page 0.
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(listener);
            tabStrip.setTabStyle(Typeface.BOLD, Typeface.NORMAL, 0);
            // The content is shown and loading is hidden only after the pager is ready.
            contentLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            loadingLayout.hideLoading();
        }
    }

    /**
     * Inserts at the given index in both lists, and using the same index for both keeps titles and
     * fragments aligned.
     */
    private void addTopicFragment(int position) {
        GroupTopicFragment fragment = new GroupTopicFragment();
        Bundle bundle = new Bundle();
        // Each page fragment gets the same groupId and userId, passed under these keys.
        bundle.putLong("groupId", groupId);
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        fragments.add(position, fragment);
        titles.add(position, "话题");
    }

    private void addLongFragment(int position) {
        GroupLongFragment fragment = new GroupLongFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("groupId", groupId);
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        // Appends to the end of both lists rather than inserting at position. When both tabs
        // exist, it must therefore run after addTopicFragment to land at index 1.
        fragments.add(fragment);
        titles.add("长文");
    }

}
