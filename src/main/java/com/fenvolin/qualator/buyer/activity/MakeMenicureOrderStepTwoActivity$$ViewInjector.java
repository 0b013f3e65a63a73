/*
 * Binds the step-two order screen's views and clicks onto the activity by view id. The base order
 * screen's binder runs first, so inherited fields are set before this screen adds its manicurist
 * list and its back and submit buttons. reset likewise clears the base fields first, then
 * listManicurist.
 */
package com.fenvolin.qualator.buyer.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

public class MakeMenicureOrderStepTwoActivity$$ViewInjector {
  public static void inject(Finder finder, final MakeMenicureOrderStepTwoActivity target, Object source) {
    BaseMakeOrderActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, 2131296334, "field 'listManicurist'");
    target.listManicurist = (ListView) view;
    view = finder.findRequiredView(source, 2131296311, "method 'onBack'");
    // The debouncing listener drops a tap that arrives while an earlier tap is still being
    // handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onBack();
        }
      });
    view = finder.findRequiredView(source, 2131296327, "method 'makeOrder'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.makeOrder();
        }
      });
  }

  public static void reset(MakeMenicureOrderStepTwoActivity target) {
    BaseMakeOrderActivity$$ViewInjector.reset(target);
    target.listManicurist = null;
  }
}
