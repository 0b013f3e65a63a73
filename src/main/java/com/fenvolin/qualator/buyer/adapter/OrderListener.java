package com.fenvolin.qualator.buyer.adapter;

import com.fenvolin.qualator.buyer.model.order.Order;

/**
 * What the order list does for an order row: cancel it, ask to confirm the cancel, or pay it.
 */
public interface OrderListener {
    void onCancelClick(Order order);

    void onConfirmClick(Order order);

    void onPayClick(Order order);
}
