/*
 * Name and click target for a picture tag.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class FeedPicClickInfo {
    public String name;
    public String clickUrl;       //标签点击相关地址
}
