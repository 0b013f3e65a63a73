package com.fenvolin.qualator.buyer.model.massage;

import java.io.Serializable;

/**
 * The massage coupon of the user: its text and the amount it takes off an order.
 */
public class CouponInfo2 implements Serializable {
    private String description;
    private double amount;
    private double discount;
    private double discountAmount;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }
}
