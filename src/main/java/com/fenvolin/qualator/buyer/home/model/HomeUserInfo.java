package com.fenvolin.qualator.buyer.home.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import com.jalnelix.login.model.response.LoginResponse.UserInfo;

public class HomeUserInfo implements Serializable {
    public UserInfo userInfo;
    public String vpointMemberH5Url;
    public long weiPoint;
    public String pointsUrl;

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setVpointMemberH5Url(String vpointMemberH5Url) {
        this.vpointMemberH5Url = vpointMemberH5Url;
    }

    public void setWeiPoint(long weiPoint) {
        this.weiPoint = weiPoint;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public long getPoints() {
        return weiPoint;
    }

    public String getPointsUrl() {
        return pointsUrl;
    }

    public static class userInfo implements Serializable {
    }
}
