package com.jalnelix.android.wdb.order.model.response.similarshop;

import java.io.Serializable;
import java.util.List;

/**
 * The similar-shops page: the shop it starts from, the buyer's favourite goods there, and one
 * page of similar shops, each with a few goods.
 */
public class SimilarShopListResponse implements Serializable {
    public String pageTitle;
    public String itemListTitle;
    public String shopListTitle;
    public String shopListSubTitle;
    public ShopInfo shopInfo;
    public List<MyFavouriteItem> myFavouriteItems;
    public List<SimilarShop> similarShopList;

    public static class ShopInfo implements Serializable {
        public String shopId;
        public String shopName;
        public String shopLogo;
        public String reBuyRatePercent;
        public long syveVanNum;
        public String adsk;
        public String spoor;
        public Tag tag;
    }

    public static class SimilarShop extends ShopInfo {
        public Saying saying;
        public List<Item> items;
    }

    public static class Item implements Serializable {
        public String itemId;
        public String itemTitle;
        public String itemMainPic;
        /**
         * In cents.
         */
        public long itemPrice;
        public String adsk;
        public String spoor;
        public Tag tag;
    }

    public static class MyFavouriteItem extends Item {
    }

    /**
     * displayType 1 shows the tag in red, others in orange.
     */
    public static class Tag implements Serializable {
        public String name;
        public int displayType;
    }

    public static class Saying implements Serializable {
        public String text;
        public SayingAuthor sayingAuthor;
    }

    public static class SayingAuthor implements Serializable {
        public String headUrl;
        public String nickName;
        public String userDes;
    }
}
