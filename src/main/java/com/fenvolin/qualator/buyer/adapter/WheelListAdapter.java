package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.model.TimeSlot;
import com.fenvolin.qualator.buyer.widget.wheel.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the time picker's wheels: days (type 0) or times (type 1), each shown by its label; times that
 * can't be booked are greyed.
 */
public class WheelListAdapter implements WheelViewAdapter {

    public static final int TYPE_DAY = 0;
    public static final int TYPE_TIME = 1;

    private final Context context;
    private final int type;
    private final List<TimeSlot> items = new ArrayList<>();

    public WheelListAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setData(List data) {
        items.clear();
        if (data != null) {
            for (Object item : data) {
                items.add((TimeSlot) item);
            }
        }
    }

    public TimeSlot getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        view.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
        TimeSlot slot = items.get(index);
        view.setText(slot.getLabel());
        boolean available = type == TYPE_DAY || slot.isAvailable();
        view.setTextColor(available ? 0xFF333333 : 0xFFBBBBBB);
        return view;
    }
}
