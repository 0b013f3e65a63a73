package com.jalnelix.android.wdb.business.common.remind.response;

import java.io.Serializable;
import java.util.List;

/**
 * The reminder dialog of an order waiting for payment: title, the line "leftText middleText
 * rightText" with the middle highlighted, the milliseconds left to pay, the order and the page
 * that pays it.
 */
public class RemindPayToastResp implements Serializable {
    public String titleText;
    public String leftText;
    public String middleText;
    public String rightText;
    public Long leftTime;
    public int strategyType;
    /** 1 opens jumpUrl; 2 asks for a cashier URL for the order. */
    public int payType;
    public String jumpUrl;
    public OrderInfo orderInfo;

    public static class OrderInfo implements Serializable {
        public String orderId;
        public String totalPrice;
        public int quantity;
        public List<ItemInfo> itemInfos;
    }

    public static class ItemInfo implements Serializable {
        public String imgHead;
        public String itemTitle;
    }
}
