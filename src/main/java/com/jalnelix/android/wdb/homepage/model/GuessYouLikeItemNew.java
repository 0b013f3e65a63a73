/*
 * Describes one goods item in the feed: prices, point pricing, tags, video fields, coupon and
 * buyer experience. The price getters pass the stored value with divisor 100.0 to
 * NumberParser.parseDivision. Equality compares five display fields, while the hash uses only
 * itemId.
 */
package com.jalnelix.android.wdb.homepage.model;

import android.text.TextUtils;

import com.facebook.common.util.HashCodeUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.List;

/**
 * 商品实体
 */
public class GuessYouLikeItemNew implements Serializable {

    public String itemId;

    public String itemImg;

    public String itemOriginalPrice;

    public String itemPrice;

    public int itemShowPrice;

    public String itemMainPic;

    public String itemName;

    public String adsk;

    public float monPay;

    public String spoor;

    //积分商品价格
    public String itemPointPrice;

    //是否是积分商品
    public int isPointPrice;

    //是否开启积分商品价格
    public boolean showPointPrice;

    public String shopRealtionContent;

    public int itemPoint;

    public long itemSoldout;

    public String itemSoldoutHidden;

    public String recommendReason;

    public boolean isFx;

    public String sk;

    public List<CommonTagInfo> commonTagList;

    /**
     * 视频相关
     */
    public String videoId;
    public String coverUrl;

    public List<ItemTagInfo> tagList;

    public List<ItemDiscountInfo> promotionList;

    public int numOfInstalments;

    public ExperienceInfo buyerExperienceInfo;

    public static class ExperienceInfo implements Serializable {
        public String feedId;
        public String recommendReason;
        public GoodShopItemsBean.SayingUser creator;
        public String description;

    }

    public ReduceCoupon reduce_coupon;



    public static class ReduceCoupon implements Serializable {
        public int shopId;
        public int couponId;
    }

    public static class ItemDiscountInfo {
        public String desc;
    }

    public static class ItemTagInfo implements Serializable {

        public int showType;

        public int type;

        public String data;

        public String name;
    }

    public static class CommonTagInfo {
        public String logo;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof GuessYouLikeItemNew) {
            GuessYouLikeItemNew likeItem = (GuessYouLikeItemNew) obj;
            // Equal only when id, main picture, price, name and original price all match.
            return (TextUtils.equals(itemId, likeItem.itemId) && TextUtils.equals(itemMainPic, likeItem.itemMainPic) && TextUtils.equals(itemPrice, likeItem.itemPrice) && TextUtils.equals(itemName, likeItem.itemName) && TextUtils.equals(itemOriginalPrice, likeItem.itemOriginalPrice));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing only itemId keeps equal objects on equal hashes, since equals already requires
        // matching itemIds.
        return HashCodeUtil.hashCode(itemId);
    }

    public String getFormatShowPrice() {
        // Unlike the other price getters, this one divides the int itemShowPrice rather than a
        // string field.
        return NumberParser.parseDivision(itemShowPrice, 100.0);
    }

    public String getFormatItemOriginalPrice() {
        return NumberParser.parseDivision(itemOriginalPrice, 100.0);
    }

    public String getPointPriceFormat() {
        String pointPrice = "";
        // A null or empty itemPointPrice gives an empty string instead of a parsed value.
        if (!TextUtils.isEmpty(itemPointPrice)) {
            pointPrice = NumberParser.parseDivision(itemPointPrice, 100.0);
        }

        return pointPrice;
    }

    public String getFormatItemPrice() {
        return NumberParser.parseDivision(itemPrice, 100.0);
    }

    /**
     * 是否是积分商品
     */
    public boolean hasPointPrice(){
        // Only the value 1 counts here, while getPointText accepts any non-zero isPointPrice.
        return isPointPrice == 1;
    }

    /**
     * 获取积分抵扣文案
     */
    public String getPointText(){
        String pointText = "";
        // Example: original price "1500" and point price "1000" give a difference of 500, passed
        // with 100.0 to parseDivision and wrapped as 积分抵…元. Equal prices, a null original price or
        // isPointPrice 0 give an empty string.
        if(isPointPrice != 0 && itemOriginalPrice != null && !itemOriginalPrice.equals(itemPointPrice)){
            try {
                // A null or non-numeric price makes Long.valueOf throw, and the catch then leaves
                // pointText empty.
                long pointPrice = Long.valueOf(itemOriginalPrice).longValue() - Long.valueOf(itemPointPrice).longValue();
                pointText = "积分抵" + NumberParser.parseDivision(pointPrice, 100.0)+"元";
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return pointText;
    }

}
