package com.jalnelix.transaction.vap.promotion.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * Request of the price still missing to reach a coupon's threshold.
 */
public class CalculatePriceDiffRequest implements Serializable {
    public long firstEntryTime;
    public String shopId;
    public String couponId;
    public String couponOwnerId;
    public String promotionId;
    public List<ItemSkuDTO> itemSkuDTOList;
    public static class ItemSkuDTO implements Serializable {
        public String itemId;
        public String skuId;
        public long quantity;
        public ItemSkuDTO(String itemId, String skuId, long quantity) {
            this.itemId = itemId;
            this.skuId = skuId;
            this.quantity = quantity;
        }
    }
}
