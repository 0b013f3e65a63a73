package com.fenvolin.qualator.buyer.model.feed;

/**
 * Coordinates are kept as text here, unlike the doubles in FeedPlaceBean.
 */
public class FeedFlowUserPlace {
    public String id;            // place id
    public String lat;           // 位置的纬度
    public String lng;           // 位置的经度
    public String placeName;     // 详细地点
}
