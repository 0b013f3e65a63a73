/*
 * Runs as an invisible helper screen that receives an ACException in the "exception" extra. For a
 * risky error with an inherited alert dialog present, it stays open and finishes when that dialog
 * is dismissed; in every other case it shows the error description as a toast and finishes at
 * once. Transitions are switched off on open and close, and finish and the start methods report to
 * ActivityStore.
 */
package com.jalnelix.android.lib.wdaccount.community.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACBaseCommunityActivity;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.utils.ACErrorUtils;
import com.vidan.android.navtomain.ActivityStore;

import java.io.Serializable;

/**
 *
 * 【风控弹窗】辅助页面；
 *
 * <p>
 * 接收 Intent 中的异常，配合{@link CommunityAlertDialog} 完成风控提醒，其他异常则 toast 提示后关闭
 */
public class CommunityAlertHelperActivity extends ACBaseCommunityActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Called before super.onCreate so the opening transition is switched off.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        final Serializable serializable = getIntent().getSerializableExtra("exception");
        // Without an exception extra there is nothing to show, so the screen closes immediately.
        if (serializable == null) {
            finish();
            return;
        }
        final ACException exception = (ACException) serializable;
        if (isRiskyError(exception)) {
            // A monitor report is sent for risky errors unless the code is 420064 or
            // isServerControl holds.
            if (exception.getCode() != 420064 && !isServerControl(exception)) {
                ACMonitorManager.INSTANCE.getMonitor()
                        .report(new String[]{"oneClickLogin", "oneClickLogin-risk-Verification"});
            }

            // Returning here keeps the activity open until the dismiss listener finishes it; when
            // alertDialog is null, a risky error falls through to the toast path.
            if (alertDialog != null) {
                alertDialog.setOnDismissListener2(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        finish();
                    }
                });

                return;
            }
        }
        ACToastUtils.show(this, ACErrorUtils.getErrorDesc(getApplicationContext(), exception));
        finish();
    }

    @Override
    protected View onCreateContentView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        // An empty View, so the screen has no visible content of its own.
        return new View(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations after super.finish switch off the closing transition.
        overridePendingTransition(0, 0);
        ActivityStore.detectAppTask(this);
    }

    @Override
    protected boolean isNeedAppbar() {
        return false;
    }

    @Override
    public void startActivities(final Intent[] intents, final Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode, final Bundle options) {
        // Activity.startActivity routes through this method, so plain starts are recorded too.
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(final Intent intent, final int requestCode, final Bundle options) {
        // Recorded before the start, unlike the other overrides, since the super result is
        // returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
