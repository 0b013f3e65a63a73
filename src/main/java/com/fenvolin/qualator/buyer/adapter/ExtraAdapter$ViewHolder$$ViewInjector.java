/*
 * Binds the three row widgets of an ExtraAdapter holder. inject looks up each required view by id
 * in the given source, casts it to the field's type and stores it. reset sets the same three
 * fields back to null so the holder no longer references the views.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ExtraAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ExtraAdapter$ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131296493, "field 'cbState'");
    target.cbState = (ImageView) view;
    view = finder.findRequiredView(source, 2131296494, "field 'textSelection'");
    target.textSelection = (TextView) view;
    view = finder.findRequiredView(source, 2131296495, "field 'textSubSelection'");
    target.textSubSelection = (TextView) view;
  }

  public static void reset(ExtraAdapter$ViewHolder target) {
    target.cbState = null;
    target.textSelection = null;
    target.textSubSelection = null;
  }
}
