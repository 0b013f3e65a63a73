package com.fenvolin.qualator.buyer.model.operation;

import android.content.Intent;

import com.fenvolin.qualator.buyer.util.PriceFormatUtil;

/**
 * The dish of one free tasting row: whether the buyer may still sign up for it, its price as shown
 * and the intent of its goods page.
 */
public class FreeFoodTasteModel {

    private FreeFoodTasteItemBean item;

    public void setItem(FreeFoodTasteItemBean item) {
        this.item = item;
    }

    public FreeFoodTasteItemBean getItem() {
        return item;
    }

    public boolean canSignUp() {
        return item != null && !item.enroll;
    }

    /** The price in fen as yuan, or "" when the dish gives none. */
    public String getPriceText() {
        return item == null || item.price == null ? "" : PriceFormatUtil.formatPrice(item.price.longValue(), 100.0);
    }

    /** The dish's goods page, or null when the dish names no goods. */
    public Intent getDetailIntent() {
        if (item == null || item.itemId == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.putExtra("product_id", item.itemId);
        return intent;
    }
}
