/*
 * Base RecyclerView adapter that owns a list of items, inflates one layout for every view type and
 * passes each item and its position to bindItemData. Its holder caches child views by id. Adding
 * whole lists or single items at the end refreshes everything; inserting at an index and removing
 * notify only that position.
 */
package com.jalnelix.android.wdb.business.common.base;

import android.support.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T>
        extends RecyclerView.Adapter<BaseRecyclerViewAdapter.RecyclerViewHolder> {

    private List<T> mData = new ArrayList<>();

    public void add(T element) {
        if (element != null) {
            mData.add(element);
            notifyDataSetChanged();
        }
    }

    public void add(List<T> elements) {
        // A null or empty list is ignored and triggers no refresh.
        if (elements != null && !elements.isEmpty()) {
            mData.addAll(elements);
            notifyDataSetChanged();
        }
    }

    public void add(T element, int index) {
        if (element != null) {
            // The index must be between 0 and the current size, or the list throws
            // IndexOutOfBoundsException.
            mData.add(index, element);
            notifyItemInserted(index);
        }
    }

    public void setData(List<T> elements) {
        // A null or empty list leaves the old data in place, so use clear() to empty the adapter.
        if (elements != null && !elements.isEmpty()) {
            mData.clear();
            mData.addAll(elements);
            notifyDataSetChanged();
        }
    }

    public void remove(int index) {
        // Only negative indexes are ignored; an index at or past the size still throws.
        if (index >= 0) {
            mData.remove(index);
            notifyItemRemoved(index);
        }
    }

    public List<T> getData() {
        // Returns the live list; changes made through it trigger no notification.
        return mData;
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        @LayoutRes int layoutResId = bindItemLayout();
        // attachToRoot is false because RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        bindItemData(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @LayoutRes
    public abstract int bindItemLayout();

    public abstract void bindItemData(RecyclerViewHolder holder, int position, T data);

    public static final class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> mItemViews;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mItemViews = new SparseArray<>();
        }

        public <T extends View> T findView(int id) {
            // A missing id caches null, so it is looked up again on each call.
            View itemView = mItemViews.get(id);
            if (itemView == null) {
                itemView = this.itemView.findViewById(id);
                mItemViews.put(id, itemView);
            }
            // Unchecked cast; asking for the wrong view type fails with ClassCastException in the
            // caller.
            return (T) itemView;
        }
    }
}
