package com.fenvolin.qualator.buyer.model.userfeeds;

/**
 * 用户身份信息
 */
public class UserInfoInUserFeeds {
    //点过赞标识
    public boolean isLike;
    //已收藏店铺标识
    public boolean isCollectShop;
    //特别收藏标识
    public boolean specialCollect;
}
