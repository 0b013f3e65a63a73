/*
 * Holds the point-related counts and page URLs shown on the goods detail page, each reached
 * through a plain getter and setter pair, and implements Serializable. The three counters are
 * boxed Long, so a value that was never set stays null.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.response;

import java.io.Serializable;

public class GoodsDetailVPointResponse implements Serializable {
    private String vpointH5Url;
    private String vpointMemberH5Url;
    private boolean signToday;//当天是否签到过
    private boolean isNewUser;//是否新用户

    /**
     * These counters are Long, not long: a getter can return null, and unboxing that null into a
     * long throws NullPointerException.
     */
    private Long footprintCount;// 足記
    private Long couponNum;// 优惠券
    private Long weiPoint;//微币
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

    public boolean isSignToday() {
        return signToday;
    }

    public void setSignToday(boolean signToday) {
        this.signToday = signToday;
    }

    /**
     * The getter and setNewUser use bean-style names while the field itself is called isNewUser,
     * so setNewUser writes that field.
     */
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
