/*
 * Landing screen offering password login, one-click registration and, when enabled, WeChat login,
 * with each button's vertical padding scaled to screen height. Registration calls
 * JVerifyManager.loginAuth with no extra and requestCode -1, so a fallback to ACRegisterActivity
 * carries no route parameter and is started without a result. The start and finish overrides
 * report to ActivityStore so it can follow this activity's task.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.utils.LoginStateUtils;
import com.jalnelix.android.lib.wdaccount.jverify.JVerifyManager;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.utils.AppUtils;
import com.vidan.android.navtomain.ActivityStore;

public class ACFXLoginActivity extends ACBaseActivity {

    private View mWeixinEntryr;
    private boolean mClickWx = false;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ac_activity_fx_login, container, false);
    }

    @Override
    protected boolean isNeedAppbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 按屏幕高度等比计算按钮的上下内边距
        int btnPadding = (int) (AppUtils.getScreenHeight(getApplicationContext()) * 0.016491754f + 0.5f);
        View pwLogin = findViewById(R.id.ac_login);
        pwLogin.setPadding(0, btnPadding, 0, btnPadding);
        pwLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ACFXLoginActivity.this, ACLoginHomeActivity.class);
                startActivity(intent);
            }
        });

        View pwRegister = findViewById(R.id.ac_register);
        pwRegister.setPadding(0, btnPadding, 0, btnPadding);
        pwRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                ACMonitorManager.INSTANCE.getMonitor().trace(new String[]{"REGISTER", "login-register-click"});
                JVerifyManager.INSTANCE.loginAuth(ACFXLoginActivity.this, null, -1);
            }
        });

        mWeixinEntryr = findViewById(R.id.ac_wxlogin);
        mWeixinEntryr.setPadding(0, btnPadding, 0, btnPadding);
        mWeixinEntryr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendWxLoginRequest();
            }
        });
        // The WeChat entry is only made visible here and never hidden, so when the flag is off its
        // visibility comes from the layout.
        if(LoginStateUtils.isWxLoginEnabled()) {
            mWeixinEntryr.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        ACMonitorManager.INSTANCE.getMonitor().trace(new String[]{"PWLOGIN", "login-back"});
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state check runs on every resume, including on return from the login or register
        // pages, and mClickWx is reset each time.
        LoginStateUtils.checkState(this);
        mClickWx = false;
        AppUtils.getLogger().i("微信登录-onResume-mClickWx：" + mClickWx);
    }

    @Override
    public void finish() {
        super.finish();
        // ActivityStore is notified only after the finish has been requested.
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity goes through startActivityForResult, so the login button's plain
        // startActivity is recorded here too.
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Unlike the other two overrides, this one records before delegating to the framework
        // call.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
