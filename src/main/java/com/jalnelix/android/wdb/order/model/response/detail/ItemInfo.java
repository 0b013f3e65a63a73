/*
 * Holds one line item of an order-detail response as public fields that fastjson fills from JSON.
 * Nested Serializable types carry the item's spec text with its tips and the list of refund status
 * entries for the item. No field here is computed; each one keeps its Java default when its key is
 * absent.
 */
package com.jalnelix.android.wdb.order.model.response.detail;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.android.wdb.order.model.response.IconItem;

import java.io.Serializable;
import java.util.List;

public class ItemInfo {
    public String price;
    public String priceDesc;

    public String itemName;
    public String img;
    public String url;
    public String headImg;
    public String itemTips;
    public String itemTipsUrl;
    /**
     * Primitive, so it reads 0 when the response omits it; quantity and deliverStatus behave the
     * same way.
     */
    public long point;
    public String giftDesc;
    public long quantity;
    public String totalPrice;

    public String itemSkuId;
    public String itemSkuTitle;
    public String itemUrl;
    public String itemId;

    public List<IconItem> icons;
    public List<IconItem> aheadIcons;
    public List<ItemButton> v2ItemButton;

    public String unitPriceDesc;
    public String crossTaxDesc;
    public String deliverStatusDesc;
    public int deliverStatus;
    public RefundInfo refundInfo;
    public String presellShipTime;
    /**
     * Reads the JSON key item_spec into this field.
     */
    @JSONField(name = "item_spec")
    public ItemSpec itemSpec;

    public static class ItemSpec implements Serializable {
        public String content;
        public List<Tip> tips;
    }

    public static class Tip implements Serializable {
        public String title;
        public String content;
    }

    public static class RefundInfo implements Serializable {
        public List<RefundStatusInfo> refundStatusInfos;
    }

    public static class RefundStatusInfo implements Serializable {
        public String refundDesc;
        public String refundStatus;
        /**
         * Boxed, so it stays null when the key is absent rather than 0; unbox it only after a null
         * check.
         */
        public Double refundFee;
        public String refundStatusJumpAppUrl;
        public boolean finish;
    }
}
