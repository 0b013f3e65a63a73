/*
 * Hosts the publish dialog. On start it opens FeedSendDialogNew with the screen's mParams, and it
 * closes itself, with no transition animation, when the dialog reports that it was dismissed.
 */
package com.jalnelix.android.wdb.follow.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.follow.dialog.FeedSendDialogNew;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

@NavAuth
public class FollowSendDynamicActivity extends DefaultActivity {
    FeedSendDialogNew sendDialog;

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog is created and opened only once per activity instance. Later onStart calls
        // just attach the dismiss callback again.
        if (sendDialog == null) {
            sendDialog = FeedSendDialogNew.newInstance();
            sendDialog.openPublishWithParams(this, null, null, mParams);
        }
        if (sendDialog != null) {
            sendDialog.setDismissCallback(new FeedSendDialogNew.DismissCallback() {
                @Override
                public void onDismissed() {
                    finish();
                }
            });
        }
    }

    @Override
    public void finish() {
        // 关闭时不使用转场动画
        overridePendingTransition(0, 0);
        super.finish();
        // ActivityStore is notified after super.finish(), the reverse of the order in
        // FeedMarketCardDetailActivity.
        ActivityStore.detectAppTask(this);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void startActivities(Intent[] intents, @Nullable Bundle options) {
        super.startActivities(intents, options);
        // Each launch path reports to ActivityStore. startActivityIfNeeded reports before the
        // call, because it returns the call's result directly.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
