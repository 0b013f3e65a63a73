package com.fenvolin.qualator.buyer.adapter.operation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteItemBean;
import com.fenvolin.qualator.buyer.presenter.operation.FreeFoodTastePresenter;
import com.fenvolin.qualator.buyer.view.operation.FreeFoodTasteListItem;
import com.fenvolin.qualator.buyer.view.operation.TasteItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The dishes of a free tasting, one FreeFoodTasteListItem row each; a row's sign-up goes to the item
 * listener.
 */
public class TasteAdapter extends BaseAdapter {

    private final Context context;
    private final List<FreeFoodTasteItemBean> items = new ArrayList<>();
    private TasteItemListener itemListener;

    public TasteAdapter(Context context) {
        this.context = context;
    }

    public void setItemListener(TasteItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void addItems(List<FreeFoodTasteItemBean> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** The dish of this keeper, or null when the list holds none. */
    public FreeFoodTasteItemBean findItem(String id, String keeperId) {
        for (FreeFoodTasteItemBean item : items) {
            if (TextUtils.equals(item.id, id) && TextUtils.equals(item.keeperId, keeperId)) {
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
    public FreeFoodTasteItemBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FreeFoodTasteListItem row = convertView instanceof FreeFoodTasteListItem ? (FreeFoodTasteListItem) convertView
                : new FreeFoodTasteListItem(context);
        ((FreeFoodTastePresenter) row.getPresenter()).setData(getItem(position), itemListener,
                position == getCount() - 1);
        return row;
    }
}
