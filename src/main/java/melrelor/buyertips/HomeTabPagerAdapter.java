/*
 * Feeds a fragment-state pager from two parallel lists: the tab at position i shows
 * fragments.get(i), titled tags.get(i).name.
 */
package melrelor.buyertips;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeTagBean;
import com.jalnelix.android.wdb.buyertip.fragment.BuyerTipsHomeFragment;

import java.util.List;

public class HomeTabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The page count comes from this list alone, so tags needs at least as many entries or
     * getPageTitle throws IndexOutOfBoundsException.
     */
    private List<BuyerTipsHomeFragment> fragments;

    private List<BuyerTipsHomeTagBean> tags;
    public HomeTabPagerAdapter(FragmentManager fm, List<BuyerTipsHomeFragment> fragments, List<BuyerTipsHomeTagBean> tags) {
        super(fm);
        // Both lists are kept by reference, so the caller's later changes show up here; the pager
        // only notices them after notifyDataSetChanged.
        this.fragments=fragments;
        this.tags=tags;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's prebuilt instance instead of creating one; the base class asks for
        // it when a page needs its fragment.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tags.get(position).name;
    }
}
