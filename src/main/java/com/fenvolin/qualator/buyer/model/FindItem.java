package com.fenvolin.qualator.buyer.model;

/**
 * One entry of a find-page section: its title, subtitle and detail, its picture with the
 * picture's height-to-width ratio, the nearest shop's distance (metres) or fastest reply
 * (minutes), and the link a tap opens.
 */
public class FindItem {
    public String title;
    public String subtitle;
    public String detail;
    public String imageUrl;
    public float imageRatio;
    public float ratio;
    public float distance;
    public int duration;
    public String link;
}
