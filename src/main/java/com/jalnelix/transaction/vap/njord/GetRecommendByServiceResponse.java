package com.jalnelix.transaction.vap.njord;

import com.jalnelix.transaction.vap.cart.model.PurchaseItem;
import java.io.Serializable;
import java.util.List;

/**
 * Answer of a recommendation service.
 */
public class GetRecommendByServiceResponse implements Serializable {
    public Value value;
    public static class Value implements Serializable {
        public Payload payload;
    }
    public static class Payload implements Serializable {
        public List<PurchaseItem> purchaseItems;
    }
    public static class ItemInfo implements Serializable {
        public String itemId;
        public String itemImg;
        public String itemName;
        public String price;
    }
}
