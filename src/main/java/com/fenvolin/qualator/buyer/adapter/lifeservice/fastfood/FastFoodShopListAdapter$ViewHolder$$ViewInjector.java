/*
 * Fills the six view fields of FastFoodShopListAdapter$ViewHolder from a source through
 * ButterKnife's Finder, casting each to its declared type except line, and reset nulls all six.
 */
package com.fenvolin.qualator.buyer.adapter.lifeservice.fastfood;

import butterknife.ButterKnife.Finder;

public class FastFoodShopListAdapter$ViewHolder$$ViewInjector {
  public static void inject(Finder finder, final com.fenvolin.qualator.buyer.adapter.lifeservice.fastfood.FastFoodShopListAdapter$ViewHolder target, Object source) {
    target.shopLogo = (com.facebook.drawee.view.SimpleDraweeView) finder.findRequiredView(source, 2131296441, "field 'shopLogo'");
    target.textShopName = (android.widget.TextView) finder.findRequiredView(source, 2131296412, "field 'textShopName'");
    target.ratingBar = (android.widget.RatingBar) finder.findRequiredView(source, 2131296442, "field 'ratingBar'");
    target.textSoldCount = (android.widget.TextView) finder.findRequiredView(source, 2131296438, "field 'textSoldCount'");
    target.textShopInfo = (android.widget.TextView) finder.findRequiredView(source, 2131296443, "field 'textShopInfo'");
    // line uses the same id as the line field in CoffeeBrandAdapter$ViewHolder$$ViewInjector; each
    // lookup searches only its own source.
    target.line = finder.findRequiredView(source, 2131296426, "field 'line'");
  }

  /**
   * Clears the same fields that inject set.
   */
  public static void reset(com.fenvolin.qualator.buyer.adapter.lifeservice.fastfood.FastFoodShopListAdapter$ViewHolder target) {
    target.shopLogo = null;
    target.textShopName = null;
    target.ratingBar = null;
    target.textSoldCount = null;
    target.textShopInfo = null;
    target.line = null;
  }
}
