/*
 * Binds the order detail screen's views to the activity's fields and connects the pay, cancel and
 * back controls to its methods. reset clears the fields again. Every lookup goes through the
 * Finder against the given source and is required, so a layout missing any id fails during inject
 * with the quoted description. The pay and cancel buttons are looked up once and serve both as
 * fields and as click targets.
 */
package com.fenvolin.qualator.buyer.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.fenvolin.qualator.buyer.R;

public class OrderDetailActivity$$ViewInjector {
    /**
     * Called after the layout is set. Each listener holds the target, so later clicks act on the
     * activity's order state at the time of the click.
     */
    public static void inject(Finder finder, final OrderDetailActivity target, Object source) {
        target.scrollView = (ScrollView) finder.findRequiredView(source, R.id.scrollview, "field 'scrollView'");
        target.textOrderState = (TextView) finder.findRequiredView(source, R.id.text_order_state, "field 'textOrderState'");
        target.textOrderStateTips = (TextView) finder.findRequiredView(source, R.id.text_order_state_tip, "field 'textOrderStateTips'");
        target.textOrderId = (TextView) finder.findRequiredView(source, R.id.text_order_id, "field 'textOrderId'");
        target.textServiceProvider = (TextView) finder.findRequiredView(source, R.id.text_service_provider, "field 'textServiceProvider'");
        target.textServiceName = (TextView) finder.findRequiredView(source, R.id.text_service_name, "field 'textServiceName'");
        target.textServiceTime = (TextView) finder.findRequiredView(source, R.id.text_service_time, "field 'textServiceTime'");
        target.textAddress = (TextView) finder.findRequiredView(source, R.id.text_service_address, "field 'textAddress'");
        target.textOrderPrice = (TextView) finder.findRequiredView(source, R.id.text_order_price, "field 'textOrderPrice'");
        target.textOrderCoupon = (TextView) finder.findRequiredView(source, R.id.text_coupon, "field 'textOrderCoupon'");
        target.textTotalCost = (TextView) finder.findRequiredView(source, R.id.text_total, "field 'textTotalCost'");
        // One lookup feeds both the field and the listener, so the button bindOrder shows or hides
        // is the one that responds to taps.
        View btnPay = finder.findRequiredView(source, R.id.btn_pay, "field 'btnPay' and method 'onPay'");
        target.btnPay = (Button) btnPay;
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onPay();
            }
        });
        View btnCancel = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancel'");
        target.btnCancel = (Button) btnCancel;
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onCancel();
            }
        });
        // Kept as a plain View; bindOrder only adjusts its background tiling.
        target.waveLineView = finder.findRequiredView(source, R.id.wave_line, "field 'waveLineView'");

        // The back control is looked up only for its click listener and is stored in no field.
        finder.<View>findRequiredView(source, R.id.base_left, "method 'onBack'").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onBack();
            }
        });
    }

    /**
     * Nulls the fourteen view fields. The listeners set in inject are not removed.
     */
    public static void reset(OrderDetailActivity target) {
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
        target.btnCancel = null;
        target.waveLineView = null;
    }

}
