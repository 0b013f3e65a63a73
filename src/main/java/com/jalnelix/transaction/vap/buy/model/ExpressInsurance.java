package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Freight insurance offered with a shop's delivery.
 */
public class ExpressInsurance implements Serializable {
    public String title;
    public String price;
    public String desc;
    public String url;
}
