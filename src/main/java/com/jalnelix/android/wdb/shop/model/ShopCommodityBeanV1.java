/*
 * Models one row of a shop's goods list. The cardType inherited from ShopCommodityBean picks the
 * row kind: the no-arg constructor makes a product card (TYPE_NEW_GOODS), and the String
 * constructor makes a time header (TYPE_TIME_TITLE) that carries its label. Equality, hashing and
 * ordering look only at year, dayInYear and timeOfString, never at the item fields, so they serve
 * for grouping and sorting date headers.
 */
package com.jalnelix.android.wdb.shop.model;

import java.io.Serializable;
import java.util.HashMap;

public class ShopCommodityBeanV1 extends ShopCommodityBean implements Serializable,Comparable<ShopCommodityBeanV1> {

    public static final int TYPE_SINGLE_ITEM = 6;//    单品

    public static final int TYPE_NEW_GOODS = 3;//    新品
    public static final int FILTER_BOTTOM = 7;//    筛选底部
    public static final int FILTER_NO_DATA = 8;//    未搜索到宝贝
    public static final int GUESS_YOU_LIKE_HEAD = 9;//猜你喜欢head
    public static final int TYPE_TIME_TITLE = 14;// 新品时间说明
    public String timeOfString;
    public int year;
    public int dayInYear;


    /*item信息*/
    public String itemId;
    public String price;
    public String originalPrice;
    public String itemImg;
    public String itemName;
    public String stock;
    public String sold;
    public long addTime;
    public TagDO tagDO;// 标签
    public Extend extend;// 经验贴

    public ShopCommodityBeanV1() {

        cardType = TYPE_NEW_GOODS;
    }

    /**
     * A header gets no item data, and year and dayInYear stay 0 unless they are set afterwards;
     * this matters because equals and compareTo depend on them.
     */
    public ShopCommodityBeanV1(String timeOfString) {
        this.cardType = TYPE_TIME_TITLE;
        this.timeOfString = timeOfString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ShopCommodityBeanV1 that = (ShopCommodityBeanV1) o;

        if (year != that.year) {
            return false;
        }
        if (dayInYear != that.dayInYear) {
            return false;
        }
        // This is a null-safe string match. Two beans with null timeOfString are equal when year
        // and day match, so two plain product cards left with default fields also compare equal.
        return timeOfString != null ? timeOfString.equals(that.timeOfString) : that.timeOfString == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals checks, so beans that are equal always produce
        // the same hash.
        int result = year;
        result = 31 * result + dayInYear;
        result = 31 * result + (timeOfString != null ? timeOfString.hashCode() : 0);
        return result;
    }

    /**
     * Sorts newest first, by a higher year and then a higher dayInYear. For example, day 40
     * against day 12 of the same year returns -1, so day 40 comes first. Beans with the same year
     * and day return 0 even if their timeOfString differs.
     */
    @Override
    public int compareTo(ShopCommodityBeanV1 another) {

        if (this == another) {
            return 0;
        }
        if (another == null || getClass() != another.getClass()) {
            return 1;
        }
        if (this.year > another.year) {
            return -1;
        } else if (this.year < another.year) {
            return 1;
        }
        if (this.dayInYear > another.dayInYear) {
            return -1;
        } else if (this.dayInYear < another.dayInYear) {
            return 1;
        }
        return 0;
    }

    public static class TagDO implements Serializable {

        public HashMap<String, String> images;
    }

    public static class Extend implements Serializable {
        public String catalystTxt;
        public String experienceUserIcon;
        public String experienceUserBuyCountTxt;
        public String experienceUserName;
        public String experienceUserId;
        public String feedId;
        public String targetUrl;
        public String interestFreeText;


    }

}
