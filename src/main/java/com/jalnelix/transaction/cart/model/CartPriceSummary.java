package com.jalnelix.transaction.cart.model;

/**
 * Running total of the selected cart rows: the money part (yuan, as text) and the points part.
 */
public class CartPriceSummary {
    private String price;
    private String point;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }
}
