/*
 * Binds the POI name and address TextViews of SeachAddressAdapter$ViewHolder from a source through
 * ButterKnife's Finder, and reset nulls both.
 */
package com.fenvolin.qualator.buyer.adapter;

import butterknife.ButterKnife.Finder;

public class SeachAddressAdapter$ViewHolder$$ViewInjector {
  public static void inject(Finder finder, final com.fenvolin.qualator.buyer.adapter.SeachAddressAdapter$ViewHolder target, Object source) {
    target.textPoiName = (android.widget.TextView) finder.findRequiredView(source, 2131296496, "field 'textPoiName'");
    target.textPoiAddress = (android.widget.TextView) finder.findRequiredView(source, 2131296497, "field 'textPoiAddress'");
  }

  /**
   * This must undo exactly what inject set, so a field added to the holder needs a line in both
   * methods.
   */
  public static void reset(com.fenvolin.qualator.buyer.adapter.SeachAddressAdapter$ViewHolder target) {
    target.textPoiName = null;
    target.textPoiAddress = null;
  }
}
