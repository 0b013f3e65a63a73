/*
 * Runs as a view-less helper that starts one third-party login, chosen by the int extra
 * "community_login_type": 32771 calls sendWxLoginRequest, 32772 sendTxLoginRequest and 32773
 * sendWeiboLoginRequest. The base class handles each outcome, and each overridden success or
 * failure callback then finishes this activity. Any activity result also hides the loading state
 * and finishes. Starts of other activities are reported to ActivityStore, and finish reports to it
 * too.
 */
package com.jalnelix.android.lib.wdaccount.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.utils.ACWxAuthUtils;
import com.vidan.android.navtomain.ActivityStore;

public class ACLoginHelperCommunityActivity extends ACBaseCommunityActivity implements IForbidPage {


    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        ACWxAuthUtils.setListener(this);
        // -1 is the value used when the extra is missing.
        int loginType = getIntent().getIntExtra("community_login_type", -1);
        // With no login type there is nothing to start, and the return keeps the dispatch below
        // from running.
        if (loginType == -1) {
            finish();
            return;
        }
        // Any value other than -1 and these three sends no request and leaves the activity open.
        if (loginType == 32771) {
            sendWxLoginRequest();
        } else if (loginType == 32772) {
            sendTxLoginRequest();
        } else if (loginType == 32773) {
            sendWeiboLoginRequest();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown on each resume, so the spinner covers the time spent waiting for the login result.
        showLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result, whatever its request or result code, ends this helper.
        dismissLoading();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the activity closes with no exit animation.
        overridePendingTransition(0, 0);
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void onTxLoginSuccess(String userInfoJson) {
        // The base class handles the login result first, so it is processed before this activity
        // is closed.
        super.onTxLoginSuccess(userInfoJson);
        finish();
    }

    @Override
    public void onWeiboLoginSuccess(String userInfoJson) {
        super.onWeiboLoginSuccess(userInfoJson);
        finish();
    }

    @Override
    public void onTxAuthFail() {
        super.onTxAuthFail();
        finish();
    }

    @Override
    public void onTxLoginFail(ACException e) {
        super.onTxLoginFail(e);
        finish();
    }

    @Override
    public void onWeiboAuthFail() {
        super.onWeiboAuthFail();
        finish();
    }

    @Override
    public void onWeiboLoginFail(ACException e, String code, String responseText) {
        super.onWeiboLoginFail(e, code, responseText);
        finish();
    }

    @Override
    public void onWxAuthFail(ACException e) {
        super.onWxAuthFail(e);
        finish();
    }

    @Override
    public void processWxErrorInner(ACException e) {
        // Closes the helper after the base class has handled the error, the same as the other
        // failure callbacks.
        super.processWxErrorInner(e);
        finish();
    }

    @Override
    protected boolean isNeedAppbar() {
        return false;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // The launch is recorded after super has started the activities.
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // The launch is recorded after super has started the activity.
        ActivityStore.recordStartNext(this);
    }


}
