package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;
import android.widget.AdapterView;

/**
 * A place picked in an area filter. In {@link SearchFilterAreaFragment} it is a district row of the
 * selected city: the city and the district become the filter's place. In
 * {@link SearchFilterAreaFragmentNew} it is a cell of a group: "all" drops the place, the same-city
 * group's locate cell locates again and its city picks it, and a hot area, city or province becomes
 * the filter's only place.
 */
class AreaItemClickListener implements AdapterView.OnItemClickListener, View.OnClickListener {
    private final SearchFilterAreaFragment fragment;
    private final SearchFilterAreaFragmentNew.AreaGridAdapter grid;

    AreaItemClickListener(SearchFilterAreaFragment fragment) {
        this.fragment = fragment;
        this.grid = null;
    }

    AreaItemClickListener(SearchFilterAreaFragmentNew.AreaGridAdapter grid) {
        this.fragment = null;
        this.grid = grid;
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

    @Override
    public void onClick(View v) {
        AreaItemTag tag = (AreaItemTag) v.getTag();
        if (tag == null || !v.isEnabled()) {
            return;
        }
        SearchFilterAreaFragmentNew page = grid.getFragment();
        if (tag.getType() == 1 && grid.getCount() > 1 && grid.items.indexOf(tag.getName()) == grid.getCount() - 1) {
            // The last cell of the same-city group is the locate cell.
            page.loadLocation();
            return;
        }
        page.filterParams.area = null;
        page.filterParams.city = null;
        page.filterParams.province = null;
        switch (tag.getType()) {
            case 1:
            case 3:
                page.filterParams.city = tag.getName();
                page.locationMode = tag.getType();
                break;
            case 2:
                page.filterParams.area = tag.getName();
                break;
            case 4:
                page.filterParams.province = tag.getName();
                break;
            default:
                break;
        }
        grid.notifyDataSetChanged();
        if (page.filterListener != null) {
            page.filterListener.onFilterChanged(2, page.filterParams);
        }
    }
}
