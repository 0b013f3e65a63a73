package com.fenvolin.qualator.buyer.model.feed;

/**
 * 直购头部的广播所用
 */
public class SchemeBannerBean extends BaseFeedBean {

    /**
     * 展示内容
     */
    public String content;
    /**
     * 跳转链接
     */
    public String url;
    /**
     * 背景图片
     */
    public String background_pic;

    /**
     * 背景图片
     */
    public String backgroundPic;
}
