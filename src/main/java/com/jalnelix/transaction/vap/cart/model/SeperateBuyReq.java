package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * Request that asks whether the selected rows must be ordered apart.
 */
public class SeperateBuyReq implements Serializable {
    public List<ShopItemInfo> shopItemInfos;
    public void setShopItemInfos(List<ShopItemInfo> shopItemInfos) {
        this.shopItemInfos = shopItemInfos;
    }
    public static class ShopItemInfo implements Serializable {
        public String groupId;
        public int isOverseasSupplier;
        public String sellerId;
        public List<ItemInfo> itemInfos;
    }
    public static class ItemInfo implements Serializable {
        public String itemId;
        public String skuId;
        public String price;
        public String itemImg;
        public String point;
    }
}
