package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;
import android.widget.AdapterView;

/**
 * A district row of the selected city: the city and the district become the filter's place.
 */
class AreaItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchFilterAreaFragment fragment;

    AreaItemClickListener(SearchFilterAreaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String district = (String) parent.getAdapter().getItem(position);
        if (district == null || fragment.selectedCity == null) {
            return;
        }
        fragment.filterParams.city = fragment.selectedCity.name;
        fragment.filterParams.district = district;
        fragment.filterParams.nearby = 0;
        fragment.areaAdapter.notifyDataSetChanged();
        if (fragment.filterListener != null) {
            fragment.filterListener.onFilterChanged(2, fragment.filterParams);
        }
    }
}
