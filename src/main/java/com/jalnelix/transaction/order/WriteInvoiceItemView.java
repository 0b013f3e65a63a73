/*
 * Invoice row on order confirmation that shows the chosen invoice type and material kind, or a
 * notice when invoicing is not supported. setData either shows the not-supported tip and makes the
 * row unclickable, or saves the map to InvoiceInfoStore and renders it through setInvoiceInfo. The
 * view subscribes to the "setInvoiceInfo" route through WDMessager so other screens can make it
 * redraw. It registers on construction, re-registers on attach when needed, and unregisters on
 * detach. Tapping opens the invoice dialog activity.
 */
package com.jalnelix.transaction.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.InvoiceInfoStore;

import java.util.Map;

public class WriteInvoiceItemView extends RelativeLayout {
    /**
     * 发票信息
     */
    public TextView topText;
    public TextView bottomText;
    /**
     * setInvoiceInfo reads whatever map this field holds when a message arrives.
     */
    public Map<String, String> invoiceInfo;
    /**
     * Pairs register and unregister across attach and detach so neither runs twice in a row.
     */
    private boolean registered;

    public WriteInvoiceItemView(Context context) {
        this(context, null);
        WDMessager.getInstance().register(this);
    }

    public WriteInvoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            LayoutInflater.from(context).inflate(R.layout.lib_transaction_item_view_write_invoice, this, true);
            initViews();
        } finally {
            WDMessager.getInstance().register(this);
            registered = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered) {
            WDMessager.getInstance().register(this);
            registered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (registered) {
            WDMessager.getInstance().unregister(this);
            registered = false;
        }
    }

    private void initViews() {
        topText = findViewById(R.id.tv_selected_invoice_top);
        bottomText = findViewById(R.id.tv_selected_invoice_bottom);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InvoiceDialogActivity.startDiscountDialogActivity((Activity) v.getContext());
                WDUT.commitClickEvent("trade_receipt");
            }
        });
    }


    public void setData(Map<String, String> invoiceInfo) {
        this.invoiceInfo = invoiceInfo;
        // invoiceInfo must be non-null. Only a "not_support" value that parses to 1 disables the
        // row; a non-numeric value makes Integer.valueOf throw NumberFormatException.
        if (invoiceInfo.get("not_support") != null && Integer.valueOf(invoiceInfo.get("not_support")) == 1) {
            topText.setText(invoiceInfo.get("not_support_tips"));
            topText.setCompoundDrawables(null, null, null, null);
            setClickable(false);
            topText.setTextColor(Color.parseColor("#999999"));
            bottomText.setVisibility(GONE);
        } else {
            InvoiceInfoStore.getInstance().saveInvoiceInfo(invoiceInfo);
            // Passing null is enough because setInvoiceInfo never reads its message argument.
            setInvoiceInfo(null);
        }
    }

    @WDSubscribe(route = "setInvoiceInfo")
    public void setInvoiceInfo(WDMessage message) {
        if (!hasValue("invoice_type_name") && !hasValue("material_kind_name")) {
            bottomText.setVisibility(GONE);
            topText.setText("不开发票");

        } else if (hasValue("invoice_type_name") && hasValue("material_kind_name")) {
            bottomText.setVisibility(VISIBLE);
            topText.setText(invoiceInfo.get("invoice_type_name"));
            bottomText.setText(invoiceInfo.get("material_kind_name"));
        } else {
            bottomText.setVisibility(GONE);
            if (hasValue("invoice_type_name")) {
                topText.setText(invoiceInfo.get("invoice_type_name"));
            } else {
                topText.setText(invoiceInfo.get("material_kind_name"));
            }
        }
    }

    private boolean hasValue(String key) {
        // A key that is present but maps to null or "" counts as missing.
        return invoiceInfo.containsKey(key) && !TextUtils.isEmpty(invoiceInfo.get(key));
    }
}
