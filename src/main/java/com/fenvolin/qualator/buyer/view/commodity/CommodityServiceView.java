/*
 * Shows a row of four service badges for a product: authentic guarantee, seven-day no-reason
 * returns, cash on delivery and deposit. initView looks up the four badge views once. setSigns
 * then sets each badge visible or gone from its own flag, and a gone badge frees its space in the
 * layout.
 */
package com.fenvolin.qualator.buyer.view.commodity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

public class CommodityServiceView extends RelativeLayout {

    private TextView warrantSign; //正品保障标志
    private TextView sevenDaySign; //7天无理由退换货
    private TextView cashDeliverySign; //货到付款
    private TextView depositSign; //提供订金

    public CommodityServiceView(Context context) {
        super(context);
        initView(context);
    }

    public CommodityServiceView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.wdb_commodity_service_view, this);
        warrantSign = findViewById(R.id.wdb_service_warrant_ic_sign);
        sevenDaySign = findViewById(R.id.wdb_service_seven_ic_sign);
        cashDeliverySign = findViewById(R.id.wdb_service_cash_delivery_ic_sign);
        depositSign = findViewById(R.id.wdb_service_deposit_ic_sign);
    }

    /**
     * Each flag is applied on every call, so a badge turned on earlier is hidden again when its
     * flag is false.
     */
    public void setSigns(boolean warrant, boolean sevenDay, boolean cashDelivery, boolean deposit) {
        warrantSign.setVisibility(warrant ? VISIBLE : GONE);
        sevenDaySign.setVisibility(sevenDay ? VISIBLE : GONE);
        cashDeliverySign.setVisibility(cashDelivery ? VISIBLE : GONE);
        depositSign.setVisibility(deposit ? VISIBLE : GONE);
    }
}
