/*
 * Shows a fixed explanation layout and finishes when its ok button is tapped. The public
 * onClick(View) has the signature Android requires for a click handler named in a layout's onClick
 * attribute. finish and the three start-activity overrides call ActivityStore in the same way as
 * the other dialog activities.
 */
package com.jalnelix.transaction.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.transaction.R;
import com.vidan.android.navtomain.ActivityStore;

/**
 * 补充ID说明弹窗
 * <p>
 * Activity版
 * </p>
 */

public class FixIdExplanationActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_fix_id_explanation);
    }

    public void onClick(View v) {
        // Only ok_button is handled; clicks from any other view routed here do nothing.
        if (v.getId() == R.id.ok_button) {
            finish();
        }
    }

    @Override
    public void finish() {
        // ActivityStore is notified before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Recorded after the super call, once the launch request has been handed to the framework.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before the super call so it happens whether or not a new activity is actually
        // started.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
