/*
 * Runs the phone verification-code screen that registers, resets a password, binds a phone or logs
 * in, depending on the integer jump type read from the launching intent. onCreate picks the
 * layout, reads the intent, binds views, registers a finish receiver and applies styles from
 * StyleConfig. Each submit builds a request, sends it through LoginRequestSender and gets one
 * callback. Success stores the phone, tokens and cookies, runs the registered post-processors and
 * user-info adapters, broadcasts the result and returns or finishes. Failure goes to handleError,
 * which may open a captcha, risk or resend dialog; the captcha dialog resends the request named by
 * captchaAction.
 */
package com.jalnelix.login.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.adapter.UserInfoAdapter;
import com.jalnelix.login.constants.LoginActions;
import com.jalnelix.login.request.builder.CaptchaImageRequestBuilder;
import com.jalnelix.login.request.builder.CaptchaRequestBuilder;
import com.jalnelix.login.request.builder.PasswordLoginBuilder;
import com.jalnelix.login.request.builder.QuickLoginRequestBuilder;
import com.jalnelix.login.request.builder.RegisterRequestBuilder;
import com.jalnelix.login.request.LoginRequestSender;
import com.jalnelix.login.request.callback.LoginCallback;
import com.jalnelix.login.common.StyleConfig;
import com.jalnelix.login.utils.CookieStore;
import com.jalnelix.login.utils.LoginUtils;
import com.jalnelix.login.utils.TokenStore;
import com.jalnelix.login.utils.UserPrefs;
import com.jalnelix.login.model.response.CaptchaImgResponse;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.ui.R;
import com.jalnelix.login.ui.callback.CaptchaCallback;
import com.jalnelix.login.ui.view.ProcessDialog;
import com.jalnelix.vap.android.Status;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterOrResetActivity extends WdLoginBaseActivity implements View.OnClickListener {

    /**
     * Chooses the screen mode. 3 binds a phone, -1 and 4 log in with the SMS code, and any other
     * value shows the password field for register or reset.
     */
    private int jumpType;
    private String countryCode;
    private String phoneNumber;
    private String password;
    /**
     * Set by handleError only for codes 30000 and 30001; later requests send it back, and a
     * non-empty value with a captcha turns on their captcha flag.
     */
    private String errorMessage;
    /**
     * -1 means no caller waits for a result, so setResultAndFinish calls LoginUtils.onLoginSuccess
     * instead of setResult.
     */
    private int requestCode = -1;
    /**
     * Taken from the WdLogin singleton, not the intent; it is the req_code on the broadcasts and
     * is passed on when relogin is needed.
     */
    private long callbackCode = -1;
    /**
     * Which transformation the next eye tap applies: true shows the password as plain text, false
     * masks it.
     */
    private boolean eyeShowPass = false;
    private boolean forceToReset = false;
    private EditText msgCodeInput;
    private RelativeLayout toolBarTitleContainer;
    private LinearLayout parentContainer;
    private TextView toolBarTitle;
    private ImageView toolBarBack;
    private Button submitButton;
    private RelativeLayout passwordContainer;
    private ImageView eyeButton;
    private EditText passwordInput;
    private RelativeLayout phoneNumberContainer;
    private TextView phoneNumberText;
    private TextView countryCodeText;
    private BroadcastReceiver finishReceiver;
    private TextView tipMsg;
    /**
     * Resend-label colours while it can be tapped (textColor) and during the countdown
     * (unableTextColor); both start black and applyStyles may override them.
     */
    private int textColor = Color.BLACK;
    private int unableTextColor = Color.BLACK;
    /**
     * Seconds left before the resend label can be tapped again; each start of the countdown resets
     * it to 60.
     */
    private int mSecond = 60;
    /**
     * At most one progress dialog exists: showProgress creates it only when null and
     * dismissProgress clears it.
     */
    private ProcessDialog progressDialog;

    private WdLogin wdLogin = WdLogin.getInstance();

    private LocalBroadcastManager localBroadcastManager;

    /**
     * 触发图形验证码的操作 (101绑定手机，102发送短信验证码，103快速登录)
     */
    private int captchaAction;

    /**
     * Drives the resend countdown with what-0 messages, one per second. From 60 it shows 60s, 59s
     * and so on. The message that shows 0s drops mSecond to -1, so that same call replaces the
     * text with the tappable label. That is 61 messages over about 60 seconds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tipMsg.setText("重新发送（" + mSecond + "s）");
            mSecond--;
            // Once below zero no new message is posted, which ends the countdown until
            // requestSmsCode or findViews resets mSecond.
            if (mSecond < 0) {
                tipMsg.setText("重新发送");
                tipMsg.setTextColor(textColor);
                tipMsg.setClickable(true);
            } else {
                tipMsg.setTextColor(unableTextColor);
                tipMsg.setClickable(false);
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * The order matters. The layout must be set before findViews, and readIntentExtras must run
     * before findViews because findViews reads jumpType and the phone values. Receivers, listeners
     * and styles need the views findViews binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        readIntentExtras();
        findViews();
        initReceivers();
        bindListeners();
        applyStyles();
        // In transparent status-bar mode the tool bar gets status-bar padding so its content is
        // not drawn under the status bar.
        if (WdLogin.getInstance().isInTransparentStatusBarMode()) {
            adjustForTransparentStatusBar();
            applyStatusBarPadding(findViewById(R.id.tool_bar));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Locks the screen to portrait each time the activity resumes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown messages and nulls the handler, so a late requestSmsCode
        // success, which checks for null, cannot restart the countdown on a destroyed screen.
        mHandler.removeMessages(0);
        mHandler = null;
        // Pairs with the registration in initReceivers, so the receiver does not outlive the
        // activity.
        localBroadcastManager.unregisterReceiver(finishReceiver);
    }

    private void initReceivers() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_LOGIN_STATE is subscribed, but FinishReceiver acts only on the finish-all action,
        // so login-state broadcasts arrive and are ignored.
        intentFilter.addAction(LoginActions.ACTION_LOGIN_STATE);
        // 监听关闭所有页面的广播
        intentFilter.addAction("action_finish_all_pages");

        finishReceiver = new FinishReceiver();
        localBroadcastManager.registerReceiver(finishReceiver, intentFilter);
    }

    /**
     * Asks for a new SMS code. It first sets captchaAction to 102, so a captcha challenge on this
     * request comes back here with the typed captcha.
     */
    private void requestSmsCode(String captcha) {
        captchaAction = 102;
        // The captcha flag is true only when a previous 30000/30001 error left errorMessage set
        // and a captcha was typed. The resend button passes "", so its requests never carry the
        // flag.
        CaptchaRequestBuilder captchaRequestBuilder = CaptchaRequestBuilder.create()
                .setJumpType(jumpType)
                .setCountryCode(countryCode)
                .setPhone(phoneNumber)
                .setContext(RegisterOrResetActivity.this)
                .setErrorMessage(TextUtils.isEmpty(errorMessage) ? "" : errorMessage)
                .setCaptcha(TextUtils.isEmpty(captcha) ? "" : captcha)
                .setWithCaptcha(!TextUtils.isEmpty(errorMessage) && !TextUtils.isEmpty(captcha));
        LoginRequestSender.send(captchaRequestBuilder.build(), new LoginCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A successful send restarts the countdown from 60. Removing queued messages first
                // keeps two countdowns from running and ticking twice a second.
                mSecond = 60;
                if (mHandler != null) {
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFail(Status aFailInfo) {
                handleError(aFailInfo);
            }
        });
    }

    /**
     * Only a jump_type of 1 picks the register layout. Any other value, or a missing extra, picks
     * the reset layout.
     */
    private void initLayout() {
        int registerLayoutID;
        if (getIntent().getIntExtra("jump_type", -1) == 1) {
            registerLayoutID = wdLogin.registerLayoutID;
        } else {
            registerLayoutID = wdLogin.resetLayoutID;
        }
        // -1 in WdLogin means no custom layout is configured, so the built-in layout is used.
        if (registerLayoutID != -1) {
            setContentView(registerLayoutID);
        } else {
            setContentView(R.layout.vd_login_activity_register_or_reset);
        }

    }

    /**
     * Reads four lists of style maps (login button, tool bar, resend label, page background) and
     * applies each entry. All four keys must be present in StyleConfig.styleMap, because size() is
     * called on each lookup.
     */
    private void applyStyles() {
        List<HashMap<String, Integer>> loginStyle = StyleConfig.styleMap.get("login");
        List<HashMap<String, Integer>> toolBarStyle = StyleConfig.styleMap.get("toolbar");
        List<HashMap<String, Integer>> messageStyle = StyleConfig.styleMap.get("msg");
        List<HashMap<String, Integer>> appStyle = StyleConfig.styleMap.get("app");

        int loginStyleSize = StyleConfig.styleMap.get("login").size();
        int toolBarStyleSize = StyleConfig.styleMap.get("toolbar").size();
        int messageStyleSize = StyleConfig.styleMap.get("msg").size();
        int appStyleSize = StyleConfig.styleMap.get("app").size();

        if (loginStyleSize > 0) {
            // 按钮样式处理
            for (int i = 0; i < loginStyleSize; i++) {
                // Keys are checked in a fixed order and only the first match applies. A map
                // holding both backgroundColor and textColor sets only the background, so each
                // property needs its own map.
                if (loginStyle.get(i).containsKey("backgroundColor")) {
                    submitButton.setBackgroundColor(getResources().getColor(loginStyle.get(i).get("backgroundColor")));
                } else if (loginStyle.get(i).containsKey("textColor")) {
                    submitButton.setTextColor(getResources().getColor(loginStyle.get(i).get("textColor")));
                } else if (loginStyle.get(i).containsKey("background")) {
                    submitButton.setBackgroundDrawable(getResources().getDrawable(loginStyle.get(i).get("background")));
                }
            }
        }

        if (toolBarStyleSize > 0) {
            //ToolBar样式处理
            for (int i = 0; i < toolBarStyleSize; i++) {
                if (toolBarStyle.get(i).containsKey("backgroundColor")) {
                    findViewById(R.id.tool_bar).setBackgroundColor(getResources().getColor(toolBarStyle.get(i).get("backgroundColor")));
                } else if (toolBarStyle.get(i).containsKey("textColor")) {
                    toolBarTitle.setTextColor(getResources().getColor(toolBarStyle.get(i).get("textColor")));
                } else if (toolBarStyle.get(i).containsKey("background")) {
                    findViewById(R.id.tool_bar).setBackgroundDrawable(getResources().getDrawable(toolBarStyle.get(i).get("background")));
                }
            }
        }

        if (messageStyleSize > 0) {
            //验证码样式处理
            for (int i = 0; i < messageStyleSize; i++) {
                // textColor is applied now and is used again when the countdown ends;
                // unableTextColor is only stored for the countdown ticks.
                if (messageStyle.get(i).containsKey("textColor")) {
                    textColor = getResources().getColor(messageStyle.get(i).get("textColor"));
                    tipMsg.setTextColor(textColor);
                } else if (messageStyle.get(i).containsKey("unableTextColor")) {
                    unableTextColor = getResources().getColor(messageStyle.get(i).get("unableTextColor"));
                }
            }
        }

        if (appStyleSize > 0) {
            //App样式处理
            for (int i = 0; i < appStyleSize; i++) {
                if (appStyle.get(i).containsKey("backgroundColor")) {
                    parentContainer.setBackgroundColor(getResources().getColor(appStyle.get(i).get("backgroundColor")));
                }
            }
        }
    }

    /**
     * Both input fields also get this click listener, but onClick has no branch for them, so their
     * clicks do nothing there.
     */
    private void bindListeners() {
        submitButton.setOnClickListener(this);
        toolBarBack.setOnClickListener(this);
        tipMsg.setOnClickListener(this);
        msgCodeInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        eyeButton.setOnClickListener(this);
        // Enables the submit button only while the password field has text.
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    submitButton.setEnabled(true);
                } else if (s.length() == 0) {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        msgCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For the bind and code-login modes the code field sets the submit state, and dims
                // the button to 0.3 alpha when empty. In other modes this watcher leaves the
                // button alone.
                if (s.length() > 0 && (jumpType == 3 || jumpType == -1 || jumpType == 4)) {
                    submitButton.setAlpha(1.0f);
                    submitButton.setEnabled(true);
                } else if (s.length() == 0 && (jumpType == 3 || jumpType == -1 || jumpType == 4)) {
                    submitButton.setAlpha(0.3f);
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        msgCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Logs an analytics click on the first touch only; ACTION_MOVE and ACTION_UP are
                // not counted.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    trackClick("setpsw_pin", "点击验证码输入框");
                }
                // Returning false lets the touch continue to the EditText, so focus and cursor
                // placement still work.
                return false;
            }
        });

        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    trackClick("setpsw_pin", "点击验证码输入框");
                }
                return false;
            }
        });
    }

    /**
     * Binds views, then sets the title and which of the phone and password rows show from
     * jumpType. It also starts the resend countdown and shows the code-sent toast.
     */
    private void findViews() {
        msgCodeInput = (EditText) findViewById(R.id.msg_code);
        passwordContainer = (RelativeLayout) findViewById(R.id.input_password_container);
        phoneNumberContainer = (RelativeLayout) findViewById(R.id.phone_number_container);
        phoneNumberText = (TextView) findViewById(R.id.phone_number);
        countryCodeText = (TextView) findViewById(R.id.tag_country_code);
        passwordInput = (EditText) findViewById(R.id.password);
        submitButton = (Button) findViewById(R.id.submit);
        eyeButton = (ImageView) findViewById(R.id.eye);
        toolBarTitleContainer = (RelativeLayout) findViewById(R.id.tool_bar_title_container);
        parentContainer = (LinearLayout) findViewById(R.id.parent_container);
        toolBarTitle = (TextView) findViewById(R.id.tool_bar_title);
        toolBarBack = (ImageView) findViewById(R.id.tool_bar_back);
        tipMsg = (TextView) findViewById(R.id.tip_msg);

        // The titles read: 3 bind phone, -1 enter code, 4 quick login, anything else set login
        // password.
        if (jumpType == 3) {
            toolBarTitle.setText("绑定手机号");
        } else if (jumpType == -1) {
            toolBarTitle.setText("输入验证码");
        } else if (jumpType == 4) {
            toolBarTitle.setText("快速登录");
        } else {
            toolBarTitle.setText("设置登录密码");
        }

        if (jumpType == 3) {
            //绑定手机
            phoneNumberContainer.setVisibility(View.VISIBLE);
            passwordContainer.setVisibility(View.GONE);
            phoneNumberText.setText(phoneNumber);
            countryCodeText.setText(countryCode);
        } else if (jumpType == -1 || jumpType == 4) {
            //验证码登录
            phoneNumberContainer.setVisibility(View.VISIBLE);
            phoneNumberText.setText(phoneNumber);
            countryCodeText.setText(countryCode);
            passwordContainer.setVisibility(View.GONE);
            submitButton.setText("登录");
        } else {
            //注册/重置密码
            phoneNumberContainer.setVisibility(View.GONE);
            passwordContainer.setVisibility(View.VISIBLE);
        }

        // The countdown starts when the page opens, on the assumption that the previous screen has
        // already sent a code. The first tick is queued and runs after onCreate returns.
        mSecond = 60;
        mHandler.sendEmptyMessage(0);
        // Submit starts disabled; the text watchers or the 2-second timer in handleError enable
        // it.
        submitButton.setEnabled(false);

        // When the intent has isFrequently set, the caller's msg text replaces the code-sent
        // toast.
        if (getIntent().getBooleanExtra("isFrequently", false)) {
            LoginUtils.showToast(RegisterOrResetActivity.this, getIntent().getStringExtra("msg"));
        } else {
            LoginUtils.showToast(this, "验证码已发送到: " + phoneNumber);
        }
    }

    /**
     * Copies the launch parameters into fields. Here a missing jump_type defaults to 1, while
     * initLayout's default is -1.
     */
    private void readIntentExtras() {
        jumpType = getIntent().getIntExtra("jump_type", 1);
        countryCode = getIntent().getStringExtra("code");
        phoneNumber = getIntent().getStringExtra("number");
        requestCode = getIntent().getIntExtra("req_code", -1);
        callbackCode = WdLogin.getInstance().callbackCode;
        forceToReset = getIntent().getBooleanExtra("force_to_reset", false);
        password = getIntent().getStringExtra("password");
    }


    /**
     * Routes taps by view id. Submit depends on jumpType: -1 goes to submitResetPassword, 4 to
     * submitRegisterCode, and every other value to submitBindPhone.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit) {
            trackClick("setpsw_finish", "点击完成按钮");
            if (jumpType == -1) {
                submitResetPassword();
            } else if (jumpType == 4) {
                submitRegisterCode(false, "");
            } else {
                submitBindPhone("");
            }
        } else if (id == R.id.tool_bar_back) {
            finish();
        } else if (id == R.id.tip_msg) {
            trackClick("setpsw_resend", "点击重新发送按钮");
            // A manual resend sends no captcha, so a captcha challenge must come back through the
            // captcha dialog.
            requestSmsCode("");
        } else if (id == R.id.eye) {
            trackClick("eye", "点击'明文/密文切换'按钮");
            toggleEyeButton();
        }
    }

    /**
     * Sends a quick-login request made of the phone and the trimmed SMS code. The jump type is
     * fixed at 4. onlyTryHighRisk becomes the captcha flag: false from the submit button, true
     * when the captcha dialog resends with a typed captcha.
     */
    private void submitRegisterCode(boolean onlyTryHighRisk, String captcha) {
        showProgress();

        // Recorded before sending, so a captcha challenge on this request resubmits it through
        // submitRegisterCode.
        captchaAction = 103;
        QuickLoginRequestBuilder.create()
            .setContext(RegisterOrResetActivity.this)
            .setCountryCode(countryCode)
            .setPhone(phoneNumber)
            .setJumpType(4)
            .setErrorMessage(TextUtils.isEmpty(errorMessage) ? "" : errorMessage)
            .setCaptcha(TextUtils.isEmpty(captcha) ? "" : captcha)
            .setVerifyCode(msgCodeInput.getText().toString().trim())
            .setWithCaptcha(onlyTryHighRisk)
            .build()
            .send(new LoginCallback() {
                @Override
                public void onSuccess(Object responseObj) {
                    handleLoginSuccess(responseObj);
                }

                @Override
                public void onFail(Status failInfo) {
                    dismissProgress();
                    broadcastFailure(failInfo);
                    handleError(failInfo);
                }
            });
    }

    /**
     * Logs in with the password from the launching intent plus the typed SMS code, and sets the
     * verify flag. In mode -1 the password row is hidden, so validatePassword passes without
     * checking anything.
     */
    private void submitResetPassword() {
        if (!validatePassword())
            return;
        showProgress();

        PasswordLoginBuilder passwordLoginBuilder = PasswordLoginBuilder.create()
                .setContext(RegisterOrResetActivity.this)
                .setCountryCode(countryCode)
                .setPhone(phoneNumber)
                .setPassword(password)
                .setErrorMessage(TextUtils.isEmpty(errorMessage) ? "" : errorMessage)
                .setVerifyCode(msgCodeInput.getText().toString().trim())
                    .setNeedVerify(true);
        LoginRequestSender.send(passwordLoginBuilder.build(), new LoginCallback() {

            @Override
            public void onSuccess(Object obj) {
                handleLoginSuccess(obj);
            }

            @Override
            public void onFail(Status aFailInfo) {
                dismissProgress();
                broadcastFailure(aFailInfo);
                handleError(aFailInfo);
            }
        });
    }

    /**
     * The steps run in this order: persist the phone, tokens and cookies, run post-processors and
     * adapters, broadcast, then return or finish. Listeners and callers see a stored session, not
     * a half-written one.
     */
    private void handleLoginSuccess(Object obj) {
        // The cast assumes every success callback routed here delivers a LoginResponse.
        LoginResponse loginResponse = (LoginResponse) obj;
        saveUserPhone(loginResponse);
        saveTokens(loginResponse);
        saveCookies(loginResponse);
        runPostProcessors(loginResponse);
        broadcastLoginResult(loginResponse);
        setResultAndFinish(loginResponse);
        // Safe after finish(), because finish only schedules destruction and isDestroyed is still
        // false here.
        dismissProgress();
    }

    /**
     * The flag starts false, so the first tap applies the mask and the hide icon and sets the
     * flag. The second tap shows plain text with the show icon.
     */
    private void toggleEyeButton() {
        if (eyeShowPass) {
            passwordInput
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
            eyeButton.setImageDrawable(getResources().getDrawable(R.drawable.eye_icon_show));
        } else {
            passwordInput
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
            eyeButton.setImageDrawable(getResources().getDrawable(R.drawable.eye_icon_hide));
        }
        eyeShowPass = !eyeShowPass;
    }

    /**
     * Any exception from the analytics call is caught and printed, so a tracking failure never
     * blocks the click action.
     */
    private void trackClick(String key, String description){
        try{
            Map<String, String> desc = new HashMap<>();
            desc.put("description", description);
            WDUT.commitClickEvent(key, desc);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the register request used by every mode except -1 and 4. It carries the typed code,
     * the untrimmed password field text and the session extra. A captcha comes either as "" from
     * the button or as text typed in the captcha dialog.
     */
    private void submitBindPhone(String captcha) {

        // Modes -1 and 4 keep their own captchaAction, but onClick never routes those modes here.
        if (jumpType != -1 && jumpType != 4) {
            captchaAction = 101;
        }
        // Both checks run in order. A bad password stops the submit before the code is checked, so
        // only one toast shows.
        if (!validatePassword() || !validateCode())
            return;
        showProgress();

        String code = msgCodeInput.getText().toString();
        // This local hides the password field, so the intent's password is not what gets sent.
        String password = passwordInput.getText().toString();

        RegisterRequestBuilder bindBuilder = RegisterRequestBuilder.create()
                .setContext(RegisterOrResetActivity.this)
                .setJumpType(jumpType)
                .setCountryCode(countryCode)
                .setPhone(phoneNumber)
                .setVerifyCode(code)
                .setErrorMessage(TextUtils.isEmpty(errorMessage) ? "" : errorMessage)
                .setCaptcha(TextUtils.isEmpty(captcha) ? "" : captcha)
                .setWithCaptcha(!TextUtils.isEmpty(errorMessage) && !TextUtils.isEmpty(captcha))
                .setSession(getIntent().getStringExtra("session"))
                .setPassword(password);

        LoginRequestSender.send(bindBuilder.build(), new LoginCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Only mode 2 gets the password-set toast before the shared success handling.
                if (jumpType == 2) {
                    LoginUtils.showToast(RegisterOrResetActivity.this, "密码设置成功");
                }
                handleLoginSuccess(obj);
            }

            @Override
            public void onFail(Status aFailInfo) {
                // Unlike the other failure paths, the progress dialog is dismissed after
                // handleError, so any dialog handleError opens shows while progress is still up.
                broadcastFailure(aFailInfo);
                RegisterOrResetActivity.this.handleError(aFailInfo);
                dismissProgress();
            }
        });
    }

    /**
     * Saves the phone only when both country code and number are non-empty; a response with user
     * unset would throw here.
     */
    private void saveUserPhone(LoginResponse loginResponse) {
        String code = loginResponse.user.code;
        String phone = loginResponse.user.phone;
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(phone)) {
            UserPrefs.put(this, "user_phone_code", code);
            UserPrefs.put(this, "user_phone_number", phone);
        }
    }

    private boolean validateCode() {
        boolean result = true;
        String code = msgCodeInput.getText().toString();
        // The code is not trimmed, so input of only spaces passes this check.
        if (code.length() <= 0) {
            result = false;
            LoginUtils.showToast(this, "请输入验证码!");
        }
        return result;
    }

    /**
     * Maps a failure code to one reaction, then pauses submit for 2 seconds. Specific codes are
     * tested before the 30001–39999 range. For example, 30002 opens the resend dialog, 30003 opens
     * the risk dialog and 40000 falls through to a toast.
     */
    private void handleError(Status status) {
        int subCode = status.getCode();
        // Code 21006 hands off to the main login page with the same request and callback codes.
        // ignoreFinish is set on WdLogin first.
        if (subCode == 21006) {
            WdLogin.getInstance().ignoreFinish = true;
            WdLogin.getInstance().jumpToLoginPageForResult(this, requestCode, callbackCode);
            LoginUtils.onReloginRequired(this);
        } else if (subCode == 30000) {
            errorMessage = status.getMessage();
            showCaptchaDialog(status);
            LoginUtils.showToast(this, getErrorMessageOrDefault(status.getDescription()));
        } else if (subCode == 30001) {
            errorMessage = status.getMessage();
            showCaptchaDialog(status);
            LoginUtils.showToast(this, getErrorMessageOrDefault(status.getDescription()));
        } else if (subCode == 30004) {
            LoginUtils.showToast(this, getErrorMessageOrDefault(status.getDescription()));
        } else if (subCode == 30002) {
            showReceiveCodeDialog(status);
        } else if (subCode == 23) {
            LoginUtils.showToast(this, "服务器开小差!");
        } else if (subCode > 30000 && subCode < 40000) {
            showRiskDialog(status);
        } else {
            LoginUtils.showToast(this, getErrorMessageOrDefault(status.getDescription()));
        }
        // Stops repeated taps. The button is re-enabled after 2000 ms whatever the input holds,
        // which overrides the text watchers' state.
        submitButton.setEnabled(false);
        submitButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitButton.setEnabled(true);
            }
        }, 2000L);
    }

    /**
     * Null or empty server descriptions fall back to a generic retry message.
     */
    private String getErrorMessageOrDefault(String message) {
        return TextUtils.isEmpty(message) ? "系统开小差，请稍后重试" : message;
    }

    /**
     * Shows the server description with an identity-verification button; confirming opens the
     * verification web page for this status.
     */
    private void showRiskDialog(final Status status) {
        RiskyDialog riskyDialog = new RiskyDialog(this, R.style.risky_dialog);
        riskyDialog.setMessage(getErrorMessageOrDefault(status.getDescription()))
                .setConfirmText("身份验证");
        riskyDialog.setListener(new RiskyDialog.RiskyDialogListener() {

            @Override
            public void onConfirm() {
                openRiskWebPage(status);
            }

        });
        riskyDialog.show();
    }

    /**
     * Builds the verification URL from WdLogin.loginRiskyUrl, or from the built-in address when
     * that is empty. It adds the app id, the device UDID and the status sub-code, then opens it in
     * WdLoginWebViewActivity flagged as risky.
     */
    private void openRiskWebPage(final Status status) {
        // A one-element array so the callback below can reassign the URL, since captured locals
        // must be effectively final.
        final String[] urls = {(TextUtils.isEmpty(WdLogin.getInstance().loginRiskyUrl) ?
                "https://sso.shop.example/login/verify.php" : WdLogin.getInstance().loginRiskyUrl)};
        WDUT.getUDID(RegisterOrResetActivity.this, new WDUT.GetUDIDCallback() {
            @Override
            public void onCatch(String s) {
                // The query starts with "?", so the configured URL must not already have a query
                // string.
                urls[0] = urls[0] + "?appid=" + LoginUtils.getAppId();
                urls[0] = urls[0] + "&cuid=" + s;
                urls[0] = urls[0] + "&status_code=" + status.getSubCode();
                Intent intent = new Intent(RegisterOrResetActivity.this, WdLoginWebViewActivity.class);
                intent.putExtra("isRisky", true);
                intent.putExtra("url", urls[0]);
                startActivity(intent);
            }
        });
    }

    /**
     * Offers to send a new code; confirming calls requestSmsCode without a captcha.
     */
    private void showReceiveCodeDialog(Status status) {
        RiskyDialog riskyDialog = new RiskyDialog(this, R.style.risky_dialog);
        riskyDialog.setMessage(getErrorMessageOrDefault(status.getDescription()))
                .setConfirmText("接收验证码");
        riskyDialog.setListener(new RiskyDialog.RiskyDialogListener() {

            @Override
            public void onConfirm() {
                requestSmsCode("");
            }

        });
        riskyDialog.show();
    }

    /**
     * Fetches a captcha image, Base64-decodes it and passes the bytes to the callback. On failure,
     * code 22030 asks the callback for its fallback image; any other code goes through
     * handleError, which may open another dialog.
     */
    private void loadCaptcha(final CaptchaCallback callback) {
        CaptchaImageRequestBuilder captchaImageRequestBuilder = CaptchaImageRequestBuilder.create()
                .setErrorMessage(errorMessage);
        LoginRequestSender.send(captchaImageRequestBuilder.build(), new LoginCallback() {

            @Override
            public void onSuccess(Object obj) {
                CaptchaImgResponse captchaImgResponse = (CaptchaImgResponse) obj;
                byte[] bytes = Base64.decode(captchaImgResponse.imgByte, Base64.DEFAULT);
                if (callback != null) {
                    callback.onLoaded(bytes);
                }
            }

            @Override
            public void onFail(Status aFailInfo) {
                dismissProgress();
                if (aFailInfo.getCode() == 22030) {
                    if (callback != null) {
                        callback.onError();
                    }
                } else {
                    handleError(aFailInfo);
                }
            }
        });
    }

    /**
     * Opens the captcha dialog, then loads the first image after the dialog is shown. Submitting
     * dismisses the dialog and replays the action in captchaAction with the typed text; a value
     * other than 101–103 replays nothing. Refresh loads a new image.
     */
    private void showCaptchaDialog(Status status) {
        // The error drawable is turned into PNG bytes once, so the fallback uses the same
        // byte-array form as a downloaded captcha in setCaptchaImage.
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_loading_error);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        final byte[] imageBytes = baos.toByteArray();

        final CaptchaDialog captchaDialog = new CaptchaDialog(this, R.style.risky_dialog);
        captchaDialog.setListener(new CaptchaDialog.CaptchaDialogListener() {
            @Override
            public void onSubmit(String captcha) {
                captchaDialog.dismiss();
                if (captchaAction == 101) {
                    submitBindPhone(captcha);
                } else if (captchaAction == 102) {
                    requestSmsCode(captcha);
                } else if (captchaAction == 103) {
                    submitRegisterCode(true, captcha);
                }
            }

            @Override
            public void onRefresh() {
                loadCaptcha(new CaptchaCallback() {
                    @Override
                    public void onLoaded(byte[] bytes) {
                        captchaDialog.setCaptchaImage(bytes);
                    }

                    @Override
                    public void onError() {
                        captchaDialog.setCaptchaImage(imageBytes);
                    }
                });
            }
        });

        captchaDialog.show();

        loadCaptcha(new CaptchaCallback() {

            @Override
            public void onLoaded(byte[] bytes) {
                captchaDialog.setCaptchaImage(bytes);
            }

            @Override
            public void onError() {
                captchaDialog.setCaptchaImage(imageBytes);
            }
        });
    }

    /**
     * Checks the password only while its row is visible; hidden rows always pass. The trimmed
     * length must be 6–16: "abc12" (5) fails, while "  abcdef  " trims to 6 and passes.
     */
    private boolean validatePassword() {
        boolean result = true;
        if (passwordContainer.getVisibility() != View.GONE) {
            String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                result = false;
                LoginUtils.showToast(this, "密码不能为空!");
            } else if (password.length() < 6 || password.length() > 16) {
                result = false;
                LoginUtils.showToast(this, "密码的有效长度是6-16个字符!!");
            }

        }
        return result;
    }

    /**
     * Broadcasts a failure as code 2 with the callback code and the Status as a Serializable
     * extra. setPackage sends it only to receivers in this app.
     */
    private void broadcastFailure(Status status) {
        Intent intent = new Intent(LoginActions.ACTION_LOGIN_RESULT);
        intent.putExtra("code", 2);
        intent.putExtra("req_code", callbackCode);
        Bundle bundle = new Bundle();
        bundle.putSerializable("status", status);
        intent.putExtras(bundle);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Broadcasts success as code 1 with the response and any caller param, then a separate
     * redirect broadcast when extraParams holds a redirect URL.
     */
    private void broadcastLoginResult(LoginResponse loginResponse) {
        Intent intent = new Intent(LoginActions.ACTION_LOGIN_RESULT);
        intent.putExtra("code", 1);
        intent.putExtra("req_code", callbackCode);
        // The Parcelable cast requires LoginResponse to implement Parcelable, or this throws
        // ClassCastException.
        intent.putExtra("login_response", (Parcelable) loginResponse);
        // param_type "serializable" forwards param as Serializable. Any other non-empty type
        // forwards it as Parcelable, and an empty type forwards nothing.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))) {
            if (getIntent().getStringExtra("param_type").equals("serializable")) {
                intent.putExtra("param", getIntent().getSerializableExtra("param"));
            } else {
                intent.putExtra("param", (Parcelable) getIntent().getParcelableExtra("param"));
            }
        }
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        if (extraParams != null && extraParams.get("redirect") != null) {
            String url = extraParams.get("redirect");
            if (url != null) {
                Intent intentUrl = new Intent(LoginActions.ACTION_REDIRECT);
                intentUrl.putExtra("redirect", url);
                sendBroadcast(intentUrl);
            }
        }
    }

    /**
     * With no request code the flow ends through LoginUtils.onLoginSuccess and this method does
     * not call finish. Otherwise it returns RESULT_OK with the response, the param and the int
     * request code, then finishes.
     */
    private void setResultAndFinish(Parcelable parcelable) {
        if (requestCode == -1) {
            LoginUtils.onLoginSuccess(this);
        } else {
            Intent intent = new Intent();
            intent.putExtra("login_response", parcelable);
            if (!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))) {
                if (getIntent().getStringExtra("param_type").equals("serializable")) {
                    intent.putExtra("param", getIntent().getSerializableExtra("param"));
                } else {
                    intent.putExtra("param", (Parcelable) getIntent().getParcelableExtra("param"));
                }
            }
            intent.putExtra("code", 1);
            intent.putExtra("req_code", requestCode);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Both tokens are saved as they come, with no empty check, so an empty value is stored as is.
     */
    private void saveTokens(LoginResponse loginResponse) {
        String refreshToken = loginResponse.refreshToken;
        String userToken = loginResponse.token;
        TokenStore.saveRefreshToken(this, refreshToken);
        TokenStore.saveToken(this, userToken);
    }

    private void saveCookies(LoginResponse loginResponse) {
        CookieStore.saveCookies(this, loginResponse.cookie);
    }

    /**
     * Dismisses progress when the screen leaves view, so the dialog is not left attached to a
     * stopped activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissProgress();
    }

    /**
     * Runs every WdLogin post-processor first, then every user-info adapter, each in list order,
     * on the same response.
     */
    private void runPostProcessors(LoginResponse loginResponse) {
        int size = wdLogin.postProcessorList.size();
        for (int i = 0; i < size; i++) {
            wdLogin.postProcessorList.get(i).postSuccessProcess(loginResponse);
        }
        for (UserInfoAdapter userInfoAdapter : WdLogin.getInstance().userInfoAdapterList) {
            userInfoAdapter.apply(loginResponse);
        }
    }

    /**
     * Finishes the page on the finish-all broadcast; other actions it receives are ignored.
     */
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_finish_all_pages")) {
                finish();
            }
        }
    }

    /**
     * Shows the submitting dialog only if none is showing, so repeated calls don't stack dialogs.
     * It does nothing once the activity is destroyed.
     */
    private void showProgress() {
        if (isDestroyed()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProcessDialog(this);
            progressDialog.showMessage("正在提交，请稍候");
        }
    }

    private void dismissProgress() {
        if (isDestroyed()) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so the next showProgress builds a new dialog instead of reusing a dismissed
            // one.
            progressDialog = null;
        }
    }
}
