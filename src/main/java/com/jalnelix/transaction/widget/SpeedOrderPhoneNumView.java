/*
 * Shows the receiver phone field with a country code, and only when the order's eCode_info flag is
 * 1. setPhoneData fills the field from the buyer's registered phone when it is empty and copies
 * the field's text into buyer.eCode_receive_phone. This view, as a TextWatcher, then keeps that
 * value matched to every edit. Tapping the country code opens a country picker, whose result goes
 * to the host activity under request code 107.
 */
package com.jalnelix.transaction.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.address.CountrySelActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;

public class SpeedOrderPhoneNumView extends FrameLayout implements TextWatcher {
    private LinearLayout contentLayout;
    private ContentBoldEditTextView phoneEdit;
    private TextView countryCodeText;
    /**
     * Order response whose buyer fields this view writes; it is null until setPhoneData runs.
     */
    private ConfirmOrderRespProxyDTO confirmOrder;

    public SpeedOrderPhoneNumView(Context context) {
        super(context);
        initView(context);
    }

    public SpeedOrderPhoneNumView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lib_transaction_speed_order_phone_number_view, this);
        contentLayout = findViewById(R.id.receive_phone_number_content);
        phoneEdit = findViewById(R.id.receive_phone_number_edt);
        countryCodeText = findViewById(R.id.country_code_tv);
    }

    public void setPhoneData(ConfirmOrderRespProxyDTO data) {
        confirmOrder = data;
        if (confirmOrder.eCode_info != null && confirmOrder.eCode_info.eCode_flag == 1) {
            setVisibility(VISIBLE);

            if (confirmOrder.buyer != null) {
                // The field is filled only while it is empty, so a number the user typed is kept
                // through a later setPhoneData.
                if (!TextUtils.isEmpty(confirmOrder.buyer.register_phone)
                        && TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    // A missing country code becomes 86 and is copied into eCode_country, so both
                    // fields match the "+86" shown.
                    if (TextUtils.isEmpty(confirmOrder.buyer.country_code)) {
                        confirmOrder.buyer.country_code = "86";
                    }

                    confirmOrder.buyer.eCode_country = confirmOrder.buyer.country_code;
                    countryCodeText.setText("+" + confirmOrder.buyer.country_code);

                    // The text is set before the watcher is attached, so this fill does not go
                    // through afterTextChanged; removing before adding keeps this view registered
                    // once, however often setPhoneData runs.
                    phoneEdit.setText(confirmOrder.buyer.register_phone);
                    phoneEdit.removeTextChangedListener(this);
                    phoneEdit.addTextChangedListener(this);
                }

                // Runs whether or not the field was just filled, so the buyer field matches the
                // field's current text.
                confirmOrder.buyer.eCode_receive_phone = phoneEdit.getText().toString();
            }

            countryCodeText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), CountrySelActivity.class);
                    // Any exception from finding the activity or starting the picker is swallowed,
                    // and the tap does nothing.
                    try {
                        ((Activity) TransactionUtil.getContextFromView(view)).startActivityForResult(intent, 107);
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Each edit overwrites eCode_receive_phone with the raw text, untrimmed.
        if (confirmOrder != null && confirmOrder.buyer != null) {
            confirmOrder.buyer.eCode_receive_phone = editable.toString();
        }
    }
}
