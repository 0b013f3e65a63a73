/*
 * Shows a single discount row as a left label and a right value, inflated from its own layout.
 * setTexts fills both texts, can bold the label, and resets the row's layout params each time it
 * is called.
 */
package com.jalnelix.android.wdb.order.ui.orderdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.order.R;

/**
 * Package: com.jalnelix.android.wdb.order.ui.orderdetail
 * Description: 优惠
 */
public class OrderExemptionViewNewStyle extends LinearLayout {

    private TextView leftText;
    private TextView rightText;

    public OrderExemptionViewNewStyle(Context context) {
        super(context);
        initViews();
    }

    public OrderExemptionViewNewStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OrderExemptionViewNewStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_view_exemption, this);
        leftText = findViewById(R.id.txt_left);
        rightText = findViewById(R.id.txt_right);
    }

    /**
     * Each call replaces the layout params with wrap-content sizing and a 4dp top margin,
     * converted to pixels. LinearLayout.LayoutParams are used, so the row is meant to sit in a
     * LinearLayout parent.
     */
    public void setTexts(String left, String right, boolean isMark) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtil.DensityUtil.dip2px(getContext(),4), 0, 0);
        leftText.setText(left);
        rightText.setText(right);
        // Fake bold is set on the label's Paint object, so it stays in effect until a later call
        // passes false.
        leftText.getPaint().setFakeBoldText(isMark);
        setLayoutParams(layoutParams);
    }
}
