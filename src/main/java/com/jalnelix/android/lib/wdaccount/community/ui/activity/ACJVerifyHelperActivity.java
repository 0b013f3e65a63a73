/*
 * Runs as a view-less helper activity whose only job is to open the one-tap login page through the
 * shared JVerifyManager.INSTANCE. onCreate sets the forceLogin and newUser flags from "1" string
 * extras, registers this activity with ACWxAuthUtils, then calls openJVerify. openJVerify passes
 * the route parameter, a wrapped request code and a page callback to loginAuth. The callback logs
 * how long the page took to appear and finishes this activity when the page closes. A result from
 * any activity started from here is passed back unchanged, and each start path reports to
 * ActivityStore.
 */
package com.jalnelix.android.lib.wdaccount.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.wdaccount.community.util.JVerifyManager;
import com.jalnelix.android.lib.wdaccount.core.utils.AccountUtil;
import com.jalnelix.android.lib.wdaccount.core.utils.ACWxAuthUtils;
import com.vidan.android.navtomain.ActivityStore;

import java.io.Serializable;

public class ACJVerifyHelperActivity extends ACBaseCommunityActivity implements IForbidPage {
    public static final String REQUEST_CODE_WRAP = "request_code_wrap";
    /**
     * Set just before loginAuth; onAuthShown subtracts it from the current time, so the logged
     * value is milliseconds from request to display.
     */
    long loginAuthStartTime;

    private final JVerifyManager.AuthPageCallback pageEventListener = new JVerifyManager.AuthPageCallback() {
        @Override
        public void onAuthShown() {
            AccountUtil.getLoggerByTag("AuthPageStart").d("consists=" + (System.currentTimeMillis() - loginAuthStartTime));
        }

        @Override
        public void onAuthClosed() {
            // This activity has no UI of its own, so once the auth page closes there is nothing
            // left to show.
            finish();
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty View means nothing of this activity appears under the auth page.
        return new View(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the activity opens with no enter animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            String forceLogin = getIntent().getStringExtra("userForceLogin");
            String redPacket = getIntent().getStringExtra("redPacket");
            // These flags are set on every launch, so the shared INSTANCE never keeps the values
            // from the previous launch.
            JVerifyManager.INSTANCE.forceLogin = "1".equals(forceLogin);
            JVerifyManager.INSTANCE.newUser = "1".equals(redPacket);
        } else {
            JVerifyManager.INSTANCE.forceLogin = false;
            JVerifyManager.INSTANCE.newUser = false;
        }
        ACWxAuthUtils.setListener(this);
        openJVerify();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first one, so the loading state is shown again
        // whenever the user comes back here.
        showLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 把登录结果原样转交给调用方
        setResult(resultCode, data);
    }

    @Override
    protected boolean isNeedAppbar() {
        return false;
    }

    @Override
    public void finish() {
        // Disables the exit animation before finishing.
        overridePendingTransition(0, 0);
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    private void openJVerify() {
        Serializable param = getIntent().getSerializableExtra("acRouteParamKey");
        // Falls back to -1 when the caller supplied no wrapped request code.
        int requestCodeWrap = getIntent().getIntExtra(REQUEST_CODE_WRAP, -1);
        loginAuthStartTime = System.currentTimeMillis();
        // Both branches call loginAuth with the same arguments; when a page is already showing,
        // closeLogin runs first so the new page is tied to this activity and its callback.
        if (!JVerifyManager.INSTANCE.isShowing) {
            JVerifyManager.INSTANCE.loginAuth(this, param, requestCodeWrap, pageEventListener);
        } else {
            JVerifyManager.INSTANCE.closeLogin();
            JVerifyManager.INSTANCE.loginAuth(this, param, requestCodeWrap, pageEventListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before super here, so it happens even when super returns false and no activity
        // is started.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

}
