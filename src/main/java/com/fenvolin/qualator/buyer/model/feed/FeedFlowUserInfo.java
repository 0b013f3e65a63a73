/*
 * Author profile shown on a feed card, with extra fields used by follow, plus flags for editor
 * status and instant messaging support.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class FeedFlowUserInfo {
    public String profileImg;            //头像图片URL
    public String name;                  //用户名
    public String userId;
    public String shopId;

    //Follow使用新增字段
    public String qualaTorId;             //微店号
    public int favoriteCount;            //粉丝数量
    public boolean isFavorite;           //是否已经follow

    public boolean isEditor;          //是否是编辑

    public boolean supportIM;          //是否支持IM
}
