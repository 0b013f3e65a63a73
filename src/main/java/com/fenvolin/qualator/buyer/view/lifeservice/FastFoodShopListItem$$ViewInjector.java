/*
 * Binds the five view fields of FastFoodShopListItem. inject looks each view up by id in source
 * through a ButterKnife Finder and casts it to the field's type, and reset sets every field back
 * to null.
 */
package com.fenvolin.qualator.buyer.view.lifeservice;

import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.widget.CountAddAndReduceWidget;

public class FastFoodShopListItem$$ViewInjector
{

    public static void inject(Finder finder, FastFoodShopListItem target, Object source)
    {
        // findRequiredView throws if the id is not found, using the quoted field description in
        // its message. A view of the wrong type fails at the cast instead.
        target.wdbCommodityLogo = (SimpleDraweeView)finder.findRequiredView(source, 0x7f0900b4, "field 'wdbCommodityLogo'");
        target.textName = (TextView)finder.findRequiredView(source, 0x7f0900b5, "field 'textName'");
        target.textSoldCount = (TextView)finder.findRequiredView(source, 0x7f0900b6, "field 'textSoldCount'");
        target.textPrice = (TextView)finder.findRequiredView(source, 0x7f0900b7, "field 'textPrice'");
        target.countWidget = (CountAddAndReduceWidget)finder.findRequiredView(source, 0x7f0900b8, "field 'countWidget'");
    }

    public static void reset(FastFoodShopListItem target)
    {
        target.wdbCommodityLogo = null;
        target.textName = null;
        target.textSoldCount = null;
        target.textPrice = null;
        target.countWidget = null;
    }
}
