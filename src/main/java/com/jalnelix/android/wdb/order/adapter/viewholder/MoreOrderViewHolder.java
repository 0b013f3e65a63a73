/*
 * Wraps a whole row view so that the caller decides what a tap on it does.
 */
package com.jalnelix.android.wdb.order.adapter.viewholder;

import android.view.View;

import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class MoreOrderViewHolder extends BaseViewHolder {

    public MoreOrderViewHolder(final View view) {
        super(view);
    }
    
    public void setMoreClickListener(final View.OnClickListener listener) {
        // Attaching to itemView makes the whole row the tap target; passing null removes any
        // earlier listener.
        this.itemView.setOnClickListener(listener);
    }
}
