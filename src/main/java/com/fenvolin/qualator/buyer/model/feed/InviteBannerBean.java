package com.fenvolin.qualator.buyer.model.feed;

/**
 * Feed流广告数据bean
 */
public class InviteBannerBean extends BaseFeedBean {

    /**
     * 背景图片
     */
    public String backgroundPic;
    /**
     * 文案
     */
    public String content;
    /**
     * 图片宽高比
     */
    public float ratio;
    /**
     * 跳转地址
     */
    public String url;
}
