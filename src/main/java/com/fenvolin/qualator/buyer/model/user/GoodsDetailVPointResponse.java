/*
 * Serializable holder for counts, flags and URLs, each private field reached through a getter and
 * setter pair.
 */
package com.fenvolin.qualator.buyer.model.user;

import java.io.Serializable;

/**
 * des:商品详情页微分免费领接口返回数据model
 */

public class GoodsDetailVPointResponse implements Serializable {

    /**
     * The counts are boxed Long, so each stays null when unset, and unboxing a null into a long
     * throws NullPointerException.
     */
    private Long couponNum;
    private Long weiPoint;
    private Long footprintCount;
    private boolean signToday;
    /**
     * Its accessors are isNewUser and setNewUser, so JavaBeans-style property naming sees a
     * property newUser rather than isNewUser.
     */
    private boolean isNewUser;
    private String vpointH5Url;
    private String vpointMemberH5Url;
    private String vpointWeexUrl;

    public String getVpointWeexUrl() {
        return vpointWeexUrl;
    }

    public void setVpointWeexUrl(String vpointWeexUrl) {
        this.vpointWeexUrl = vpointWeexUrl;
    }

    public Long getWeiPoint() {
        return weiPoint;
    }

    public void setWeiPoint(Long weiPoint) {
        this.weiPoint = weiPoint;
    }

    public String getVpointH5Url() {
        return vpointH5Url;
    }

    public String getVpointMemberH5Url() {
        return vpointMemberH5Url;
    }

    public void setVpointMemberH5Url(String vpointMemberH5Url) {
        this.vpointMemberH5Url = vpointMemberH5Url;
    }

    public void setVpointH5Url(String vpointH5Url) {
        this.vpointH5Url = vpointH5Url;
    }


    /**
     * Primitive booleans read false when unset, unlike the Long counts.
     */
    public boolean isSignToday() {
        return signToday;
    }

    public void setSignToday(boolean signToday) {
        this.signToday = signToday;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public Long getFootprintCount() {
        return footprintCount;
    }

    public void setFootprintCount(Long footprintCount) {
        this.footprintCount = footprintCount;
    }

    public Long getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(Long couponNum) {
        this.couponNum = couponNum;
    }


}
