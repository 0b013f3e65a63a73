package com.fenvolin.lib.im.ui.costomview.recycler.holders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;

import java.util.Collections;
import java.util.List;

/**
 * A row of an AbsAdapter, inflated from its layout. onViewCreated finds the views once, before
 * the first bind (after the subclass constructor has run); onBindViewHolder shows one item.
 * A click on the row goes to the adapter's item listener; sendMessage hands a key to its
 * message handler.
 */
public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

    private final Context context;
    private AbsAdapter<T> adapter;
    private T data;
    private boolean viewCreated;
    private int itemPosition = RecyclerView.NO_POSITION;

    public ItemViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));
        this.context = context;
        itemView.setOnClickListener(v -> {
            int position = getAdapterPosition();
            if (adapter != null && position != RecyclerView.NO_POSITION) {
                adapter.onItemClick(position, data);
            }
        });
    }

    protected abstract void onViewCreated(View itemView);

    protected abstract void onBindViewHolder(int position, T data);

    public final void bind(AbsAdapter<T> adapter, int position, T data) {
        this.adapter = adapter;
        this.data = data;
        this.itemPosition = position;
        if (!viewCreated) {
            viewCreated = true;
            onViewCreated(itemView);
        }
        onBindViewHolder(position, data);
    }

    /** The row's position as last bound, or as a drag moved it before the next bind. */
    public void setItemPosition(int position) {
        itemPosition = position;
    }

    public Context getContext() {
        return context;
    }

    public T getData() {
        return data;
    }

    /** The adapter's items, empty before the first bind. */
    public List<T> getDataSet() {
        return adapter == null ? Collections.<T>emptyList() : adapter.getDataSet();
    }

    /**
     * Hands key, this row's position and item and the addition to the adapter's message handler.
     */
    protected void sendMessage(String key, Bundle addition) {
        int position = getAdapterPosition();
        if (adapter != null && position != RecyclerView.NO_POSITION) {
            adapter.onHolderMessage(key, position, data, addition);
        }
    }
}
