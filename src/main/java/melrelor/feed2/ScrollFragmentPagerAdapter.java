/*
 * Feeds a ViewPager with scrollable fragments and a parallel list of plain string titles read by
 * the same index, so the titles must cover every fragment position.
 */
package melrelor.feed2;

import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;

import java.util.List;

public class ScrollFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<ScrollAbleFragment> fragments;
    private List<String> titles;

    public ScrollFragmentPagerAdapter(FragmentManager fm, List<ScrollAbleFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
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
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged recreates all fragments.
        return PagerAdapter.POSITION_NONE;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // No adapter state is saved, so fragment states are not restored from it.
        return null;
    }
}
