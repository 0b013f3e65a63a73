/*
 * Builds one page fragment per category or tab for a pager and keeps them in a plain list that
 * getItem, getCount and getPageTitle read by position. setCategories and setTabs each clear and
 * refill that list, so whichever was called last defines the pages; neither sends a change
 * notification itself. The source value from the constructor is passed into every fragment
 * created.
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
 * 店铺列表页的适配器
 *
 */
public class ShopListPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The index in this list is the page position, and the list is only replaced wholesale by the
     * two setters.
     */
    private List<Fragment> fragments = new ArrayList<>();
    int source;

    public ShopListPagerAdapter(FragmentManager fm, int source) {
        super(fm);
        this.source = source;
    }

    public void setCategories(List<ItemCategory> categories) {
        fragments.clear();
        for (ItemCategory itemCategory : categories) {
            ShopListFragment fragment = ShopListFragment.newInstance(itemCategory.type, source);
            fragments.add(fragment);
        }
    }

    public void setTabs(List<TabBean> categories) {
        fragments.clear();
        for (TabBean tabBean : categories) {
            // Tabs of type "0" get a person list and every other type gets a shop list; a null
            // type throws here.
            if(tabBean.type.equals("0")) {
                PersonListFragment fragment = PersonListFragment.newInstance(tabBean.type, source);
                fragments.add(fragment);
            }else {
                ShopListFragment fragment = ShopListFragment.newInstance(tabBean.type, source);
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
        // The title is the fragment's tag, which the fragment manager assigns, so it may be null
        // before the fragment has been added.
        return fragments.get(position).getTag();
    }
}
