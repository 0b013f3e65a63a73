package com.fenvolin.qualator.buyer.activity.lifeservice.coffee;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

/** Set of injection methods. */
public class CoffeeBrandListActivity$$ViewInjector {
  /**
   * Injects the views of {@code target}.
   *
   * @param finder The object that provides access to the View objects.
   * @param target The object into which the views will be injected.
   * @param source The object the views are looked up in.
   */
  public static void inject(ButterKnife.Finder finder, final CoffeeBrandListActivity target, Object source) {
    View view;
    // Field and method binding for fields with bindings.
    view = finder.findRequiredView(source, 2131296317, "field 'listView'");
    target.listView = (ListView) view;
  }

  /**
   * Resets all injected fields in {@code target}.
   *
   * @param target The object from which injections should be cleared.
   */
  public static void reset(CoffeeBrandListActivity target) {
    // Clears the reference so the view is no longer held by the activity.
    target.listView = null;
  }
}
