/*
 * Supplies the pages of a collection tab pager from a list of fragments that either setCategories
 * or setTabs rebuilds from scratch. Page lookup, page count and page titles are all read from that
 * same list. Every fragment built here receives the source value given to the constructor.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvolin.qualator.buyer.model.ItemCategory;
import com.jalnelix.android.wdb.my.thor.model.collect.TabBean;
import com.jalnelix.android.wdb.my.ui.fragment.PersonListFragment;
import com.jalnelix.android.wdb.my.ui.fragment.ShopListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 */
public class CollectTabPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Source value forwarded unchanged to every ShopListFragment or PersonListFragment this
     * adapter creates.
     */
    int mSource;

    public CollectTabPagerAdapter(FragmentManager fragmentManager, int source) {
        super(fragmentManager);
        mSource = source;
    }

    public void setCategories(List<ItemCategory> list) {
        // Clearing first makes the new list replace the old pages rather than append to them, so
        // an empty input leaves the pager with zero pages.
        fragments.clear();
        for (ItemCategory itemCategory : list) {
            ShopListFragment fragment = ShopListFragment.newInstance(itemCategory.type, mSource);
            fragments.add(fragment);
        }
    }

    public void setTabs(List<TabBean> tabBeans) {
        fragments.clear();
        for (TabBean tabBean : tabBeans) {
            // A tab whose type is "0" becomes a person list. Every other type becomes a shop list
            // built with that tab's type.
            if (tabBean.type.equals("0")) {
                PersonListFragment fragment = PersonListFragment.newInstance(tabBean.type, mSource);
                fragments.add(fragment);
            } else {
                ShopListFragment fragment = ShopListFragment.newInstance(tabBean.type, mSource);
                fragments.add(fragment);
            }

        }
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
        // The title is the fragment's tag, which a FragmentManager assigns only when it adds the
        // fragment, so the title can be null before then.
        return fragments.get(position).getTag();
    }
}
