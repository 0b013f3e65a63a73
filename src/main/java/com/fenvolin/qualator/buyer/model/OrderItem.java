package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

/**
 * A line of an order: what was bought, its price text and how many.
 */
public class OrderItem implements Serializable {
    private String name;
    private String price;
    private int quantity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
