package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACSubAccountLoginRequest;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.utils.AppUtils;

/**
 * 子账号登录：账号名和密码登录，成功后与手机号密码登录走同一个结束流程
 */
public class ACSubAccountActivity extends ACBaseActivity {

    private EditText mAccountEdit;
    private EditText mPwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ac_sub_account_login);
        mAccountEdit = findViewById(R.id.ac_sub_account_edit);
        mPwdEdit = findViewById(R.id.ac_password_edit);
        findViewById(R.id.ac_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup pageLayout, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ac_sub_account_activity, pageLayout, false);
    }

    private void submit() {
        AppUtils.hideSoftInput(this, mPwdEdit);
        String account = mAccountEdit.getText().toString().trim();
        String pwd = mPwdEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ACToastUtils.show(this, R.string.ac_sub_account_empty);
            return;
        }
        if (pwd.length() < 6) {
            ACToastUtils.show(this, R.string.ac_password_format_error);
            return;
        }
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"SUBLOGIN", "SubLogin-login"});
        showLoading();
        ACSubAccountLoginRequest request = new ACSubAccountLoginRequest();
        request.account = account;
        request.pwd = pwd;
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"SUBLOGIN", "SubLoginSuccess"});
                if (postSuccessDelay(result, "subAccount")) {
                    dismissLoading();
                    return;
                }
                ACConfig.getInstance().getPageEventCallback().onLoginSuccess(new ACMasterMsgCallback() {
                    @Override
                    public void onTaskFinish() {
                        dismissLoading();
                        loginSuccess();
                    }
                });
            }

            @Override
            public void onError(ACException exception) {
                super.onError(exception);
                dismissLoading();
                if (!isRiskyError(exception)) {
                    ACToastUtils.show(ACSubAccountActivity.this, getErrorDesc(exception));
                }
            }
        });
    }
}
