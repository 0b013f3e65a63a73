/*
 * Shows the service-order layout with no further behavior; startServiceOrder launches it from a
 * caller activity without any Intent extras.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolin.qualator.buyer.R;

public class ServiceOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_order);
    }

    public static void startServiceOrder(Activity caller) {
        Intent intent = new Intent(caller, ServiceOrderActivity.class);
        caller.startActivity(intent);
    }
}
