/*
 * Shows a confirmation screen for a just-placed service order, built entirely from Intent extras
 * supplied by startOrder or startOrderWithPayment. onCreate inflates the layout, binds views with
 * ButterKnife, copies extras into fields, then fills the views, so binding must come before
 * showOrderInfo. The "orderType" extra picks the provider text and how the price rows are filled,
 * while the separate "sp" extra, kept in the orderType field, picks where back navigation goes.
 * Price, coupon and paid values arrive as strings and are only formatted, never computed here.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.OrderDetailItemsAdapter;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.ArrayList;

public class OrderSuccessActivity extends BaseActivity {
    @InjectView(R.id.text_order_state) TextView textOrderState;
    @InjectView(R.id.text_order_state_tips) TextView textOrderStateTips;
    @InjectView(R.id.text_order_id) TextView textOrderId;
    @InjectView(R.id.text_service_provider) TextView textServiceProvider;
    @InjectView(R.id.text_order_name) TextView textServiceName;
    @InjectView(R.id.text_service_time) TextView textServiceTime;
    @InjectView(R.id.text_address) TextView textAddress;
    @InjectView(R.id.text_order_price) TextView textOrderPrice;
    @InjectView(R.id.text_order_coupon) TextView textOrderCoupon;
    @InjectView(R.id.text_total_cost) TextView textTotalCost;
    @InjectView(R.id.button_pay) Button btnPay;
    @InjectView(R.id.scrollview) ScrollView scrollView;
    @InjectView(R.id.view_wave_line) View waveLineView;

    private String orderTime;
    private String orderId;
    private String orderTitle, address;
    private String tips;
    /**
     * Raw list from the "details" Serializable extra; null when the starter passed no details.
     */
    private ArrayList details;
    private String extraTips;
    /**
     * Loaded from the "sp" extra with a default of 0, which lands in the finish branch of onBack.
     */
    private int orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);

        // Must follow setContentView, since the injector looks the views up in the inflated layout
        // and fails on a missing ID.
        ButterKnife.inject(this);

        readIntentExtras();
        showOrderInfo();
    }

    /**
     * Maps the "orderType" extra to a formatted provider-and-guarantee line and, as a side effect,
     * fills the price rows: types 3 and 6 use the passed amounts, type 2 uses fixed defaults, and
     * any other value, including the -1 default when the extra is absent, leaves prices untouched
     * and returns an empty string.
     */
    private String getServiceProvider() {
        int sp = getIntent().getIntExtra("orderType", -1);
        switch (sp) {
            case 3:
                fillPriceInfo();
                return getString(R.string.order_service_provider, getString(R.string.massage_service_provider),
                        getString(R.string.massage_guarantee));
            case 6:
                fillPriceInfo();
                return getString(R.string.order_service_provider, getString(R.string.manicure_service_provider),
                        getString(R.string.manicure_guarantee));
            case 2:
                // This also replaces the state tip that showOrderInfo set, so the order of those
                // two steps decides which tip is shown.
                fillDefaultPrices();
                return getString(R.string.order_service_provider, getString(R.string.housework_service_provider),
                        getString(R.string.housework_guarantee));
            default:
                return "";
        }
    }

    private void fillDefaultPrices() {
        textOrderPrice.setText(R.string.order_default_total);
        textOrderCoupon.setText(R.string.order_default_zero);
        textTotalCost.setText(R.string.order_default_total);
        textOrderStateTips.setText(R.string.order_on_the_way);
    }

    private void fillPriceInfo() {
        Intent intent = getIntent();
        String price = intent.getStringExtra("total_price");
        textOrderPrice.setText(getString(R.string.product_cost_format, price));

        price = intent.getStringExtra("real_pay");
        textTotalCost.setText(getString(R.string.product_cost_format, price));

        String quantity = intent.getStringExtra("quantity");
        // The coupon value travels under the "quantity" key; null, empty or "0" shows the default
        // zero text instead, so "0" becomes order_default_zero while "5" is shown as "5".
        if (TextUtils.isEmpty(quantity) || quantity.equals("0")) {
            quantity = getString(R.string.order_default_zero);
        }
        textOrderCoupon.setText(quantity);
    }

    @OnClick(R.id.base_toolbar_back_btn)
    void onBack() {
        switch (orderType) {
            case 2:
                HouseWorkListActivity.start(this);
                break;
            case 3:
                MassageActivity.start(this);
                break;
            case 6:
                ManicureActivity.start(this);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Sets the fixed "placed" state and half-payment tip, hides the pay button and order ID, then
     * fills the title, time, address and provider rows.
     */
    private void showOrderInfo() {
        textOrderState.setText(R.string.order_placed);
        textOrderStateTips.setText(R.string.half_payment);
        textOrderStateTips.setVisibility(View.VISIBLE);
        btnPay.setVisibility(View.GONE);
        textOrderId.setVisibility(View.GONE);

        AppUtil.fixBackgroundRepeat(waveLineView, Shader.TileMode.REPEAT, null);

        textServiceName.setText(orderTitle);
        // An absent or empty time hides the time row instead of showing an empty label.
        if (TextUtils.isEmpty(orderTime)) {
            textServiceTime.setText("");
            textServiceTime.setVisibility(View.GONE);
        }
        else {
            textServiceTime.setText(getString(R.string.service_time, orderTime));
        }
        textAddress.setText(getString(R.string.service_address, address));
        // Must stay after the tip is set at the top of this method, because for type 2
        // getServiceProvider overwrites that tip with the on-the-way text.
        textServiceProvider.setText(getServiceProvider());
        if (details != null && details.size() > 0) {
            showDetails(details);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        orderTime = intent.getStringExtra("orderTime");
        orderId = intent.getStringExtra("orderId");
        orderTitle = intent.getStringExtra("orderTitle");
        address = intent.getStringExtra("address");
        // The cast is unchecked; a missing extra yields null, which showOrderInfo tests before
        // calling showDetails.
        details = (ArrayList) intent.getSerializableExtra("details");
        tips = intent.getStringExtra("tips");
        extraTips = intent.getStringExtra("extra_tips");
        orderType = intent.getIntExtra("sp", 0);
    }

    private void showDetails(ArrayList data) {
        OrderDetailItemsAdapter adapter = new OrderDetailItemsAdapter();
        adapter.setItems(data);
        // Returns the page to its top after the detail rows are handed to the adapter.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void onRequestSuccess(int id, Object result) {
        super.onRequestSuccess(id, result);
    }

    @Override
    protected void onRequestFail(int id, NetError error) {
        super.onRequestFail(id, error);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Starts the screen with paid amounts: totalPrice, payment and coupons go under "total_price",
     * "real_pay" and "quantity", dataType under "orderType" and sp under "sp"; details is added
     * only when non-null.
     */
    public static void startOrderWithPayment(Activity caller, int dataType, String orderID, String title, String time,
            String address, ArrayList details, String totalPrice, String payment, String coupons, int sp) {
        Intent intent = new Intent(caller, OrderSuccessActivity.class);
        intent.putExtra("orderType", dataType);
        intent.putExtra("orderTitle", title);
        intent.putExtra("orderTime", time);
        intent.putExtra("address", address);
        intent.putExtra("total_price", totalPrice);
        intent.putExtra("quantity", coupons);
        intent.putExtra("real_pay", payment);
        intent.putExtra("sp", sp);

        if (details != null) {
            intent.putExtra("details", details);
        }
        caller.startActivity(intent);
    }

    /**
     * Same as startOrderWithPayment without the three amount extras, so for types 3 and 6
     * fillPriceInfo finds those keys absent.
     */
    public static void startOrder(Activity caller, int dataType, String orderID, String title, String time,
            String address, ArrayList details, int sp) {
        Intent intent = new Intent(caller, OrderSuccessActivity.class);
        intent.putExtra("orderType", dataType);
        intent.putExtra("orderTitle", title);
        intent.putExtra("orderTime", time);
        intent.putExtra("address", address);
        intent.putExtra("sp", sp);

        if (details != null) {
            intent.putExtra("details", details);
        }
        caller.startActivity(intent);
    }
}
