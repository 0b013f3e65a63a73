package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * Request of the installment plans for the selected cart rows.
 */
public class CartInstallmentReq implements Serializable {
    public List<ShopInfo> shopInfos;
    public static class ShopInfo implements Serializable {
        public String shopId;
        public String groupId;
        public List<ItemInfo> itemInfos;
    }
    public static class ItemInfo implements Serializable {
        public String itemId;
        public String skuId;
        public int quantity;
    }
}
