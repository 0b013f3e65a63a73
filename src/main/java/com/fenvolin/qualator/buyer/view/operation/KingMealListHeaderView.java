package com.fenvolin.qualator.buyer.view.operation;

import android.widget.TextView;

import com.fenvolin.qualator.buyer.view.commodity.CommodityDescriptionView;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * The king-meal list page's header as its page fills it: the album picture, name and description.
 */
public interface KingMealListHeaderView {
    WdImageView getPicView();

    TextView getNameView();

    CommodityDescriptionView getDescView();
}
