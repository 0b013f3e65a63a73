/*
 * Serializable model of one shop item, with prices and point values held as longs and ints,
 * point-deduction flags, tags and a timestamp used for day grouping. The format getters pass those
 * longs with divisor 100 to NumberParser.parseDivision. The point getters fall back from the
 * primary field to a secondary one when the primary is not positive.
 * WeiShopUpdateAndDiscountVapModel.parseResponse fills year, dayInYear and timeOfString from time,
 * and equals, hashCode and compareTo depend on those derived fields, so they carry little meaning
 * before that pass.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import android.text.TextUtils;

import com.fenvolin.qualator.buyer.model.BaseShopCommodityBean;
import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeiShopCommodityBean extends BaseShopCommodityBean implements Serializable, Comparable<WeiShopCommodityBean> {

    public long itemPrice;
    public long itemOriginalPrice;
    public String itemId;
    public String itemName;
    public String itemImg;
    public String itemMainPic;
    /**
     * Epoch milliseconds, since parseResponse wraps it in a Date; the source of year and
     * dayInYear.
     */
    public long time;
    /**
     * Calendar year derived from time by parseResponse; stays zero until then.
     */
    public int year;
    /**
     * Calendar DAY_OF_YEAR of time, 1-based, set together with year.
     */
    public int dayInYear;
    /**
     * Display label for the item's day, set by parseResponse or passed to a constructor, and part
     * of equals and hashCode.
     */
    public String timeOfString;
    public int itemPoint;
    public int highPoint;
    public long itemPointPrice;
    public long itemPointLowPrice;
    public int isPointPrice;//是否可以积分抵扣，1可以，0不可以
    public int freeShipping;
    public int shopUpdateType;
    public String spoor;
    public int maxJoinCount;
    /**
     * Both lists start empty rather than null, so callers can add to them without a check.
     */
    public List<String> tags = new ArrayList<>();
    public List<CommonTag> commonTagList = new ArrayList<>();
    public String itemStock;
    public int itemSoldout;
    public int itemDiscount; //是否为商铺折扣商品

    /**
     * The default constructor marks type 1 and the String-only one marks 0; the other two take
     * type explicitly.
     */
    public WeiShopCommodityBean() {
        this.type = 1;
    }

    public WeiShopCommodityBean(String time) {
        this.type = 0;
        this.timeOfString = time;
    }

    public WeiShopCommodityBean(int type) {
        this.type = type;
    }

    public WeiShopCommodityBean(String time, int type) {
        this.type = type;
        this.timeOfString = time;
    }

    public String getItemPriceFormat() {
        return NumberParser.parseDivision(itemPrice, 100d);
    }

    /**
     * Uses itemPointLowPrice whenever itemPointPrice is zero or negative, e.g. values 0 and 500
     * pass 500.
     */
    public String getPointPriceFormat() {
        return NumberParser.parseDivision(itemPointPrice > 0 ? itemPointPrice : itemPointLowPrice, 100d);
    }

    //商品原价
    public String getItemOriginalPriceFormat() {
        return NumberParser.parseDivision(itemOriginalPrice, 100d);
    }

    public int getGoodsPoint() {
        // Same fallback for points: itemPoint 0 with highPoint 30 returns 30.
        return itemPoint > 0 ? itemPoint : highPoint;
    }

    /**
     * Returns "" unless points are allowed, the original price is non-zero and it differs from
     * the point price. The text shows the gap, e.g. original 1000 and point price 800 give 200,
     * passed with divisor 100. Any non-zero isPointPrice passes here, while getIsPointPrice needs
     * exactly 1. Like getPointPriceFormat, it falls back to itemPointLowPrice.
     */
    public String getPointText() {
        long pointPrice = itemPointPrice > 0 ? itemPointPrice : itemPointLowPrice;
        if (!(isPointPrice == 0 || itemOriginalPrice == 0 || itemOriginalPrice == pointPrice)) {
            StringBuilder pointText = new StringBuilder();
            pointText.append("积分抵");
            pointText.append(NumberParser.parseDivision(itemOriginalPrice - pointPrice, 100d));
            pointText.append("元");
            return pointText.toString();
        }
        return "";
    }

    /**
     * Identity is the day, not the item: two different items with the same year, dayInYear and
     * label are equal, which matters if these beans go into sets or serve as map keys.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WeiShopCommodityBean that = (WeiShopCommodityBean) o;

        if (year != that.year) return false;
        if (dayInYear != that.dayInYear) return false;
        return timeOfString != null ? timeOfString.equals(that.timeOfString) : that.timeOfString == null;

    }

    /**
     * Uses exactly the fields equals compares, so equal beans always share a hash code.
     */
    @Override
    public int hashCode() {
        int result = year;
        result = 31 * result + dayInYear;
        result = 31 * result + (timeOfString != null ? timeOfString.hashCode() : 0);
        return result;
    }

    /**
     * Orders the newest day first, so a larger year, or the same year with a larger dayInYear,
     * returns -1; e.g. 2024 day 10 against 2023 day 300 gives -1. A null or other-class argument
     * returns 1, so this sorts after it. The same day returns 0 whatever timeOfString holds.
     */
    @Override
    public int compareTo(WeiShopCommodityBean another) {
        if (this == another) {
            return 0;
        } else if (another == null || getClass() != another.getClass()) {
            return 1;
        }
        if (this.year > another.year) {
            return -1;
        } else if (this.year < another.year) {
            return 1;
        } else {
            if (this.dayInYear > another.dayInYear) {
                return -1;
            } else if (this.dayInYear < another.dayInYear) {
                return 1;
            } else {
                if (this.dayInYear == another.dayInYear) {
                    return 0;
                }
            }

        }
        return 0;
    }

    public String getImgUrl() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls through to itemMainPic,
        // which may itself be null.
        if (!TextUtils.isEmpty(itemImg)) {
            return itemImg;
        } else {
            return itemMainPic;
        }
    }

    /**
     * Any value other than 1, such as 2 or -1, gives false here.
     */
    public boolean getIsPointPrice() {
        return isPointPrice == 1;
    }

    public void mockTag() {
        if (Math.random() > 0.5) {
            CommonTag commonTag = new CommonTag();
            commonTag.setTitle("女王节");
            commonTag.setShowType("0");
            commonTagList.add(commonTag);
        }
        if (Math.random() > 0.5) {
            CommonTag commonTag = new CommonTag();
            commonTag.setLogo("https://si.geilicdn.com/hz_img_559000000163726474cb0a02853e_144_45_unadjust.png");
            commonTag.setShowType("1");
            commonTagList.add(commonTag);
        }

    }


    /**
     * Tag attached to an item, with plain getters and setters. The show-type constants are
     * strings, so showType is matched as text, e.g. "1" rather than 1.
     */
    public static class CommonTag implements Serializable {
        public static final String TYPE_TEXT = "0";
        public static final String TYPE_IMG = "1";
        public long tagId;
        public String logo;
        public String title;
        public String tagDesc;
        public String showType;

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
}
