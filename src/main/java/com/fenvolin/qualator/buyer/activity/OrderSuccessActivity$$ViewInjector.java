/*
 * Binds OrderSuccessActivity's views to its fields and wires the toolbar back button to the
 * activity's onBack method. inject runs after the layout is set, and reset clears the same fields
 * afterwards. Each lookup goes through ButterKnife's Finder.findRequiredView, which fails with an
 * error naming the quoted field or method when the ID is missing from source. So a layout change
 * that drops any of these IDs breaks the screen at inject time.
 */
package com.fenvolin.qualator.buyer.activity;

import butterknife.ButterKnife.Finder;

import com.fenvolin.qualator.buyer.R;

public class OrderSuccessActivity$$ViewInjector {
  /**
   * source is the object that holds the views, which is the activity itself when called through
   * ButterKnife.inject(this); target is final so the anonymous listener below can call back into
   * it.
   */
  public static void inject(Finder finder, final com.fenvolin.qualator.buyer.activity.OrderSuccessActivity target, Object source) {
    target.scrollView = (android.widget.ScrollView) finder.findRequiredView(source, R.id.scrollview, "field 'scrollView'");
    target.textOrderState = (android.widget.TextView) finder.findRequiredView(source, R.id.text_order_state, "field 'textOrderState'");
    target.textOrderStateTips = (android.widget.TextView) finder.findRequiredView(source, R.id.text_order_state_tips, "field 'textOrderStateTips'");
    target.textOrderId = (android.widget.TextView) finder.findRequiredView(source, R.id.text_order_id, "field 'textOrderId'");
    target.textServiceProvider = (android.widget.TextView) finder.findRequiredView(source, R.id.text_service_provider, "field 'textServiceProvider'");
    target.textServiceName = (android.widget.TextView) finder.findRequiredView(source, R.id.text_order_name, "field 'textServiceName'");
    target.textServiceTime = (android.widget.TextView) finder.findRequiredView(source, R.id.text_service_time, "field 'textServiceTime'");
    target.textAddress = (android.widget.TextView) finder.findRequiredView(source, R.id.text_address, "field 'textAddress'");
    target.textOrderPrice = (android.widget.TextView) finder.findRequiredView(source, R.id.text_order_price, "field 'textOrderPrice'");
    target.textOrderCoupon = (android.widget.TextView) finder.findRequiredView(source, R.id.text_order_coupon, "field 'textOrderCoupon'");
    target.textTotalCost = (android.widget.TextView) finder.findRequiredView(source, R.id.text_total_cost, "field 'textTotalCost'");
    target.btnPay = (android.widget.Button) finder.findRequiredView(source, R.id.button_pay, "field 'btnPay'");
    target.waveLineView = (android.view.View) finder.findRequiredView(source, R.id.view_wave_line, "field 'waveLineView'");
    ((android.view.View) finder.findRequiredView(source, R.id.base_toolbar_back_btn, "method 'onBack'"))
      .setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override
          public void onClick(
            android.view.View view) {
            // The back button is looked up only to attach this listener and is not stored on the
            // target.
            target.onBack();
          }
        });
  }
  /**
   * Nulls each field that inject assigned so the activity stops holding the view references; only
   * fields are touched here.
   */
  public static void reset(com.fenvolin.qualator.buyer.activity.OrderSuccessActivity target) {
    target.scrollView = null;
    target.textOrderState = null;
    target.textOrderStateTips = null;
    target.textOrderId = null;
    target.textServiceProvider = null;
    target.textServiceName = null;
    target.textServiceTime = null;
    target.textAddress = null;
    target.textOrderPrice = null;
    target.textOrderCoupon = null;
    target.textTotalCost = null;
    target.btnPay = null;
    target.waveLineView = null;
  }
}
