package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

/**
 * A shop related to a goods search: its id, name, logo, place, grade and the app it belongs to.
 */
public class RelateShop implements Serializable {
    public String shopId;
    public String shopName;
    public String imageUrl;
    public String location;
    public int shopGrade;
    public String appName;
}
