/*
 * Binds the manicure order screen's views to MakeMenicureOrderActivity fields and connects clicks
 * to its methods. inject runs the BaseMakeOrderActivity binder first, then looks up each required
 * view by id and stores it, attaches a click listener, or does both. reset clears the base fields
 * and then these ones.
 */
package com.fenvolin.qualator.buyer.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class MakeMenicureOrderActivity$$ViewInjector {
  /**
   * target is final because each anonymous listener captures it and calls the activity method on
   * every tap.
   */
  public static void inject(Finder finder, final MakeMenicureOrderActivity target, Object source) {
    BaseMakeOrderActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, 2131296330, "field 'textClock' and method 'showTimeDialog'");
    target.textClock = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View clicked) {
          target.showTimeDialog();
        }
      });
    view = finder.findRequiredView(source, 2131296359, "field 'textAddress' and method 'forwardAddress'");
    target.textAddress = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View clicked) {
          target.forwardAddress();
        }
      });
    target.mTextServeName = (TextView) finder.findRequiredView(source, 2131296510, "field 'mTextServeName'");
    target.mTextFormValue = (TextView) finder.findRequiredView(source, 2131296512, "field 'mTextFormValue'");
    target.mTextPreferentialMessage = (TextView) finder.findRequiredView(source, 2131296514, "field 'mTextPreferentialMessage'");
    target.mTextPayValue = (TextView) finder.findRequiredView(source, 2131296516, "field 'mTextPayValue'");
    view = finder.findRequiredView(source, 2131296311, "method 'onBack'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View clicked) {
          target.onBack();
        }
      });
    // The back and next-step views only get listeners and are not kept in fields, so reset has
    // nothing to clear for them.
    view = finder.findRequiredView(source, 2131296360, "method 'forwardNextStep'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View clicked) {
          target.forwardNextStep();
        }
      });
  }

  /**
   * Nulls only the fields inject set, after the base reset; the listeners stay on their views.
   */
  public static void reset(MakeMenicureOrderActivity target) {
    BaseMakeOrderActivity$$ViewInjector.reset(target);

    target.textClock = null;
    target.textAddress = null;
    target.mTextServeName = null;
    target.mTextFormValue = null;
    target.mTextPreferentialMessage = null;
    target.mTextPayValue = null;
  }
}
