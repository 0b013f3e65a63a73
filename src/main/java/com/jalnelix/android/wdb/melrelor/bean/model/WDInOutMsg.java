package com.jalnelix.android.wdb.melrelor.bean.model;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class WDInOutMsg implements Serializable {
    private String nickName;
    private String headImg;
    private int status;
    private String text;
    private String userId;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
