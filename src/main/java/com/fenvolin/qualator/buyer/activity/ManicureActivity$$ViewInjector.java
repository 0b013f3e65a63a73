/*
 * Binds the manicure list screen's list view, filter widget and filterStub to the activity's
 * fields by view id. findRequiredView fails if any of them is missing from the layout, and reset
 * clears the same three fields.
 */
package com.fenvolin.qualator.buyer.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.fenvolin.qualator.buyer.widget.filter.FilterWidget;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;

public class ManicureActivity$$ViewInjector {
  public static void inject(Finder finder, ManicureActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131296335, "field 'mListView'");
    target.mListView = (PullAndAutoLoadListView) view;
    view = finder.findRequiredView(source, 2131296322, "field 'filterWidget'");
    target.filterWidget = (FilterWidget) view;
    view = finder.findRequiredView(source, 2131296321, "field 'filterStub'");
    target.filterStub = view;
  }

  public static void reset(ManicureActivity target) {
    target.mListView = null;
    target.filterWidget = null;
    target.filterStub = null;
  }
}
