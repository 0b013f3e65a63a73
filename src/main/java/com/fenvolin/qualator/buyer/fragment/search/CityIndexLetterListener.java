package com.fenvolin.qualator.buyer.fragment.search;

import com.fenvolin.qualator.buyer.adapter.CityListAdapter;
import com.fenvolin.qualator.buyer.view.IndexSideBar;

/**
 * Touching a letter of the side bar brings the first city of that letter to the top of the list.
 */
class CityIndexLetterListener implements IndexSideBar.OnTouchingLetterChangedListener {
    private final SearchFilterAreaFragment fragment;

    CityIndexLetterListener(SearchFilterAreaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        int position = ((CityListAdapter) fragment.cityListView.getAdapter()).getPositionForIndex(s);
        if (position >= 0) {
            fragment.cityListView.setSelection(position);
        }
    }
}
