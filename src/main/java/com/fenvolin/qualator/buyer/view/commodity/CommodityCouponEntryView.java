/*
 * Inflates the coupon entry layout into this RelativeLayout and keeps a reference to its coupon
 * text view. Both constructors run the same setup, so the view works whether it is built in code
 * or from XML.
 */
package com.fenvolin.qualator.buyer.view.commodity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

public class CommodityCouponEntryView extends RelativeLayout{

    private TextView couponText;
    public CommodityCouponEntryView(Context context) {
        super(context);
        initView(context);
    }

    public CommodityCouponEntryView(Context context, AttributeSet attr){
        super(context,attr);
        initView(context);
    }

    private void initView(Context context){
        inflate(context, R.layout.wdb_coupon_entry_view,this);
        couponText = findViewById(R.id.wdb_coupon_text);
    }

}
