/*
 * Carries the bottom result set under a returning-customer saying: a list of items, the shop's
 * info and an item description, with items and shopInfo starting non-null. Each Item reports
 * itself invalid for any nonzero status and then shows a fixed label. Each Item formats its price
 * by handing it, with 100.0, to NumberParser. The static getRecItemIds helpers turn an item list
 * into a list of item ids, optionally capped in length.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 回头客的说说底部结果集
 */
public class BackBuyListResponse implements Serializable{


    public List<Item> items = new ArrayList<>();
    public ShopInfo shopInfo = new ShopInfo();
    public String itemDesc;


    /**
     * 商品信息
     */
    public static final class Item implements Serializable{
        public long itemPrice;
        public int itemStatus;
        public String itemMainPic;
        public String itemName;
        public String recommendReason;
        public String itemId;
        public String itemDesc;
        public boolean isSelect = false; //是否选中

        @Override
        public String toString() {
            return "Item{" +
                    "itemId='" + itemId + '\'' +
                    ", itemName='" + itemName + '\'' +
                    ", itemMainPic='" + itemMainPic + '\'' +
                    '}';
        }

        public boolean isInvalid() {
            return itemStatus != 0;
        }

        public String getInvlidText() {
            return "已失效";
        }

        public String getItemPriceFormat() {
            return NumberParser.parseDivision(itemPrice, 100.0);
        }
    }

    /**
     * 店铺信息
     */
    public static final class ShopInfo implements Serializable {
        public String shopLogo;
        public String shopId;
        public String shopName;
        public String shopDesc;
        @Override
        public String toString() {
            return "ShopInfo{" +
                    "shopId='" + shopId + '\'' +
                    ", shopLogo='" + shopLogo + '\'' +
                    ", shopName='" + shopName + '\'' +
                    '}';
        }
    }

    /**
     * 获取推荐商品的ID列表
     *
     * @param items 返回结果的商品列表
     * @return 商品ID列表
     */
    public static List<String> getRecItemIds(List<Item> items) {
        // Passes Integer.MAX_VALUE as the cap, so every item's id is collected.
        return getRecItemIds(items, Integer.MAX_VALUE);
    }

    /**
     * 获取推荐商品的ID列表
     *
     * @param items 返回结果的商品列表
     * @param size 数目
     * @return 商品ID列表
     */
    public static List<String> getRecItemIds(List<Item> items, int size) {
        // Null or empty input gives null, not an empty list, so callers must check for null.
        if (items == null || items.size() == 0) {
            return null;
        }

        List<String> itemIdList = new ArrayList<>();
        for (Item item : items) {
            itemIdList.add(item.itemId);
            // The cap is checked after each add, so five items with size 3 yield the first three
            // ids, and a size of 0 or less still yields one id.
            if (itemIdList.size() >= size) {
                break;
            }
        }
        return itemIdList;
    }
}
