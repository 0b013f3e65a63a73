/*
 * Drives a RecyclerView from factories registered per view type. getItemViewType takes the type
 * from items that implement ViewTypeItem, or uses 0 otherwise. onCreateViewHolder asks the factory
 * for that type for a holder, and onBindViewHolder passes the item at the position to the holder's
 * bind. Subclasses supply items through getItem, and a creator must be registered for every type
 * before holders are created.
 */
package com.jalnelix.android.wdb.business.ui.adapter;

import android.support.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.io.Serializable;

public abstract class MultiTypeBindAdapter<T> extends RecyclerView.Adapter {

    private static final int DEFAULT_VIEW_TYPE = 0;

    private SparseArray<ViewHolderCreator<T>> creators = new SparseArray<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The unchecked cast holds because every holder comes from createBindViewHolder.
        BindViewHolder<? super T> vh = (BindViewHolder<? super T>) holder;
        bindViewHolder(vh, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createBindViewHolder(parent, viewType);
    }

    /**
     * Items that are not ViewTypeItem get type 0 and so use this creator. A later addCreator for 0
     * overwrites it.
     */
    public void addDefaultCreator(@NonNull ViewHolderCreator<T> defaultCreator) {
        addCreator(DEFAULT_VIEW_TYPE, defaultCreator);
    }

    public void addCreator(int viewType, @NonNull ViewHolderCreator<T> creator) {
        creators.put(viewType, creator);
    }

    public void clearCreators() {
        creators.clear();
    }

    public void removeCreator(int viewType) {
        creators.remove(viewType);
    }

    @Override
    public int getItemViewType(int position) {
        T data = getItem(position);
        return data instanceof ViewTypeItem ?
                ((ViewTypeItem) data).getViewType() : DEFAULT_VIEW_TYPE;
    }

    @NonNull
    public BindViewHolder<? super T> createBindViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A creator that returns null is rejected here with IllegalArgumentException, so
        // RecyclerView never receives a null holder.
        BindViewHolder<? super T> vh = creators.get(viewType).create(parent);
        if (vh == null) {
            throw new IllegalArgumentException("the create view holder return null");
        } else {
            return vh;
        }
    }

    public void bindViewHolder(@NonNull BindViewHolder<? super T> vh, int position) {
        // Alpha is reset to opaque on each bind, so an alpha left on a recycled view does not
        // carry over to the new item.
        vh.itemView.setAlpha(1F);
        vh.bind(getItem(position));
    }

    @NonNull
    public abstract T getItem(int position);

    public interface ViewHolderCreator<V> {
        BindViewHolder<? super V> create(@NonNull ViewGroup parent);
    }

    public interface ViewTypeItem extends Serializable {
        int getViewType();
    }
}
