package com.fenvolin.qualator.buyer.activity.operation;

/**
 * The king-meal list as the sign-up dialog's presenter tells it of a sign-up.
 */
public interface KingMealView {
    /** Binds the row of this shop's meal again. */
    void updateItemView(String kingMealId, String shopId);
}
