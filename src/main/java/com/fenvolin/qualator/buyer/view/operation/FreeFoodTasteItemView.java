package com.fenvolin.qualator.buyer.view.operation;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A free tasting's row as its presenter fills it: the dish's picture, name, price, sign-up count,
 * status, level and sign-up button.
 */
public interface FreeFoodTasteItemView {
    SimpleDraweeView getImage();

    TextView getTitle();

    TextView getPrice();

    TextView getCount();

    TextView getStatus();

    TextView getTagText();

    FreeFoodTasteSignUp getSignUpButton();

    View getDivider();

    ViewGroup getInfoContainer();

    ViewGroup getActionContainer();

    /** Opens the dish's goods page with this intent's extras. */
    void openDetail(Intent intent);
}
