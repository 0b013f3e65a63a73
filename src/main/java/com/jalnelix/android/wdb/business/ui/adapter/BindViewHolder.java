package com.jalnelix.android.wdb.business.ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A list row that shows one item of type T. */
public abstract class BindViewHolder<T> extends RecyclerView.ViewHolder {
    public BindViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);
}
