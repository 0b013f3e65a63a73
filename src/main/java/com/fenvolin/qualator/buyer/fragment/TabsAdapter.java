package com.fenvolin.qualator.buyer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins a TabHost's tabs to a ViewPager's pages: a tab tap turns the pager, a swipe selects the tab
 * and scrolls the tab strip so that the selected tab shows. Each page is a new instance of its tab's
 * fragment class with the tab's arguments.
 */
public class TabsAdapter extends FragmentPagerAdapter
        implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private final Context context;
    private final TabHost tabHost;
    private final HorizontalScrollView scrollView;
    private final TabWidget tabWidget;
    private final ViewPager pager;
    private final List<TabItem> tabs = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    public TabsAdapter(Context context, FragmentManager fm, TabHost tabHost, HorizontalScrollView scrollView,
                       TabWidget tabWidget, ViewPager pager) {
        super(fm);
        this.context = context;
        this.tabHost = tabHost;
        this.scrollView = scrollView;
        this.tabWidget = tabWidget;
        this.pager = pager;
        tabHost.setOnTabChangedListener(this);
        pager.setAdapter(this);
        pager.addOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec spec, Class<?> fragmentClass, Bundle args) {
        final Context c = context;
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View v = new View(c);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        });
        TabItem item = new TabItem();
        item.fragmentClass = fragmentClass;
        item.args = args;
        tabs.add(item);
        fragments.add(null);
        tabHost.addTab(spec);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabItem item = tabs.get(position);
        return Fragment.instantiate(context, item.fragmentClass.getName(), item.args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    /** The page fragment of a position, or null while the pager has not made it. */
    public Fragment getFragment(int position) {
        return position >= 0 && position < fragments.size() ? fragments.get(position) : null;
    }

    @Override
    public void onTabChanged(String tabId) {
        pager.setCurrentItem(tabHost.getCurrentTab());
        View tab = tabWidget.getChildTabViewAt(tabHost.getCurrentTab());
        if (scrollView != null && tab != null) {
            scrollView.smoothScrollTo(tab.getLeft() - (scrollView.getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The tab widget takes focus when a tab is selected; keep it where it was.
        int focus = tabWidget.getDescendantFocusability();
        tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        tabHost.setCurrentTab(position);
        tabWidget.setDescendantFocusability(focus);
        onPageSelectedAt(position);
    }

    /** Called after a swipe or a tab tap has selected a page. */
    public void onPageSelectedAt(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
