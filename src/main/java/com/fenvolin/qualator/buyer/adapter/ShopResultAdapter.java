package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.search.SearchShopDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the older shop search results: one shop a row, by its name.
 */
public class ShopResultAdapter extends BaseAdapter {
    private final Context context;
    private final List<SearchShopDetail> shops = new ArrayList<>();

    public ShopResultAdapter(Context context) {
        this.context = context;
    }

    public void addData(List<SearchShopDetail> more) {
        shops.addAll(more);
        notifyDataSetChanged();
    }

    public void clear() {
        shops.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public SearchShopDetail getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.wdb_search_shop_list_item, parent, false);
        ((TextView) row.findViewById(R.id.shop_name)).setText(getItem(position).getShopName());
        return row;
    }
}
