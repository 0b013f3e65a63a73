/*
 * Lets a shop pick a promotion to join from three tabs: discount, reduce and group. Each tab is a
 * ChooseActivityFragment in a pager under a tab strip. onCreate reads the intent first, because
 * every fragment is built with the shop id, tag and fromRelease flag that the intent supplies; the
 * layout and tabs follow. Selecting a page stores it in currentTab, restyles the strip and logs a
 * click event with the page index.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.pager.ShopFragmentPagerAdapter;
import com.fenvolin.qualator.buyer.fragment.ChooseActivityFragment;
import com.fenvolin.qualator.buyer.model.feed.ReleaseActivityBean;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择参加活动业务Activity
 * 根据传入参数展示活动列表
 */

public class ChooseActivityActivity extends DefaultActivity {

    public static final String TAB_NAME_DISCOUNT = "限时折扣";
    public static final String TAB_NAME_REDUCE = "满减";
    public static final String TAB_NAME_GROUP = "微店拼团";
    /**
     * Tab ids equal the page indexes, because initTabs adds the fragments in this order.
     * resolveInitialTab uses a publish type directly as a page index on that basis.
     */
    public static final int TAB_ID_DISCOUNT = 0;
    public static final int TAB_ID_REDUCE = 1;
    public static final int TAB_ID_GROUP = 2;

    /**
     * header tabs
      */
    private PagerSlidingTabStrip tabStrip;
    private ForbidSlideViewPager viewPager;
    private ArrayList<Fragment> tabFragments;
    private List<String> tabTitles;
    /**
     * Page index of the selected tab. It starts at 0 and is reset from releaseActivity when one
     * was passed.
     */
    private int currentTab = 0;

    private String shopId;
    private String tag;
    private ReleaseActivityBean releaseActivity;
    private boolean fromRelease;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        initViews();
        initTabs();
    }

    private boolean parseIntent() {
        shopId = getIntent().getStringExtra("shopId");
        tag = getIntent().getStringExtra("tag");
        // The release bean is optional. When it is absent, releaseActivity stays null and the
        // first tab opens.
        if (getIntent().getSerializableExtra("data") != null) {
            releaseActivity = (ReleaseActivityBean) getIntent().getSerializableExtra("data");
        }
        fromRelease = getIntent().getBooleanExtra("fromRelease", false);
        // True only when a non-empty shop id was passed.
        return !TextUtils.isEmpty(shopId);
    }

    private void initViews() {
        setContentView(R.layout.wdb_choose_activity);
        tabStrip = findViewById(R.id.pagerStrip);
        viewPager = findViewById(R.id.viewpager);
    }

    private void initTabs() {
        tabTitles = new ArrayList<>();
        tabFragments = new ArrayList<>();

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                tabStrip.setCurrentPosition(currentTab);
                tabStrip.refreshTabStyle(1, 0, currentTab);

                Map<String, String> utParams = new HashMap<>();
                // The index is sent as a string, for example "2" for the group tab.
                utParams.put("send_sale_tab", position+"");
                WDUT.commitClickEvent("send_sale_tab ", utParams);
            }
        };

        ChooseActivityFragment fragment0 = new ChooseActivityFragment();
        fragment0.setParams(shopId, TAB_ID_DISCOUNT, tag);
        fragment0.setForResult(fromRelease);
        tabFragments.add(fragment0);
        tabTitles.add(TAB_NAME_DISCOUNT);

        ChooseActivityFragment fragment1 = new ChooseActivityFragment();
        fragment1.setParams(shopId, TAB_ID_REDUCE, tag);
        fragment1.setForResult(fromRelease);
        tabFragments.add(fragment1);
        tabTitles.add(TAB_NAME_REDUCE);

        ChooseActivityFragment fragment2 = new ChooseActivityFragment();
        // Only the group tab receives the already selected activities from the release bean.
        fragment2.setForResult(fromRelease);
        if(releaseActivity != null){
           fragment2.setSelectedActivities(releaseActivity.activityBeanList);
        }
        fragment2.setParams(shopId, TAB_ID_GROUP, tag);
        tabFragments.add(fragment2);
        tabTitles.add(TAB_NAME_GROUP);

        viewPager.setAdapter(new ShopFragmentPagerAdapter(getSupportFragmentManager(), tabFragments, tabTitles));
        tabStrip.setIndicatorColor(0xfffe5a4c);
        tabStrip.setTabTextColorStateList(ContextCompat.getColorStateList(this, R.color.wdb_mine_collect_tab_text_color_testb));
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(listener);
        // The pager and the strip start at the same tab. With a release bean whose publish type is
        // 1 that is the reduce tab; without a bean it is the discount tab at 0.
        viewPager.setCurrentItem(resolveInitialTab());
        tabStrip.refreshTabStyle(1, 0, resolveInitialTab());
    }

    private int resolveInitialTab() {
        if (releaseActivity != null) {
            // Each call applies the publish type again, so calling this twice gives the same
            // index.
            currentTab = releaseActivity.getPulishType();
        }
        return currentTab;
    }
}
