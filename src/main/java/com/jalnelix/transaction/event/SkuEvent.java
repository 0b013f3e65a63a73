package com.jalnelix.transaction.event;

import com.jalnelix.transaction.vap.cart.model.SkuModel;

import java.io.Serializable;

/**
 * The buyer's sku choice: the chosen sku, count and pay type, sent from the sku dialog to the page
 * that opened it (goods detail, cart row).
 */
public class SkuEvent implements Serializable {
    public String skuItemId;
    public String skuId;
    public String skuTitle;
    public SkuModel skuModel;
    public int skuNum;
    public int minimumLimit;
    /** "1" fixed price, "2" point price. */
    public String priceType;
    /** 1 when the dialog was opened from a cart row. */
    public int fromType;
    /** What the opener handed in, for a cart row its ItemCartModel2. */
    public Object extra;
    public String itemBuyButonUpText;
    public String itemBuyButtonDownText;
    public String skuPromotion;
    public String skuPromotionTip;
}
