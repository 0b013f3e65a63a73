package com.fenvolin.qualator.buyer.adapter;

import android.view.View;

import com.fenvolin.qualator.buyer.model.housework.GoodsItem;

/**
 * A housework cell's tap: the cell's tag is its GoodsItem, handed to the adapter's listener.
 */
class HouseworkClickListener implements View.OnClickListener {

    private final HouseworkExpandableAdapter adapter;

    HouseworkClickListener(HouseworkExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Object item = v.getTag();
        if (adapter.listener != null && item instanceof GoodsItem) {
            adapter.listener.onItemClick((GoodsItem) item);
        }
    }
}
