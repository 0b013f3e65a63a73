package com.fenvolin.qualator.buyer.view.operation;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.view.commodity.CommodityDescriptionView;

/**
 * The 0-yuan tasting page's header as its page fills it: the theme picture, name and description.
 */
public interface FreeFoodTasteHeaderView {
    SimpleDraweeView getImage();

    TextView getTitle();

    CommodityDescriptionView getDescription();
}
