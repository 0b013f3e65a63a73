package com.fenvolin.qualator.buyer.activity.lifeservice.fastfood;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvolin.qualator.buyer.widget.filter.FilterWidget;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;

/** Set of injection methods. */
public class FastFoodShopListActivity$$ViewInjector {
  /**
   * Injects the views of {@code target}.
   *
   * @param finder The object that provides access to the View objects.
   * @param target The object into which the views will be injected.
   * @param source The object the views are looked up in.
   */
  public static void inject(ButterKnife.Finder finder, final FastFoodShopListActivity target, Object source) {
    View view;
    // Field and method binding for fields with bindings.
    view = finder.findRequiredView(source, 2131296317, "field 'listView'");
    target.listView = (PullAndAutoLoadListView) view;
    view = finder.findRequiredView(source, 2131296322, "field 'filterWidget'");
    target.filterWidget = (FilterWidget) view;
    view = finder.findRequiredView(source, 2131296321, "field 'filterStub'");
    // filterStub and lineFilter are plain Views, so no cast is needed.
    target.filterStub = view;
    view = finder.findRequiredView(source, 2131296320, "field 'lineFilter'");
    target.lineFilter = view;
  }

  /**
   * Resets all injected fields in {@code target}.
   *
   * @param target The object from which injections should be cleared.
   */
  public static void reset(FastFoodShopListActivity target) {
    // Clears every injected view reference.
    target.listView = null;
    target.filterWidget = null;
    target.filterStub = null;
    target.lineFilter = null;
  }
}
