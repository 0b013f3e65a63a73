/*
 * Result of claiming a coupon: message, claim status, coupon id and status, and how many the user
 * may still claim, with getters and setters around public fields.
 */
package com.fenvolin.qualator.buyer.model;

public class ReceiveCouponInfo {

    public String receiveMessage;
    public int receiveStatus;
    public long couponId;
    public int couponStatus;  //优惠券状态
    public int fetchCount;//该用户剩余未领取的数量

    public long getCouponId() {
        return couponId;
    }

    /**
     * Takes an int although the field is a long, so ids beyond int range can only be set through
     * the public field.
     */
    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    /**
     * The CouponState accessors read and write couponStatus.
     */
    public int getCouponState() {
        return couponStatus;
    }

    public void setCouponState(int couponStatus) {
        this.couponStatus = couponStatus;
    }

    public String getReceiveMessage() {
        return receiveMessage;
    }

    public void setReceiveMessage(String receiveMessage) {
        this.receiveMessage = receiveMessage;
    }

    public int getReceiveStatus() {
        return receiveStatus;
    }

    public void setReceiveStatus(int receiveStatus) {
        this.receiveStatus = receiveStatus;
    }

    public int getFetchCount() {
        return fetchCount;
    }
}
