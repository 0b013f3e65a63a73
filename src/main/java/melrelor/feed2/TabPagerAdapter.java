/*
 * Backs a ViewPager with a fixed list of tab fragments and a parallel list of tab titles, which
 * must match index for index. Because getItemPosition always returns POSITION_NONE, every
 * notifyDataSetChanged rebuilds the pages. saveState returns null, so no fragment state is kept
 * for the pager, and the pages are built again from the list after a restore.
 */
package melrelor.feed2;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.jalnelix.android.wdb.homepage.model.TabTitleModel;
import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private List<ScrollAbleFragment> fragments;
    private List<TabTitleModel> tabTitles;

    public TabPagerAdapter(FragmentManager fm, List<ScrollAbleFragment> fragments, List<TabTitleModel> tabTitles) {
        super(fm);
        this.fragments = fragments;
        this.tabTitles = tabTitles;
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
        // Title is the typeName of the model at the same index as the fragment.
        return tabTitles.get(position).typeName;
    }

    public TabTitleModel getTabTitle(int position) {
        return tabTitles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
