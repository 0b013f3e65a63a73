package com.jalnelix.expcommunity.vap.community.model.grouppage;

import java.io.Serializable;

/**
 * A user who liked a group topic.
 */
public class ZanInfo implements Serializable {
    private String userId;
    private String headImg;

    public ZanInfo() {
    }

    public ZanInfo(String headImg, String userId) {
        this.headImg = headImg;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
}
