package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.model.citylocation.QqPOIDO;

import java.util.ArrayList;
import java.util.List;

/**
 * The places found by the address search: each row shows the place's name over its address; the
 * page takes the tapped row's place as the chosen address.
 */
public class PoiAdapter extends BaseAdapter {

    private final List<QqPOIDO> items = new ArrayList<QqPOIDO>();

    /** Replaces the rows with a first page of places. */
    public void setData(List<QqPOIDO> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Appends a further page of places. */
    public void addData(List<QqPOIDO> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public QqPOIDO getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            Context context = parent.getContext();
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            TextView name = new TextView(context);
            name.setTextColor(0xFF333333);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            TextView address = new TextView(context);
            address.setTextColor(0xFF999999);
            address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            row.addView(name);
            row.addView(address);
        }
        QqPOIDO poi = getItem(position);
        ((TextView) row.getChildAt(0)).setText(poi.getTitle());
        ((TextView) row.getChildAt(1)).setText(poi.getAddress());
        return row;
    }
}
