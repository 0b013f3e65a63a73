package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * An address as the web pages hand it to the app.
 */
public class AddressJs implements Serializable {
    public int province;
    public int city;
    public int area;
    public int town;
    public int municipality;
    public String provinceName;
    public String cityName;
    public String areaName;
    public String townName;
    public String street;
    public String house_num;
    public String longitude;
    public String latitude;
}
