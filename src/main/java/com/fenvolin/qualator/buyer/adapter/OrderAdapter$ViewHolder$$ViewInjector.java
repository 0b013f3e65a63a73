/*
 * Binds an order row's type icon, five text views, an uncast cancel view and a pay button to the
 * holder's fields through the ButterKnife finder; reset nulls all eight fields.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class OrderAdapter$ViewHolder$$ViewInjector {
  public static void inject(Finder finder, final OrderAdapter.ViewHolder target, Object source) {
    target.ivType = (ImageView) finder.findRequiredView(source, 2131296482, "field 'ivType'");
    target.textTitle = (TextView) finder.findRequiredView(source, 2131296483, "field 'textTitle'");
    target.textPrice = (TextView) finder.findRequiredView(source, 2131296484, "field 'textPrice'");
    target.textTime = (TextView) finder.findRequiredView(source, 2131296485, "field 'textTime'");
    target.textState = (TextView) finder.findRequiredView(source, 2131296486, "field 'textState'");
    // No cast is applied because the holder declares this field as a plain View, so any widget
    // type with this id satisfies it.
    target.cancelView = finder.findRequiredView(source, 2131296488, "field 'cancelView'");
    target.textCost = (TextView) finder.findRequiredView(source, 2131296487, "field 'textCost'");
    target.btnPay = (Button) finder.findRequiredView(source, 2131296489, "field 'btnPay'");
  }

  public static void reset(OrderAdapter.ViewHolder target) {
    target.ivType = null;
    target.textTitle = null;
    target.textPrice = null;
    target.textTime = null;
    target.textState = null;
    target.cancelView = null;
    target.textCost = null;
    target.btnPay = null;
  }
}
