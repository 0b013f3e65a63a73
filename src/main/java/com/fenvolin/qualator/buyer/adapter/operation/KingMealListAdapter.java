package com.fenvolin.qualator.buyer.adapter.operation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvolin.qualator.buyer.model.operation.KingMealItem;
import com.fenvolin.qualator.buyer.presenter.operation.KingMealListPresenter;
import com.fenvolin.qualator.buyer.view.operation.KingMealItemView;
import com.fenvolin.qualator.buyer.view.operation.KingMealListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The meals of a king-meal album, one KingMealListItem row each; a row's sign-up goes to the item
 * listener.
 */
public class KingMealListAdapter extends BaseAdapter {

    private final Context context;
    private final List<KingMealItem> items = new ArrayList<>();
    private KingMealItemView itemListener;

    public KingMealListAdapter(Context context) {
        this.context = context;
    }

    public void setItemListener(KingMealItemView itemListener) {
        this.itemListener = itemListener;
    }

    public void addItems(List<KingMealItem> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** The meal of this shop, or null when the list holds none. */
    public KingMealItem findItem(String kingMealId, String shopId) {
        for (KingMealItem item : items) {
            if (TextUtils.equals(item.kingMealId, kingMealId) && TextUtils.equals(item.shopId, shopId)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public KingMealItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KingMealListItem row = convertView instanceof KingMealListItem ? (KingMealListItem) convertView
                : new KingMealListItem(context);
        ((KingMealListPresenter) row.getPresenter()).setData(getItem(position), itemListener,
                position == getCount() - 1);
        return row;
    }
}
