/*
 * Models a goods card from the shop feed, holding prices, points, tags and the owner's review
 * text. Like ShopCommodityBeanV1, it marks the row kind with the inherited cardType: 3 for a
 * product, 14 for a time header, or any value passed in. Prices and point prices are stored as
 * integers and become display strings by dividing by 100 through NumberParser. Equality, hashing
 * and ordering use only year, dayInYear and timeOfString, so they apply to date headers rather
 * than to goods.
 */
package com.jalnelix.android.wdb.shop.model;

import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeiShopCommodityBean extends ShopCommodityBean implements Serializable, Comparable<WeiShopCommodityBean> {
    /**
     * Pinned so that Java serialization does not derive an ID from the shape of the class.
     */
    private static final long serialVersionUID = -1361517356911087164L;

    public static final int NEW_CUSTOMER = 1;
    public static final int SOLD_NUM = 2;
    public static final int LEFT_NUM = 3;
    public static final int REPUTATION = 4;
    public String itemId;
    public String itemName;
    public String spoor;
    public String itemMainPic;

    public long itemOriginalPrice;
    public long itemPrice;
    public String itemStock;
    public String itemSoldoutHidden;// 售罄隐藏
    /**
     * Starts as an empty list, so a freshly built bean can be iterated without a null check.
     */
    public List<CommonTag> commonTagList = new ArrayList<>();
    public long time;

    public int itemPoint;
    public int highPoint;
    public String targetUrl;
    public int isPointPrice;
    public long itemPointPrice;

    public String catalystTxt;//店主评语
    public int catalystType;
    public String experienceId;//店主评语串号
    public String experienceUserName;//店主名
    public String experienceUserIcon;//店主头像
    public String experienceUserBuyCountTxt;//已买人数
    public String experienceUserId;
    public String videoUrl;

    public static class CommonTag implements Serializable {
        public long tagId;
        public String logo;
        public String title;
        public String tagDesc;
        public String showType;

        // showType 的取值
        public static final String TYPE_TEXT = "0";
        public static final String TYPE_IMG = "1";

        public long getTagId() {
            return tagId;
        }

        public void setTagId(long tagId) {
            this.tagId = tagId;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTagDesc() {
            return tagDesc;
        }

        public void setTagDesc(String tagDesc) {
            this.tagDesc = tagDesc;
        }

        public String getShowType() {
            return showType;
        }

        public void setShowType(String showType) {
            this.showType = showType;
        }
    }

    public WeiShopCommodityBean() {
        // This is the same value that ShopCommodityBeanV1 names TYPE_NEW_GOODS.
        cardType = 3;
    }

    public WeiShopCommodityBean(int type) {
        this.cardType = type;
    }

    public String timeOfString;
    public int year;
    public int dayInYear;

    public WeiShopCommodityBean(String timeOfString) {
        // 14 matches ShopCommodityBeanV1.TYPE_TIME_TITLE; year and dayInYear stay 0 until they are
        // set.
        this.cardType = 14;
        this.timeOfString = timeOfString;
    }

    public WeiShopCommodityBean(String timeOfString, int type) {
        this.cardType = type;
        this.timeOfString = timeOfString;
    }

    /**
     * Divides the stored integer by 100.0 before NumberParser formats it; for example, itemPrice
     * 1999 gives 19.99.
     */
    public String getItemPriceFormat() {
        return NumberParser.parseDivision(itemPrice, 100.d);
    }

    public String getPointPriceFormat() {
        return NumberParser.parseDivision(itemPointPrice, 100.d);
    }

    public String getItemOriginalPriceFormat() {
        return NumberParser.parseDivision(itemOriginalPrice, 100.d);
    }

    /**
     * Falls back to highPoint whenever itemPoint is zero or negative; for example, itemPoint 0
     * with highPoint 50 gives 50.
     */
    public int getGoodsPoint() {
        return itemPoint > 0 ? itemPoint : highPoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WeiShopCommodityBean that = (WeiShopCommodityBean) o;

        if (year != that.year) {
            return false;
        }
        if (dayInYear != that.dayInYear) {
            return false;
        }
        // Null-safe. As in ShopCommodityBeanV1, beans with default year and day and a null
        // timeOfString compare equal whatever their itemId.
        return timeOfString != null ? timeOfString.equals(that.timeOfString) : that.timeOfString == null;
    }

    @Override
    public int hashCode() {
        int result = year;
        result = 31 * result + dayInYear;
        result = 31 * result + (timeOfString != null ? timeOfString.hashCode() : 0);
        return result;
    }

    /**
     * Orders newest first by year, then by dayInYear. timeOfString is not consulted, so two
     * headers on the same day return 0.
     */
    @Override
    public int compareTo(WeiShopCommodityBean another) {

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
}
