/*
 * Dialog-styled activity that shows the layout for turning on password-free payment and binds its
 * parent layout, description and action text. popOpenSpeedPayDialog starts it from a given Context
 * with a plain intent.
 */
package com.jalnelix.transaction.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;

/**
 * 开通免密支付弹窗
 */

public class OpenSpeedPayDialogActivity extends BaseDialogActivity {

    private LinearLayout parentLayout;

    private TextView descText;

    private TextView openSpeedPayText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_dialog_open_speed_pay);
        parentLayout = findViewById(R.id.parent);
        descText = findViewById(R.id.tv_speed_pay_desc);
        openSpeedPayText = findViewById(R.id.tv_open_speed_pay);
    }

    /**
     * The intent carries no extras or flags, so the activity takes everything it shows from its
     * layout.
     */
    public static void popOpenSpeedPayDialog(Context context) {
        Intent popOpenSpeedPayDialogIntent = new Intent(context, OpenSpeedPayDialogActivity.class);
        context.startActivity(popOpenSpeedPayDialogIntent);
    }
}
