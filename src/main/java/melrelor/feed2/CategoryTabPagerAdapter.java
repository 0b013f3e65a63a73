/*
 * Drives a ViewPager of category tabs by building one CategoryTabFragment per non-null TabInfo. It
 * keeps the fragment list and the TabInfo list index-aligned, so one page position finds both its
 * fragment and its title. setTabs rebuilds both lists but does not notify the pager, so callers
 * call notifyDataSetChanged afterwards. Because getItemPosition always answers POSITION_NONE,
 * every page is then recreated. resetScrollPositions walks the held fragments and jumps each
 * scrolled list back to its top.
 */
package melrelor.feed2;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.homepage.model.TabInfo;
import com.jalnelix.android.wdb.homepage.ui.CategoryTabFragment;

import java.util.ArrayList;
import java.util.List;

public class CategoryTabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds the fragment instances created in setTabs; getItem hands these out rather than
     * creating a new fragment per call.
     */
    private List<CategoryTabFragment> fragments = new ArrayList<>();
    private List<TabInfo> tabInfos = new ArrayList<>();

    public CategoryTabPagerAdapter(FragmentManager fm, List<TabInfo> tabInfos) {
        // Behavior 0 is FragmentStatePagerAdapter's BEHAVIOR_SET_USER_VISIBLE_HINT.
        super(fm, 0);
        setTabs(tabInfos);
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
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager that no existing page keeps its place, so after
        // notifyDataSetChanged all pages are destroyed and rebuilt from the current fragments
        // list.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabInfos.get(position).title;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter saves no fragment state for its pages.
        return null;
    }

    public TabInfo getTabInfo(int position) {
        return tabInfos.get(position);
    }

    public void resetScrollPositions() {
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (CategoryTabFragment fragment : fragments) {
            // Expects getScrollableView to return a RecyclerView or null; null views are skipped
            // below.
            RecyclerView recyclerView = (RecyclerView) fragment.getScrollableView();
            if (recyclerView == null) {
                continue;
            }
            // canScrollVertically(-1) is true only when the list is scrolled away from its top, so
            // lists already at the top are left alone.
            if (recyclerView.canScrollVertically(-1)) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    public void setTabs(List<TabInfo> tabInfos) {
        fragments.clear();
        this.tabInfos.clear();
        if (tabInfos == null || tabInfos.isEmpty()) {
            return;
        }
        for (int i = 0; i < tabInfos.size(); i++) {
            TabInfo tabInfo = tabInfos.get(i);
            // Null entries are skipped in both lists together, so the two lists keep the same
            // length; for input [A, null, B], page 1 is B with B's title.
            if (tabInfo == null) {
                continue;
            }
            fragments.add(CategoryTabFragment.newInstance(tabInfo.id,
                    tabInfo.title));
            this.tabInfos.add(tabInfo);
        }
    }

}
