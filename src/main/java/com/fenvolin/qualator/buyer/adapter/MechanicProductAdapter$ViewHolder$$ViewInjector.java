/*
 * Binds the five widgets of a product row to the holder's fields: inject looks up each one in
 * source through the ButterKnife finder and casts it to its field type, and reset clears every
 * field again.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class MechanicProductAdapter$ViewHolder$$ViewInjector {
  /**
   * findRequiredView fails instead of returning null when a view is absent, and the quoted field
   * name goes into that failure's message.
   */
  public static void inject(Finder finder, final MechanicProductAdapter.ViewHolder target, Object source) {
    target.textName = (TextView) finder.findRequiredView(source, 2131296366, "field 'textName'");
    target.textPrice = (TextView) finder.findRequiredView(source, 2131296367, "field 'textPrice'");
    target.textOriginalPrice = (TextView) finder.findRequiredView(source, 2131296475, "field 'textOriginalPrice'");
    target.textDiscountInfo = (TextView) finder.findRequiredView(source, 2131296476, "field 'textDiscountInfo'");
    target.btnOrder = (Button) finder.findRequiredView(source, 2131296477, "field 'btnOrder'");
  }

  public static void reset(MechanicProductAdapter.ViewHolder target) {
    target.textName = null;
    target.textPrice = null;
    target.textOriginalPrice = null;
    target.textDiscountInfo = null;
    target.btnOrder = null;
  }
}
