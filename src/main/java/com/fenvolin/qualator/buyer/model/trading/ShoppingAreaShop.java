/*
 * Data holder for a shop's profile, location and int distance, plus nested lists of item entries
 * (id, image, long price) and hot-word entries (id, name).
 */
package com.fenvolin.qualator.buyer.model.trading;

import java.util.List;

public class ShoppingAreaShop {
    public static class Item {
        public String id;
        public String imgUrl;
        public long price;
    }

    public static class HotWords {
        public String id;
        public String name;
    }

    public String shopId;
    public String shopName;
    public String shopLogo;
    public String shopDesc;
    public String shopLocation;
    public int shopDistance;
    public List<Item> items;
    public List<HotWords> hotWords;
}
