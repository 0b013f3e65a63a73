/*
 * Binds the massage order screen's views to MakeMassageOrderActivity fields and connects their
 * clicks to its methods. inject first runs the BaseMakeOrderActivity binder on the same target and
 * source. It then looks up each required view by id and stores it, attaches a click listener, or
 * does both. reset clears the fields in the same base-then-own order.
 */
package com.fenvolin.qualator.buyer.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class MakeMassageOrderActivity$$ViewInjector {
  /**
   * The anonymous listeners capture target, which is why the parameter is final; each listener
   * calls straight into the activity on every tap.
   */
  public static void inject(Finder finder, final MakeMassageOrderActivity target, Object source) {
    // Base bindings run first, so the inherited views are in place before this class's own
    // lookups.
    BaseMakeOrderActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, 2131296330, "field 'btnClock' and method 'showTimeDialog'");
    target.btnClock = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View clicked) {
          target.showTimeDialog();
        }
      });
    view = finder.findRequiredView(source, 2131296329, "field 'textAddress' and method 'onClickAddress'");
    target.textAddress = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View clicked) {
          target.onClickAddress();
        }
      });
    target.contentView = finder.findRequiredView(source, 2131296326, "field 'contentView'");
    target.mTextServeName = (TextView) finder.findRequiredView(source, 2131296510, "field 'mTextServeName'");
    target.mTextFormValue = (TextView) finder.findRequiredView(source, 2131296512, "field 'mTextFormValue'");
    target.mTextPreferentialMessage = (TextView) finder.findRequiredView(source, 2131296514, "field 'mTextPreferentialMessage'");
    target.mTextPayValue = (TextView) finder.findRequiredView(source, 2131296516, "field 'mTextPayValue'");
    // The back and commit views are only given click listeners and are not stored in fields, so
    // reset has nothing to clear for them.
    view = finder.findRequiredView(source, 2131296311, "method 'onBack'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View clicked) {
          target.onBack();
        }
      });
    view = finder.findRequiredView(source, 2131296327, "method 'makeOrder'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View clicked) {
          target.makeOrder();
        }
      });
  }

  /**
   * Clears only the fields set in inject, after the base reset; the click listeners stay attached
   * to their views.
   */
  public static void reset(MakeMassageOrderActivity target) {
    BaseMakeOrderActivity$$ViewInjector.reset(target);

    target.btnClock = null;
    target.textAddress = null;
    target.contentView = null;
    target.mTextServeName = null;
    target.mTextFormValue = null;
    target.mTextPreferentialMessage = null;
    target.mTextPayValue = null;
  }
}
