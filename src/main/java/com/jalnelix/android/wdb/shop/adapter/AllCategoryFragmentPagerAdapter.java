/*
 * Feeds a tabbed pager whose tab metadata comes from a list of TabContent and whose fragments come
 * from an external FragmentProvider. The tab list drives the page count and the content, type and
 * red-icon flag shown by the tab strip. Fragments created by instantiateItem are tracked by
 * position in a sparse cache until destroyItem drops them, so getCachedFragment reaches only pages
 * currently instantiated. saveState is overridden to return null, so this adapter saves no pager
 * state of its own.
 */
package com.jalnelix.android.wdb.shop.adapter;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalnelix.android.wdb.shop.widget.ShopPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class AllCategoryFragmentPagerAdapter extends FragmentPagerAdapter
        implements ShopPagerSlidingTabStrip.TabContentProvider {

    /**
     * Replaced wholesale by the constructor and setTabs; getCount and the tab getters index into
     * it, so positions must lie within its size.
     */
    private List<ShopPagerSlidingTabStrip.TabContent> tabs = new ArrayList<>();
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();

    private FragmentProvider fragmentProvider;

    /**
     * Sets the tab list only; setFragmentProvider must still be called before the pager asks for
     * items.
     */
    public AllCategoryFragmentPagerAdapter(FragmentManager fm,
                                           List<ShopPagerSlidingTabStrip.TabContent> contents) {
        super(fm);
        this.tabs = contents;
    }

    public void setTabs(List<ShopPagerSlidingTabStrip.TabContent> tabs) {
        this.tabs = tabs;
    }

    public void setFragmentProvider(FragmentProvider fragmentProvider) {
        this.fragmentProvider = fragmentProvider;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragmentProvider == null) {
            // Fails fast when no provider is set, since there is no other source for page
            // fragments.
            throw new IllegalStateException("GetFragmentListener must not null");
        }
        return fragmentProvider.getFragmentByPosition(position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Cached after the superclass returns the fragment for this position, so the cache mirrors
        // what the pager currently holds.
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass tears the page down, so getCachedFragment returns null for
        // a destroyed position.
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object getTabContent(int position) {
        return tabs.get(position).content;
    }

    @Override
    public int getTabType(int position) {
        return tabs.get(position).type;
    }

    @Override
    public boolean isShowRedIcon(int position) {
        return tabs.get(position).showRedIcon;
    }


    public Fragment getCachedFragment(int position) {
        // Returns null for positions never instantiated or already destroyed.
        return fragmentCache.get(position);
    }

    public interface FragmentProvider {
        abstract Fragment getFragmentByPosition(int pos);
    }

}
