package com.fenvolin.qualator.buyer.view.operation;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * A king meal's row as its presenter fills it: the meal's picture, name, description, days left,
 * prices, sign-up button and the seller's recommended goods.
 */
public interface ListItemView {
    WdImageView getPicView();

    TextView getNameView();

    TextView getDescriptionView();

    TextView getLeftDayView();

    TextView getCurrentPriceView();

    TextView getOriginalPriceView();

    FreeFoodTasteSignUp getSignUpView();

    View getDividerView();

    ViewGroup getTitleArea();

    ViewGroup getCommodityArea();

    /** Opens the meal's goods page with this intent's extras. */
    void prepareIntent(Intent intent);
}
