/*
 * Banner entry with background picture, description, link target and float ratio.
 */
package com.fenvolin.qualator.buyer.model.trading;

public class TradingAreaBannerBean {
    public String backgroundPic;
    public String description;
    public String url;
    public float ratio;

}
