package com.jalnelix.android.wdb.backuser.bean;

import com.fenvolin.qualator.buyer.backuser.bean.ListSayingResponse;

import java.io.Serializable;
import java.util.List;

/**
 * One page of familiar or bought shops: each row is a shop with the buyer's saying there (if any)
 * and the goods bought from it; unsaidFamiliarShopCount counts the familiar shops with no saying.
 */
public class BackUserFamiliarResponse implements Serializable {
    public int unsaidFamiliarShopCount;
    public boolean nextPage;
    public List<SayingInfo> items;

    public static class SayingInfo implements Serializable {
        public ShopInfo shop;
        public ListSayingResponse.Saying saying;
        public List<GoodInfo> shopItems;
        public String faceCouponUrl;
        public int orderCount;
        public int itemCount;
        /** Set by the list: familiar shops are writable, bought shops are not. */
        public boolean canWrite;
    }

    public static class ShopInfo implements Serializable {
        public String shopId;
        public String shopName;
        public String shopLogo;
    }

    public static class GoodInfo implements Serializable {
        public String itemId;
        public String itemName;
        public String itemMainPic;
        public long itemPrice;
        public int itemPoint;
        public int isPointPrice;
    }
}
