package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.model.feed.NearbyFeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The feeds of the nearby feed list, in the order the pages arrive; a row shows when its feed was
 * posted, and a tap opens the feed (NearbyFeedListActivity).
 */
public class NearbyFeedAdapter extends BaseAdapter {

    private final Context context;
    private final List<NearbyFeedItem> feeds = new ArrayList<>();

    public NearbyFeedAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        feeds.clear();
        notifyDataSetChanged();
    }

    public void addFeeds(List<NearbyFeedItem> items) {
        if (items != null) {
            feeds.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public NearbyFeedItem getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).time);
        return view;
    }
}
