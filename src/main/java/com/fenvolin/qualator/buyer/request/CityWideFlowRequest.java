package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

/**
 * The feed of a city, around the user's position when known (0 when not).
 */
public class CityWideFlowRequest implements Serializable {
    public String city;
    public double lat;
    public double lng;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
