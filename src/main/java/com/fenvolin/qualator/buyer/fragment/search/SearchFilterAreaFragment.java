/*
 * Area filter page with a city list, an index sidebar for jumping by letter, and a district list
 * that opens over the right part of the screen. The selected-city label comes from the shared
 * filterParams. The two adapters are kept across view rebuilds. onResume decides from the current
 * city and district whether the district list shows, and clicks and sidebar touches go to listener
 * objects that are given this fragment.
 */
package com.fenvolin.qualator.buyer.fragment.search;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.CityListAdapter;
import com.fenvolin.qualator.buyer.model.City;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.IndexSideBar;

import java.util.ArrayList;
import java.util.List;

public class SearchFilterAreaFragment extends SearchFilterFragment {
    ListView cityListView;
    private ListView areaListView;
    private IndexSideBar indexSideBar;
    private CityListAdapter cityAdapter;
    AreaAdapter areaAdapter;
    City selectedCity;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wdb_city_fragment, null);

        cityListView = view.findViewById(R.id.city_listview);
        areaListView = view.findViewById(R.id.area_listview);
        indexSideBar = view.findViewById(R.id.index_sidebar);

        // Nearby mode (nearby == 1) shows "附近" even when a city is set, an empty city shows
        // "全部地区", and otherwise the label is the city name itself.
        String selectedCityText = filterParams.city;
        if (filterParams.nearby == 1) {
            selectedCityText = "附近";
        }
        else if (TextUtils.isEmpty(filterParams.city)) {
            selectedCityText = "全部地区";
        }
        // Adapters live in fields and are built only once, so a rebuilt view reuses them with
        // their contents.
        if (cityAdapter == null) {
            cityAdapter = new CityListAdapter(getActivity());
        }
        cityAdapter.setSelectedCity(selectedCityText);
        cityListView.setAdapter(cityAdapter);

        if (areaAdapter == null) {
            areaAdapter = new AreaAdapter();
        }
        areaListView.setAdapter(areaAdapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        indexSideBar.setOnTouchingLetterChangedListener(new CityIndexLetterListener(this));
        cityListView.setOnItemClickListener(new CityItemClickListener(this));
        areaListView.setOnItemClickListener(new AreaItemClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Trace: an empty city with an empty district scrolls to the top and hides the districts,
        // but an empty city with a district set still shows them, because the second check runs
        // afterwards and overrides the first hide.
        if (TextUtils.isEmpty(filterParams.city)) {
            cityListView.setSelection(0);
            hideAreaList();
        }
        if (!TextUtils.isEmpty(filterParams.district)) {
            showAreaList();
        }
        else {
            hideAreaList();
        }
    }

    final void showAreaList() {
        areaListView.setVisibility(View.VISIBLE);
        // The cast needs the list's parent to be a FrameLayout. A left margin of one third of the
        // screen, 360 px on a 1080 px screen, leaves the city column visible beside the districts.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) areaListView.getLayoutParams();
        layoutParams.leftMargin = AppUtil.getScreenWidth(getActivity())/3;
        areaListView.setLayoutParams(layoutParams);
    }

    private void hideAreaList() {
        areaListView.setVisibility(View.GONE);
    }


    /**
     * Lists district names, and the highlight follows filterParams.district each time a row is
     * drawn.
     */
    class AreaAdapter extends BaseAdapter {
        private List<String> items;
        private int normalColor;
        private int selectedColor;

        public AreaAdapter() {
            items = new ArrayList<String>();
            normalColor = getActivity().getResources().getColor(R.color.wdb_gray00);
            selectedColor = getActivity().getResources().getColor(R.color.wdb_red00);
        }

        /**
         * A null or empty list is ignored, and the previous districts stay shown.
         */
        public void setItems(List<String> items) {
            if (items != null && items.size() > 0) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null rather than throwing, so callers must handle null.
            if (position < 0 || position >= this.items.size()) {
                return null;
            }
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated without a parent and reused through convertView, so each call must
            // reset both the text and the colour.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.wdb_common_listitem, null);
            }
            TextView areaText = convertView.findViewById(R.id.list_item);
            String districtName = items.get(position);
            areaText.setText(districtName);
            // Compared with the current filterParams.district on every bind, so a new selection
            // shows once notifyDataSetChanged redraws the rows.
            if (TextUtils.equals(filterParams.district, districtName)) {
                areaText.setTextColor(selectedColor);
            }
            else {
                areaText.setTextColor(normalColor);
            }
            return convertView;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // The framework's observable throws on a null observer; skipping null avoids that.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }
}
