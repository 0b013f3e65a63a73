package com.jalnelix.transaction.vap.pay.model;

import com.jalnelix.android.wdb.business.common.bean.WeChatInfo;
import java.io.Serializable;

/**
 * Payment state of the paid orders: pick-up code when they are picked up, and the seller's WeChat.
 */
public class PayQueryInfo implements Serializable {
    public int is_self_delivery;
    public SelfDeliveryInfo self_delivery_info;
    public WeChatInfo weChatInfo;
    public static class SelfDeliveryInfo implements Serializable {
        public long code;
        public String detail_url;
    }
}
