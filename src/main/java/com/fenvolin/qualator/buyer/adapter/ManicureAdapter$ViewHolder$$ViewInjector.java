/*
 * Looks up the three views of a ManicureAdapter row holder by id in the source and stores them:
 * the outer container and its two item slots. reset clears all three back to null.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.view.View;

import butterknife.ButterKnife;

public class ManicureAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ManicureAdapter$ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131296458, "field 'itemView'");
    target.itemView = view;
    view = finder.findRequiredView(source, 2131296460, "field 'subItem1'");
    target.subItem1 = view;
    view = finder.findRequiredView(source, 2131296461, "field 'subItem2'");
    target.subItem2 = view;
  }

  public static void reset(ManicureAdapter$ViewHolder target) {
    target.itemView = null;
    target.subItem1 = null;
    target.subItem2 = null;
  }
}
