package com.fenvolin.qualator.buyer.model.user;

import java.io.Serializable;

/**
 * A coupon of the user's coupon list: its value, its type (2 and 3 have names) and its deadline.
 */
public class CouponModel implements Serializable {
    private double value;
    private int type;
    private String deadline;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }
}
