/*
 * Binds the listView field of a PopupManicureStyleWindow for ButterKnife by looking the list up by
 * resource id in source, and reset clears it.
 */
package com.fenvolin.qualator.buyer.dialog;

import android.widget.ListView;

import butterknife.ButterKnife.Finder;

public class PopupManicureStyleWindow$$ViewInjector {
  public static void inject(Finder finder, com.fenvolin.qualator.buyer.dialog.PopupManicureStyleWindow target, Object source) {
    target.listView = (ListView) finder.findRequiredView(source, 2131296527, "field 'listView'");
  }

  public static void reset(com.fenvolin.qualator.buyer.dialog.PopupManicureStyleWindow target) {
    target.listView = null;
  }
}
