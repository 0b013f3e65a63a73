package com.fenvolin.qualator.buyer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a plain list of items: a row is made once by newView (or createView, the
 * name some adapters override) and then filled by bindView for the item at its position.
 */
public abstract class ListItemAdapter extends BaseAdapter {
    protected List<Object> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Object> getData() {
        return items;
    }

    /** Replaces the items with the given list; null leaves the list empty. */
    public void setData(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void appendData(List<?> list) {
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(position, parent);
        }
        bindView(position, convertView, getItem(position));
        return convertView;
    }

    protected View newView(int position, ViewGroup parent) {
        return createView(position, parent);
    }

    /** Adapters that name their row factory createView override this one instead of newView. */
    protected View createView(int position, ViewGroup parent) {
        throw new IllegalStateException(getClass().getName() + " overrides neither newView nor createView");
    }

    protected abstract void bindView(int position, View view, Object item);
}
