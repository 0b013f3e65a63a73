/*
 * Banner feed card fields on top of BaseFeedBean; userCount and feedCount are strings.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class AggregationBannerBean extends BaseFeedBean {
    public String backgroundPic;
    public float ratio;
    public String tag;
    public String title;
    public String content;
    public String userCount;
    public String feedCount;
}
