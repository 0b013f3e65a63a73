/*
 * Fills the seven view fields of CoffeeBrandAdapter$ViewHolder from a source through ButterKnife's
 * Finder, including the logo SimpleDraweeView and the plain View fields mask and line; reset sets
 * each field back to null.
 */
package com.fenvolin.qualator.buyer.adapter.lifeservice.coffee;

import butterknife.ButterKnife.Finder;

public class CoffeeBrandAdapter$ViewHolder$$ViewInjector {
  public static void inject(Finder finder, final com.fenvolin.qualator.buyer.adapter.lifeservice.coffee.CoffeeBrandAdapter$ViewHolder target, Object source) {
    // mask and line are declared as plain View, so no cast is applied; every other field is cast
    // to its declared type.
    target.mask = finder.findRequiredView(source, 2131296427, "field 'mask'");
    target.coffeeLogo = (com.facebook.drawee.view.SimpleDraweeView) finder.findRequiredView(source, 2131296422, "field 'coffeeLogo'");
    target.textCoffeeBrand = (android.widget.TextView) finder.findRequiredView(source, 2131296423, "field 'textCoffeeBrand'");
    target.btnBuy = (android.widget.TextView) finder.findRequiredView(source, 2131296424, "field 'btnBuy'");
    target.coffeeBrandView = (android.widget.RelativeLayout) finder.findRequiredView(source, 2131296421, "field 'coffeeBrandView'");
    target.line = finder.findRequiredView(source, 2131296426, "field 'line'");
    target.textHint = (android.widget.TextView) finder.findRequiredView(source, 2131296425, "field 'textHint'");
  }

  /**
   * Clears the same seven fields, so the holder no longer keeps the row's views.
   */
  public static void reset(com.fenvolin.qualator.buyer.adapter.lifeservice.coffee.CoffeeBrandAdapter$ViewHolder target) {
    target.mask = null;
    target.coffeeLogo = null;
    target.textCoffeeBrand = null;
    target.btnBuy = null;
    target.coffeeBrandView = null;
    target.line = null;
    target.textHint = null;
  }
}
