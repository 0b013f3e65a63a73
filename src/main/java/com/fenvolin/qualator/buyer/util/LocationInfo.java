package com.fenvolin.qualator.buyer.util;

/**
 * The buyer's last known place, as the service and search pages read it.
 */
public class LocationInfo extends GeoLocation {
}
