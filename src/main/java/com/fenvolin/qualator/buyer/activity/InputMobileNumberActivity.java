/*
 * Runs the first step of registration, password reset or third-party account binding. It reads a
 * mode from the "type" extra, collects a phone number and country code, and hands them to
 * RegisterOrResetPasswordActivity. The country chooser returns its code through onActivityResult.
 * The OK button builds the next intent, renumbering the mode and forwarding the binding
 * credentials and an optional Messenger.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.base.BaseActivity;
import com.fenvolin.qualator.buyer.appconfig.AppConfigUtil;
import com.fenvolin.qualator.buyer.hybrid.HybridPageOpener;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * 输入手机号界面
 */
@SuppressWarnings("deprecation")
public class InputMobileNumberActivity extends BaseActivity implements View.OnClickListener {

    private TextView countryView;
    private TextView codeView;
    private EditText mobileEdit;
    private Button okButton;
    private String openId;
    private String unionId;
    private String secret;
    // 0 注册 1 忘记密码 2 第三方账号绑定手机号
    private int type = 1;

    // Never executes; only keeps a reference to Predicate
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to 1, the forgot-password mode. Any value other than 0, 1 or 2
        // closes the screen at once.
        type = getIntent().getIntExtra("type", 1);
        if (type != 0 && type != 2 && type != 1) {
            finish();
            return;
        }

        // Binding mode needs all three credentials. If any is empty the screen closes before its
        // layout is set.
        if (type == 2) {
            openId = getIntent().getStringExtra("open_id");
            unionId = getIntent().getStringExtra("unionid");
            secret = getIntent().getStringExtra("secret");
            if (TextUtils.isEmpty(unionId) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(secret)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.wdb_input_mobilenum);
        countryView = findViewById(R.id.country);
        codeView = findViewById(R.id.code);
        mobileEdit = findViewById(R.id.mobile);
        okButton = findViewById(R.id.ok_btn);

        findViewById(R.id.country_and_region).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(clickListener);
        findViewById(R.id.service).setOnClickListener(this);
        okButton.setOnClickListener(this);

        setTitleByType(type);
    }

    private void setTitleByType(int type) {
        String title;
        if (type == 0) {
            title = "请输入注册手机号";
        } else if (type == 2) {
            title = getString(R.string.wdb_input_phone_number);
        } else {
            title = "忘记密码";
        }
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ok_btn:
                applyIntentParams();
                break;
            case R.id.country_and_region:
                // Request code 200 must match the check in onActivityResult.
                startActivityForResult(new Intent(this, SelectCountryActivity.class), 200);
                break;
            case R.id.service:
                openUserAgreement();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 201 fills in the code and country from the returned extras. Any other result
        // leaves the current values as they are.
        if (requestCode == 200 && resultCode == 201) {
            codeView.setText(data.getStringExtra("code"));
            countryView.setText(data.getStringExtra("country"));
        }
    }

    //打开用户服务协议
    private void openUserAgreement() {
        String toAgreement = AppConfigUtil.getConfigValue("staticUrl", "user_agreement");
        String title = "用户服务协议";
        // When the config has no user_agreement URL, a fixed agreement page is opened instead.
        HybridPageOpener.openPage(this, TextUtils.isEmpty(toAgreement) ? "https://h5.shop.example/m/agreement/index/index.html" : toAgreement, title);
    }

    private void applyIntentParams() {
        String mobileNum = mobileEdit.getText().toString();
        // The number is not trimmed, so whitespace-only input passes this check.
        if (TextUtils.isEmpty(mobileNum)) {
            AppUtil.makeToast(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            String area = codeView.getText().toString();
            // An empty country code falls back to "+86" shown in the view.
            if (TextUtils.isEmpty(area)) {
                codeView.setText("+86");
                area = codeView.getText().toString();
            }
            // The network check runs before finish(), so without a network this screen stays open
            // with the number kept.
            if (!AppUtil.hasNetWork(this)) {
                AppUtil.makeToast(this, R.string.wdb_network_disable, Toast.LENGTH_SHORT).show();
                return;
            }
            // finish() only marks the activity to close. The launch below still runs, and this
            // screen drops off the back stack.
            finish();
            Intent intent = new Intent(InputMobileNumberActivity.this, RegisterOrResetPasswordActivity.class);
            // The code's first character is dropped. For example, "+86" and "12345" give
            // "86-12345".
            String phoneNum = area.substring(1) + "-" + mobileNum;

            // The modes are renumbered for the next screen: 0 becomes 1, 1 becomes 2, and 2
            // becomes 3.
            switch (type) {
                case 0:
                    intent.putExtra("type", 1);
                    break;
                case 1:
                    intent.putExtra("type", 2);
                    break;
                case 2:
                    intent.putExtra("type", 3);
                    // The credentials are forwarded under "openid" and "unionid", although they
                    // were read here as "open_id" and "unionid".
                    intent.putExtra("secret", secret);
                    intent.putExtra("openid", openId);
                    intent.putExtra("unionid", unionId);
                    Log.e("unionidInput..", "" + unionId);
                    break;
            }
            // This screen always asks the next one to check the message code.
            intent.putExtra("shouldCheckMsgCode", true);

            intent.putExtra("mobilenum", phoneNum);
            // mCountryCode is the shown code without its first character, for example "86".
            intent.putExtra("mCountryCode", codeView.getText().subSequence(1, codeView.getText().length()).toString());

            // The Messenger is forwarded only when the caller supplied one.
            Messenger messenger = getIntent().getParcelableExtra("handler");
            if (messenger != null) {
                intent.putExtra("handler", messenger);
            }
            startActivity(intent);
        }
    }

}
