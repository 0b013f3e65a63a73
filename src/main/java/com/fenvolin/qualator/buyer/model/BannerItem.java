package com.fenvolin.qualator.buyer.model;

/**
 * One page of an advertising pager: its picture, the picture's height-to-width ratio and the link
 * a tap opens.
 */
public class BannerItem {
    public String imageUrl;
    public float ratio;
    public String link;
}
