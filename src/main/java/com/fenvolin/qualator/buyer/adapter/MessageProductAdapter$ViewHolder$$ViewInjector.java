/*
 * Binds a product row's image view, four text views and order button to the holder's fields via
 * the ButterKnife finder; reset nulls all six fields so the holder no longer references the row's
 * views.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.facebook.drawee.view.SimpleDraweeView;

public class MessageProductAdapter$ViewHolder$$ViewInjector {
  /**
   * A missing view makes findRequiredView fail rather than leave a field null, and the failure
   * names the field in its message.
   */
  public static void inject(Finder finder, final MessageProductAdapter.ViewHolder target, Object source) {
    target.ivProduct = (SimpleDraweeView) finder.findRequiredView(source, 2131296480, "field 'ivProduct'");
    target.textProductName = (TextView) finder.findRequiredView(source, 2131296366, "field 'textProductName'");
    target.textProductPrice = (TextView) finder.findRequiredView(source, 2131296367, "field 'textProductPrice'");
    target.textDiscountInfo = (TextView) finder.findRequiredView(source, 2131296369, "field 'textDiscountInfo'");
    target.textProductSuitable = (TextView) finder.findRequiredView(source, 2131296481, "field 'textProductSuitable'");
    target.btnOrder = (Button) finder.findRequiredView(source, 2131296327, "field 'btnOrder'");
  }

  public static void reset(MessageProductAdapter.ViewHolder target) {
    target.ivProduct = null;
    target.textProductName = null;
    target.textProductPrice = null;
    target.textDiscountInfo = null;
    target.textProductSuitable = null;
    target.btnOrder = null;
  }
}
