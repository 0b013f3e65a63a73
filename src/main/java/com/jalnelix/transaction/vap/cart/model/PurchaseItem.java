package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * "Others bought" card of the cart: a bought item with what its buyers bought too.
 */
public class PurchaseItem implements Serializable {
    public String itemId;
    public String headImg;
    public String text;
    public int showNum;
    public boolean exposed;
    public List<RecommendItem> recommendItems;
    public static class RecommendItem implements Serializable {
        public String itemId;
        public String shopId;
        public String headImg;
        public String itemTitle;
        public String price;
        public String promotionPrice;
        public String commentId;
        public String adsk;
        public String spoor;
    }
}
