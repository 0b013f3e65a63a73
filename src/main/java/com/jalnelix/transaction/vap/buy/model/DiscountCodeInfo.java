package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * A promo code exchanged for a discount.
 */
public class DiscountCodeInfo implements Serializable {
    public String promoCode;
    public int isChecked;
    public String discount_id;
    public String title;
    public String discount_desc;
    public String getPromoCode() {
        return promoCode;
    }
    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }
    public int getIsChecked() {
        return isChecked;
    }
    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }
    public String getDiscount_id() {
        return discount_id;
    }
    public String getTitle() {
        return title;
    }
    public String getDiscount_desc() {
        return discount_desc;
    }
}
