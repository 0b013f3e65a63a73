package com.jalnelix.android.wdb.my.thor.model.my;

import java.io.Serializable;

/**
 * The unpaid-order tip under the order row: left, middle and right text around the countdown,
 * the text shown when it ends, and where a tap goes. leftTime is in milliseconds.
 */
public class OrderTipInfo implements Serializable {
    private long orderId;
    private long leftTime;
    private String leftText;
    private String middleText;
    private String rightText;
    private String endText;
    private String jumpUrl;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public String getMiddleText() {
        return middleText;
    }

    public void setMiddleText(String middleText) {
        this.middleText = middleText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public String getEndText() {
        return endText;
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
