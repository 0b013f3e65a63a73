package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;
import android.widget.AdapterView;

import com.fenvolin.qualator.buyer.model.City;

/**
 * A city row: a city with districts shows them beside the list; one without is chosen at once.
 */
class CityItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchFilterAreaFragment fragment;

    CityItemClickListener(SearchFilterAreaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        City city = (City) parent.getAdapter().getItem(position);
        if (city == null) {
            return;
        }
        fragment.selectedCity = city;
        if (city.areaList != null && city.areaList.size() > 0) {
            fragment.areaAdapter.setItems(city.areaList);
            fragment.showAreaList();
            return;
        }
        fragment.filterParams.city = city.name;
        fragment.filterParams.district = null;
        fragment.filterParams.nearby = 0;
        if (fragment.filterListener != null) {
            fragment.filterListener.onFilterChanged(2, fragment.filterParams);
        }
    }
}
