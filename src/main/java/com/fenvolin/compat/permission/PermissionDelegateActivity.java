/*
 * Runs a runtime-permission request inside a title-less delegate activity and reports the outcome
 * through a static callback. A static request method stores the callback and an optional follow-up
 * intent in static fields, then starts this activity with the permissions, a finish flag and
 * optional tip text as extras. onCreate reads the extras, registers receivers for the settings
 * dialog's cancel and confirm broadcasts, and in a posted step shows the tip dialog when tip text
 * is present and hands the permissions to WDPermissions. A grant fires onGranted and then starts
 * the stored intent; a denial or the cancel broadcast fires onDenied; onDestroy clears both
 * statics and unregisters the receivers.
 */
package com.fenvolin.compat.permission;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import java.util.List;

public class PermissionDelegateActivity extends WDPermissionActivity {
    private static final String PERMISSION_TIPS = "permission_tips";
    private static final String FINISH_AC = "finish_ac";
    private static final String PERMISSION = "auto_request_permission";
    private String[] mPermissions;
    private boolean finishAc;
    private PermissionCancel mPermissionCancel = new PermissionCancel();
    private PermissionEnterSettingPage mPermissionEnterSettingPage = new PermissionEnterSettingPage();
    /**
     * Static so request() can hand the callback, which cannot travel as an intent extra, to the
     * instance it starts; only one request is held at a time, and a later call replaces an earlier
     * one.
     */
    private static PermissionDelegateCallback sPermissionDelegateCallback;
    /**
     * Intent started after a grant; when null the activity just closes.
     */
    private static Intent sPendingIntent;
    private WDGlobalPermissionTip permissionTipDialog;
    private String permissionTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the window feature is requested before any content is
        // set, as window features require.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mPermissions = getIntent().getStringArrayExtra(PERMISSION);
        finishAc = getIntent().getBooleanExtra(FINISH_AC, false);
        permissionTips = getIntent().getStringExtra(PERMISSION_TIPS);
        // Without permissions the activity closes before any receiver is registered; onDestroy
        // tests the same field, so it only unregisters receivers that were registered.
        if (null == mPermissions){
            finish();
            return;
        }

        //注册关闭弹框广播
        registerReceiver(mPermissionCancel , new IntentFilter("com.jalnelix.permission.SETTING_DIALOG_CANCEL"));
        //注册打开权限设置页广播
        registerReceiver(mPermissionEnterSettingPage , new IntentFilter("com.jalnelix.permission.SETTING_DIALOG_SURE"));

        // Posting to the decor view defers the dialog and the request until onCreate has returned
        // and the window is set up.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // The tip dialog appears only when tip text was given; the overloads that pass an
                // empty string skip it.
                if (!TextUtils.isEmpty(permissionTips)) {
                    StringBuilder stringBuilder = WDPermissionCompat.buildPermissionDesc(PermissionDelegateActivity.this, mPermissions);
                    permissionTipDialog = WDGlobalPermissionTip.newInstance();
                    permissionTipDialog.setPermissions(stringBuilder.toString(), permissionTips).showDialog(PermissionDelegateActivity.this);
                }
                WDPermissions.init(PermissionDelegateActivity.this).
                        withPermissions(mPermissions)
                        .setPermissionListener(new OnPermissionListener() {
                            @Override
                            public void onGranted(List<String> permissions) {
                                if (permissionTipDialog != null) {
                                    permissionTipDialog.dismissAllowingStateLoss();
                                }
                                if (sPermissionDelegateCallback != null) {
                                    sPermissionDelegateCallback.onGranted();
                                }
                                recoverPendingIntent();
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                if (permissionTipDialog != null) {
                                    permissionTipDialog.dismissAllowingStateLoss();
                                }
                                if (sPermissionDelegateCallback != null) {
                                    sPermissionDelegateCallback.onDenied();
                                }
                                finish();
                            }
                        })
                        .request();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The overloads fill in defaults and forward to the full method: showRationale is false unless
     * given, tip text is empty unless given, and the three-argument form also passes finishAc
     * false.
     */
    public static void request(Context context, Intent pendingIntent, String permissionTips, PermissionDelegateCallback callback, boolean finishAc, String... permissions) {
        request(context, pendingIntent, false, permissionTips, callback, finishAc, permissions);
    }

    public static void request(Context context, Intent pendingIntent, PermissionDelegateCallback callback, boolean finishAc, String... permissions) {
        request(context, pendingIntent, false, "", callback, finishAc, permissions);
    }

    public static void request(Context context, Intent pendingIntent,PermissionDelegateCallback callback, String ...permissions) {
        request(context, pendingIntent, false, "", callback, false, permissions);
    }

    public static void request(Context context, Intent pendingIntent, boolean showRationale, PermissionDelegateCallback callback, boolean finishAc, String... permissions) {
        request(context, pendingIntent, showRationale, "", callback, finishAc, permissions);
    }

    public static void request(Context context, Intent pendingIntent, String permissionTips,boolean showRationale, PermissionDelegateCallback callback, boolean finishAc, String... permissions) {
        request(context, pendingIntent, showRationale, permissionTips, callback, finishAc, permissions);
    }


    public static void request(Context context, Intent pendingIntent, boolean showRationale, String permissionTips, PermissionDelegateCallback callback, boolean finishAc, String... permissions) {
        // A null context or null permission array returns without starting anything and without
        // invoking the callback.
        if (context == null || permissions == null) {
            return;
        }
        // The statics are set before startActivity so they are in place when the new instance's
        // listener runs.
        sPermissionDelegateCallback = callback;
        sPendingIntent = pendingIntent;
        Intent intent = new Intent(context, PermissionDelegateActivity.class);
        // Starting an activity from a non-Activity context, such as an application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PERMISSION, permissions);
        intent.putExtra(FINISH_AC, finishAc);
        intent.putExtra(PERMISSION_TIPS, permissionTips);
        // Stored under a literal key rather than a constant; this class never reads it back.
        intent.putExtra("ShowRationale",showRationale);
        context.startActivity(intent);
    }

    class PermissionCancel extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.jalnelix.permission.SETTING_DIALOG_CANCEL".equals(action)){
                //关闭透明空activity
                finish();
                if (sPermissionDelegateCallback != null) {
                    sPermissionDelegateCallback.onDenied();
                }
            }
        }
    }

    /**
     * On the confirm broadcast the activity only finishes: no callback fires here, and onDestroy
     * then clears the static callback.
     */
    class PermissionEnterSettingPage extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.jalnelix.permission.SETTING_DIALOG_SURE".equals(action)){
                //跳系统权限设置页→关闭透明空activity
                finish();
            }
        }
    }

    /**
     * finish() only schedules the close, so startActivity below still runs from this activity's
     * context with the intent as given.
     */
    private void recoverPendingIntent() {
        // 关闭透明空activity
        finish();
        if (sPendingIntent == null) {
            return;
        }

        startActivity(sPendingIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sPermissionDelegateCallback = null;
        sPendingIntent = null;
        //注销广播
        if (null != mPermissions) {
            unregisterReceiver(mPermissionCancel);
            unregisterReceiver(mPermissionEnterSettingPage);
        }
    }

    /**
     * onGranted runs after the grant and before the stored intent starts; onDenied runs on a
     * denial or on the cancel broadcast.
     */
    public interface PermissionDelegateCallback {
        void onGranted();

        void onDenied();
    }
}
