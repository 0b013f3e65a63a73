/*
 * Basic user identity attached to a FeedBean: id, avatar URL and name.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class FeedUserBean {
    // 用户的Id
    public String userId;

    // 用户的头像URL
    public String profileImg;

    // 用户的Name
    public String name;
}
