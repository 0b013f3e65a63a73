/*
 * Recommended-goods bean with prices in cents, point-price fields and text or image tags. The
 * format methods turn the cent fields into display strings and fall back to other fields when a
 * point price, point count or image is missing. equals, hashCode and compareTo look only at the
 * date fields, so sorting these beans puts the newest day first.
 */
package com.jalnelix.android.wdb.goods.model.Recommendation;

import android.text.TextUtils;

import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 推荐商品实体数据
 */
public class WeiShopCommodityBean extends RecommendationBaseBean implements Serializable, Comparable<WeiShopCommodityBean> {
    public String itemId;//商品Id
    public String itemImg;//商品图片
    public String itemMainPic;//商品主图
    public int itemSoldout;//商品已售
    public int itemDiscount;//商品折扣
    public String itemName;//商品名称
    public long itemPrice;//商品现价，单位：分
    public long itemOriginalPrice;//商品原价，单位：分
    public int itemPoint;
    public String itemStock;//商品库存
    public List<String> tags = new ArrayList<>();

    public int freeShipping;//包邮

    public int dayInYear;
    public String timeOfString;
    public int year;
    public long time;

    public int maxJoinCount;
    public String regularCustomerText;//"文案，回头客，老客"
    public int shopUpdateType;//"更新频率类型"
    public String adsk;
    public int adIcon;   //广告图标

    public int isPointPrice;// 是否是积分商品, 1：是,0否
    public long itemPointPrice;//积分价
    public long itemPointLowPrice;//最低价
    public int highPoint;
    public String spoor;

    public List<CommonTag> commonTagList = new ArrayList<>();

    /**
     * TYPE_TEXT and TYPE_IMG are String constants, matching the String showType field, unlike the
     * int constants in PrimeItem's tags.
     */
    public static class CommonTag implements Serializable {
        public final static String TYPE_TEXT = "0";
        public final static String TYPE_IMG = "1";
        public String logo;
        public String title;
        public String tagDesc;
        public String showType;
        public long tagId;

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
    /**
     * 商品现价，单位分
     */
    public String getItemPriceFormat() {
        // For example, itemPrice 1990 is handed to parseDivision with the divisor 100.0, which
        // corresponds to 19.9 in whole units.
        return NumberParser.parseDivision(itemPrice, 100.0);
    }

    /**
     * 商品积分价，积分价无效时使用最低价，单位分
     */
    public String getPointPriceFormat() {
        // Any non-positive point price falls back, not just 0: itemPointPrice 0 or -1 with
        // itemPointLowPrice 500 formats 500.
        return NumberParser.parseDivision(itemPointPrice <= 0 ? itemPointLowPrice : itemPointPrice, 100.0);
    }

    /**
     * 商品原价，单位分
     */
    public String getItemOriginalPriceFormat() {
        return NumberParser.parseDivision(itemOriginalPrice, 100.0);
    }

    public int getGoodsPoint() {
        // Uses the same fallback as the point price: itemPoint 0 with highPoint 30 returns 30,
        // while a positive itemPoint is returned unchanged.
        return itemPoint <= 0 ? highPoint : itemPoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WeiShopCommodityBean that = (WeiShopCommodityBean) o;

        // Item fields such as itemId and price are ignored, so two different goods with the same
        // year, dayInYear and timeOfString are equal. hashCode combines the same three fields to
        // stay consistent with this.
        if (year != that.year) return false;
        if (dayInYear != that.dayInYear) return false;
        return timeOfString != null ? timeOfString.equals(that.timeOfString) : that.timeOfString == null;
    }

    @Override
    public int hashCode() {
        int result = year;
        result = 31 * result + dayInYear;
        result = 31 * result + (timeOfString != null ? timeOfString.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(WeiShopCommodityBean compareBean) {
        if (this == compareBean) {
            return 0;
        }
        if (compareBean == null || getClass() != compareBean.getClass()) {
            return 1;
        }
        // Newest first: a larger year, or the same year with a larger dayInYear, returns -1.
        // timeOfString is not compared, so two beans on the same day return 0 even when equals is
        // false. A null or different-class argument returns 1.
        if (this.year > compareBean.year) {
            return -1;
        } else if(this.year < compareBean.year){
            return 1;
        } else {
            if (this.dayInYear > compareBean.dayInYear) {
                return -1;
            } else if(this.dayInYear < compareBean.dayInYear){
                return 1;
            } else {
                return 0;
            }
        }
    }

    public String getImgUrl() {
        // TextUtils.isEmpty covers both null and "", so either case falls back to itemMainPic,
        // which may itself be null.
        if (!TextUtils.isEmpty(itemImg)) {
            return itemImg;
        }
        return itemMainPic;
    }

    public boolean getIsPointPrice(){
        // Only the value 1 counts as a point item; 0 or any other number gives false.
        return isPointPrice==1 ? true : false;
    }
}
