package com.fenvolin.qualator.buyer.view.operation;

import com.fenvolin.qualator.buyer.model.operation.KingMealItem;

/**
 * The king-meal list page as its rows tell it of a sign-up tap.
 */
public interface KingMealItemView {
    void onSignUpClick(KingMealItem item);
}
