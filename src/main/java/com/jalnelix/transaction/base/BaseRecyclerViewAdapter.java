package com.jalnelix.transaction.base;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-layout adapter: every row is inflated from getLayoutRes whatever the viewType, and
 * subclasses fill it in bindItem.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter {

    private List<T> items = new ArrayList<>();

    abstract public void bindItem(RecyclerViewHolder holder, int position, T item);

    abstract public int getLayoutRes();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RecyclerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    /**
     * add one item to the end of the adapter.
     *
     * @param item to be added.
     */
    public void addItem(T item) {
        // Null items are dropped without notice, so addItem and addItemAt never put null into the
        // list.
        if (item == null) {
            return;
        }

        this.items.add(item);
        notifyDataSetChanged();
    }

    /**
     * add items to the end of the adapter.
     *
     * @param items to be added.
     */
    public void addItems(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * add one item at specified postition.
     *
     * @param item to be added
     * @param position 0 is start of the adapter.
     */
    public void addItemAt(T item, int position) {
        if (item == null) {
            return;
        }

        // The position must be from 0 to size inclusive, or List.add throws
        // IndexOutOfBoundsException.
        this.items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * replace the items in the adapter, if you want to refresh the adapter.
     *
     * @param items old items in the adapter will be cleared and replaced with the new items.
     */
    public void setItems(List<T> items) {
        // exit if the new data is null or empty.
        if (items == null || items.isEmpty()) {
            // A null or empty list leaves the current items as they are; clearItems is the way to
            // empty the adapter.
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * remove one item on the specified position.
     *
     * @param position 0 is start of the adapter.
     */
    public void removeItem(int position) {

        // Only negative positions are ignored. A position at or past size still reaches
        // List.remove and throws.
        if (position < 0) {
            return;
        }

        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * get the items this adapter.
     *
     * @return the list of items
     */
    public List<T> getItems() {
        // This is the live backing list, so changes made through it need a notify call from the
        // caller.
        return items;
    }

    /**
     * clear the items in the adapter.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public RecyclerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        int layoutRes = getLayoutRes();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
        return new RecyclerViewHolder(view);
    }

    public void bindViewHolder(RecyclerViewHolder holder, int position) {
        // The position argument is used, so the item read matches the adapter data being bound.
        bindItem(holder, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class RecyclerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Caches findViewById results by id. An id that is not found gives null, which reads as a
         * miss, so it is looked up again on each call.
         */
        private final SparseArray<View> views = new SparseArray<>();

        public RecyclerViewHolder(View itemView) {
            super(itemView);
        }

        public <T extends View> T getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }

            // Unchecked cast: the caller's target type must match the real view, or a
            // ClassCastException happens where the result is assigned.
            return (T) view;
        }
    }
}
