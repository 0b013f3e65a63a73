package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;
import java.util.List;

/**
 * One choice of a discount (coupon, gift card, promotion) on the order page.
 */
public class Option implements Serializable {
    public String id;
    public String title;
    public int isChecked;
    public Object extend;
    public int isDiscountLine;
    public int viewType;
    public String unableReason;
    public List<String> itemImgs;
    public int isRandom;
    public String minAmount;
    public String maxAmount;
    public String reduce;
    public String discountType;
    public String scopeText;
    public String fullThreshold;
    public String useTimeText;
    public String jumpTxt;
    public String jumpUrl;
    public boolean needMakeup;
    public String currentShopId;
    public String couponOwnerId;
    public String couponId;
    public String endTime;
    public String desc;
    public String headPriceText;
    public String tailPriceText;
    public String leftPriceText;
    public String rightPriceText;
    public String couponTitle;
    public String tipsText;
    public String balance;
    public int gift_card_type;
    public String gift_card_url;
    public String gift_card_color;
    public String getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public int getIsChecked() {
        return isChecked;
    }
    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }
    public Object getExtend() {
        return extend;
    }
    public int getViewType() {
        return viewType;
    }
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
