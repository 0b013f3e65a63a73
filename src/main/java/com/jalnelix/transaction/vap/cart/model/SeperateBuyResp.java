package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Answer: whether the selected rows must be ordered in several groups, and the groups.
 */
public class SeperateBuyResp implements Serializable {
    public boolean needSeparate;
    public String desc;
    public List<Group> groups;
    public static class Group implements Serializable {
        public List<Item> items;
        public RefreshCartPromotionResp refreshCartPromotionResp;
        public int totalQuantity;
        public String totalPrice;
        public String totalPoint;
    }
    public static class Item implements Serializable {
        public String id;
        public String itemId;
        public String itemSkuId;
        public String itemImg;
        public String itemName;
        public String price;
        public int quantity;
        public String priceType;
        public Map<String, Object> ext;
    }
}
