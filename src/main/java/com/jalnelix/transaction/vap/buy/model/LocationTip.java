package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * A place: its name, district, address and "longitude,latitude".
 */
public class LocationTip implements Serializable {
    public String name;
    public String district;
    public String address;
    public String location;
}
