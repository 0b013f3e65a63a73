/*
 * Place a feed was posted from, with its name and its latitude and longitude held as doubles.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class FeedPlaceBean {
    public String placeName;

    public double lat;

    public double lng;
}
