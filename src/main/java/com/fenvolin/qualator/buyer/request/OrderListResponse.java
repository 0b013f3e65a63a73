package com.fenvolin.qualator.buyer.request;

import com.fenvolin.qualator.buyer.model.order.Order;

import java.util.ArrayList;

/**
 * One page of the buyer's service orders.
 */
public class OrderListResponse {
    private final ArrayList<Order> orders = new ArrayList<>();

    public ArrayList<Order> getOrders() {
        return orders;
    }
}
