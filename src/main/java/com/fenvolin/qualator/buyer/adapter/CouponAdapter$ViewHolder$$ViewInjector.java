/*
 * Binds the coupon background view and its value, name and deadline texts to a holder by id, each
 * one required; reset clears them.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.fenvolin.qualator.buyer.R;

public class CouponAdapter$ViewHolder$$ViewInjector {

    public static void inject(Finder finder, final CouponAdapter$ViewHolder target, Object source) {
        // The background view needs no cast because the field is a plain View; the other three are
        // cast to TextView.
        target.couponView = finder.findRequiredView(source, R.id.coupon_view, "field 'couponView'");
        target.textCouponValue = (TextView) finder.findRequiredView(source, R.id.text_coupon_value, "field 'textCouponValue'");
        target.textCouponName = (TextView) finder.findRequiredView(source, R.id.text_coupon_name, "field 'textCouponName'");
        target.textCouponDeadline = (TextView) finder.findRequiredView(source, R.id.text_coupon_deadline, "field 'textCouponDeadline'");
    }

    public static void reset(CouponAdapter$ViewHolder target) {
        target.couponView = null;
        target.textCouponValue = null;
        target.textCouponName = null;
        target.textCouponDeadline = null;
    }
}
