/*
 * Data model for one shop coupon as a row in a coupon list: the fields hold display text for
 * amount, threshold, scope and validity, plus the buyer's fetch status and flags. itemType picks
 * how the row is drawn. It defaults to a plain coupon item, and the two title constants mark
 * header rows for the unfetched and already-fetched groups.
 */
package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;
import java.util.List;

public class ShopCouponModel implements Serializable {
    public static final int UNFETCHED_BUYER_COUPON_TITLE = 0;
    public static final int ALREADY_FETCHED_BUYER_COUPON_TITLE = 1;

    public static final int COUPON_ITEM = 2;
    public static final int COUPON_PRICE_ITEM = 3;

    /**
     * 买家领券状态
     */
    public static final int COUPON_STATUS_UNCOLLECTED = 0;//未领取
    /**
     * The status values are not in display order: "all taken" is 2 and "already owned" is 3, so
     * compare against these constants rather than by ordering.
     */
    public static final int COUPON_STATUS_COLLECTED = 1;//首次领取
    public static final int COUPON_STATUS_HAS_BUYER = 3;//已拥有（已过期等不可领取)
    public static final int COUPON_STATUS_ALL_OVER = 2;//已领完


    public String type;//类型(默认)

    public String shopId;

    public long couponId;//优惠券Id

    public String headPriceText;//头部文字

    public String tailPriceText;//尾部文字

    public String leftPriceUnitText;//左边价格文字

    public String rightPriceUnitText;//右边文字

    public float reduce;//减免的金额

    public String reduceText;//减免的金额文字

    public String thresholdText;//使用门槛文案

    public String couponTypeText;//折扣或减现

    public String scopeText;//使用范围文案

    public String startTimeStr;//起始时间

    public String endTimeStr;//结束时间

    public float full;//满多少钱

    /**
     * New instances are plain coupon rows until a caller sets a title or price item type.
     */
    public int itemType = COUPON_ITEM;//类型(默认)

    public String retailId;

    public String flagImg;//标记图片

    public String tipsText;//文本提示

    public boolean dropDownShow = false;//下拉

    public List<String> dropDownTextList;//下拉文本列表

    public String couponTitle4Buyer;//买家领取状态标题

    public String jumpUrl;

    /**
     * 买家领券状态
     */
    public int buyerFetchStatus;

    /**
     * 不限门槛
     */
    public boolean nonThreshold;


    /**
     * Boxed, so it can be null when absent; unboxing it to int in that case throws
     * NullPointerException.
     */
    public Integer bizType;

    /**
     * APP专享
     */
    public boolean appOnly;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }


}
