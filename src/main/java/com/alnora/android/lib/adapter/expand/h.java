package com.alnora.android.lib.adapter.expand;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose items fall into groups under sticky headers: a(int) gives the group (header)
 * id of an item, a(ViewGroup) makes a header holder, a(holder, position) binds it for an item.
 */
public interface h<VH extends RecyclerView.ViewHolder> {

    long a(int position);

    VH a(ViewGroup parent);

    void a(VH holder, int position);

    int getItemCount();
}
