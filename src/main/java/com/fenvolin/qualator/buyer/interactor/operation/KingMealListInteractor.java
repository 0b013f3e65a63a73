package com.fenvolin.qualator.buyer.interactor.operation;

import android.content.Intent;

import com.fenvolin.qualator.buyer.model.operation.KingMealItem;
import com.fenvolin.qualator.buyer.util.PriceFormatUtil;

/**
 * The meal of one king-meal row: whether the buyer may still sign up for it, its prices as shown
 * and the intent of its goods page.
 */
public class KingMealListInteractor {

    private KingMealItem item;

    public void setItem(KingMealItem item) {
        this.item = item;
    }

    public KingMealItem getItem() {
        return item;
    }

    /** Open while days are left and the buyer hasn't signed up. */
    public boolean canSignUp() {
        return item != null && !item.enroll && item.leftDay > 0;
    }

    /** A price in fen as yuan, or "" when the meal gives none. */
    public String formatPrice(Long fen) {
        return fen == null ? "" : PriceFormatUtil.formatPrice(fen.longValue(), 100.0);
    }

    /** The meal's goods page, or null when the meal names no goods. */
    public Intent getDetailIntent() {
        if (item == null || item.itemId == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.putExtra("product_id", item.itemId);
        return intent;
    }
}
