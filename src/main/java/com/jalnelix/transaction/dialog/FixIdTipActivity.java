/*
 * Shows a tip layout with cancel and ok buttons and reports the choice to the caller through the
 * result code. Ok sets result 1000 before finishing; cancel finishes without setting one. finish
 * and the three start-activity overrides call ActivityStore in the same way as the other dialog
 * activities.
 */
package com.jalnelix.transaction.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.transaction.R;
import com.vidan.android.navtomain.ActivityStore;

/**
 * 补充ID提示弹窗
 * <p>
 * Activity版
 * <p/>
 */
public class FixIdTipActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_fix_id_tip);
    }

    public void onClick(View v) {
        // Compared against the two button ids; any other view routed here is ignored.
        int viewId = v.getId();
        if (viewId == R.id.cancel_button) {
            // No result is set, so a caller using startActivityForResult receives the default
            // RESULT_CANCELED.
            finish();
        } else if (viewId == R.id.ok_button) {
            // The caller must test for this exact code to learn that ok was chosen.
            setResult(1000);
            finish();
        }
    }

    @Override
    public void finish() {
        // ActivityStore is notified before super.finish, after any result has been set.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before the super call, unlike the two overrides above, which record afterwards.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
