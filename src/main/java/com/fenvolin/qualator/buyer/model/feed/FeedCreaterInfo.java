/*
 * Basic identity of a feed's creator: avatar, nickname and user id.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class FeedCreaterInfo {
    public String userHeadUrl;     //用户头像URL
    public String userNickName;    //用户昵称
    public String userId;          //用户id
}
