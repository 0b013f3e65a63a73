/*
 * Builds one CategoryTabFragment for each non-null TabInfo and keeps the fragment and tab lists in
 * the same order, so a position indexes both. setTabs rebuilds both lists but does not notify the
 * pager, so callers must call notifyDataSetChanged afterwards. getItemPosition returns
 * POSITION_NONE, so each such call recreates every page, and saveState returns null, so no page
 * state is kept.
 */
package com.jalnelix.android.wdb.homepage.adapter;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.homepage.model.TabInfo;
import com.jalnelix.android.wdb.homepage.ui.CategoryTabFragment;

import java.util.ArrayList;
import java.util.List;

public class MarketTabPagerAdapter extends FragmentStatePagerAdapter {

    private List<CategoryTabFragment> fragments = new ArrayList<>();

    private List<TabInfo> tabInfos = new ArrayList<>();

    public MarketTabPagerAdapter(FragmentManager fm, List<TabInfo> tabs) {
        // Behavior 0 is BEHAVIOR_SET_USER_VISIBLE_HINT, the older lifecycle mode of
        // FragmentStatePagerAdapter.
        super(fm, 0);
        setTabs(tabs);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Valid because tabInfos and fragments are filled in the same order.
        return tabInfos.get(position).title;
    }

    public TabInfo getTabInfo(int position) {
        return tabInfos.get(position);
    }

    public void scrollTabsToTop() {
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (CategoryTabFragment fragment :
                fragments) {
            // Assumes each fragment's scrollable view is a RecyclerView. A fragment without a view
            // returns null and is skipped.
            RecyclerView recyclerView = (RecyclerView) fragment.getScrollableView();
            // canScrollVertically(-1) is true only when the list is not already at the top.
            if (recyclerView != null && recyclerView.canScrollVertically(-1)) {
                recyclerView.scrollToPosition(0);
            }
        }
    }


    public void setTabs(List<TabInfo> tabs) {
        fragments.clear();
        tabInfos.clear();
        if (tabs != null && !tabs.isEmpty()) {
            for (int i = 0; i < tabs.size(); i++) {
                TabInfo tabInfo = tabs.get(i);
                // Null tabs are dropped, so the pages close up. For example, [A, null, B] gives
                // two pages, A at 0 and B at 1.
                if (tabInfo != null) {
                    fragments.add(CategoryTabFragment.newInstance(tabInfo.id, tabInfo.title));
                    tabInfos.add(tabInfo);
                }
            }
        }
    }



    @Override
    public int getItemPosition(Object object) {
        // Marks every page as gone, so notifyDataSetChanged after setTabs rebuilds all pages from
        // the new fragments.
        return super.POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no fragment states across configuration changes.
        return null;
    }


}
