package com.fenvolin.qualator.buyer.model.coffee;

import java.io.Serializable;

/**
 * A coffee brand of the coffee service list and whether it can be ordered now.
 */
public class CoffeeBrand implements Serializable {
    public String name;
    public String logoUrl;
    public boolean available;
}
