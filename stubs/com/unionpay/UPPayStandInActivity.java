// Stand-in for the UnionPay SDK (com.unionpay), a payment service not rebuilt here: its cashier screen, which answers at once.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayStandInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", UPPayAssistEx.answer());
        setResult(RESULT_OK, data);
        finish();
    }
}
