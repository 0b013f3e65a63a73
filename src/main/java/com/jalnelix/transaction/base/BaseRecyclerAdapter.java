/*
 * Keeps an in-memory item list for a RecyclerView, leaving subclasses only a layout id and
 * bindItem to supply. Every view type inflates the same getLayoutId layout into a BaseViewHolder2,
 * whose findView caches child lookups by id. Each mutator changes the list and then fires the
 * matching notify call. This keeps the list and the view in step as long as changes go through
 * these methods.
 */
package com.jalnelix.transaction.base;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseRecyclerAdapter
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    private List<T> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds as long as createItemViewHolder keeps building BaseViewHolder2.
        bindViewHolder((BaseViewHolder2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void addItem(T obj) {
        if (obj == null) {
            return;
        }
        items.add(obj);
        notifyDataSetChanged();
    }

    public void addItems(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * position must lie between 0 and the current size, else ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void insertItem(T obj, int position) {
        if (obj == null) {
            return;
        }
        items.add(position, obj);
        notifyItemInserted(position);
    }

    /**
     * A null or empty list is ignored, so the old items stay; clear is the way to empty the
     * adapter.
     */
    public void replaceItems(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Negative positions are skipped, but a position at or past the end still throws from
     * ArrayList.
     */
    public void removeItem(int position) {
        if (position < 0) {
            return;
        }
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Returns the live backing list, so direct edits bypass the notify calls.
     */
    public List<T> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public abstract int getLayoutId();

    public BaseViewHolder2 createItemViewHolder(ViewGroup parent, int viewType) {
        int mLayoutId = getLayoutId();
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new BaseViewHolder2(itemView);
    }


    public void bindViewHolder(BaseViewHolder2 holder, int position) {
        // Binding uses the position argument for both the index and the item.
        bindItem(holder, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract void bindItem(BaseViewHolder2 holder, int position, T obj);


    public static final class BaseViewHolder2 extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public BaseViewHolder2(View itemView) {
            super(itemView);
        }

        public <T extends View> T findView(int id) {
            // A null lookup result is stored too, so a missing id is searched again on each call.
            // The unchecked cast fails at the caller if the view has another type.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }
    }
}
