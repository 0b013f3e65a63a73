/*
 * Hosts the shop activity share dialog in its own activity. Callers put the bean in a static slot
 * with setShopActivityBean before starting it. onCreate shows the dialog with that bean and
 * finishes when the dialog is dismissed, and onDestroy clears the slot. With no pending bean the
 * activity finishes at once. Finishing and starting other activities are also reported to
 * ActivityStore.
 */
package com.jalnelix.android.wdb.webview.dialog;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.webview.R;
import com.fenvolin.qualator.buyer.model.shop.ShopActivityBean;
import com.vidan.android.navtomain.ActivityStore;

/**
 * 承载店铺活动分享对话框的页面
 */
public class ShopActivityShareWrapActivity extends DefaultActivity {
    /**
     * Static, so it is shared by all instances; destroying any instance clears it.
     */
    private static ShopActivityBean pendingShopActivityBean;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdb_webview_share_wrap);

        if (pendingShopActivityBean == null) {
            finish();
            return;
        }

        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            ShopActivityShareDialog dialog = ShopActivityShareDialog.newInstance(pendingShopActivityBean);
            dialog.show(fragmentManager, "QRShareDialog");
            // show commits a fragment transaction that runs later, so this listener is in place
            // before the dialog can dismiss itself.
            dialog.setListener(new ShopActivityShareDialog.DismissListener() {
                @Override
                public void onDismiss () {
                    finish();
                }
            });
        } catch (Exception e) {
            // On failure a toast is shown and the activity stays open.
            ToastManager.appDefaultToast(getApplicationContext(), R.string.wdb_webview_build_qrcode_error);
        }
    }

    public static void setShopActivityBean (ShopActivityBean shopActivityBean) {
        pendingShopActivityBean = shopActivityBean;
    }

    @Override
    protected void onDestroy () {
        pendingShopActivityBean = null;
        super.onDestroy();
    }

    @Override
    public void finish () {
        // ActivityStore is told before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities (Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Recorded after the start call returns.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult (Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded (Intent intent, int requestCode, Bundle options) {
        // Recorded first here, because the super call's result is returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
