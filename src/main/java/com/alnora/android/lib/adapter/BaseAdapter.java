/*
 * Keeps a list of items for a RecyclerView adapter subclass and calls notifyDataSetChanged after
 * every change, so each change rebinds every row instead of animating a single insert or removal.
 * Stable ids are turned on, and each id is the item's hashCode.
 */
package com.alnora.android.lib.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private ArrayList<T> items = new ArrayList<>();

    public BaseAdapter() {
        setHasStableIds(true);
    }

    public void addItem(T item){
        items.add(item);
        notifyDataSetChanged();
    }

    public void addItem(int index, T item){
        items.add(index, item);
        notifyDataSetChanged();
    }

    public void replaceItems(final Collection<T> newItems) {
        // A null collection leaves the current items as they are and sends no notification.
        if (newItems != null) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public void replaceItems(T... newItems) {
        replaceItems(Arrays.asList(newItems));
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void removeItem(final T remItem) {
        items.remove(remItem);
        notifyDataSetChanged();

    }

    public T getItem (int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Equal items, or items whose hashCodes collide, get the same id. RecyclerView relies on
        // these ids because stable ids are enabled in the constructor.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
