/*
 * Feeds a ViewPager with a fixed list of scrollable fragments and takes each page's title from the
 * tab bean at the same index, so the tab list must cover every fragment position.
 */
package melrelor.feed2;

import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.jalnelix.android.wdb.homepage.model.PersonalHeaderModel;
import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;

import java.util.List;

public class HeadTabPagerAdapter extends FragmentStatePagerAdapter {
    private List<ScrollAbleFragment> fragments;
    private List<PersonalHeaderModel.HeadTabBean> tabs;

    public HeadTabPagerAdapter(FragmentManager fm, List<ScrollAbleFragment> fragments, List<PersonalHeaderModel.HeadTabBean> tabs) {
        super(fm);
        this.fragments = fragments;
        this.tabs = tabs;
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
        return tabs.get(position).title;
    }

    public List<PersonalHeaderModel.HeadTabBean> getTabs() {
        return tabs;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on each notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // Returning null means no saved fragment states are handed back for restoring.
        return null;
    }
}
