/*
 * Base class for ListView-style adapters backed by a list of items, where subclasses supply
 * getView. clearItems, addItems and removeItems each change items and then call
 * notifyDataSetChanged, and skip everything when items is null.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectListAdapter<T> extends BaseAdapter {
    protected List<T> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // A position outside the list returns null instead of throwing.
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when items move.
        return position;
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void addItems(List<T> items) {
        if (items == null) {
            return;
        }
        if (this.items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void removeItems(List<T> items) {
        if (items == null) {
            return;
        }
        if (this.items != null) {
            // removeAll matches by equals and drops every copy of a matching item.
            this.items.removeAll(items);
            notifyDataSetChanged();
        }
    }
}
