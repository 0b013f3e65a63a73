package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * An address typed in on the order page without saving it to the address list.
 */
public class BuyerAddress implements Serializable {
    public String id;
    public String addressStr;
    public boolean defaultChoosed;
    public int country;
    public int province;
    public int city;
    public int area;
    public int town;
    public String buyerName;
    public String buyerPhone;
    public String countryCode;
    public String street;
    public String latitude;
    public String longitude;
    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }
    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }
    public void setCountry(String countryCode) {
        this.countryCode = countryCode;
    }
    public void setProvinceId(int province) {
        this.province = province;
    }
    public void setCityId(int city) {
        this.city = city;
    }
    public void setAreaId(int area) {
        this.area = area;
    }
    public void setTownId(int town) {
        this.town = town;
    }
    public void setStreet(String street) {
        this.street = street;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
