package com.fenvolin.qualator.buyer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The rows under the older feed detail's header. The detail shows the whole dynamic in its header
 * (FeedDetailActivity adds it before this adapter), so the list holds no rows of its own; refresh
 * redraws the list after the header is bound again.
 */
public class FeedDetailAdapter extends BaseAdapter {

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
