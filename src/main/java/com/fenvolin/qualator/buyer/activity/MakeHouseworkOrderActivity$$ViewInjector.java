/*
 * Binds the order screen's views to the fields of a MakeHouseworkOrderActivity and attaches a
 * click listener, built around that activity, to each clickable view; reset clears the same
 * fields. Both inject and reset call the BaseMakeOrderActivity injector first, so the inherited
 * fields are bound and cleared along with these.
 */
package com.fenvolin.qualator.buyer.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.fenvolin.qualator.buyer.R;

public class MakeHouseworkOrderActivity$$ViewInjector {
  public static void inject(Finder finder, MakeHouseworkOrderActivity target, Object source) {
    BaseMakeOrderActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails when source has no view with this id, and the quoted text names the
    // field, and any method, in that failure message.
    target.extraView = finder.findRequiredView(source, R.id.layout_extra, "field 'extraView'");
    view = finder.findRequiredView(source, R.id.text_tips, "field 'textTips' and method 'goServiceIntro'");
    target.textTips = (TextView) view;
    view.setOnClickListener(
      new ServiceIntroClickListener(target)
    );
    view = finder.findRequiredView(source, R.id.button_clock, "field 'btnClock' and method 'showTimeDialog'");
    target.btnClock = (TextView) view;
    view.setOnClickListener(
      new TimeClickListener(target)
    );
    view = finder.findRequiredView(source, R.id.text_address, "field 'textAddress' and method 'onClickAddress'");
    target.textAddress = (TextView) view;
    view.setOnClickListener(
      new AddressClickListener(target)
    );
    view = finder.findRequiredView(source, R.id.text_supplies_option, "field 'textSupplies' and method 'onClickSupplies'");
    target.textSupplies = (TextView) view;
    view.setOnClickListener(
      new SuppliesClickListener(target)
    );
    view = finder.findRequiredView(source, R.id.text_suit_option, "field 'textSuit' and method 'onClickSuit'");
    target.textSuit = (TextView) view;
    view.setOnClickListener(
      new SuitClickListener(target)
    );
    // The back and submit buttons only get listeners and no field holds them, so reset has nothing
    // to clear for them.
    view = finder.findRequiredView(source, R.id.back_btn, "method 'onBack'");
    view.setOnClickListener(
      new BackClickListener(target)
    );
    view = finder.findRequiredView(source, R.id.make_order_btn, "method 'makeOrder'");
    view.setOnClickListener(
      new MakeOrderClickListener(target)
    );
  }

  public static void reset(MakeHouseworkOrderActivity target) {
    BaseMakeOrderActivity$$ViewInjector.reset(target);
    // Nulls the six fields injected above so the activity stops holding references to its views.
    target.extraView = null;
    target.textTips = null;
    target.btnClock = null;
    target.textAddress = null;
    target.textSupplies = null;
    target.textSuit = null;
  }
}
