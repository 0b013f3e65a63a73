/*
 * One shop promotion as read from JSON: its description text, the need_pay amount kept as a
 * string, and the is_full flag read as a boolean. The cart responses use it for both full-cut and
 * full-free promotions.
 */
package com.jalnelix.transaction.vap.cart.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ShopPromotionModel implements Serializable {
    public String description;
    @JSONField(name = "need_pay")
    public String needPay;
    @JSONField(name = "is_full")
    public boolean isFull;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNeedPay() {
        return needPay;
    }

    public void setNeedPay(String needPay) {
        this.needPay = needPay;
    }

    public boolean isFull() {
        return isFull;
    }

    public void setFull(boolean isFull) {
        this.isFull = isFull;
    }
}
