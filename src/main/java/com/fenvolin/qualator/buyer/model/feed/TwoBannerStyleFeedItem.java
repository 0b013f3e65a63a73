/*
 * One small banner: content, link, two background image fields under snake-case and camel-case
 * names, id, aspect ratio and title.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class TwoBannerStyleFeedItem {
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

    /**
     * id
     */
    public String id;

    /**
     * 宽高比
     */
    public float ratio;

    /**
     *  标题
     */
    public String title;
}
