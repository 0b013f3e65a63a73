/*
 * Screen that runs one of three flows picked by an integer type: 1 registers, 2 sets a password,
 * and 3 binds a phone number to an account identified by openid and secret. onCreate works out the
 * type from the intent, closes the screen on bad input, builds the form and may ask for an SMS
 * code at once. Submitting checks the input and starts one request whose Message carries a
 * REQUEST_* id; onRequestSuccess and onRequestFail dispatch on that id. Successful flows notify
 * the caller through a Messenger and finish. CountdownHandler shares countdownSeconds and
 * resendButton with the activity to lock the resend button for about 60 seconds after each code is
 * sent.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.activity.base.BaseActivity;
import com.fenvolin.qualator.buyer.dialog.CommonDialog;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.request.BindPhoneRequest;
import com.fenvolin.qualator.buyer.request.GetCheckCodeRequest;
import com.fenvolin.qualator.buyer.request.LoginRequest;
import com.fenvolin.qualator.buyer.request.RegisterForPADRequest;
import com.fenvolin.qualator.buyer.request.SendSMSCodeRequest;
import com.fenvolin.qualator.buyer.request.SetPassowrdRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.WeakHandler;
import com.fenvolin.qualator.buyer.view.CommonTitlebar;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.Map;

public class RegisterOrResetPasswordActivity extends BaseActivity implements android.view.View.OnClickListener {

    /**
     * Request ids are the what of each Message handed to a request and are matched again in
     * onRequestSuccess and onRequestFail, so they must stay distinct.
     */
    private static final int REQUEST_CHECK_CODE = 100;
    private static final int REQUEST_REGISTER = 101;
    private static final int REQUEST_SET_PASSWORD = 102;
    private static final int REQUEST_BIND_PHINONE = 103;
    private View checkMsgCodeLayout;
    private EditText msgCodeEdit;
    private EditText passwordEdit;
    private EditText rePasswordEdit;
    private Button resendButton;
    private Button okButton;
    private CommonTitlebar titlebar;
    private LoadingDialog loadingDialog;

    /**
     * 1 means register, 2 means set password, 3 means bind phone; onCreate finishes the screen for
     * any other value.
     */
    private int type;
    private View passwordContainer;
    private String openid;
    private String secret;
    private String mobileNum;
    /**
     * Filled only for type 3 by splitting the "mobilenum" extra at "-", e.g. "86-12345" gives
     * areaCode "86" and telephone "12345".
     */
    private String areaCode;
    private String telephone;
    private String countryCode;
    private String unionId;

    /**
     * When false, the code row is hidden, no code is requested on open, and types 1 and 2 neither
     * require nor send a code; type 3 still sends whatever the code field holds.
     */
    private boolean shouldCheckMsgCode = true;

    /**
     * Read and decremented by CountdownHandler; reset to 60 each time a code is reported sent.
     */
    private int countdownSeconds = 60;
    private CountdownHandler countdownHandler = new CountdownHandler(this);

    static {
        // Never runs; only keeps a reference to Predicate.
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // isRegister true gives type 1 and anything else gives 2; an explicit "type" extra then
        // overrides both.
        boolean isRegister = intent.getBooleanExtra("isRegister", false);

        if(isRegister){
            type = 1;
        }else{
            type = 2;
        }

        if (intent.hasExtra("type")) {
            type = intent.getIntExtra("type", 0);
        }

        // Rejects any type that no branch below handles.
        if (type != 3 && type != 1 && type != 2) {
            finish();
            return;
        }

        if(type == 3){
            openid = intent.getStringExtra("openid");
            secret = intent.getStringExtra("secret");
            mobileNum = intent.getStringExtra("mobilenum");
            unionId = intent.getStringExtra("unionid");

            //绑定手机的请求参数中的手机号需要分开区号和手机号
            String[] result = mobileNum.split("-");
            // Only an exact two-part split is used; "86-123-45" gives three parts, so areaCode and
            // telephone stay null and the check below closes the screen.
            if(result != null && result.length == 2){
                areaCode = result[0];
                telephone = result[1];
            }

            // Binding cannot be sent without all four values, so the screen closes before any
            // layout is set.
            if(TextUtils.isEmpty(openid) || TextUtils.isEmpty(secret) || TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(telephone)){
                finish();
                return;
            }
        }

        //国家区号
        if (intent.getStringExtra("mCountryCode") != null) {
            countryCode = intent.getStringExtra("mCountryCode");
        }

        // Read before the layout is set up, because it decides both the visibility of the code row
        // and whether a code is requested right away.
        shouldCheckMsgCode = intent.getBooleanExtra("shouldCheckMsgCode", true);

        setContentView(R.layout.wdb_register_resetpassword);

        checkMsgCodeLayout = findViewById(R.id.check_msgcode_layout);
        msgCodeEdit = findViewById(R.id.msgcode);
        passwordEdit = findViewById(R.id.password);
        rePasswordEdit = findViewById(R.id.repassword);
        passwordContainer = findViewById(R.id.input_password_container);
        resendButton = findViewById(R.id.resend);
        okButton = findViewById(R.id.ok_btn);
        titlebar = findViewById(R.id.titleparent);

        resendButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Caps typing at 20 characters, the same upper limit applyIntentParams checks.
        InputFilter lengthfilter = new InputFilter.LengthFilter(20);
        passwordEdit.setFilters(new InputFilter[]{lengthfilter});
        rePasswordEdit.setFilters(new InputFilter[]{lengthfilter});

        updateTitle(type);
        checkMsgCodeLayout.setVisibility(shouldCheckMsgCode ? View.VISIBLE : View.GONE);
        if (shouldCheckMsgCode) {
            requestCheckCode();
        }
        // Binding sends no password, so the password fields are hidden for type 3.
        if(type == 3){
            passwordContainer.setVisibility(View.GONE);
        }else{
            passwordContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unknown types keep the set-password title set before the switch.
     */
    private void updateTitle(int type) {
        String title = "设置密码";
        switch (type) {
            case 1:
                title = "注册";
                break;
            case 2:
                title = "设置密码";
                break;
            case 3:
                title = getString(R.string.wdb_bind_phone);
                break;
            default:
                break;
        }
        titlebar.getTitleView().setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resend:
                requestCheckCode();
                break;
            case R.id.ok_btn:
                // Submission starts only with a network; otherwise a toast is shown and nothing is
                // sent.
                if (AppUtil.hasNetWork(this)) {
                    applyIntentParams();
                } else {
                    AppUtil.makeToast(this, R.string.wdb_network_disable, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Also run by the resend button. Type 3 sends the split area code and number through
     * SendSMSCodeRequest. Other types use GetCheckCodeRequest with the "mobilenum" extra, or the
     * stored account phone if that is empty; when both are empty the request goes out with no
     * phoneNumber.
     */
    private void requestCheckCode() {
        Message msg = handler.obtainMessage(REQUEST_CHECK_CODE);
        Map<String, String> params = new HashMap<>();
        if(type == 3){
            params.put("country_code", areaCode);
            params.put("telephone", telephone);
            params.put("appid", "YOUR_APP_ID");
            new SendSMSCodeRequest(this, params, msg).execute();
        }else{
            String mobileNumber = getIntent().getStringExtra("mobilenum");
            if (TextUtils.isEmpty(mobileNumber)) {
                mobileNumber = AccountStore.getAccountInfo(this).phoneNumber;
            }
            if (!TextUtils.isEmpty(mobileNumber)) {
                params.put("phoneNumber", mobileNumber);
            }
            new GetCheckCodeRequest(this, params, msg).execute();
        }
    }

    /**
     * Checks run in order and the first failure shows a toast and returns before any request or
     * loading dialog. E.g. a 5-character password passes the empty check and stops at the 6–20
     * length check; a 6-character one that differs from the retyped one stops at the equality
     * check.
     */
    private void applyIntentParams() {
        String code = msgCodeEdit.getText().toString();
        if (shouldCheckMsgCode) {
            if (TextUtils.isEmpty(code)) {
                AppUtil.makeToast(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if ( type == 1 || type == 2) {
            String pw = passwordEdit.getText().toString();
            String rePw = rePasswordEdit.getText().toString();
            if (TextUtils.isEmpty(pw) || TextUtils.isEmpty(rePw)) {
                AppUtil.makeToast(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (pw.length() < 6 || pw.length() > 20 || rePw.length() < 6 || rePw.length() > 20) {
                AppUtil.makeToast(this, "密码的有效长度是6-20个字符", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!pw.equals(rePw)) {
                AppUtil.makeToast(this, "两次填写的密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> params = new HashMap<>();
            // The same password is sent under two separate encodings.
            params.put("passwd", AppUtil.encodePassword(pw));
            params.put("passwd2", AppUtil.encodeQualatorPassword(pw));
            // Code and phone number go only with the code check; without it the request carries
            // just the passwords.
            if (shouldCheckMsgCode) {
                params.put("code", code);
                String mobileNumber = getIntent().getStringExtra("mobilenum");
                if (TextUtils.isEmpty(mobileNumber)) {
                    mobileNumber = AccountStore.getAccountInfo(this).phoneNumber;
                }
                if (!TextUtils.isEmpty(mobileNumber)) {
                    params.put("phoneNumber", mobileNumber);
                }
            }
            Message msg = null;
            if (type == 1) {
                msg = handler.obtainMessage(REQUEST_REGISTER);
                new RegisterForPADRequest(this, params, msg).execute();
            } else if (type == 2) {
                msg = handler.obtainMessage(REQUEST_SET_PASSWORD);
                new SetPassowrdRequest(this, params, msg).execute();
            }
        } else if (type == 3){
            Message msg = handler.obtainMessage(REQUEST_BIND_PHINONE);
            HashMap<String, String> params = new HashMap<>();
            params.put("code", code);
            params.put("openid", openid);
            params.put("secret", secret);
            // Fixed identifiers sent with every bind request.
            params.put("bind_source", "5");
            params.put("client_type", "android");
            params.put("app", "wdBuyer");
            params.put("country_code", areaCode);
            params.put("telephone", telephone);
            params.put("unionid", unionId);
            Log.e("unionidRegister..", "" + unionId);
            // visit_id is added only when one is stored.
            String visitId = AccountStore.getVisitId(this);
            if (!TextUtils.isEmpty(visitId)) {
                params.put("visit_id", visitId);
            }
            new BindPhoneRequest(this, params, msg).execute();
        }
        // Reached only after a request was started, since every validation failure returned
        // earlier; each result handler except the bind success path closes the dialog.
        showLoadingDialog();
    }

    @Override
    protected void onRequestSuccess(final int reqId, Object data) {
        switch (reqId) {
            case REQUEST_CHECK_CODE:
                boolean result = (Boolean) data;
                onCheckCodeSent(result);
                break;
            case REQUEST_REGISTER:
                RegisterForPADRequest.RegisterForPADResult registerResult = (RegisterForPADRequest.RegisterForPADResult) data;
                onRegisterResult(registerResult);
                break;
            case REQUEST_BIND_PHINONE:
                LoginRequest.LoginResult loginResult = (LoginRequest.LoginResult) data;
                onLoginResult(loginResult);
                break;
            case REQUEST_SET_PASSWORD:
                SetPassowrdRequest.SetPasswordInfo info = (SetPassowrdRequest.SetPasswordInfo) data;
                onSetPasswordResult(info);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestFail(int reqId, NetError error) {
        switch (reqId) {
            case REQUEST_CHECK_CODE:
                shouldBackToHome();
                break;
            case REQUEST_REGISTER:
                commitExitEvent();
                break;
            case REQUEST_BIND_PHINONE:
                showBindPhoneError(error);
                break;
            case REQUEST_SET_PASSWORD:
                onSetPasswordFailed();
                break;
            default:
                break;
        }
    }

    /**
     * Sending message 0 runs the first tick straight away, showing 60 seconds, while the button is
     * disabled until the countdown ends.
     */
    private void onCheckCodeSent(boolean success) {
        String msg = "验证码发送成功";
        AppUtil.makeToast(AppUtil.getAppContext(), msg, Toast.LENGTH_SHORT).show();
        countdownSeconds = 60;
        countdownHandler.sendEmptyMessage(0);
        resendButton.setEnabled(false);
    }

    private void shouldBackToHome() {
        String msg = "验证码发送失败";
        AppUtil.makeToast(AppUtil.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Statuses 0 and 20024 both count as success and mark the stored account registered; 20028
     * reports an invalid code; any other status shows the generic error.
     */
    private void onRegisterResult(RegisterForPADRequest.RegisterForPADResult result) {
        dismissLoadingDialog();
        if (result.status == 0 ||result.status == 20024) {
            AccountStore.AccountInfo info = AccountStore.getAccountInfo(RegisterOrResetPasswordActivity.this);
            info.registered = true;
            AccountStore.saveAccountInfo(RegisterOrResetPasswordActivity.this, info);
            try {
                // The caller may pass a Messenger as the "handler" extra and gets an empty Message
                // back; a send failure is only logged, so the screen still finishes.
                Messenger replyMessager = getIntent().getParcelableExtra("handler");
                if (replyMessager != null) {
                    android.os.Message msgToSend = new Message();
                    replyMessager.send(msgToSend);
                }
            } catch (Exception e) {
                logger.error("send message error");
            }
            WDUT.commitUserRegister(info.userId , info.phoneNumber);
            finish();
        } else if (result.status == 20028) {
            showErrorDialog("验证码无效");
        } else {
            showErrorDialog("操作失败，请稍候重试");
        }
    }

    /**
     * Success for binding reads no field of the result; it only notifies the caller and closes the
     * screen.
     */
    private void onLoginResult(LoginRequest.LoginResult result){
        try {
            Messenger replyMessager = getIntent().getParcelableExtra("handler");
            if (replyMessager != null) {
                android.os.Message msgToSend = new Message();
                replyMessager.send(msgToSend);
            }
        } catch (Exception e) {
            logger.error("send message error");
        }
        finish();
    }

    private void commitExitEvent() {
        dismissLoadingDialog();
        AppUtil.makeToast(this, "操作失败，请稍候重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * One-button dialog with no title, confirmed with the right button.
     */
    private void showErrorDialog(String msg) {
        CommonDialog.newInstance().setShowTitle(false).setShowLeftButton(false).setBodyText(msg).
                setRightButtonText("确定").
                setOnClickListener(new ErrorDialogClickListener(this)).show2(this);
    }

    /**
     * A server message is shown in a dialog; without one a toast assumes the number is already
     * bound to another account.
     */
    private void showBindPhoneError(NetError error){
        dismissLoadingDialog();
        if (error !=null && !TextUtils.isEmpty(error.getErrorMessage())){
            String msg = error.getErrorMessage();
            showErrorDialog(msg);
        }else{
            String msg = "该手机号已绑定其他微信号";
            AppUtil.makeToast(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Success marks the account registered, like registration; on failure, status 20028 reports an
     * invalid code and anything else a generic error.
     */
    private void onSetPasswordResult(SetPassowrdRequest.SetPasswordInfo info){
        dismissLoadingDialog();
        if(info.success){
            AccountStore.AccountInfo accountInfo = AccountStore.getAccountInfo(RegisterOrResetPasswordActivity.this);
            accountInfo.registered = true;
            AccountStore.saveAccountInfo(RegisterOrResetPasswordActivity.this, accountInfo);
            String msg = "密码设置成功";
            AppUtil.makeToast(this, msg, Toast.LENGTH_SHORT).show();
            try {
                Messenger replyMessager = getIntent().getParcelableExtra("handler");
                if (replyMessager != null) {
                    android.os.Message msgToSend = new Message();
                    replyMessager.send(msgToSend);
                }
            } catch (Exception e) {
                logger.error("send message error");
            }
            finish();
        } else {
            String msg;
            if(info.status == 20028){
                msg = "验证码无效";
            }else{
                msg = "操作失败，请稍候重试";
            }
            showSetPasswordError(msg);
        }
    }

    /**
     * Transport failure of the set-password request, as opposed to a server reply saying it
     * failed.
     */
    private void onSetPasswordFailed(){
        dismissLoadingDialog();
        String msg = "密码设置失败，请稍候重试";
        AppUtil.makeToast(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void showSetPasswordError(String msg){
        CommonDialog.newInstance().setShowTitle(false).setShowLeftButton(false).setBodyText(msg).
                setRightButtonText("确定").
                setOnClickListener(new SetPasswordErrorDialogClickListener(this)).show2(this);
    }

    /**
     * Created lazily and reused; dismissLoadingDialog nulls it, so the next show builds a new one.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage("正在提交，请稍候");
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Removes pending ticks so no countdown message runs after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        countdownHandler.removeMessages(0);
        countdownHandler = null;
    }

    // Counts the resend button down once per second until it can be used again.
    private static class CountdownHandler extends WeakHandler<RegisterOrResetPasswordActivity> {

        static {
            // Never runs; only keeps a reference to Predicate.
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        public CountdownHandler(RegisterOrResetPasswordActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterOrResetPasswordActivity activity = getActivity();
            // With no activity left nothing is rescheduled, so the countdown stops.
            if (activity == null) {
                return;
            }
            activity.resendButton.setText("重新获取(" + activity.countdownSeconds + "s)");
            activity.countdownSeconds--;
            if (activity.countdownSeconds < 0) {
                activity.resendButton.setEnabled(true);
                activity.resendButton.setText("重新获取");
            } else {
                activity.countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

}
