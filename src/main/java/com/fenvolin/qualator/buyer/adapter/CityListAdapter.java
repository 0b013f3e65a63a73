package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities of the area filter, each row its name; the row named like the selected city is drawn in
 * the selected colour. No caller hands it cities, so it lists none (no city list ships with the app).
 */
public class CityListAdapter extends BaseAdapter {
    private final Context context;
    private final List<City> cities = new ArrayList<City>();
    private String selectedCity;

    public CityListAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedCity(String selectedCity) {
        this.selectedCity = selectedCity;
        notifyDataSetChanged();
    }

    /** The first row whose index letter is the given one, or -1. */
    public int getPositionForIndex(String index) {
        for (int i = 0; i < cities.size(); i++) {
            if (TextUtils.equals(cities.get(i).index, index)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < cities.size() ? cities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wdb_common_listitem, null);
        }
        TextView name = convertView.findViewById(R.id.list_item);
        City city = cities.get(position);
        name.setText(city.name);
        name.setTextColor(context.getResources().getColor(
                TextUtils.equals(selectedCity, city.name) ? R.color.wdb_red00 : R.color.wdb_gray00));
        return convertView;
    }
}
