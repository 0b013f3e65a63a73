package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

/**
 * A page of the home find feed, around the user's city and position when known.
 */
public class FindFlowRequest implements Serializable {
    public int limit;
    public int page;
    public double lat;
    public double lng;
    public String city;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
