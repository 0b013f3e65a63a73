package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Request of places matching an address text in a city.
 */
public class LocationReq implements Serializable {
    public String keywords;
    public String city;
}
