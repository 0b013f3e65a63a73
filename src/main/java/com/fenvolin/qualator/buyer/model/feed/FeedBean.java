package com.fenvolin.qualator.buyer.model.feed;

/**
 * Plain feed record held in FeedContainer.feeds; type takes one of the constants declared here.
 */
public class FeedBean {

    // Feed的类型
    public static final int NORMAL_FEED_TYPE = 0;

    // 微店上新和打折
    public static final int WEISHOP_UPDATE_AND_DISCOUNT_FEED_TYPE = 6;

    // 按照周边推荐Feed
    public static final int TOTAL_NEAR_BY_FEED_TYPE = 7;

    // feed的Id
    public String id;

    // feed的type，详见上面
    public int type;

    // feed的主要内容
    public String content;

    // feed的作者的信息
    public FeedUserBean user;

    // feed 发布的位置信息
    public FeedPlaceBean place;

    // feed的用户之间的距离，只在nearby的时候使用
    public String distance;

    // 返回的时候，服务器的时间
    public String systemTime;

    // 用户显示的时间字符串
    public String showTime;

    // feed 点赞的数量
    public String likeCount;

    // Feed的缩略图片地址
    public String thumbnail;
}
