/*
 * Binds PickExtraActivity's grid and intro image to its fields and hooks the toolbar back button
 * to onBack. Each lookup fails with an error naming the quoted member if the ID is missing from
 * the layout, and reset nulls both fields.
 */
package com.fenvolin.qualator.buyer.activity;

import butterknife.ButterKnife.Finder;

import com.fenvolin.qualator.buyer.R;

public class PickExtraActivity$$ViewInjector {
  public static void inject(Finder finder, final com.fenvolin.qualator.buyer.activity.PickExtraActivity target, Object source) {
    target.gridView = (android.widget.GridView) finder.findRequiredView(source, R.id.gridview, "field 'gridView'");
    target.ivIntroPic = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_intro_pic, "field 'ivIntroPic'");
    finder.<android.view.View>findRequiredView(source, R.id.base_toolbar_back_btn, "method 'onBack'")
      .setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override
          public void onClick(
            android.view.View view) {
            target.onBack();
          }
        });
  }
  public static void reset(com.fenvolin.qualator.buyer.activity.PickExtraActivity target) {
    target.gridView = null;
    target.ivIntroPic = null;
  }
}
