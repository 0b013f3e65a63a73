package com.jalnelix.transaction.cart.adapter.cart.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder for cart rows that need nothing but their view.
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {

    public CommonViewHolder(View itemView) {
        super(itemView);
    }
}
