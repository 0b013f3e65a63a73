package com.jalnelix.transaction.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;

/**
 * Explains what picking up at the shop means, with a button that closes it.
 */
public class SelfDeliveryTipDialogActivity extends BaseDialogActivity {

    public static void open(Context context) {
        Intent intent = new Intent(context, SelfDeliveryTipDialogActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("到店自提");
        title.setTextSize(16);
        root.addView(title);
        TextView tip = new TextView(this);
        tip.setText("下单后请凭提货码到所选门店提货，提货时间以门店营业时间为准。");
        root.addView(tip);
        Button got = new Button(this);
        got.setText(R.string.lib_transaction_got);
        got.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(got);
        setContentView(root);
    }
}
