/*
 * Wraps a header row view for the list without holding any data or child views of its own.
 */
package com.jalnelix.android.wdb.order.adapter.viewholder;

import android.view.View;

import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class GuessLikeHeadHolder extends BaseViewHolder {

    public GuessLikeHeadHolder(final View view) {
        super(view);
    }
    
    public void bindHeader() {
    }
}
