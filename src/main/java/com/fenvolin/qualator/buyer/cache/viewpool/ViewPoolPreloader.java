package com.fenvolin.qualator.buyer.cache.viewpool;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * Makes the rows of a list's first item types ahead of the first scroll and keeps them in the
 * list's recycled-view pool, so the first screens bind without inflating.
 */
public class ViewPoolPreloader {
    private static final int ROWS_PER_TYPE = 3;

    public void preload(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, RecyclerView list) {
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        Set<Integer> types = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        for (int type : types) {
            pool.setMaxRecycledViews(type, ROWS_PER_TYPE);
            for (int n = 0; n < ROWS_PER_TYPE; n++) {
                pool.putRecycledView(adapter.createViewHolder(list, type));
            }
        }
        list.setRecycledViewPool(pool);
    }
}
