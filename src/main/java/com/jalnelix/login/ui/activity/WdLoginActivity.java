/*
 * Runs the login screen. onCreate inflates a configurable layout, looks up the views, wires the
 * listeners, reads the caller's extras, registers a local broadcast receiver and applies style
 * overrides, in that order. A login attempt builds a LoginRequest and sends it through
 * LoginRequestSender; the attempt can come from the password button, a QQ authorization, or a
 * session code delivered by local broadcast. Success goes through onLoginSuccess, which stores the
 * phone, tokens and cookies, runs the registered post-processors, broadcasts the result and
 * finishes with it. Failures go to handleError, which picks a toast or dialog by status code; the
 * captcha dialog then re-enters the failed flow according to requestType.
 */
package com.jalnelix.login.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.utils.DensityUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.common.StyleConfig;
import com.jalnelix.login.constants.AppKeys;
import com.jalnelix.login.constants.Constants;
import com.jalnelix.login.request.LoginRequest;
import com.jalnelix.login.request.LoginRequestSender;
import com.jalnelix.login.request.builder.CaptchaRequestBuilder;
import com.jalnelix.login.request.builder.PasswordLoginBuilder;
import com.jalnelix.login.request.builder.QqLoginBuilder;
import com.jalnelix.login.request.builder.RegisterRequestBuilder;
import com.jalnelix.login.request.builder.SessionLoginBuilder;
import com.jalnelix.login.request.callback.LoginCallback;
import com.jalnelix.login.utils.CookieStore;
import com.jalnelix.login.utils.HashUtils;
import com.jalnelix.login.utils.LoginUtils;
import com.jalnelix.login.utils.TokenStore;
import com.jalnelix.login.utils.UserPrefs;
import com.jalnelix.login.model.response.CaptchaImgResponse;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.ui.R;
import com.jalnelix.login.ui.callback.CaptchaCallback;
import com.jalnelix.login.ui.utils.ViewCornerUtils;
import com.jalnelix.login.ui.view.AdaptLayout;
import com.jalnelix.login.ui.view.ProcessDialog;
import com.jalnelix.vap.android.Status;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One click listener serves every tappable view; onClick dispatches on the view id.
 */
public class WdLoginActivity extends WdLoginBaseActivity implements View.OnClickListener {
    /**
     * Caller-supplied "req_code" (default -1), reused as the request code for child screens so
     * onActivityResult can recognise their results and forward them.
     */
    private int reqCode;
    //当前请操作码 保存是哪一种登录方式
    private int requestType;
    /**
     * Created lazily by showProcessDialog and set back to null by dismissProcessDialog, so a new
     * dialog is built after every dismissal.
     */
    private ProcessDialog processDialog;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver resultReceiver;

    private AdaptLayout loginPageParent;
    private LinearLayout animContainer;
    private LinearLayout editContainer;
    private RelativeLayout iconContainer;
    private LinearLayout thirdPartLoginContainer;
    private Button loginButton;
    private TextView registerView;
    private TextView resetView;
    private RelativeLayout wxLoginView;
    private ImageView qqLoginView;
    private ImageView ssoLoginView;
    private ImageView msgLoginView;
    private TextView countryCodeView;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private ImageView phoneClearView;
    private ImageView eyeView;
    private RelativeLayout toolbarTitleContainer;
    private ImageView toolbarBackView;
    private ImageView jalnelixLogo;
    private ImageView toolbarLogo;
    //位置参数
    private int screenWidth;
    /**
     * True from shrinkLogo until restoreLogo; the keyboard-hidden listener only restores the logo
     * while this is set.
     */
    private boolean logoShrunk;
    /**
     * Upward pixel distance the input area moves when the logo shrinks; computed after layout in
     * initViews.
     */
    private float toolbarOffset;
    /**
     * When true, the next tap on the eye icon switches the field to plain text;
     * togglePasswordVisibility flips the flag after every tap.
     */
    private boolean passwordVisible = true;
    /**
     * Set in onResume and cleared in onStop; the progress dialog helpers do nothing while it is
     * false.
     */
    private boolean isResumed;
    /**
     * Password of the last password-login attempt, kept so openRegisterOrResetActivity can pass it
     * on.
     */
    private String password;
    //防止重复短时间内操作
    private boolean canTriggerWeChat = true;
    private long weChatClickIntervalMs = 2000;

    // appName
    private String appName;

    private String qqAppId;
    private String wxAppId;
    /**
     * Set from the status message when handleError sees code 30000 or 30001. It is then sent with
     * later password and phone-verification requests and used to fetch captcha images.
     */
    private String captchaSession;

    private Tencent qqAuth;
    private IWXAPI wxApi;
    /**
     * Set when QQ login starts, so the next onActivityResult is handed to the QQ SDK instead of
     * the normal result handling.
     */
    private boolean waitingQqResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: setLoginLayout must run before initViews because findViewById needs
        // the content view, and the view fields must be assigned before bindListeners and
        // applyCustomStyles use them.
        super.onCreate(savedInstanceState);
        setLoginLayout();
        initViews();
        bindListeners();
        readIntentExtras();
        registerLocalReceiver();
        applyCustomStyles();

        // In transparent status bar mode the toolbar gets status bar padding here, while
        // applyCustomStyles separately moves the large logo down.
        if (WdLogin.getInstance().isInTransparentStatusBarMode()) {
            adjustForTransparentStatusBar();


            applyStatusBarPadding(toolbarTitleContainer);
        }
    }

    /**
     * 设置登录页面的样式
     */
    private void applyCustomStyles() {
        // Each style list holds maps from an attribute key to a resource id. Within one map only
        // the first key matched by the if/else chain is applied, so a map holding both
        // backgroundColor and textColor sets only the background. A later map overrides an earlier
        // one for the same property.
        List<HashMap<String, Integer>> loginStyles = StyleConfig.styles.get("login");
        List<HashMap<String, Integer>> registerStyles = StyleConfig.styles.get("register");
        List<HashMap<String, Integer>> resetStyles = StyleConfig.styles.get("reset");
        List<HashMap<String, Integer>> toolbarStyles = StyleConfig.styles.get("toolbar");
        List<HashMap<String, Integer>> appStyles = StyleConfig.styles.get("app");

        // Every key read here, "service" included, must be present in StyleConfig.styles, because
        // size() is called on each lookup without a null check.
        int differenceLogin =  StyleConfig.styles.get("login").size();
        int differenceRegister =  StyleConfig.styles.get("register").size();
        int differenceReset =  StyleConfig.styles.get("reset").size();
        int differenceToolbar =  StyleConfig.styles.get("toolbar").size();
        StyleConfig.styles.get("service").size();
        int differenceApp =  StyleConfig.styles.get("app").size();
        if(differenceLogin>0){
            for(int startLogin=0; startLogin<differenceLogin;startLogin++){
                if(loginStyles.get(startLogin).containsKey("backgroundColor")){
                    loginButton.setBackgroundColor(getResources().getColor(loginStyles.get(startLogin).get("backgroundColor")));
                }else if(loginStyles.get(startLogin).containsKey("textColor")){
                    loginButton.setTextColor(getResources().getColor(loginStyles.get(startLogin).get("textColor")));
                }else if(loginStyles.get(startLogin).containsKey("background")){
                    loginButton.setBackgroundDrawable(getResources().getDrawable(loginStyles.get(startLogin).get("background")));
                }
            }
        }
        if(differenceRegister>0){
            for(int startRegister=0; startRegister<differenceRegister;startRegister++){
                if(registerStyles.get(startRegister).containsKey("backgroundColor")){
                    registerView.setBackgroundColor(getResources().getColor(registerStyles.get(startRegister).get("backgroundColor")));
                }else if(registerStyles.get(startRegister).containsKey("textColor")){
                    registerView.setTextColor(getResources().getColor(registerStyles.get(startRegister).get("textColor")));
                }else if(registerStyles.get(startRegister).containsKey("background")){
                    registerView.setBackgroundDrawable(getResources().getDrawable(registerStyles.get(startRegister).get("background")));
                }
            }
        }
        if(differenceReset>0){
            for(int startReset=0; startReset<differenceReset;startReset++){
                if(resetStyles.get(startReset).containsKey("backgroundColor")){
                    resetView.setBackgroundColor(getResources().getColor(resetStyles.get(startReset).get("backgroundColor")));
                }else if(resetStyles.get(startReset).containsKey("textColor")){
                    resetView.setTextColor(getResources().getColor(resetStyles.get(startReset).get("textColor")));
                }else if(resetStyles.get(startReset).containsKey("background")){
                    resetView.setBackgroundDrawable(getResources().getDrawable(resetStyles.get(startReset).get("background")));
                }
            }
        }
        if(differenceToolbar>0){
            for(int startToolbar=0; startToolbar<differenceToolbar;startToolbar++){
                if(toolbarStyles.get(startToolbar).containsKey("backgroundColor")){
                    // A toolbar backgroundColor paints both the title container and the back
                    // button, while a background drawable goes on the container only.
                    toolbarTitleContainer.setBackgroundColor(getResources().getColor(toolbarStyles.get(startToolbar).get("backgroundColor")));
                    toolbarBackView.setBackgroundColor(getResources().getColor(toolbarStyles.get(startToolbar).get("backgroundColor")));
                }else if(toolbarStyles.get(startToolbar).containsKey("background")){
                    toolbarTitleContainer.setBackgroundDrawable(getResources().getDrawable(toolbarStyles.get(startToolbar).get("background")));
                }
            }
        }
        if(differenceApp>0){
            for(int startApp=0; startApp<differenceApp;startApp++){
                if(appStyles.get(startApp).containsKey("logo")){
                    // The same logo resource goes to both the large logo and the toolbar logo, so
                    // the two match across shrink and restore.
                    jalnelixLogo.setImageDrawable(getResources().getDrawable(appStyles.get(startApp).get("logo")));
                    toolbarLogo.setImageDrawable(getResources().getDrawable(appStyles.get(startApp).get("logo")));
                }else if(appStyles.get(startApp).containsKey("backgroundColor")){
                    // An app backgroundColor covers both the page root and the edit container.
                    loginPageParent.setBackgroundColor(getResources().getColor(appStyles.get(startApp).get("backgroundColor")));
                    editContainer.setBackgroundColor(getResources().getColor(appStyles.get(startApp).get("backgroundColor")));
                }else if(appStyles.get(startApp).containsKey("textColor")){
                    countryCodeView.setTextColor(getResources().getColor(appStyles.get(startApp).get("textColor")));
                }
            }
        }
        if (WdLogin.getInstance().isInTransparentStatusBarMode()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jalnelixLogo.getLayoutParams();
            /*
             * 如果是透明状态栏，jalnelix_logo的margin下移状态栏的高度，使其显示在状态栏下面
             */
            layoutParams.topMargin = DensityUtils.dip2px(this, 60) + getStatusBarHeight(this);
            jalnelixLogo.setLayoutParams(layoutParams);
            /*
             * 由于透明状态栏，需要拓展logo_container的高度
             */
            jalnelixLogo.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout logoContainer = (FrameLayout) findViewById(R.id.logo_container);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) logoContainer.getLayoutParams();
                    layoutParams.height = logoContainer.getHeight() + getStatusBarHeight(WdLoginActivity.this);
                    logoContainer.setLayoutParams(layoutParams);
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerLocalReceiver and relies on onCreate having set
        // localBroadcastManager.
        localBroadcastManager.unregisterReceiver(resultReceiver);
    }

    // 注册事件接收器
    private void registerLocalReceiver() {
        // 注册接收广播
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // LOGIN_WITH_CODE carries a "code" extra, which LoginBroadcastReceiver turns into a
        // session login.
        intentFilter.addAction(Constants.LOGIN_WITH_CODE);
        // 注册关闭所有页面的广播
        intentFilter.addAction("action_finish_all_pages");
        resultReceiver = new LoginBroadcastReceiver();
        // Only local broadcasts reach this receiver; the login result broadcasts later in this
        // class go through sendBroadcast instead.
        localBroadcastManager.registerReceiver(resultReceiver, intentFilter);
    }

    private void readIntentExtras() {
        // 获取APP NAME，这个是配置密钥用的Key
        appName = getIntent().getStringExtra("app_name");
        // 获取请求码
        reqCode = getIntent().getIntExtra("req_code", -1);

        // If configs is null or has no entry for appName, both ids stay null.
        if (AppKeys.configs != null && AppKeys.configs.get(appName) != null) {
            wxAppId = AppKeys.configs.get(appName).wxAppId;
            qqAppId = AppKeys.configs.get(appName).qqAppId;
        }
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        wxLoginView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        ssoLoginView.setOnClickListener(this);
        msgLoginView.setOnClickListener(this);
        toolbarBackView.setOnClickListener(this);
        countryCodeView.setOnClickListener(this);
        phoneClearView.setOnClickListener(this);
        usernameEdit.setOnClickListener(this);
        eyeView.setOnClickListener(this);

        /**
         *  监听输入框变化
         */
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only when both fields have text, so each watcher also
                // checks the other field. Clearing either field disables it; typing into one while
                // the other is empty leaves it as it was.
                if (s.length() > 0 && !TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    loginButton.setEnabled(true);
                } else if (s.length() == 0) {
                    loginButton.setEnabled(false);
                }
                // The clear icon is shown exactly while the username field holds text.
                if (s.length() == 0) {
                    phoneClearView.setVisibility(View.GONE);
                } else {
                    phoneClearView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length()> 0 && ! TextUtils.isEmpty(usernameEdit.getText().toString())) {
                    loginButton.setEnabled(true);
                } else if(s.length() == 0){
                    loginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });



        /**
         * 监听username 输入框被点击事件
         */
        usernameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch-down schedules shrinkLogo again, even when the logo is already
                // shrunk. Its targets are absolute values, so repeated runs end in the same place.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    trackClick("login_phone", "点击登录手机号输入框");
                    // 延迟200毫秒之后再执行缩小动画
                    usernameEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shrinkLogo();
                        }
                    }, 200);
                }
                // Returning false leaves the event unconsumed, so the field still takes focus and
                // raises the keyboard.
                return false;
            }
        });



        /**
         * 监听password 输入框被点击事件
         */
        passwordEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    trackClick("login_password", "点击密码输入框");
                    // 延迟200毫秒之后再执行缩小动画
                    passwordEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shrinkLogo();
                        }
                    }, 200);
                }
                return false;
            }
        });



        /**
         * 监听键盘收回
         */
        loginPageParent.setOnKeyBoardHiddenListener(new AdaptLayout.KeyboardHiddenListener() {
            @Override
            public void onKeyboardHidden() {
                //看看Logo处于缩小状态，再执行恢复动画
                if(logoShrunk){
                    loginPageParent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restoreLogo();
                        }
                    }, 200);
                }
            }
        });
    }



    /**
     * 点击输入框后。缩小Logo
     */
    private void shrinkLogo(){
        logoShrunk = true;
        // Example of the X target: on a 1080 px screen with a 300 px logo and a 16 px
        // tool_bar_logo_margin it is -540 + 50 + 16 = -474 px, so the logo moves left while it
        // halves. Both animations last 600 ms, so logo and inputs move together.
        jalnelixLogo.animate().scaleX(0.5f)
                .scaleY(0.5f)
                .translationX(-(screenWidth/2)
                        + (jalnelixLogo.getWidth() / 6)
                        + getResources().getDimension(R.dimen.tool_bar_logo_margin))
                .translationY(-DensityUtils.dip2px(this, 61))
                .setDuration(600)
                .start();
        animContainer.animate().translationY(-toolbarOffset).setDuration(600).start();
    }

    /**
     * 恢复动画
     */
    private void restoreLogo(){
        logoShrunk = false;
        toolbarLogo.setVisibility(View.GONE);
        iconContainer.setVisibility(View.VISIBLE);
        // The targets are absolute (scale 1, translation 0), so the views return to their layout
        // positions whatever point an interrupted shrink reached.
        jalnelixLogo.animate().scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setDuration(600)
                .start();
        animContainer.animate().translationY(0).setDuration(600).start();
    }

    private void initViews() {
        loginPageParent = (AdaptLayout) findViewById(R.id.login_page_parent);
        animContainer = (LinearLayout) findViewById(R.id.anim_container);
        editContainer = (LinearLayout) findViewById(R.id.edit_container);
        iconContainer = (RelativeLayout) findViewById(R.id.icon_container);
        thirdPartLoginContainer = (LinearLayout) findViewById(R.id.third_part_login_container);
        loginButton = (Button) findViewById(R.id.login);
        registerView = (TextView) findViewById(R.id.register);
        resetView = (TextView) findViewById(R.id.reset);
        wxLoginView = (RelativeLayout) findViewById(R.id.view_wx_login);
        qqLoginView = (ImageView) findViewById(R.id.view_qq_login);
        ssoLoginView = (ImageView) findViewById(R.id.view_sso_login);
        msgLoginView = (ImageView) findViewById(R.id.view_msg_login);
        countryCodeView = (TextView) findViewById(R.id.code);
        usernameEdit = (EditText) findViewById(R.id.username);
        passwordEdit = (EditText) findViewById(R.id.password);
        phoneClearView = (ImageView) findViewById(R.id.phone_clear);
        eyeView = (ImageView) findViewById(R.id.eye);
        toolbarTitleContainer = (RelativeLayout) findViewById(R.id.tool_bar_title_container);
        toolbarBackView = (ImageView) findViewById(R.id.tool_bar_back);
        jalnelixLogo = (ImageView) findViewById(R.id.jalnelix_logo);
        toolbarLogo = (ImageView) findViewById(R.id.toolbar_logo);

        // Stays disabled until the text watchers see both fields filled.
        loginButton.setEnabled(false);
        if (wxApi == null) {
            // Created here so the install check below can run; sendWeChatAuth creates it again
            // only if it is still null.
            wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
        }
        /**
         * 这里配置第三方登陆版本控制：
         * 总开关：如果第三方登录都没打开，那么第三方登陆部分都不显示
         */
        boolean thirdPartEnable = true;
        // The container is hidden only when the QQ, SSO and SMS switches are all off; the WeChat
        // switch is not part of this check.
        if (!WdLogin.getInstance().qqLoginEnable &&
                !WdLogin.getInstance().ssoLoginEnable &&
                !WdLogin.getInstance().msgLoginEnable) {
            thirdPartEnable = false;
        }
        if (!thirdPartEnable) {
            thirdPartLoginContainer.setVisibility(View.GONE);
        }

        /**
         * 微信登录总开关
         * 微信登录开关     微信客户端已安装      结果
         * Y                Y                     Y
         * Y                N                     N
         * N                Y                     N
         * N                N                     N
         * 微信登录按钮只有在【总开关开】并且【已安装微信】状态下才显示
         */
        if (!(WdLogin.getInstance().wxLoginEnable && wxApi.isWXAppInstalled())) {
            wxLoginView.setVisibility(View.GONE);
        }
        /**
         * QQ登陆总开关
         */
        if (!WdLogin.getInstance().qqLoginEnable) {
            qqLoginView.setVisibility(View.GONE);
        }
        /**
         * Sso登陆总开关
         */
        if (!WdLogin.getInstance().ssoLoginEnable) {
            ssoLoginView.setVisibility(View.GONE);
        }
        /**
         * 手机登陆总开关
         */
        if (!WdLogin.getInstance().msgLoginEnable) {
            msgLoginView.setVisibility(View.GONE);
        }
        /**
         * 等loginButton布局完成之后，根据Logo的高度计算缩小时的偏移量，并记录屏幕宽度。
         */
        loginButton.post(new Runnable() {
            @Override
            public void run() {
                // Posting on loginButton waits for measured sizes. Example: toolbar_height 150 px,
                // jalnelix_logo_height 450 px and a measured logo of 240 px give 150 + (450 - 150
                // - 240) / 2 = 180 px.
                toolbarOffset = getResources().getDimension(R.dimen.toolbar_height)
                        + (getResources().getDimension(R.dimen.jalnelix_logo_height) - getResources().getDimension(R.dimen.toolbar_height) - jalnelixLogo.getHeight()) / 2.0f;
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
            }
        });

        // Prefills the values stored by saveLoginPhone after the last successful login; the stored
        // code has no "+", so one is added.
        String countryCode = UserPrefs.getString(this, "user_phone_code");
        String phoneNumber = UserPrefs.getString(this, "user_phone_number");
        if (!TextUtils.isEmpty(countryCode)) {
            countryCodeView.setText("+" + countryCode);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            usernameEdit.setText(phoneNumber);
            try {
                usernameEdit.setSelection(phoneNumber.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The text watcher is attached later, in bindListeners, so the prefill above does not
        // trigger it, and the clear icon has to be shown by hand here.
        if (usernameEdit.getText().length() > 0) {
            phoneClearView.setVisibility(View.VISIBLE);
        }
        /**
         * 设置按钮的圆角属性
         */
        ViewCornerUtils.setCornerRadius(registerView, 30, 30, 30, 30);
        ViewCornerUtils.setCornerRadius(resetView, 30, 30, 30, 30);

    }

    private void setLoginLayout() {
        // -1 means no custom layout was configured, so the bundled layout is used.
        int layout = WdLogin.getInstance().loginLayoutID;
        if (layout != -1) {
            setContentView(layout);
        } else {
            setContentView(R.layout.vd_login_activity_login);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login) { // 手机密码登录
            trackClick("login_login", "点击登录按钮");
            // The first attempt sends an empty captcha code; the captcha dialog later calls
            // loginWithPassword again with the code the user typed.
            loginWithPassword("");
        } else if (id == R.id.register) { // 注册。
            trackClick("login_register", "点击注册按钮");
            openRegister();
        } else if (id == R.id.reset) { // 重置密码
            trackClick("login_forget", "点击忘记密码页面");
            openResetPassword();
        } else if (id == R.id.view_wx_login) {  // 微信登录
            trackClick("login_wechat", "点击微信登录");
            loginByWeChat();
        } else if (id == R.id.view_qq_login) {  // QQ登录
            trackClick("login_qq","点击qq登录");
            loginByQq();
        } else if (id == R.id.view_sso_login) { // 三方统一登录
            trackClick("login_sso","sso登录");
            ssoLogin();
        } else if (id == R.id.view_msg_login) {   // 验证码登录
            trackClick("login_msg","短信登录");
            openMsgLogin();
        } else if (id == R.id.tool_bar_back) {    // 左上角返回按钮
            // Sends the cancel broadcast (code 5) before finishing, the same as onBackPressed.
            broadcastCancel();
            finish();
        } else if (id == R.id.code) {    // 选区号按钮
            trackClick("login_areacode", "点击区号输入框");
            // onActivityResult handles request code 100 by putting the returned "code" extra into
            // the country code view as it is.
            startActivityForResult(new Intent(this, SelectCountryActivity.class), 100);
        } else if (id == R.id.phone_clear) {
            // Clearing fires the watcher, which disables login and hides the clear icon.
            usernameEdit.setText("");
        } else if (id == R.id.eye) {
            togglePasswordVisibility();
            trackClick("eye", "点击'明文/密文切换'按钮");
        }
    }

    private void ssoLogin() {

    }

    //验证码登录页 InputMobileNumberActivity
    private void openMsgLogin() {
        // jump_type values sent to InputMobileNumberActivity in this class: 1 register, 2 reset, 3
        // session verification, 4 SMS login. Each child is started under reqCode, so
        // onActivityResult can forward its RESULT_OK to the caller.
        Intent intent = new Intent(this, com.jalnelix.login.ui.activity.InputMobileNumberActivity.class);
        intent.putExtra("app_name",appName);
        intent.putExtra("jump_type", 4);
        intent.putExtra("req_code", reqCode);
        startActivityForResult(intent, reqCode);
    }

    /**
     * 密码眼睛的点击事件
     */
    private void togglePasswordVisibility() {
        // HideReturnsTransformationMethod shows the text plainly; PasswordTransformationMethod
        // masks it.
        if (passwordVisible) {
            //设置成可见
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            eyeView.setImageDrawable(getResources().getDrawable(R.drawable.eye_icon_show));
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            eyeView.setImageDrawable(getResources().getDrawable(R.drawable.eye_icon_hide));
        }
        passwordVisible = !passwordVisible;
    }

    //处理点击事件上报
    private void trackClick(String actionId, String description) {
        // Any Exception from analytics reporting is caught and printed, so it does not stop the
        // click handling that follows.
        try {
            Map<String, String> data = new HashMap<>();
            data.put("description", description);
            WDUT.commitClickEvent(actionId, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * QQ登录
     */
    private void loginByQq() {
        // 103 marks QQ login. waitingQqResult routes the next onActivityResult to qqAuth, which
        // then calls back into QqLoginListener.
        requestType = 103;
        waitingQqResult = true;
        /** 调用QQ的登录方式*/
        qqAuth = Tencent.createInstance(qqAppId, this);
        qqAuth.login(this, "all", new QqLoginListener());
    }

    private class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(Object obj) {
            // The SDK result is parsed as JSON to read openid, access_token and expires_in;
            // String.valueOf accepts whatever type the parser produced for expires_in.
            JSONObject json = JSON.parseObject(obj.toString());

            LoginRequest qqLoginRequest = QqLoginBuilder.builder()
                    .context(WdLoginActivity.this)
                    .openId((String) json.get("openid"))
                    .accessToken((String) json.get("access_token"))
                    .expiresIn(String.valueOf(json.get("expires_in")))
                    .build();
            showProcessDialog(false);
            LoginRequestSender.send(qqLoginRequest, new LoginCallback() {
                @Override
                public void onSuccess(Object res) {
                    onLoginSuccess(res);
                }

                @Override
                public void onFail(Status status) {
                    // On 22025 the progress dialog stays up and the status message goes to the
                    // verification screen; onStop closes the dialog once that screen covers this
                    // one. Every other failure closes the dialog and goes through handleError.
                    if (status.getCode() == 22025) { // 需要短信验证
                        openSessionVerify(status.getMessage());
                    }else {
                        dismissProcessDialog();
                        handleError(status);
                    }
                }
            });
        }

        @Override
        public void onError(UiError uiError) {
            // Errors and cancels are only logged; this path shows the progress dialog only in
            // onComplete, so nothing needs closing here.
            Log.d(TAG, "onError: " + uiError.toString());
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "onCancel: ");
        }
    }

    //微信登陆
    private void loginByWeChat() {
        // Each tap starts a thread that sets canTriggerWeChat back to true after 2000 ms, and only
        // a tap that finds the flag true sends a request. Example: a tap at 0 ms sends, a tap at
        // 500 ms is ignored, and the flag is true again at 2000 ms.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(weChatClickIntervalMs);
                    canTriggerWeChat = true;
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }).start();
        if (canTriggerWeChat) {
            canTriggerWeChat = false;
            sendWeChatAuth();
        }
    }

    /**
     * 微信登录
     */
    private void sendWeChatAuth() {
        if (wxApi == null)
            wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);

        // When the client is missing or there is no network, the method shows a toast and returns
        // without sending; the debounce thread still restores the flag.
        if (!wxApi.isWXAppInstalled()) {
            LoginUtils.showToast(this, "您的手机上未安装微信客户端");
            return;
        }

        if (!LoginUtils.isNetworkAvailable(this)) {
            LoginUtils.showToast(this, "网络连接不可用");
            return;
        }
        wxApi.registerApp(wxAppId);
        // The generated state goes out with the auth request.
        String uuid = generateWeChatState();

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = uuid;
        wxApi.sendReq(req);
        // The dialog is shown after sendReq; when the user comes back, onResume dismisses it.
        showProcessDialog(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isResumed is set before the dismiss below, because dismissProcessDialog returns early
        // while it is false. Portrait orientation is requested again on every resume.
        isResumed = true;
        if (isProcessDialogShowing()) {
            dismissProcessDialog();
        }
        // 竖屏
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 微信登陆的唯一识别码
     * @return String
     */
    private String generateWeChatState() {
        // The result is "wdBuyer", then the thread-time millis, then the last 6 characters of
        // HashUtils.hash over a fixed prefix plus those millis. Example: for millis "1234" it is
        // "wdBuyer1234" followed by six hash characters. The hash must be at least 6 characters
        // long, or substring throws.
        String uuid = String.valueOf(SystemClock.currentThreadTimeMillis());
        String encode = HashUtils.hash("from.2000W.to.100Billion"
                + uuid);
        uuid = "wdBuyer" + uuid + encode.substring(encode.length() - 6);
        return uuid;
    }

    // 使用广播传来的code登录
    private void loginWithCode(String sessionId) {
        // 102 marks a login with the session id that LOGIN_WITH_CODE delivered.
        requestType = 102;

        LoginRequest loginRequest = SessionLoginBuilder.builder()
                .context(this)
                .sessionId(sessionId)
                .build();
        // 延迟100毫秒显示提交中的对话框
        loginButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                showProcessDialog(false);
            }
        }, 100);

        LoginRequestSender.send(loginRequest, new LoginCallback() {
            @Override
            public void onSuccess(Object res) {
                onLoginSuccess(res);
            }

            @Override
            public void onFail(Status status) {
                // Same split as the QQ path: 22025 opens session verification, and any other code
                // closes the dialog and goes to handleError.
                if (status.getCode() == 22025) { // 需要短信验证
                    openSessionVerify(status.getMessage());
                }else {
                    dismissProcessDialog();
                    handleError(status);
                }

            }
        });
    }
    private void onLoginSuccess(Object res) {
        // The callback result is cast to LoginResponse here and to Parcelable in
        // finishWithResponse, so the response must be both.
        LoginResponse response = (LoginResponse) res;
        // 保存用户的电话号码和区号，用于多次登陆的时候预填充（体验优化）。
        saveLoginPhone(response);
        // save tokens
        saveTokens(response);
        // save cookie
        saveCookies(response);

        // 回调登录成功接口
        runPostProcessors(response);

        // Storage and post-processors run before the broadcast, so receivers and the caller see
        // the saved tokens. finish() runs before dismissProcessDialog, and the dismiss still works
        // because isResumed is cleared only in onStop, which comes later.
        broadcastLoginSuccess(response);
        finishWithResponse((Parcelable) response);
        dismissProcessDialog();
    }

    /**
     * jumpType：3
     * 携带参数名称：session
     */
    private void openSessionVerify(String mobileNum) {
        Intent intent = new Intent(this, com.jalnelix.login.ui.activity.InputMobileNumberActivity.class);
        intent.putExtra("app_name",appName);
        intent.putExtra("jump_type", 3);
        intent.putExtra("req_code", reqCode);

        // The parameter, filled from the failure status message, travels as the "session" extra.
        intent.putExtra("session", mobileNum);
        startActivityForResult(intent, reqCode);
    }


    // 重设密码页面
    private void openResetPassword() {
        Intent intent = new Intent(this, com.jalnelix.login.ui.activity.InputMobileNumberActivity.class);
        intent.putExtra("app_name",appName);
        intent.putExtra("jump_type", 2);
        intent.putExtra("req_code", reqCode);
        // The caller's optional payload is forwarded with its kind: "serializable" goes through
        // getSerializableExtra, and any other non-empty param_type is forwarded as parcelable.
        // openRegister, openRegisterOrResetActivity, finishWithResponse and broadcastLoginSuccess
        // repeat this pattern.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))) {
            if (getIntent().getStringExtra("param_type").equals("serializable")){
                intent.putExtra("param_type", "serializable");
                intent.putExtra("param", getIntent().getSerializableExtra("param"));
            } else {
                intent.putExtra("param_type", "parcelable");
                intent.putExtra("param", (Parcelable) getIntent().getParcelableExtra("param"));
            }
        }

        startActivityForResult(intent, reqCode);
    }

    private void openRegister() {
        Intent intent = new Intent(this, com.jalnelix.login.ui.activity.InputMobileNumberActivity.class);
        intent.putExtra("app_name",appName);
        intent.putExtra("jump_type", 1);
        intent.putExtra("req_code", reqCode);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))) {
            if (getIntent().getStringExtra("param_type").equals("serializable")){
                intent.putExtra("param_type", "serializable");
                intent.putExtra("param", getIntent().getSerializableExtra("param"));
            } else {
                intent.putExtra("param_type", "parcelable");
                intent.putExtra("param", (Parcelable) getIntent().getParcelableExtra("param"));
            }
        }
        startActivityForResult(intent, reqCode);
    }

    private void loginWithPassword(String verifyCode) {
        if (isPasswordValid()) {
            // Only "+86" numbers are length-checked, and they must be exactly 11 characters.
            // Example: "+86" with "1380013800" (10 characters) shows the toast and sends nothing.
            // Other country codes pass unchecked.
            if (countryCodeView.getText().toString().equals("+86")
                    && usernameEdit.getText().length() != 11) {
                LoginUtils.showToast(this, "请输入11位手机号!");
                return;
            }
            requestType = 101;
            showProcessDialog(false);
            // 验证通过 现在可以进行网络请求
            String countryCode = countryCodeView.getText().toString().trim().substring(1);
            String mobile = usernameEdit.getText().toString();
            password = passwordEdit.getText().toString();
            // captchaRequired is true only when both captchaSession and verifyCode are non-empty.
            // The button's first attempt passes "", so it stays false until handleError has stored
            // a session and the captcha dialog supplies a code.
            LoginRequestSender.send(PasswordLoginBuilder.builder()
                         .context(this)
                         .countryCode(countryCode)
                         .phone(mobile)
                         .password(password)
                         .captchaSession(TextUtils.isEmpty(captchaSession)?"":captchaSession)
                         .captchaCode(TextUtils.isEmpty(verifyCode)?"":verifyCode)
                         .captchaRequired(TextUtils.isEmpty(captchaSession) || TextUtils.isEmpty(verifyCode)? false:true)
                         .build(), new LoginCallback() {
                @Override
                public void onSuccess(Object res) {
                    onLoginSuccess(res);
                }

                @Override
                public void onFail(Status status) {
                    // Password failures also send the failure broadcast (code 2); the QQ and
                    // session-code paths do not.
                    dismissProcessDialog();
                    broadcastFailure(status);
                    handleError(status);
                }
            });
        }
    }

    private void saveLoginPhone(LoginResponse response) {
        String code = response.user.code;
        String phone = response.user.phone;
        // Saved only when both values are non-empty; a response without them keeps the earlier
        // prefill.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(phone)) {
            UserPrefs.putString(this, "user_phone_code", code);
            UserPrefs.putString(this, "user_phone_number", phone);
        }
    }

    //处理登录错误
    private void handleError(Status status) {
        // Branch order matters. 30000 and 30001 match before the range test, and 30002, 30003 and
        // 30004 have their own branches, so the identity dialog covers 30005 to 39999 only.
        // Examples: 30001 gives the captcha dialog plus a toast, 31000 the identity dialog, 40000
        // a plain toast. Codes 22017 and 30003 show a dialog whose confirm opens password reset.
        int code = status.getCode();
        if (code == 22017) {
            showMessageDialog(orDefaultMessage(status.getDescription()));
        } else if (code == 30000 || code == 30001) {
            // The status message is stored as captchaSession before the dialog loads its first
            // image with it.
            captchaSession = status.getMessage();
            showImageCaptchaDialog(status);
            LoginUtils.showToast(this, orDefaultMessage(status.getDescription()));
        } else if (code == 30002) {
            showSmsCodeDialog(status);
        } else if (code == 23) {
            LoginUtils.showToast(this, "服务器开小差!");
        } else if(code == 30003) {
            showMessageDialog(orDefaultMessage(status.getDescription()));
        } else if(code == 30004){
            LoginUtils.showToast(this,orDefaultMessage(status.getDescription()));
        } else if(code > 30000 && code < 40000){
            showIdentityVerifyDialog(status);
        } else {
            LoginUtils.showToast(this, orDefaultMessage(status.getDescription()));
        }
        // After any error the login button is disabled for 2000 ms and then enabled again.
        loginButton.setEnabled(false);
        loginButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginButton.setEnabled(true);
            }
        }, 2000);
    }

    private String orDefaultMessage(String message) {
        // A null or empty description falls back to a generic message.
        return TextUtils.isEmpty(message) ? "系统开小差，请稍后重试" : message;
    }

    private void showIdentityVerifyDialog(final Status status) {
        final RiskyDialog dialog = new RiskyDialog(this, R.style.risky_dialog)
                .setMessage(orDefaultMessage(status.getDescription())).setTitle("身份验证");
        dialog.setListener(new RiskyDialog.RiskyDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // 跳转到H5验证页面
                openRiskyWebView(status);
            }
        });
        dialog.show();
    }

    private void openRiskyWebView(final Status status) {
        // A one-element array, so the anonymous callback can append to it. A non-empty
        // loginRiskyUrl replaces the built-in default.
        final String[] baseUrl = {TextUtils.isEmpty(WdLogin.getInstance().loginRiskyUrl) ? "https://sso.example/login/verify.php" : WdLogin.getInstance().loginRiskyUrl};
        WDUT.getUDID(WdLoginActivity.this, new WDUT.GetUDIDCallback() {
            @Override
            public void onCatch(String udid) {
                // The query starts with "?", so the base URL is expected to carry no query string.
                // The device id from WDUT and the status sub-code are added as parameters.
                baseUrl[0] += "?appid=" + LoginUtils.getAppId();
                baseUrl[0] += "&cuid=" + udid;
                baseUrl[0] += "&status_code=" + status.getSubCode();
                Intent intent = new Intent(WdLoginActivity.this, WdLoginWebViewActivity.class);
                intent.putExtra("isRisky", true);
                intent.putExtra("url", baseUrl[0]);
                startActivity(intent);
            }
        });

    }
    private void showSmsCodeDialog(Status status) {
        // Confirming requests phone verification with no captcha code.
        final RiskyDialog dialog = new RiskyDialog(this, R.style.risky_dialog)
                .setMessage(orDefaultMessage(status.getDescription())).setTitle("接收验证码");
        dialog.setListener(new RiskyDialog.RiskyDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                submitPhoneVerify("");
            }
        });
        dialog.show();
    }

    private void openRegisterOrResetActivity() {
        // Starts the next step with jump_type -1 and passes the phone number, the country code
        // without "+" and the last password entered.
        Intent intent = new Intent(this, RegisterOrResetActivity.class);
        intent.putExtra("jump_type", -1);
        intent.putExtra("app_name",appName);
        // substring(1, length) is the same as substring(1): "+86" becomes "86".
        intent.putExtra("code", countryCodeView.getText().toString().trim().substring(1, countryCodeView.getText().toString().trim().length()));
        intent.putExtra("number", usernameEdit.getText().toString().trim());
        intent.putExtra("password", password);
        intent.putExtra("req_code", reqCode);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))) {
            if (getIntent().getStringExtra("param_type").equals("serializable")){
                intent.putExtra("param_type", "serializable");
                intent.putExtra("param", getIntent().getSerializableExtra("param"));
            } else {
                intent.putExtra("param_type", "parcelable");
                intent.putExtra("param", (Parcelable) getIntent().getParcelableExtra("param"));
            }
        }
        startActivity(intent);
    }

    private void submitPhoneVerify(String verifyCode) {
        // 104 makes a captcha dialog opened by this request's failure resubmit through this
        // method.
        requestType = 104;
        showProcessDialog(false);
        String countryCode = countryCodeView.getText().toString().trim().substring(1, countryCodeView.getText().toString().trim().length());
        String phone = usernameEdit.getText().toString().trim();
        // On success the dialog closes and RegisterOrResetActivity opens. On failure the error
        // goes back through handleError, which may open the captcha dialog again.
        LoginRequestSender.send(RegisterRequestBuilder.builder()
                .requestType(-1)
                .countryCode(countryCode)
                .phone(phone)
                .context(this)
                .captchaSession(TextUtils.isEmpty(captchaSession)?"":captchaSession)
                .captchaCode(TextUtils.isEmpty(verifyCode)?"":verifyCode)
                .captchaRequired(TextUtils.isEmpty(captchaSession) || TextUtils.isEmpty(verifyCode)? false:true)
                .build(), new LoginCallback() {
            @Override
            public void onSuccess(Object res) {
                dismissProcessDialog();
                openRegisterOrResetActivity();
            }

            @Override
            public void onFail(Status status) {
                dismissProcessDialog();
                handleError(status);
            }
        });
    }

    private void loadCaptcha(final CaptchaCallback callback) {
        // Fetches an image for the current captchaSession; the response carries the image as
        // base64 text, which is decoded to bytes for the dialog.
        LoginRequestSender.send(CaptchaRequestBuilder.builder()
                .captchaSession(captchaSession)
                .build(), new LoginCallback() {
            @Override
            public void onSuccess(Object res) {
                CaptchaImgResponse response = (CaptchaImgResponse) res;
                byte[] decodeByte = Base64.decode(response.imgByte, Base64.DEFAULT);
                if (callback != null){
                    callback.onSuccess(decodeByte);
                }
            }

            @Override
            public void onFail(Status status) {
                // On 22030 the callback shows the placeholder. Other failures go through
                // handleError, which can open a second dialog, for example another captcha dialog
                // for 30000 or 30001.
                if (status.getCode() == 22030) {
                    if (callback != null) {
                        callback.onFail();
                    }
                } else {
                    handleError(status);
                }
            }
        });
    }

    private void showImageCaptchaDialog(Status status) {
        // The placeholder is a local drawable re-encoded as PNG; PNG is lossless, so the quality
        // value has no effect. These bytes are shown whenever a fetch fails.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.vd_login_pic_loading);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        final byte[] imageBytes = baos.toByteArray();
        final com.jalnelix.login.ui.activity.CaptchaDialog dialog = new com.jalnelix.login.ui.activity.CaptchaDialog(this, R.style.risky_dialog);

        dialog.setListener(new com.jalnelix.login.ui.activity.CaptchaDialog.CaptchaDialogListener() {
            @Override
            public void onSubmit(String code) {
                // Submit routes on requestType: 101 retries password login, 104 retries phone
                // verification, and any other value leaves the dialog open without action.
                if (requestType == 101) {
                    dialog.dismiss();
                    loginWithPassword(code);
                } else if(requestType == 104) {
                    dialog.dismiss();
                    submitPhoneVerify(code);
                }
            }

            @Override
            public void onRefresh() {
                // Refresh resets the dialog first, then loads a new image, falling back to the
                // placeholder on failure.
                dialog.refresh();
                loadCaptcha(new CaptchaCallback() {
                    @Override
                    public void onFail() {
                        dialog.setCaptchaImage(imageBytes);
                    }

                    @Override
                    public void onSuccess(byte[] imageBytes) {
                        dialog.setCaptchaImage(imageBytes);
                    }
                });
            }
        });
        dialog.show();

        // The first image is requested only after the dialog is shown.
        loadCaptcha(new CaptchaCallback() {
            @Override
            public void onSuccess(byte[] bytes) {
                dialog.setCaptchaImage(bytes);
            }

            @Override
            public void onFail() {
                dialog.setCaptchaImage(imageBytes);
            }
        });
    }

    /**
     * 完成并且返回一个结果
     * @param response 返回的信息
     */
    private void finishWithResponse(Parcelable response) {
        Intent data = new Intent();
        // Result extras: login_response, the optional param, code 1 and the caller's req_code.
        data.putExtra("login_response", response);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))) {
            if (getIntent().getStringExtra("param_type").equals("serializable")){
                data.putExtra("param", getIntent().getSerializableExtra("param"));
            } else {
                data.putExtra("param", (Parcelable) getIntent().getParcelableExtra("param"));
            }
        }
        data.putExtra("code", 1);
        data.putExtra("req_code", reqCode);
        setResult(RESULT_OK, data);
        finish();
    }

    private boolean isPasswordValid() {
        boolean isValid = true;
        // Only emptiness is checked here; there is no length or format rule.
        if ( passwordEdit.length() == 0 ) {
            LoginUtils.showToast(this, "密码不能为空!");
            isValid = false;
        }
        return isValid;
    }

    // 错误的话，抛一个广播
    private void broadcastFailure(Status status) {
        Intent intent = new Intent(Constants.ACTION_LOGIN);
        intent.putExtra("code", 2);
        // This req_code is WdLogin's callbackCode, not the reqCode this activity received.
        intent.putExtra("req_code", WdLogin.getInstance().callbackCode);

        Bundle bundle = new Bundle();
        // 将Status携带过去
        bundle.putSerializable("status", status);
        intent.putExtras(bundle);
        // setPackage limits delivery to receivers in this app's package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
    /**
     * 登录成功，发送广播
     * @param response 登录结果
     */
    private void broadcastLoginSuccess(LoginResponse response) {
        // login success
        Intent intent = new Intent(Constants.ACTION_LOGIN);
        intent.putExtra("code", 1);
        intent.putExtra("req_code", WdLogin.getInstance().callbackCode);
        // Carries the same Parcelable response that finishWithResponse returns to the caller.
        intent.putExtra("login_response", (Parcelable) response);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))) {
            if (getIntent().getStringExtra("param_type").equals("serializable")){
                intent.putExtra("param", getIntent().getSerializableExtra("param"));
            } else {
                intent.putExtra("param", (Parcelable) getIntent().getParcelableExtra("param"));
            }
        }
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        // When the extraParams map has a non-null "redirect", a second broadcast with
        // ACTION_REDIRECT carries only that value.
        if (extraParams != null && extraParams.get("redirect") != null){
            String redirect = extraParams.get("redirect");
            if (redirect != null) {
                Intent redirectIntent = new Intent(Constants.ACTION_REDIRECT);
                redirectIntent.putExtra("redirect", redirect);
                // 抛出一个Redirect的广播
                sendBroadcast(redirectIntent);
            }

        }
    }
    private void broadcastCancel() {
        Intent intent = new Intent(Constants.ACTION_LOGIN);
        // Status codes used by the ACTION_LOGIN broadcasts here: 1 success, 2 failure, 5 cancel.
        intent.putExtra("code", 5);
        intent.putExtra("req_code", WdLogin.getInstance().callbackCode);
        sendBroadcast(intent);
    }
    private void saveTokens(LoginResponse response) {
        // tokens
        String refreshToken = response.refreshToken;
        String token = response.token;
        // Both tokens are stored as the response delivered them.
        TokenStore.saveRefreshToken(this, refreshToken);
        TokenStore.saveToken(this, token);
    }
    private void saveCookies(LoginResponse response) {
        // The cookie field is passed to CookieStore as a raw List.
        CookieStore.save(this, (List) response.cookie);
    }


    /**
     * 遍历Processor同步执行
     */
    private void runPostProcessors(LoginResponse response){
        // Post-processors run synchronously on the callback's thread, in list order; the size is
        // read once, so the list must not change during the loop.
        final int endSize = WdLogin.getInstance().postProcessorList.size();
        for (int i = 0; i < endSize; i++) {
            WdLogin.getInstance().postProcessorList.get(i).postSuccessProcess(response);
        }

    }

    private boolean isProcessDialogShowing() {
        if (processDialog != null) {
            return processDialog.isShowing();
        }
        return false;
    }

    private void showProcessDialog(boolean isAlertWeixin) {
        // Both show and dismiss do nothing once the activity is destroyed or not resumed, so a
        // callback arriving after onStop neither shows nor closes the dialog.
        if (isDestroyed() || !isResumed){
            return;
        }
        if (processDialog == null){
            processDialog = new ProcessDialog(this);
        }
        // The two branches differ only in the message text.
        if (isAlertWeixin) {
            processDialog.showMessage("正在唤起微信，请稍候");
            processDialog.show();
        } else {
            processDialog.showMessage("正在提交，请稍候");
            processDialog.show();
        }
    }

    private void dismissProcessDialog() {
        if (isDestroyed() || !isResumed){
            return;
        }
        if (processDialog != null) {
            processDialog.dismiss();
            // Setting it to null makes isProcessDialogShowing return false and forces a new dialog
            // next time.
            processDialog = null;
        }
    }

    private void showMessageDialog(String message) {
        final RiskyDialog dialog = new RiskyDialog(this, R.style.risky_dialog)
                .setMessage(message);
        dialog.setListener(new RiskyDialog.RiskyDialogListener() {
            @Override
            public void onConfirm() {
                // Confirming opens the password reset flow.
                openResetPassword();
            }
        });
        dialog.show();
    }

    private class LoginBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty or missing code is ignored, so no request is sent.
            if (intent.getAction().equals(Constants.LOGIN_WITH_CODE)) {
                String code = intent.getStringExtra("code");
                if (!TextUtils.isEmpty(code)) {
                    loginWithCode(code);
                }
            } else if (intent.getAction().equals("action_finish_all_pages")) {
                // Defaults to false, so the screen closes unless the sender sets
                // broadcast_without_main to true.
                boolean broadcastWithOutMain = intent.getBooleanExtra("broadcast_without_main", false);
                if (!broadcastWithOutMain) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel broadcast goes out before the default handling finishes the activity.
        broadcastCancel();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dismiss must come before isResumed is cleared, since dismissProcessDialog ignores
        // calls once the flag is false.
        if (isProcessDialogShowing()) {
            dismissProcessDialog();
        }
        isResumed = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first result after QQ login starts consumes the flag whatever its request code, and
        // the SDK then calls QqLoginListener; this branch does not call super.
        if(waitingQqResult){
            waitingQqResult = false;
            qqAuth.onActivityResult(requestCode, resultCode, data);
        } else {
            // 100 is the country picker. A RESULT_OK with data under reqCode is a finished child
            // flow: its data becomes this activity's result, and the screen closes.
            if (requestCode == 100) {
                if (resultCode == RESULT_OK) {
                    countryCodeView.setText(data.getStringExtra("code"));
                }
            } else if (requestCode == reqCode && data != null && resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
