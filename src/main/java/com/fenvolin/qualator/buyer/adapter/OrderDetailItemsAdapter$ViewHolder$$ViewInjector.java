/*
 * Binds the three TextView fields of OrderDetailItemsAdapter$ViewHolder to views found in a source
 * through ButterKnife's Finder, and reset clears them again.
 */
package com.fenvolin.qualator.buyer.adapter;

import butterknife.ButterKnife.Finder;

public class OrderDetailItemsAdapter$ViewHolder$$ViewInjector {
  public static void inject(Finder finder, final com.fenvolin.qualator.buyer.adapter.OrderDetailItemsAdapter$ViewHolder target, Object source) {
    // The quoted string names the target field for ButterKnife's error message when the source
    // holds no view with that id.
    target.textName = (android.widget.TextView) finder.findRequiredView(source, 2131296490, "field 'textName'");
    target.textPrice = (android.widget.TextView) finder.findRequiredView(source, 2131296491, "field 'textPrice'");
    target.textQuantity = (android.widget.TextView) finder.findRequiredView(source, 2131296492, "field 'textQuantity'");
  }

  /**
   * Nulls every field that inject set, so the holder no longer refers to the row's views.
   */
  public static void reset(com.fenvolin.qualator.buyer.adapter.OrderDetailItemsAdapter$ViewHolder target) {
    target.textName = null;
    target.textPrice = null;
    target.textQuantity = null;
  }
}
