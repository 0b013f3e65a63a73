/*
 * Base RecyclerView adapter that reports item clicks and long clicks to listeners as adapter
 * positions. Subclasses supply holder creation and binding. The base records the parent
 * RecyclerView on the first holder creation, and on each bind it registers itself on the item view
 * for every listener that is set. On a click it asks the recorded RecyclerView for the clicked
 * view's adapter position and forwards it.
 */
package com.jalnelix.android.lib.media.video.ui.edit.common.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public abstract class BaseRecyclerAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> implements View.OnClickListener, View.OnLongClickListener{

    /**
     * Weak, so the adapter does not keep the RecyclerView alive. It is set only on the first
     * onCreateViewHolder, whose parent must be the RecyclerView, so using this adapter with a
     * second RecyclerView keeps the first one.
     */
    private WeakReference<RecyclerView> recyclerViewRef;
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;

    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        if(recyclerViewRef == null) {
            recyclerViewRef = new WeakReference<>((RecyclerView)parent);
        }
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final V holder, int position) {
        // Listeners are attached only at bind time, so a listener set after items are bound
        // reaches those items only once they are bound again.
        if(holder != null) {
            if(itemClickListener != null) {
                holder.itemView.setOnClickListener(this);
            }
            if(itemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(this);
            }
            bindItemViewHolder(holder, position);
        }
    }

    public abstract V createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(V holder, int position);

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public void onClick(View v) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView != null) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a view being
            // removed, and that value is passed on unchanged.
            int position = recyclerView.getChildAdapterPosition(v);
            itemClickListener.onItemClick(v, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView != null) {
            int position = recyclerView.getChildAdapterPosition(v);
            return itemLongClickListener.onItemLongClick(v, position);
        }
        // If the RecyclerView has been collected, the long click is still reported as consumed.
        return true;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }
}
