/*
 * Holds one coupon row: the view whose background shows the coupon kind, and text views for value,
 * name and deadline.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import com.fenvolin.qualator.buyer.R;

class CouponAdapter$ViewHolder {
    @InjectView(R.id.coupon_view)
    View couponView;
    @InjectView(R.id.text_coupon_value)
    TextView textCouponValue;
    @InjectView(R.id.text_coupon_name)
    TextView textCouponName;
    @InjectView(R.id.text_coupon_deadline)
    TextView textCouponDeadline;

}
