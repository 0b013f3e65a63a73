package com.fenvolin.qualator.buyer.util;

/**
 * A located place: coordinates (as latitude/longitude and as lat/lng) and, where the geocoder knew
 * them, the place name, address and administrative areas.
 */
public class GeoLocation {
    public double latitude;
    public double longitude;
    public double lat;
    public double lng;
    public String name;
    public String address;
    public String city;
    public String province;
    public String district;
    /** When the fix was taken, ms since the epoch. */
    public long time;

    public void setCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.lat = latitude;
        this.lng = longitude;
    }
}
