package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.feed.*;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 直购－标签系统－2.0接口 Feed流界面 顶部用户信息
 */
public class VapFeedUserInfo implements Serializable {
    /**
     * 是否赞过此feed(0没赞 | 1赞过)
     */
    public int isLike;
    /**
     * 是否有权限评论此feed
     */
    @JSONField(name = "canComment")
    public boolean hasAuthComment;
    /**
     * 是否收藏过此店
     */
    public int isCollectShop;
    /**
     * Whether the viewer follows the feed's author (a user, not a shop).
     */
    public boolean followUser;
    /**
     * Whether the viewer follows the author's shop with special attention.
     */
    public boolean specialCollect;

    public boolean isCollected() {
        return isCollectShop == 1;
    }

    public boolean isFollowUser() {
        return followUser;
    }

    /** How the viewer stands to the author's shop, e.g. "你常逛的店"; empty when nothing is said. */
    public String feedShopRelationDesc;

    public String getFeedShopRelationDesc() {
        return feedShopRelationDesc;
    }

    public boolean isSpecialCollect() {
        return specialCollect;
    }
}
