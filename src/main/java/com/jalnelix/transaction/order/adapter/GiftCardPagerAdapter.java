/*
 * Backs a two-page pager of gift cards: page 0 lists cards that can be used and page 1 cards that
 * cannot. setData stores the discount and titles and builds one fragment per page, so it must run
 * before the pager asks getItem or getPageTitle for a page. Each MyFragment puts its inputs into
 * an arguments bundle, creates a GiftCardRecycleView as its view, and hands the data to it in
 * onViewCreated.
 */
package com.jalnelix.transaction.order.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalnelix.transaction.vap.buy.model.ShopDiscount;
import com.jalnelix.transaction.widget.GiftCardRecycleView;

import java.util.ArrayList;
import java.util.List;

public class GiftCardPagerAdapter extends FragmentPagerAdapter {
    public List<MyFragment> fragments = new ArrayList<>(2);
    /**
     * Replaced by setData, which must supply at least two titles, one per page.
     */
    public List<String> titles = new ArrayList<>(2);
    public ShopDiscount discount;
    public int selectedIndex;

    public GiftCardPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(ShopDiscount discount, List<String> titles, int selectedIndex) {
        this.titles = titles;
        this.discount = discount;
        this.selectedIndex = selectedIndex;
        MyFragment canUsedFragment = new MyFragment(discount, true, selectedIndex);
        // List order fixes the page order: the usable fragment is page 0 and the unusable one is
        // page 1.
        fragments.add(canUsedFragment);

        // The unusable page gets -1 instead of the caller's selected index.
        MyFragment cannotUsedFragment = new MyFragment(discount, false, -1);
        fragments.add(cannotUsedFragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the two fragments setData adds.
        return 2;
    }

    public static class MyFragment extends Fragment {

        public ShopDiscount discount;
        public boolean usable;
        public int selectedIndex;

        public MyFragment() {
        }

        public MyFragment(ShopDiscount discount, boolean usable, int selectedIndex) {
            this.discount = discount;
            this.usable = usable;
            this.selectedIndex = selectedIndex;
            // Copying the values into arguments lets a fragment rebuilt through the no-arg
            // constructor restore them in onViewCreated.
            Bundle args = new Bundle();
            args.putSerializable("discount", discount);
            args.putBoolean("usable", usable);
            args.putInt("selectedIndex", selectedIndex);
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new GiftCardRecycleView(getContext());
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The fields are read from the arguments only when the constructor did not set them.
            // The view is then updated either way, and its cast holds because onCreateView always
            // returns a GiftCardRecycleView.
            if (discount == null && getArguments() != null) {
                // Recreated by the system through the no-arg constructor.
                discount = (ShopDiscount) getArguments().getSerializable("discount");
                usable = getArguments().getBoolean("usable");
                selectedIndex = getArguments().getInt("selectedIndex");
            }
            ((GiftCardRecycleView) view).updateDiscount(discount, usable, selectedIndex);
        }
    }

}
