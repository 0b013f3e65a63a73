package com.fenvolin.qualator.buyer.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.model.manicure.ManicureAddition;

import java.util.ArrayList;
import java.util.List;

/**
 * A manicure product's additional services as grid cells (their names); the cell of the selected id is selected.
 */
public class ServiceGridAdapter extends BaseAdapter {

    private final List<ManicureAddition> items = new ArrayList<ManicureAddition>();

    private String selectedId;

    public void setItems(List<ManicureAddition> additions) {
        items.clear();
        if (additions != null) {
            items.addAll(additions);
        }
        notifyDataSetChanged();
    }

    public void setSelectedId(String id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ManicureAddition getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        ManicureAddition item = getItem(position);
        cell.setGravity(Gravity.CENTER);
        cell.setText(item.getName());
        cell.setSelected(item.getId() != null && item.getId().equals(selectedId));
        return cell;
    }
}
