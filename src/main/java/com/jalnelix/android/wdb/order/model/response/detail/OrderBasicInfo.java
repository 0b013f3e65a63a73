/*
 * Groups an order's timestamps, payment type, kind, snapshot link and status description as they
 * arrive in the detail response.
 */
package com.jalnelix.android.wdb.order.model.response.detail;

public class OrderBasicInfo {

    public String addTime;
    public String successTime;
    public String closeTime;
    public String payTime;
    public String shipTime;
    public String payType;
    public int orderKind;
    public String orderTypeDesc;
    public String itemSnapShot;
    public String itemSnapShotUrl;
    public StatusDetailDesc statusDetailDesc;
    public String expectDeliveryTime;

    //虚拟卡券相关字段 自研拿货卡券
    public int ecodeCardType;
    //虚拟卡券相关字段 电子卡券
    public int neweCodeCardType;
    /**
     * Boxed, so it stays null when the response omits it, unlike the int fields above, which fall
     * back to 0.
     */
    public Integer orderSource;
}
