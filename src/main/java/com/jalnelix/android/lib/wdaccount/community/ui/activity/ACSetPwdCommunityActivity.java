/*
 * Lets a user finish one of three phone-based flows by entering a six-digit verification code and
 * a new password: register, reset a forgotten password, or change a password. The flow comes from
 * the setPassWordType intent extra. onCreate reads the extras, loads the password rules and binds
 * the views, then asks for an SMS code at once. A 60-second timer keeps the resend button disabled
 * after each code request. Two text watchers copy the edit fields into mSMSCode and mPassword.
 * doNext checks both values and sends the request for the current flow; its callbacks either pass
 * control to the configured page-event callback or route failures to processErrorInner, which
 * tracks a flow-specific event and shows a toast or dialog. Almost every method reads
 * mSetPassWordType to choose titles, scene types and event names.
 */
package com.jalnelix.android.lib.wdaccount.community.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.design.widget.dialog.DesignAlertDialog;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACModifyPwdRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACRegisterRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACConfigResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.utils.ACLogger;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodeUtils;
import com.vidan.android.navtomain.ActivityStore;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Its finish and activity-start overrides notify ActivityStore, so every way of leaving or moving
 * past this screen is reported there.
 */
public class ACSetPwdCommunityActivity extends ACBaseCommunityActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * initData replaces this value before any view uses it. A missing extra becomes an empty
     * string, which matches none of the switch cases, so the switches take their default branch or
     * no branch.
     */
    private String mSetPassWordType = "2"; //1=修改密码，2=找回密码，3=新用户注册
    /**
     * Requires 6 to 16 characters. Three negative lookaheads reject a string made only of digits,
     * only of letters, or only of other characters: "123456" and "abcdef" fail, "abc123" passes.
     * loadPwdFormatInfo overwrites it.
     */
    private String pwdRE = "^(?![0-9]+$)(?![a-zA-Z]+$)(?![^a-zA-Z0-9]+$).{6,16}$";
    private String mZoneCode = "86";
    private String mPhoneNum = "";
    /**
     * mPassword and mSMSCode start empty rather than null, so the watchers' length checks and
     * checkPwd can call length() before the user has typed anything.
     */
    private String mPassword = "";
    private String mSMSCode = "";
    private EditText mSMSCodeEdit;
    private EditText mPwdEdit;
    private Button mNext;
    private TextView mGetSMSCode;
    private ImageView mPwdVisible;
    /**
     * getSMSCode sets this to 1 and voiceVerify sets it to 2, so the last kind of code requested
     * wins. The register and reset success handlers read it to label the tracked success event.
     */
    private int mVerifyType = 1; //1=短信验证，2=语音验证
    /**
     * loadPwdFormatInfo fills these from server config or from resources. It must run before
     * initView, which applies pwdHint to the password field.
     */
    private String pwdHint;
    private String pwdFormatError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. initData provides the flow type that initView reads for the title and
        // button. loadPwdFormatInfo provides the hint. The views must exist before getSMSCode,
        // because its success callback updates mGetSMSCode through startCountdown.
        CountryCodeUtils.loadCountryCodes(this);
        initData();
        loadPwdFormatInfo();
        initView();
        // isInitGet is true, so this automatic first request shows no loading dialog. isReGet is
        // false, so no retry event is tracked and the "sent" toast is used rather than the
        // "resent" one.
        getSMSCode(true, false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Focus goes to the password field if a password is already typed, otherwise to the code
        // field. In both cases the cursor goes to the end of the existing text.
        if (!TextUtils.isEmpty(mPassword)) {
            mPwdEdit.requestFocus();
            mPwdEdit.setSelection(mPwdEdit.getText().length());
        } else {
            mSMSCodeEdit.requestFocus();
            mSMSCodeEdit.setSelection(mSMSCodeEdit.getText().length());
        }
        Map<String, String> properties = new HashMap<>();
        // Tags the page with passwordStatus "0" in the registration flow and "1" in every other
        // flow.
        properties.put("passwordStatus", "3".equals(mSetPassWordType) ? "0" : "1");
        WDUT.appendPageProperty(this, properties);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that onTick and onFinish no longer update the button after the
        // activity is destroyed.
        mCountDownTimer.cancel();
    }

    private void initData() {
        mZoneCode = getIntent().getStringExtra("zoneCode");
        mPhoneNum = getIntent().getStringExtra("phoneNum");
        mSetPassWordType = getIntent().getStringExtra("setPassWordType");
        // Each missing extra becomes an empty string and is reported to the monitor. The later
        // equals calls and switch statements on these strings would throw NullPointerException if
        // given null.
        if(mZoneCode == null){
            mZoneCode = "";
            ACMonitorManager.INSTANCE.getMonitor().reportError("setPwd", "mZoneCode = null");
        }
        if(mPhoneNum == null){
            mPhoneNum = "";
            ACMonitorManager.INSTANCE.getMonitor().reportError("setPwd", "mPhoneNum = null");
        }
        if(mSetPassWordType == null){
            mSetPassWordType = "";
            ACMonitorManager.INSTANCE.getMonitor().reportError("setPwd", "mSetPassWordType = null");
        }
    }

    @Override
    protected boolean isNeedAppbar() {
        return false;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ac_community_set_pwd_activity, viewGroup, false);
    }

    /**
     * Runs for 60 seconds with a tick every second. onTick shows the remaining whole seconds, so
     * 45,300 ms left displays 45. It is created with the activity; only startCountdown starts it,
     * and onDestroy cancels it.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGetSMSCode.setText(getString(R.string.ac_community_login_sms_get_code, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // When time runs out, the button gets its red color, text and enabled state back, so
            // the user can request a new code.
            mGetSMSCode.setTextColor(getResources().getColor(R.color.ac_community_main_red));
            mGetSMSCode.setText("获取验证码");
            mGetSMSCode.setEnabled(true);
        }
    };

    @Override
    public void onClick(View v) {
        // One handler serves every clickable view; initView registers this activity as the
        // listener for each of them.
        int i = v.getId();
        if (i == R.id.sms_fetch_btn) {
            getSMSCode(false, true);
        } else if (i == R.id.pwd_visible_btn) {
            // The view's tag holds the current visibility flag; initView seeds it with false. Each
            // click flips the flag, swaps the icon, swaps the transformation method between plain
            // and masked text, and moves the cursor back to the end.
            if (!(boolean) mPwdVisible.getTag()) {
                mPwdVisible.setTag(true);
                mPwdVisible.setImageResource(R.drawable.ac_vector_icon_pwd_visible);
                mPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mPwdEdit.setSelection(mPwdEdit.getText().length());
            } else {
                mPwdVisible.setTag(false);
                mPwdVisible.setImageResource(R.drawable.ac_vector_icon_pwd_invisible);
                mPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPwdEdit.setSelection(mPwdEdit.getText().length());
            }
        } else if (i == R.id.sms_problem_btn) {
            voiceVerify();
        } else if (i == R.id.commit_btn) {
            doNext();
        } else if (i == R.id.login_back) {
            finish();
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // From the code field, the keyboard's Next action moves to the password field; Done
        // submits through doNext. The method returns true for every action, so the event is always
        // consumed.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            mPwdEdit.requestFocus();
            mPwdEdit.setSelection(mPwdEdit.getText().length());
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            doNext();
        }
        return true;
    }

    private void voiceVerify() {

        int sceneType;
        // Uses the same flow-to-scene mapping as getSMSCode; the numbers are passed unchanged to
        // showVoiceMsgDialog.
        switch (mSetPassWordType) {
            case "2":
                sceneType = 13;
                break;
            case "1":
                sceneType = 14;
                break;
            case "3":
                sceneType = 10;
                break;
            default:
                sceneType = 15;
                break;
        }
        // Set before the dialog opens, so a later successful register or reset is tracked as voice
        // verification even if the voice request then fails.
        mVerifyType = 2;
        // Unlike the SMS path, a successful voice request only shows a toast and does not start
        // the resend countdown. A failure goes through the same processErrorInner handling as
        // every other request.
        showVoiceMsgDialog(mZoneCode, mPhoneNum, sceneType, new ACRequestInterface() {
            @Override
            public void onRequestSuccess() {
                dismissLoading();
                ACToastUtils.show(ACSetPwdCommunityActivity.this, R.string.ac_warn_speech_success);
            }

            @Override
            public void onRequestFail(ACException e) {
                dismissLoading();
                processErrorInner(e);
            }
        });
    }


    /**
     * The code is checked first and the password second, and each check shows its own toast. The
     * loading dialog appears only after both pass, so a failed check leaves no spinner. Each
     * request method below must dismiss it on every outcome.
     */
    private void doNext() {
        ACLogger.hideSoftInput(this, mPwdEdit);
        //校验验证码
        if (!checkVCode()) {
            return;
        }
        //校验密码
        if (!checkPwd()) {
            return;
        }
        showLoading();
        // An empty or unknown flow type matches no case, so nothing is sent after showLoading.
        switch (mSetPassWordType) {
            case "3":
                doRegister();
                break;
            case "2":
                doResetPwd();
                break;
            case "1":
                doModifyPwd();
                break;
        }

    }

    /**
     * Builds a registration request from the stored fields; the request's code field carries the
     * zone code, not the SMS code.
     */
    private void doRegister() {
        ACLogger.hideSoftInput(this, mSMSCodeEdit);
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register-next-SendVerificationCode-confirm-register"});
        ACRegisterRequest request = new ACRegisterRequest();
        request.phone = mPhoneNum;
        request.code = mZoneCode;
        request.pwd = mPassword;
        request.smsCode = mSMSCode;
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String data) {
                // Turns mVerifyType into the label attached to the success event; any other value
                // leaves the label empty.
                String verifyType = "";
                if (mVerifyType == 1) {
                    verifyType = "MsgverificationCode";
                } else if (mVerifyType == 2) {
                    verifyType = "voiceVerificationCode";
                }
                ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "registerSuccess", verifyType});
                // postSuccessDelay receives the raw response and a flow tag. When it returns true,
                // this callback stops at once: it skips the page-event callback and does not
                // itself dismiss loading or call loginSuccess.
                if (postSuccessDelay(data, "register")) {
                    return;
                }
                // The loading dialog stays up until the host's callback calls onTaskFinish. Only
                // then does the screen hide it and continue with loginSuccess.
                ACConfig.getInstance().getPageEventCallback().onRegisterSuccess(new ACMasterMsgCallback() {
                    @Override
                    public void onTaskFinish() {
                        // 上报新用户注册的登录事件
                        try {
                            Map<String, Object> properties = new HashMap<>();
                            properties.put("shop_id", ACHelper.loadLoginInfo().getSid());
                            properties.put("buyer_id", ACHelper.loadLoginInfo().getUid());
                            properties.put("phone_number", ACHelper.loadLoginInfo().getPhone());
                            WDUT.trackClickEvent("onClickLoginRegister", properties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissLoading();
                        loginSuccess();
                    }
                });
            }

            @Override
            public void onError(ACException e) {
                // Runs the base error handling first, then hides loading before processErrorInner
                // may show a toast or dialog.
                super.onError(e);
                dismissLoading();
                processErrorInner(e);
            }
        });
    }

    //重设密码
    private void doResetPwd() {
        // Uses the same request type as doModifyPwd; this flow differs by setting action to
        // "login" and by tracking success and consulting postSuccessDelay.
        ACLogger.hideSoftInput(this, mSMSCodeEdit);
        ACModifyPwdRequest request = new ACModifyPwdRequest();
        request.phone = mPhoneNum;
        request.code = mZoneCode;
        request.pwd = mPassword;
        request.smsCode = mSMSCode;
        request.action = "login";
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String data) {
                String verifyType = "";
                if (mVerifyType == 1) {
                    verifyType = "MsgverificationCode";
                } else if (mVerifyType == 2) {
                    verifyType = "voiceVerificationCode";
                }
                ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"FINDPW", "findBackPwSuccess", verifyType});
                if (postSuccessDelay(data, "reset")) {
                    return;
                }
                ACConfig.getInstance().getPageEventCallback().onResetPwdSuccess(new ACMasterMsgCallback() {
                    @Override
                    public void onTaskFinish() {
                        dismissLoading();
                        loginSuccess();
                    }
                });
            }

            @Override
            public void onError(ACException e) {
                super.onError(e);
                dismissLoading();
                processErrorInner(e);
            }
        });
    }


    //修改密码
    private void doModifyPwd() {
        ACLogger.hideSoftInput(this, mSMSCodeEdit);
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"CHANGEPW", "accountManagement-modifyPw-confirmPhoneNum-setPw"});
        ACModifyPwdRequest request = new ACModifyPwdRequest();
        request.phone = mPhoneNum;
        request.code = mZoneCode;
        request.pwd = mPassword;
        request.smsCode = mSMSCode;
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String data) {
                // Success does not consult postSuccessDelay and ends in finish rather than
                // loginSuccess. The success event is tracked after the screen starts finishing.
                ACConfig.getInstance().getPageEventCallback().onModifyPwdSuccess(new ACMasterMsgCallback() {
                    @Override
                    public void onTaskFinish() {
                        dismissLoading();
                        finish();
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"CHANGEPW", "modifyPwSuccess"});
                    }
                });
            }

            @Override
            public void onError(ACException e) {
                super.onError(e);
                dismissLoading();
                processErrorInner(e);
            }
        });
    }


    /**
     * Checks run in a fixed order: risky errors first via isRiskyError, then specific codes, then
     * a fallback. For example, code 420012 in the reset flow gets reason "timesOutMinute", a
     * FINDPW retry-limit event and a toast. A risky error shows nothing here; it is only tracked,
     * for flows "2" and "3".
     */
    private void processErrorInner(ACException e) {
        int code = e.getCode();
        String reason = "";
        if (isRiskyError(e)) {
            int type = e.getCode();
            // Code 420064 and errors for which isServerControl is true are skipped, so no
            // risk-verification event is tracked for them.
            if (420064 != type &&
                !isServerControl(e)) {
                switch (mSetPassWordType) {
                    case "2":
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"FINDPW", "findBackPw-risk-Verification"});
                        break;
                    case "1":
                        break;
                    case "3":
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register-risk-Verification"});
                        break;
                }
            }
        } else if (code == 420009) {
            showNoUserDialog(e);
        } else if (code == 420008) {
            showUserAlreadyRegisterDialog(e.getDescription());
        } else if (code == 420004 || code == 420012) {
            if (code == 420004) {
                reason = "timesOutToday";
            } else {
                reason = "timesOutMinute";
            }
            switch (mSetPassWordType) {
                case "2":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"FINDPW", "login-findBackPw-next-SendVerificationCode-confirm-retryTimesOut", reason});
                    break;
                case "1":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"CHANGEPW", "accountManagement-modifyPw-confirmPhoneNum-confirm-retryTimesOut", reason});
                    break;
                case "3":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register-next-SendVerificationCode-confirm-retryTimesOut", reason});
                    break;
            }
            ACToastUtils.show(this, getErrorDesc(e));
        } else if (code == 91106) { //注册风控生效时提示
            ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register-risk-ForbidRegisterToast"});
            ACToastUtils.show(this, getErrorDesc(e));
        } else if (code == 91107) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"FINDPW", "findBackPw-risk-ForbidSetPwToast"});
            ACToastUtils.show(this, getErrorDesc(e));
        } else {
            // Codes other than these two get an empty reason, but the failure event for the flow
            // is still tracked and the error text is still shown.
            if (code == 420005) {
                reason = "CodeError";
            } else if (code == 420006) {
                reason = "VerificationCodeTimeOut";
            }
            switch (mSetPassWordType) {
                case "2":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"FINDPW", "login-findBackPw-next-confirmSetPw-setPwFailToast", reason});
                    break;
                case "1":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"CHANGEPW", "accountManagement-modifyPw-confirmPhoneNum-setPw-confirm-setPwFailToast", reason});
                    break;
                case "3":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register-next-SendVerificationCode-confirm-register-registerFailToast", reason});
                    break;
            }
            ACToastUtils.show(this, getErrorDesc(e));
        }
    }

    /**
     * 区别于showNoUserDialog，手机号已注册时使用该对话框
     */
    private void showUserAlreadyRegisterDialog(String msg) {
        // An empty message falls back to a resource string. The confirm button opens the login
        // screen and closes this one; cancel only closes the dialog.
        Dialog dialog;
        String dMsg = msg;

        if (TextUtils.isEmpty(msg)) {
            dMsg = getString(R.string.ac_register_phonenum_used);
        }

        dialog = new DesignAlertDialog.Builder(this).setMessage(dMsg)
                .setPositiveButton(getString(R.string.ac_go_login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ACSetPwdCommunityActivity.this, ACLoginCommunityActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton(getString(R.string.ac_com_cancel), null).create();

        // The dialog cannot be dismissed with Back or an outside touch, so the user must pick a
        // button. It is not shown once the activity is finishing, to avoid attaching a window to a
        // closing screen.
        dialog.setCancelable(false);
        if (!isFinishing())
            dialog.show();
    }

    /**
     * 显示用户不存在的对话框
     */
    private void showNoUserDialog(ACException e) {
        Dialog dialog;
        // getErrorDesc gets a default text from resources for use when the error has no
        // description of its own.
        String dMsg = getErrorDesc(e, getResources().getString(R.string.ac_phonenum_unregister));

        dialog = new DesignAlertDialog.Builder(this).setMessage(dMsg)
                .setPositiveButton(R.string.ac_go_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ACSetPwdCommunityActivity.this, ACLoginCommunityActivity.class);
                        // Because of CLEAR_TOP with SINGLE_TOP, an existing login activity lower
                        // in the task is brought forward and the activities above it are removed.
                        // The other dialog starts login without these flags.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();

                    }
                }).setNegativeButton(getString(R.string.ac_com_cancel), null).create();
        dialog.setCancelable(false);
        if (!isFinishing())
            dialog.show();
    }

    /**
     * The length check comes first and uses a fixed resource message. The regex check follows and
     * uses the configurable pwdFormatError. For example, "abc12" gets the length toast, and with
     * the default regex "abcdefg" gets the format toast.
     */
    private boolean checkPwd() {
        if (mPassword.length() < 6) {
            ACToastUtils.show(this, R.string.ac_password_format_error);
            return false;
        }
        // The pattern is compiled on each call, so a regex that loadPwdFormatInfo takes from
        // config applies without extra setup.
        Pattern pattern = Pattern.compile(pwdRE);
        Matcher matcher = pattern.matcher(mPassword);
        if (!matcher.matches()) {
            ACToastUtils.show(this, pwdFormatError);
            return false;
        }
        return true;
    }

    private boolean checkVCode() {
        // Only the length is checked: exactly six characters. "12345" fails, and the characters
        // themselves are not checked here. The tracked event tags the failure as a six-digit-code
        // error for the current flow.
        if (TextUtils.isEmpty(mSMSCode) || mSMSCode.length() != 6) {
            ACToastUtils.show(this, getString(R.string.ac_msgcode_format_error));
            switch (mSetPassWordType) {
                case "2":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"FINDPW", "login-findBackPw-next-confirmSetPw-setPwFailToast", "6MSGVerificationCode"});
                    break;
                case "1":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"CHANGEPW", "accountManagement-modifyPw-confirmPhoneNum-setPw-confirm-setPwFailToast", "6MSGVerificationCode"});
                    break;
                case "3":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register-next-SendVerificationCode-confirm-register-registerFailToast", "6MSGVerificationCode"});
                    break;
            }
            return false;
        }
        return true;
    }


    private void initView() {
        findViewById(R.id.login_back).setOnClickListener(this);
        mSMSCodeEdit = findViewById(R.id.sms_code_edit);
        mGetSMSCode = findViewById(R.id.sms_fetch_btn);
        mPwdEdit = findViewById(R.id.ac_password_edit);
        mPwdVisible = findViewById(R.id.pwd_visible_btn);
        // The tag must be a Boolean before the first visibility click, because onClick casts it to
        // boolean.
        mPwdVisible.setTag(false);
        mNext = findViewById(R.id.commit_btn);
        mPwdEdit.setHint(pwdHint);
        // Each flow gets its own button label and title. An unknown flow type keeps whatever the
        // layout defines.
        if (mSetPassWordType.equals("3")) {
            mNext.setText(R.string.ac_login_register);
            setTitle(R.string.ac_login_set_password);
        } else if (mSetPassWordType.equals("2")) {
            mNext.setText("确认");
            setTitle(R.string.ac_login_reset_password);
        } else if (mSetPassWordType.equals("1")) {
            mNext.setText(R.string.ac_com_confirm);
            setTitle(R.string.ac_userinfo_modify_passord);
        }
        mGetSMSCode.setOnClickListener(this);
        mPwdVisible.setOnClickListener(this);
        mNext.setOnClickListener(this);
        findViewById(R.id.sms_problem_btn).setOnClickListener(this);
        mSMSCodeEdit.setOnEditorActionListener(this);
        mPwdEdit.setOnEditorActionListener(this);
        // The commit button's enabled state only changes in these watchers; until the first edit,
        // the layout decides it.
        mSMSCodeEdit.addTextChangedListener(mSMSCodeTextWatcher);
        mPwdEdit.addTextChangedListener(passwordTextWatcher);
    }

    /**
     * isInitGet suppresses the loading dialog for the automatic request from onCreate. isReGet
     * marks a user-triggered resend: it tracks a retry event and selects the "resent" toast.
     */
    private void getSMSCode(boolean isInitGet, final boolean isReGet) {
        if (!isInitGet) {
            showLoading();
        }

        int sceneType;
        // Maps the flow to the scene number sent with the code request: "2" gives 13, "1" gives
        // 14, "3" gives 10, and anything else gives 15.
        switch (mSetPassWordType) {
            case "2":
                if (isReGet) {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"FINDPW", "login-findBackPw-next-SendVerificationCode-confirm-retry"});
                }
                sceneType = 13;
                break;
            case "1":
                if (isReGet) {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"CHANGEPW", "accountManagement-modifyPw-confirmPhoneNum-confirm-retry"});
                }
                sceneType = 14;
                break;
            case "3":
                if (isReGet) {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register-next-SendVerificationCode-confirm-retry"});
                }
                sceneType = 10;
                break;
            default:
                sceneType = 15;
                break;
        }
        mVerifyType = 1;
        sendSMSCodeRequest(mZoneCode, mPhoneNum, sceneType, new ACRequestInterface() {
            @Override
            public void onRequestSuccess() {
                dismissLoading();
                startCountdown(isReGet);
            }

            @Override
            public void onRequestFail(ACException e) {
                dismissLoading();
                processErrorInner(e);
            }
        });
    }

    private void startCountdown(boolean isResend) {
        // The button shows the full 60 seconds and is disabled right away. It stays disabled until
        // the timer's onFinish turns it back on.
        mGetSMSCode.setText(getString(R.string.ac_recieve_sms_tips, 60));
        mGetSMSCode.setTextColor(getResources().getColor(R.color.ac_community_gray00));
        mGetSMSCode.setEnabled(false);
        mCountDownTimer.start();
        if (isResend) {
            ACToastUtils.show(this, R.string.ac_warn_have_resend_check_code);
        } else {
            ACToastUtils.show(this, R.string.ac_warn_have_send_check_code);
        }
    }

    private void loadPwdFormatInfo() {
        // Server-provided config replaces the regex, hint and error text together. Without config,
        // all three fall back to the built-in regex and resource strings.
        ACConfigResponse.PwdConfig config = ACDataManager.INSTANCE.loadLoadPwdConfig();
        if (config != null) {
            pwdRE = config.passwordRegex;
            pwdHint = config.passwordTitle;
            pwdFormatError = config.passwordErrorCopy;
        } else {
            pwdRE = "^(?![0-9]+$)(?![a-zA-Z]+$)(?![^a-zA-Z0-9]+$).{6,16}$";
            pwdHint = getString(R.string.ac_setpwd_hint);
            pwdFormatError = getString(R.string.ac_setpwd_format_error);
        }
    }


    /**
     * Both watchers copy their field into the matching member and then apply the same rule: commit
     * is enabled only when both values are non-empty. Typing order does not matter; for example,
     * code "123" with an empty password leaves the button disabled.
     */
    TextWatcher mSMSCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mSMSCode = s.toString();
            if (mSMSCode.length() > 0 && mPassword.length() > 0) {
                mNext.setEnabled(true);
            } else {
                mNext.setEnabled(false);
            }
        }
    };
    /**
     * Keeps mPassword current, because checkPwd and the requests read the member rather than the
     * edit field.
     */
    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mPassword = s.toString();
            if (mSMSCode.length() > 0 && mPassword.length() > 0) {
                mNext.setEnabled(true);
            } else {
                mNext.setEnabled(false);
            }
        }
    };

    @Override
    public void finish() {
        // Notifies ActivityStore before the superclass finishes the activity. This covers every
        // exit path, including the dialogs and the back button.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each start override reports to ActivityStore.recordStartNext after the superclass has
        // started the activity.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the record is made before the superclass call, because that call's result is
        // returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
