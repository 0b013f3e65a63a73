package com.fenvolin.qualator.buyer.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.model.JifenGVData;

import java.util.ArrayList;
import java.util.List;

/**
 * The reward grid of the sign-in page: one cell per activity of the "checkin_new" config, showing
 * its title; the page opens the activity's link when a cell is tapped.
 */
public class RewardAdapter extends BaseAdapter {

    private final Context context;
    private final List<JifenGVData> items = new ArrayList<JifenGVData>();

    public RewardAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<JifenGVData> list) {
        items.clear();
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
    public JifenGVData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            int height = (int) (64 * context.getResources().getDisplayMetrics().density);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(0xFF333333);
        }
        cell.setText(getItem(position).getUtTitle());
        return cell;
    }
}
