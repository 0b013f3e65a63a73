package com.fenvolin.qualator.buyer.model.manicure;

import java.io.Serializable;

/**
 * An addition to a manicure service (a suit): its id, price and the minutes it adds.
 */
public class ManicureAddition implements Serializable {
    private String id;
    private String name;
    private double price;
    private int duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
