package com.fenvolin.qualator.buyer.model.citypage;

import java.io.Serializable;

/**
 * The request for the city page of the place the user is at.
 */
public class RequestParam implements Serializable {
    private String lat;
    private String lng;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
