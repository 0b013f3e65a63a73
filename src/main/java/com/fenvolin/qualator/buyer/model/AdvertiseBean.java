/*
 * Plain holder of an advert's picture, its target url and a float ratio.
 */
package com.fenvolin.qualator.buyer.model;

public class AdvertiseBean {
    public float ratio;
    public String url;
    public String pic;
}
