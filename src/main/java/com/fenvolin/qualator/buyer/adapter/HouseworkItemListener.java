package com.fenvolin.qualator.buyer.adapter;

import com.fenvolin.qualator.buyer.model.housework.GoodsItem;

/**
 * Told when a housework service cell is tapped.
 */
public interface HouseworkItemListener {
    void onItemClick(GoodsItem item);
}
