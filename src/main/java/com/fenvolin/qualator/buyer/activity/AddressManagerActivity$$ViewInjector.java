/*
 * Binds AddressManagerActivity's address list, add-address row and scroll view into the target's
 * fields. It also sets click listeners on the add-address row and the back button. reset nulls the
 * three fields and leaves the listeners in place.
 */
package com.fenvolin.qualator.buyer.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife.Finder;

public class AddressManagerActivity$$ViewInjector {
  public static void inject(Finder finder, final com.fenvolin.qualator.buyer.activity.AddressManagerActivity target, Object source) {
    View view;
    target.listAddress = (ListView) finder.findRequiredView(source, 2131296316, "field 'listAddress'");
    // As its description string says, this one view fills mLayoutAddAddress and also takes a click
    // listener.
    view = finder.findRequiredView(source, 2131296517, "field 'mLayoutAddAddress' and method 'forwardAddAddress'");
    target.mLayoutAddAddress = (RelativeLayout) view;
    view.setOnClickListener(new ListClickListener(target));
    target.scrollView = (ScrollView) finder.findRequiredView(source, 2131296315, "field 'scrollView'");
    view = finder.findRequiredView(source, 2131296311, "method 'onBack'");
    view.setOnClickListener(new CancelListener(target));
  }

  public static void reset(com.fenvolin.qualator.buyer.activity.AddressManagerActivity target) {
    target.listAddress = null;
    target.mLayoutAddAddress = null;
    target.scrollView = null;
  }
}
