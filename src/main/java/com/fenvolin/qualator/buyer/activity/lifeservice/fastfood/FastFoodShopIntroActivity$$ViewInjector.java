package com.fenvolin.qualator.buyer.activity.lifeservice.fastfood;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

/** Set of injection methods. */
public class FastFoodShopIntroActivity$$ViewInjector {
  /**
   * Injects the views of {@code target}.
   *
   * @param finder The object that provides access to the View objects.
   * @param target The object into which the views will be injected.
   * @param source The object the views are looked up in.
   */
  public static void inject(ButterKnife.Finder finder, final FastFoodShopIntroActivity target, Object source) {
    View view;
    // Field and method binding for fields with bindings.
    view = finder.findRequiredView(source, 2131296412, "field 'textShopName'");
    target.textShopName = (TextView) view;
    view = finder.findRequiredView(source, 2131296413, "field 'textMinimumConsume'");
    target.textMinimumConsume = (TextView) view;
    view = finder.findRequiredView(source, 2131296414, "field 'textDeliveryFee'");
    target.textDeliveryFee = (TextView) view;
    view = finder.findRequiredView(source, 2131296415, "field 'textDeliveryTime'");
    target.textDeliveryTime = (TextView) view;
    view = finder.findRequiredView(source, 2131296416, "field 'textOpenTime'");
    target.textOpenTime = (TextView) view;
    view = finder.findRequiredView(source, 2131296359, "field 'textAddress'");
    target.textAddress = (TextView) view;
    view = finder.findRequiredView(source, 2131296417, "field 'textNotice'");
    target.textNotice = (TextView) view;
    view = finder.findRequiredView(source, 2131296411, "field 'wdbShopLogo'");
    target.wdbShopLogo = (SimpleDraweeView) view;
  }

  /**
   * Resets all injected fields in {@code target}.
   *
   * @param target The object from which injections should be cleared.
   */
  public static void reset(FastFoodShopIntroActivity target) {
    // Clears every injected view reference.
    target.textShopName = null;
    target.textMinimumConsume = null;
    target.textDeliveryFee = null;
    target.textDeliveryTime = null;
    target.textOpenTime = null;
    target.textAddress = null;
    target.textNotice = null;
    target.wdbShopLogo = null;
  }
}
