/*
 * Serves a fixed list of scrollable fragments as pager pages, with tab titles taken from a second
 * list at the same index. Every change notification rebuilds all pages, and no saved page state is
 * kept.
 */
package com.jalnelix.android.wdb.homepage.adapter;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalnelix.android.wdb.homepage.model.TabTitleModel;
import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;

import java.util.List;

public class ShortVideoPagerAdapter extends FragmentStatePagerAdapter {

    private List<ScrollAbleFragment> fragments;
    private List<TabTitleModel> tabTitles;

    public ShortVideoPagerAdapter(FragmentManager fragmentManager, List<ScrollAbleFragment> fragments, List<TabTitleModel> titles) {
        super(fragmentManager);
        this.fragments = fragments;
        // Both lists are held by reference, and the titles list needs at least as many entries as
        // the fragments list.
        this.tabTitles = titles;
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
        // The title comes from the same index as the fragment, so a shorter titles list throws
        // here.
        return tabTitles.get(position).typeName;
    }

    public TabTitleModel getTabTitle(int position){
        return tabTitles.get(position);
    }
    @Override
    public int getItemPosition(Object object) {
        // 始终返回POSITION_NONE，调用notifyDataSetChanged时所有页面都会重新生成
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Returns null instead of the superclass bundle, so fragment states are not saved for
        // later restore.
        return null;
    }

}
