package com.jalnelix.expcommunity.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * The find-groups pages: the daily recommendation, then one hot-group list per tag, titled by the
 * tab strip.
 */
public class FindGroupPagerAdapter extends GroupPagerAdapter {

    public FindGroupPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm);
        setFragments(fragments);
        setTitles(titles);
    }
}
