package com.jalnelix.android.wdb.my.thor.model.collect;

import java.io.Serializable;

/**
 * One entry of the collected items' update feed: the shop, the item and its running promotion.
 */
public class DynamicDetailBean implements Serializable {
    public ShopInfo shopInfo;
    public ProductInfo itemInfo;
    public ProductPromotionBean promotion;

    public static class ShopInfo implements Serializable {
        public String shopId;
        public String shopName;
        public String shopLogo;
    }
}
