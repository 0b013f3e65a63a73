package com.jalnelix.transaction.vap.pluto.model;

import java.io.Serializable;
import java.util.List;

/**
 * Items like a given one: the item itself and the similar ones.
 */
public class SimilarRecommendRes implements Serializable {
    public ItemInfoBean currentItem;
    public List<ItemInfoBean> itemInfos;
    public static class ItemInfoBean implements Serializable {
        public String itemId;
        public String itemName;
        public String itemMainPic;
        public String itemPrice;
        public String itemOriginalPrice;
        public String itemSoldout;
        public String sellerId;
        public String adsk;
        public String spoor;
        public boolean adIcon;
        public int viewType;
        public String getItemPrice() {
            return itemPrice;
        }
        public String getItemOriginalPrice() {
            return itemOriginalPrice;
        }
    }
}
