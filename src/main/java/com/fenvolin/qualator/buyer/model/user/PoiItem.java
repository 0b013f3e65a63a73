package com.fenvolin.qualator.buyer.model.user;

import java.io.Serializable;

/**
 * A place near the user offered for a service address, which may be the current location.
 */
public class PoiItem implements Serializable {
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private boolean isCurrentLocation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isCurrentLocation() {
        return isCurrentLocation;
    }

    public void setIsCurrentLocation(boolean isCurrentLocation) {
        this.isCurrentLocation = isCurrentLocation;
    }
}
