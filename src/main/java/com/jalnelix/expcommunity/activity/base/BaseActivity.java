/*
 * Base for the app's activities: on creation it parses the launch intent's data URI into params
 * and copies any spm value into the intent extras, optionally makes the status bar transparent,
 * sets up swipe-back touch handling and listens for an app-wide exit broadcast. Login status
 * reaches subclasses through onLoginStatusChanged. The activity is registered with
 * LoginStatusNotificationCenter in onCreate, observes it only between onStart and onStop, and is
 * removed from it in onDestroy. The exit receiver, the swipe-back helper and the login status set
 * up in onCreate are each torn down in onDestroy.
 */
package com.jalnelix.expcommunity.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.collection.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvolin.url.UrlUtils;
import com.fenvolin.compat.permission.WDPermissionActivity;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeBackHelper;

public abstract class BaseActivity extends WDPermissionActivity implements LoginStatusNotificationCenter.StatusObserver, ISwipeBack {

    private SwipeBackHelper swipeBackHelper;
    /**
     * Finishes this activity when the exit action arrives, so one broadcast can close every live
     * activity built on this class.
     */
    private BroadcastReceiver exitAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.fenvolin.qualator.buyer.exit_app".equals(intent.getAction())) {
                finish();
            }
        }
    };
    /**
     * Query parameters of the launch URI, set by handleIntent. It is null when the intent carried
     * no data, and it is replaced only when a later intent does carry data.
     */
    protected ArrayMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());

        // Subclasses opt in through shouldUseTransparentStatusBar. setStatusBarColor needs API 21,
        // and it only takes effect once FLAG_TRANSLUCENT_STATUS is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (shouldUseTransparentStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lays the content out behind the status bar. The setFitsSystemWindows(false) call
            // below keeps the content view from adding padding back for it.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().findViewById(android.R.id.content).setFitsSystemWindows(false);
        }

        // Created here because dispatchTouchEvent routes every touch through it; it is released in
        // onDestroy.
        swipeBackHelper = new SwipeBackHelper(this, this);

        /**
         * 注册退出应用广播
         */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenvolin.qualator.buyer.exit_app");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ToastUtils2.getBroadcastManager().registerReceiver(exitAppReceiver, intentFilter);

        // Registers this activity with the center before onStart begins observing it.
        LoginStatusNotificationCenter.getInstance().initStatus(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoginStatusNotificationCenter.getInstance().addObserver(this);
        // Besides registering for live updates, this observes right away whatever consumeStatus
        // returns for this activity.
        observe(LoginStatusNotificationCenter.getInstance().consumeStatus(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Observation stops while the activity is stopped and resumes in onStart.
        LoginStatusNotificationCenter.getInstance().removeObserver(this);
    }

    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy. An IllegalStateException thrown by super.onDestroy
        // is swallowed and does not propagate.
        LoginStatusNotificationCenter.getInstance().removeStatus(this);
        ToastUtils2.getBroadcastManager().unregisterReceiver(exitAppReceiver);
        swipeBackHelper.release();
        try {
            super.onDestroy();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void observe(LoginStatusNotificationCenter.STATUS status) {
        // Null and NONE are filtered out, so onLoginStatusChanged only receives a real status.
        if (status != null && status != LoginStatusNotificationCenter.STATUS.NONE) {
            onLoginStatusChanged(status);
        }
    }

    /**
     * Hook for subclasses; it does nothing by default.
     */
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {

    }

    protected boolean shouldUseTransparentStatusBar() {
        return false;
    }

    /**
     * Runs from onCreate and onNewIntent. An intent with no data, or an empty data string, leaves
     * params and the extras untouched.
     */
    private void handleIntent(Intent intent) {
        String key = getIntentDataString(intent);
        if (!TextUtils.isEmpty(key)) {
            params = UrlUtils.parseParams(key, true);
            putSpmIntoIntent();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Copies a non-empty spm value from params into the activity's own intent as a string extra.
     * Any exception is printed and ignored.
     */
    private void putSpmIntoIntent() {
        if (params != null && params.containsKey("spm")) {
            try {
                String spmString = params.get("spm");
                if (!TextUtils.isEmpty(spmString)) {
                    Intent intent = getIntent();
                    if (intent != null) {
                        intent.putExtra("spm", spmString);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    protected String getIntentDataString(Intent intent) {
        // Returns the data URI as a string, or null when the intent or its data is null.
        String dataString = null;
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                dataString = data.toString();
            }
            return dataString;
        }
        return null;
    }

    @Nullable
    protected String getDecodedDataString(Intent intent) {
        // Returns the URL-decoded form of the data string, or null when there is no data or it is
        // empty.
        String dataString = getIntentDataString(intent);
        if (!TextUtils.isEmpty(dataString)) {
            return UrlUtils.decode(dataString);
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper sees each touch first. If it returns true, the normal dispatch is skipped.
        return swipeBackHelper.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    /**
     * Support slide back
     */
    @Override
    public boolean supportSlideBack() {
        // Swipe-back is on for every subclass unless the subclass overrides this.
        return true;
    }

    @Override
    public void superEventDispatch(MotionEvent ev) {
        // Lets the helper hand an event straight to the default Activity dispatch; calling
        // this.dispatchTouchEvent instead would pass it through the helper again.
        super.dispatchTouchEvent(ev);
    }

}
