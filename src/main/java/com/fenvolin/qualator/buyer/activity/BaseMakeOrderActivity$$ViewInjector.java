/*
 * Binds BaseMakeOrderActivity's content view and loading view by resource id, and reset clears
 * both references; neither view gets a listener.
 */
package com.fenvolin.qualator.buyer.activity;

import butterknife.ButterKnife.Finder;

import com.fenvolin.qualator.buyer.view.LoadingInfoView;

public class BaseMakeOrderActivity$$ViewInjector {
  public static void inject(Finder finder, com.fenvolin.qualator.buyer.activity.BaseMakeOrderActivity target, Object source) {
    // contentView is stored as a plain View, with no cast.
    target.contentView = finder.findRequiredView(source, 2131296326, "field 'contentView'");
    target.loadingInfoView = (LoadingInfoView) finder.findRequiredView(source, 2131296324, "field 'loadingInfoView'");
  }

  public static void reset(com.fenvolin.qualator.buyer.activity.BaseMakeOrderActivity target) {
    target.contentView = null;
    target.loadingInfoView = null;
  }
}
