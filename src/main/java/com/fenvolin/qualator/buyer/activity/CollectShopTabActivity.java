/*
 * Hosts a two-tab pager of collection lists and picks the starting tab from the "type" parameter.
 * onCreate finds the views, readTypeParam chooses the starting index, and setupTabs builds the
 * fragments, adapter and page listener before selecting that tab. On each page change the listener
 * points the scrollable layout at the newly visible fragment, updates the tab strip and logs a
 * click event. setupTabs performs the container and typeface steps itself for the starting page.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.fragment.MineSyveVanFragment;
import com.fenvolin.qualator.buyer.fragment.FragmentTabAdapter;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.ScrollableLayout;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs, each a MineSyveVanFragment distinguished by its "page_type" argument (0 and 1).
 */
public class CollectShopTabActivity extends DefaultActivity {

    private PagerSlidingTabStrip tabStrip;
    private ForbidSlideViewPager viewPager;
    /**
     * Index of the selected tab. It starts at 0, may be replaced by the "type" parameter, and then
     * follows page changes.
     */
    private int currentPosition = 0;
    private ScrollableLayout scrollableLayout;
    private View pagerStripLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdb_collect_shop_tab_activity);

        pagerStripLayout = findViewById(R.id.pager_strip_layout);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        viewPager = (ForbidSlideViewPager) findViewById(R.id.viewpager);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);

        readTypeParam();
        setupTabs();
    }

    /**
     * A missing, empty or non-numeric "type" leaves currentPosition at 0 because parse errors are
     * swallowed, so "1" opens the second tab and "abc" opens the first.
     */
    private void readTypeParam() {
        try {
            if (!TextUtils.isEmpty(mParams.get("type"))) {
                currentPosition = Integer.parseInt(mParams.get("type"));
            }
        } catch (Exception e) {

        }
    }

    private void setupTabs() {
        List<String> titles = new ArrayList<String>();
        List<Fragment> fragments = new ArrayList<Fragment>();
        ViewPager.OnPageChangeListener onPageChangeListener;

        // Declared final so the anonymous listener below can read the adapter's fragment list.
        final FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());

        onPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the scrollable container on the visible page. The cast requires every
                // adapter fragment to be a MineSyveVanFragment.
                scrollableLayout.getHelper().setScrollableContainer((MineSyveVanFragment) adapter.getFragments().get(position));
                currentPosition = position;
                tabStrip.setCurrentPosition(position);
                tabStrip.updateTabTypeface(1, 0, position);
                // Position 0 logs the shop-tab event, and every other position logs the group-tab
                // event.
                if (currentPosition == 0) {
                    WDUT.commitClickEvent("me_collect_tab_shop");
                } else {
                    WDUT.commitClickEvent("me_collect_tab_group");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        // The list order fixes the tab order: index 0 gets page_type 0 and index 1 gets page_type
        // 1, matching the positions used by "type" and onPageSelected.
        MineSyveVanFragment collectFragment = null;
        Bundle extra = null;

        collectFragment = new MineSyveVanFragment();
        extra = new Bundle();
        extra.putInt("page_type", 0);
        collectFragment.setArguments(extra);
        fragments.add(collectFragment);
        titles.add("我的店集");


        collectFragment = new MineSyveVanFragment();
        extra = new Bundle();
        extra.putInt("page_type", 1);
        collectFragment.setArguments(extra);
        fragments.add(collectFragment);
        titles.add("关注的店集");

        // Fragments and titles go to the adapter before setAdapter so the pager sees both tabs
        // from the start.
        adapter.setFragments(fragments);
        adapter.setTitles(titles);

        viewPager.setAdapter(adapter);
        // The tab strip is bound to the pager first, then given the listener, and only after that
        // is the starting page selected.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(onPageChangeListener);

        viewPager.setCurrentItem(currentPosition);
        // Applies the selected-tab typeface for the starting page, as onPageSelected does for
        // later changes.
        tabStrip.updateTabTypeface(1, 0, currentPosition);

        // Uses getCurrentItem rather than currentPosition because ViewPager clamps setCurrentItem
        // to the adapter range, so a "type" of 5 yields item 1 and the lookup stays within the two
        // fragments.
        scrollableLayout.getHelper().setScrollableContainer((MineSyveVanFragment) adapter.getFragments().get(viewPager.getCurrentItem()));
    }
}
