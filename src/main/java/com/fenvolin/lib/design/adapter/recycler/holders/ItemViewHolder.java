package com.fenvolin.lib.design.adapter.recycler.holders;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.AbsAdapter;

/**
 * Holder of one data item of an {@link AbsAdapter}. Subclasses need a public
 * (Context, RecyclerView) constructor, since the adapter builds them by reflection, and
 * implement {@link #bindData(int, Object)}.
 *
 * @param <Data> the item type
 */
public abstract class ItemViewHolder<Data> extends AbsViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public ItemViewHolder(Context context, RecyclerView parent, int layout) {
        super(context, parent, layout);
    }

    /** Shows data, the item at position in the adapter's list (null past its end). */
    protected abstract void bindData(int position, Data data);

    @Override
    public final void bind(int position) {
        bindData(position, getData());
    }

    /** The bound item, or null when this holder is not in an {@link AbsAdapter}. */
    @SuppressWarnings("unchecked")
    public Data getData() {
        RecyclerView.Adapter<?> adapter = getAdapter();
        if (adapter instanceof AbsAdapter) {
            return ((AbsAdapter<Data>) adapter).getItem(getDataPosition());
        }
        return null;
    }

    /**
     * A click on the item: the adapter's listener gets it first; when there is none or it does
     * not consume it, {@link #onItemClick(int)} gets the data position.
     */
    public void dispatchClick(AbsAdapter.OnItemClickListener<Data> listener) {
        if (listener != null && listener.onItemClick(getDataPosition(), getData())) {
            return;
        }
        onItemClick(getDataPosition());
    }

    /** Long click counterpart of {@link #dispatchClick}; true when handled. */
    public boolean dispatchLongClick(AbsAdapter.OnItemLongClickListener<Data> listener) {
        if (listener != null && listener.onItemLongClick(getDataPosition(), getData())) {
            return true;
        }
        return onItemLongClick(getDataPosition());
    }

    /** Sends a named event about this item to the adapter's event listener. */
    @SuppressWarnings("unchecked")
    protected void dispatchEvent(String eventName, Bundle extra) {
        RecyclerView.Adapter<?> adapter = getAdapter();
        if (adapter instanceof AbsAdapter) {
            ((AbsAdapter<Data>) adapter).dispatchEvent(eventName, getDataPosition(), getData(), extra);
        }
    }
}
