/*
 * Binds AddAddressActivity's views by resource id. The community text view and the address number
 * field go into the target's fields, and the community, back and add views get click listeners
 * built around the target. reset clears only the two fields and leaves the listeners on the views.
 */
package com.fenvolin.qualator.buyer.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class AddAddressActivity$$ViewInjector {
  public static void inject(Finder finder, final com.fenvolin.qualator.buyer.activity.AddAddressActivity target, Object source) {
    View view;
    // The description string labels this binding in the Finder's failure message. This one view is
    // both the textCommunity field and a click target.
    view = finder.findRequiredView(source, 2131296313, "field 'textCommunity' and method 'pickCommunity'");
    target.textCommunity = (TextView) view;
    view.setOnClickListener(new LifeServiceCartCallback(target));
    target.editAddressNumber = (EditText) finder.findRequiredView(source, 2131296314, "field 'editAddressNumber'");
    view = finder.findRequiredView(source, 2131296311, "method 'onBack'");
    view.setOnClickListener(new MaskClickListener(target));
    view = finder.findRequiredView(source, 2131296312, "method 'addAddress'");
    view.setOnClickListener(new AnimationEndListener(target));
  }

  public static void reset(com.fenvolin.qualator.buyer.activity.AddAddressActivity target) {
    target.textCommunity = null;
    target.editAddressNumber = null;
  }
}
