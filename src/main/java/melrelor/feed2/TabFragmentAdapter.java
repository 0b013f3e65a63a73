/*
 * Pages a fragment list with titles through FragmentStatePagerAdapter. Because getItemPosition
 * always returns POSITION_NONE, every notifyDataSetChanged makes the pager destroy its pages and
 * rebuild them from the current lists. The count is zero until titles are set, even though it is
 * taken from the fragment list.
 */
package melrelor.feed2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentStatePagerAdapter {
    protected List<Fragment> fragments;
    protected List<String> titles;

    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);

    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null)
            return "";
        return titles.get(position);
    }

    @Override
    public int getCount() {
        if (titles == null)
            return 0;
        // Titles only gate the count; a titles list shorter than fragments makes getPageTitle fail
        // for later positions.
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {

        // Positions wrap around the fragment list by modulo.
        return fragments.get(position % fragments.size());
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
