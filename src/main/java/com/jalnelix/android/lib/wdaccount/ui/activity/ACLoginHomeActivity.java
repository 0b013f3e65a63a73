/*
 * Drives the phone-number-and-password sign-in page: it reads a prefilled zone and phone from the
 * launching intent, builds the form, and asks the server for a login-status notice that may show a
 * banner above the form. Three text watchers keep mZoneCode, mPhoneNum and mPwd in step with the
 * fields. They enable the login button only when the zone name maps to a known code and both phone
 * and password are non-empty. Submitting checks the phone and the password length, sends an
 * ACPhoneLoginRequest through ACThorClient, and routes each error code to a dialog, a toast or a
 * tracking event. Side links open SMS login, registration, password reset, a help web page, a
 * country picker and, when configured, a sub-account page, each visible only when ACConfig enables
 * it.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.design.utils.DensityUtils;
import com.fenvolin.lib.design.widget.dialog.DesignDialog;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACPhoneLoginCommunityActivity;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACSetPwdCommunityActivity;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACPhoneLoginRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginExceptionResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.FeatureFlagUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.LoginStateUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.jverify.JVerifyManager;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.utils.AccountUtils;
import com.jalnelix.android.lib.wdaccount.utils.AppUtils;
import com.jalnelix.android.lib.wdaccount.utils.ViewUtils;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodeUtils;

import java.util.Map;

/**
 * Acts as its own click listener for every tappable view and as the editor-action listener for the
 * phone and password fields, so onClick dispatches on view id and onEditorAction on IME action.
 */
public class ACLoginHomeActivity extends ACBaseActivity implements View.OnClickListener,TextView.OnEditorActionListener {

    private EditText mZoneEdit;
    private TextView mZoneNameView;
    private EditText mPhoneEdit;
    private EditText mPwdEdit;
    private ImageView mPhoneClear;
    private ImageView mPwdClear;
    private ImageView mPwdVisible;
    private Button mLogin;
    private View mWxLogin;
    private View mLine1;
    private View mLine2;
    private TextView mSMSLogin;
    private LinearLayout mLoginContainer;
    private TextView mLoginExceptionBanner;
    /**
     * Parsed result of the login-status request; it is set inside the network callback and only
     * read there.
     */
    private ACLoginExceptionResponse exception;

    /**
     * Sent as the setPassWordType extra, and only from the forced password-reset dialog.
     */
    private String mSetPassWordType = "2";
    //地区编码：默认给与86
    private String mZoneCode = "86";
    //地区名字:默认给与“中国大陆”
    private String mZoneName = "中国大陆";
    //手机号码
    private String mPhoneNum = "";
    //密码框
    private String mPwd = "";

    private String mSource = "defaultLogin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Country codes load first because initData resolves mZoneName through CountryCodeUtils.
        // initView then fills the fields from that data. The login-status request runs last
        // because its callback writes to the banner and container views that initView looks up.
        CountryCodeUtils.loadCountryCodes(this);
        initData();
        initView();
        processLoginException();
    }


    /**
     * Shows the server's notice banner when phone login is reported as unavailable. no_phone_power
     * starts true, so with the feature flag off any non-empty showCopy is shown. With the flag on,
     * loginStatus is read as a JSON map and a present login_phone key decides:
     * {"login_phone":false} gives true and shows the banner, while a missing key gives false and
     * keeps it hidden.
     */
    private void processLoginException() {
        requestLoginException(new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String s) {
                // An empty body, a null parse result or an empty loginStatus leaves the banner
                // hidden and the form where the layout put it.
                if(!TextUtils.isEmpty(s)){
                    exception = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(s,ACLoginExceptionResponse.class);
                    if(exception != null && !TextUtils.isEmpty(exception.loginStatus)){
                        try {
                            boolean no_phone_power = true;
                            if (FeatureFlagUtils.isLoginStatusEnabled()) {
                                Map<String,Boolean> status = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(exception.loginStatus,Map.class);
                                if(status != null && status.get("login_phone")!=null){
                                    no_phone_power = !status.get("login_phone");
                                }else {
                                    no_phone_power = false;
                                }
                            }
                            if((no_phone_power) && !TextUtils.isEmpty(exception.showCopy)){
                                mLoginExceptionBanner.setVisibility(View.VISIBLE);
                                mLoginExceptionBanner.setText(exception.showCopy);
                                // Pushing the form down 15dp makes room for the banner. The cast
                                // assumes the container's parent is a FrameLayout; any exception
                                // from parsing or from this layout change lands in the catch and
                                // is reported to the monitor under loginStatus.
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLoginContainer.getLayoutParams();
                                layoutParams.topMargin = DensityUtils.dip2px(ACLoginHomeActivity.this,15);
                                mLoginContainer.setLayoutParams(layoutParams);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            ACMonitorManager.INSTANCE.getMonitor().trackError("loginStatus",e.getMessage());
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoginStateUtils.onPageResume(this);
        // Puts focus and the cursor at the end of the password field when a password is already
        // held, otherwise on the phone field, so a user who has entered a password lands back in
        // that field.
        if(!TextUtils.isEmpty(mPwd)){
            mPwdEdit.requestFocus();
            mPwdEdit.setSelection(mPwdEdit.getText().length());
        }else{
            mPhoneEdit.requestFocus();
            mPhoneEdit.setSelection(mPhoneEdit.getText().length());
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A configured layout id replaces the default layout, and -1 means none is configured. A
        // replacement layout must still contain every view id that initView looks up.
        return inflater.inflate(ACConfig.getInstance().getHomePageLayoutId() != -1? ACConfig.getInstance().getHomePageLayoutId() : R.layout.ac_home_activity, container, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The sub-account entry is added only when the config asks for it. CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance of that page in the task instead of stacking a
        // new one.
        if (ACConfig.getInstance().isNeedSubLogin()) {
            MenuItem menuItem = menu.add("子账号");
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","login-subaccountlogin"});
                    Intent intent = new Intent(ACLoginHomeActivity.this, ACSubAccountActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Both back paths, the hardware back here and the toolbar navigation below, tell the host
        // app that the user cancelled login before the page closes; the completion callback does
        // nothing.
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","login-back"});
        ACConfig.getInstance().getPageEventCallback().onUserCancelLogin(new ACMasterMsgCallback() {
            @Override
            public void onTaskFinish() {

            }
        });
        // An IllegalStateException from the default back handling is caught, so the back press
        // cannot crash the page.
        try{
            super.onBackPressed();
        }catch (IllegalStateException e) {
        }
    }

    @Override
    protected void onClickNavigation() {
        ACConfig.getInstance().getPageEventCallback().onUserCancelLogin(new ACMasterMsgCallback() {
            @Override
            public void onTaskFinish() {

            }
        });
        super.onClickNavigation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with resultCode 4 are handled here, and only for request code 2, the code
        // onClick uses to open ACSelectCountryActivity. Every other resultCode goes to the
        // superclass. The intent must be non-null in the handled case.
        if (resultCode != 4) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (2 == requestCode) {
            // Setting the zone text fires mZoneCodeTextWatcher, which normalises mZoneCode and may
            // rewrite the name view. The next line then overwrites the name view with the picked
            // name, falling back to the built-in default name when none was returned, while
            // mZoneName keeps the value the watcher computed.
            mZoneEdit.setText("" + data.getIntExtra("mCode", 86));
            mZoneNameView.setText(!TextUtils.isEmpty(data.getStringExtra("mZoneName")) ? data.getStringExtra("mZoneName") : "中国大陆");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the page leaves the foreground, using the phone field as the
        // window-token source.
        AppUtils.hideSoftInput(this,mPhoneEdit);
    }

    public boolean supportSlideBack(){
        // Always false: this page reports that it does not support slide-back.
        return false;
    }

    /**
     * 手机验证码登录处理
     */
    private void goToSMSLogin() {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"MSGLOGIN","login-MsgCodeLogin"});
        // Carries the current zone and phone into the SMS login page so the user does not retype
        // them. CLEAR_TOP with SINGLE_TOP reuses an existing instance of that page.
        Intent intent = new Intent(this, ACPhoneLoginCommunityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("zoneCode", mZoneCode);
        intent.putExtra("phoneNum", mPhoneNum);
        startActivity(intent);
    }

    /**
     * 微信登录处理
     */
    private void goToWxLogin(){
        sendWxLoginRequest();
    }

    /**
     * 去注册
     */
    private void goToRegister(){
        // The register link is made unclickable for 3000 ms so that repeated taps cannot start
        // several auth flows. The Handler is created on the main thread from the click, so the
        // re-enable also runs there.
        findViewById(R.id.ac_go_register).setClickable(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ac_go_register).setClickable(true);
            }
        },3000);

        // Registration does not open a page directly: a loading indicator is shown and
        // JVerifyManager.loginAuth takes over, called with a null second argument and -1.
        showLoading();
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER","login-register-click"});
        JVerifyManager.INSTANCE.loginAuth(this,null,-1);
    }

    /**
     * 找回密码
     */
    private void goToModifyPwd(){
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"FINDPW","login-findBackPw"});
        Intent intent = new Intent(this, ACSetPwdCommunityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 無法登陆
     */
    private void goToLoginProblem(){
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"CANNOTLOGIN","login-loginFail"});
        Intent intent = new Intent(this,ACWebViewActivity.class);
        // A help URL stored in ACDataManager wins; an empty or null stored value falls back to
        // AccountUtils.getLoginProblemUrl().
        String loginProblem = ACDataManager.INSTANCE.loadLoginProblemWebUrl();
        intent.putExtra("url",TextUtils.isEmpty(loginProblem) ? AccountUtils.getLoginProblemUrl(): loginProblem);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    /**
     * init data
     */
    private void initData() {
        Intent intent = getIntent();
        // getStringExtra returns null when the launcher passed no extra, which overwrites the
        // field defaults. The checks below restore "86" and "" so later string calls never see
        // null.
        mPhoneNum = intent.getStringExtra("phoneNum");
        mZoneCode = intent.getStringExtra("zoneCode");
        if (TextUtils.isEmpty(mZoneCode)) {
            mZoneCode = "86";
        }
        if (TextUtils.isEmpty(mPhoneNum)) {
            mPhoneNum = "";
        }

        int zoneCode = 0;
        // A non-numeric zone code leaves zoneCode at 0 after logging, and the name is then looked
        // up for 0. For example, "86" parses to 86 and yields the name stored for that code.
        try{
            zoneCode = Integer.valueOf(mZoneCode);
        }catch (NumberFormatException e) {
            AppUtils.getLogger().e("ACLoginHomeActivity get zoneCode error",e);
        }
        mZoneName = CountryCodeUtils.getCountryName(this, zoneCode);
    }


    /**
     * init view
     */
    private void initView() {
        setTitle(getString(R.string.ac_login_login));

        mZoneEdit = findViewById(R.id.ac_zone_code_edit);
        mZoneNameView = findViewById(R.id.ac_zone_name);
        mPhoneEdit = findViewById(R.id.ac_phone_edit);
        mPhoneClear = findViewById(R.id.ac_phone_clear);
        mPwdEdit = findViewById(R.id.ac_password_edit);
        mPwdClear = findViewById(R.id.ac_pwd_clear);
        mPwdVisible = findViewById(R.id.ac_pwd_visible);
        // The tag holds the visibility state that onClick reads, and false means the password is
        // masked. It must be set before the first tap, since onClick unboxes it.
        mPwdVisible.setTag(false);
        mSMSLogin = findViewById(R.id.ac_sms_login);
        mLoginContainer = findViewById(R.id.ac_login_view);
        mLoginExceptionBanner = findViewById(R.id.ac_exception_banner);
        mLogin = findViewById(R.id.ac_login);
        mWxLogin = findViewById(R.id.ac_wx_login);
        mLine1 = findViewById(R.id.ac_line1);
        mLine2 = findViewById(R.id.ac_line2);

        // Initial text is set before the watchers are attached below, so these calls do not run
        // the watchers' login-button or clear-icon logic.
        mZoneEdit.setText(mZoneCode);
        mZoneNameView.setText(mZoneName);
        mPhoneEdit.setText(mPhoneNum);

        // The three focus listeners keep at most one clear icon visible: the icon of the focused
        // field, if that field has text. Focusing the zone field hides both icons.
        mZoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if(mPhoneClear.getVisibility() == View.VISIBLE){
                        mPhoneClear.setVisibility(View.INVISIBLE);
                    }
                    if(mPwdClear.getVisibility() == View.VISIBLE){
                        mPwdClear.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    if(mPhoneEdit.getText().length()>0 && mPhoneClear.getVisibility() != View.VISIBLE){
                        mPhoneClear.setVisibility(View.VISIBLE);
                    }
                    if(mPwdClear.getVisibility() == View.VISIBLE){
                        mPwdClear.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Phone and password share onEditorAction, so the keyboard's done key submits from either
        // field and the next key moves to the password.
        mPhoneEdit.setOnEditorActionListener(this);

        mPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    if(mPwdEdit.getText().length()>0&& mPwdClear.getVisibility() != View.VISIBLE){
                        mPwdClear.setVisibility(View.VISIBLE);
                    }
                    if(mPhoneClear.getVisibility() == View.VISIBLE){
                        mPhoneClear.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        mPwdEdit.setOnEditorActionListener(this);

        // Watchers are attached after the initial setText calls. Each one recomputes the login
        // button state from all three inputs.
        mZoneEdit.addTextChangedListener(mZoneCodeTextWatcher);
        mPhoneEdit.addTextChangedListener(mPhoneNumTextWatcher);
        mPwdEdit.addTextChangedListener(mPasswordTextWatcher);

        mZoneNameView.setOnClickListener(this);
        mPhoneClear.setOnClickListener(this);
        mPwdClear.setOnClickListener(this);
        mPwdVisible.setOnClickListener(this);
        mSMSLogin.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mWxLogin.setOnClickListener(this);
        findViewById(R.id.ac_go_register).setOnClickListener(this);
        findViewById(R.id.ac_go_modify_pwd).setOnClickListener(this);
        findViewById(R.id.ac_login_problem).setOnClickListener(this);
        ViewUtils.expandTouchArea(findViewById(R.id.ac_go_register),50,50,50,50);
        ViewUtils.expandTouchArea(findViewById(R.id.ac_go_modify_pwd),50,50,50,50);
        ViewUtils.expandTouchArea(findViewById(R.id.ac_login_problem),50,50,50,50);

        // The alternative login entry needs both the config switch and a positive
        // LoginStateUtils.isWxInstalled() check.
        if (ACConfig.getInstance().isNeedWxLogin() && LoginStateUtils.isWxInstalled()) {
            mWxLogin.setVisibility(View.VISIBLE);
        } else {
            mWxLogin.setVisibility(View.GONE);
        }

        if (ACConfig.getInstance().isNeedSMSLogin()) {
            mSMSLogin.setVisibility(View.VISIBLE);
        } else {
            mSMSLogin.setVisibility(View.GONE);
        }

        if(ACConfig.getInstance().isNeedRegister()){
            findViewById(R.id.ac_go_register).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ac_go_register).setVisibility(View.GONE);
        }

        if(ACConfig.getInstance().isNeedResetPwd()){
            findViewById(R.id.ac_go_modify_pwd).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ac_go_modify_pwd).setVisibility(View.GONE);
        }

        if(ACConfig.getInstance().isNeedLoginProblem()){
            findViewById(R.id.ac_login_problem).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ac_login_problem).setVisibility(View.GONE);
        }

        // Separators sit between the register, reset and help links and are shown only between
        // visible neighbours. All three links give both lines; register plus one other gives line1
        // only; reset and help without register give line2 only; any other mix, such as reset
        // alone, gives none.
        if(ACConfig.getInstance().isNeedRegister() && ACConfig.getInstance().isNeedResetPwd() && ACConfig.getInstance().isNeedLoginProblem()){
            mLine1.setVisibility(View.VISIBLE);
            mLine2.setVisibility(View.VISIBLE);
        }else if(ACConfig.getInstance().isNeedRegister() && (ACConfig.getInstance().isNeedResetPwd() || ACConfig.getInstance().isNeedLoginProblem())){
            mLine1.setVisibility(View.VISIBLE);
            mLine2.setVisibility(View.GONE);
        }else if(!ACConfig.getInstance().isNeedRegister() && ACConfig.getInstance().isNeedResetPwd() && ACConfig.getInstance().isNeedLoginProblem()){
            mLine1.setVisibility(View.GONE);
            mLine2.setVisibility(View.VISIBLE);
        }else {
            mLine1.setVisibility(View.GONE);
            mLine2.setVisibility(View.GONE);
        }
    }

    /**
     * Normalises the typed zone code and keeps the region name in the name view consistent with
     * it.
     */
    TextWatcher mZoneCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Parsing strips leading zeros: "086" becomes 86 and mZoneCode becomes "86". Empty
            // text keeps zoneCode 0 and mZoneCode "", and text that fails to parse is kept as
            // typed with zoneCode 0.
            mZoneCode = s.toString();
            int zoneCode = 0;
            if(!TextUtils.isEmpty(mZoneCode)){
                try{
                    zoneCode = Integer.valueOf(mZoneCode);
                    mZoneCode = ""+zoneCode;
                }catch (NumberFormatException e){
                    AppUtils.getLogger().e("ACLoginInputActivity get zoneCode error",e);
                }
            }
            mZoneName = mZoneNameView.getText().toString();
            // The current name is kept only when it is a known name whose code equals mZoneCode.
            // Otherwise the name view is replaced with the name looked up for zoneCode, and
            // mZoneName follows it.
            if (!CountryCodeUtils.nameToCode.containsKey(mZoneName) || !mZoneCode.equals(CountryCodeUtils.nameToCode.get(mZoneName))) {
                mZoneNameView.setText(CountryCodeUtils.getCountryName(ACLoginHomeActivity.this, zoneCode));
                mZoneName = mZoneNameView.getText().toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Login is enabled only when mZoneName is a known region and both phone and password
            // have text; the other two watchers repeat the same rule.
            if (CountryCodeUtils.nameToCode.containsKey(mZoneName) && mPhoneEdit.length() > 0&& mPwdEdit.length()>0) {
                mLogin.setEnabled(true);
            } else {
                mLogin.setEnabled(false);
            }

            // Any zone other than "86" switches the phone field to the foreign input filters,
            // while "86" uses the China filters. An empty zone counts as foreign.
            if(!mZoneCode.equals("86")){
                mPhoneEdit.setFilters(AccountUtils.FOREIGN_PHONE_FILTERS);
            }else{
                mPhoneEdit.setFilters(AccountUtils.CHINA_PHONE_FILTERS);
            }
        }
    };

    TextWatcher mPhoneNumTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Spaces are removed before storing, so "138 0000 0000" becomes "13800000000", and the
            // request and the extras passed to other pages carry no spaces.
            mPhoneNum = s.toString().replace(" ","");
            boolean isZoneNameRight = CountryCodeUtils.nameToCode.containsKey(mZoneName);
            if (s.length() > 0&&isZoneNameRight&&mPwdEdit.length()>0) {
                mLogin.setEnabled(true);
            } else {
                mLogin.setEnabled(false);
            }

            // The clear icon becomes INVISIBLE rather than GONE, so the layout keeps its space.
            if (s.length() > 0) {
                mPhoneClear.setVisibility(View.VISIBLE);
            } else {
                mPhoneClear.setVisibility(View.INVISIBLE);
            }
        }
    };

    TextWatcher  mPasswordTextWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Stores the raw password, spaces included; submit later checks only its length.
            mPwd = s.toString();
            boolean isZoneNameRight = CountryCodeUtils.nameToCode.containsKey(mZoneName);
            if (s.length() > 0 &&isZoneNameRight&&mPhoneEdit.length()>0) {
                mLogin.setEnabled(true);
            } else {
                mLogin.setEnabled(false);
            }
            // Unlike the phone icon, the password clear icon is set GONE when the field is empty,
            // which frees its space in the row.
            if(s.length() > 0) {
                mPwdClear.setVisibility(View.VISIBLE);
            } else {
                mPwdClear.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Request code 2 must match the check in onActivityResult for the picked country to be
        // applied.
        if (id == R.id.ac_zone_name) {
            startActivityForResult(new Intent(this, ACSelectCountryActivity.class), 2);
        } else if (id == R.id.ac_phone_clear) {
            mPhoneEdit.setText("");
        } else if (id == R.id.ac_pwd_clear) {
            mPwdEdit.setText("");
        } else if (id == R.id.ac_pwd_visible) {
            // Toggles between plain and masked password text; setSelection then puts the cursor
            // back at the end after the transformation changes.
            if (!(Boolean)mPwdVisible.getTag()) {
                mPwdVisible.setTag(true);
                mPwdVisible.setImageResource(R.drawable.ac_pwd_visible);
                mPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mPwdEdit.setSelection(mPwdEdit.getText().length());
            } else {
                mPwdVisible.setTag(false);
                mPwdVisible.setImageResource(R.drawable.ac_pwd_invisible);
                mPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPwdEdit.setSelection(mPwdEdit.getText().length());
            }
        } else if (id == R.id.ac_sms_login) {
            goToSMSLogin();
        } else if (id == R.id.ac_login) {
            submit();
        } else if (id == R.id.ac_wx_login) {
            goToWxLogin();
        } else if (id == R.id.ac_go_register) {
            goToRegister();
        } else if (id == R.id.ac_go_modify_pwd) {
            goToModifyPwd();
        } else if (id == R.id.ac_login_problem) {
            goToLoginProblem();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for every action, so the action is always consumed; actions other than done
        // and next do nothing.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submit();
        } else if(actionId == EditorInfo.IME_ACTION_NEXT){
            mPwdEdit.requestFocus();
            mPwdEdit.setSelection(mPwdEdit.getText().length());
        }
        return true;
    }

    private void submit() {
        // submit reads the watcher-maintained fields rather than the EditTexts, so mZoneCode,
        // mPhoneNum and mPwd must already be current. checkPhoneNumber decides whether the phone
        // passes and gives any feedback.
        AppUtils.hideSoftInput(this, mPhoneEdit);
        if (!checkPhoneNumber(mZoneCode, mPhoneNum)) {
            return;
        }
        // Passwords shorter than six characters are rejected with a toast before any request:
        // "12345" stops here, while "123456" goes on.
        if (mPwd. length() < 6) {
            ACToastUtils.show(this, R.string.ac_password_format_error);
            return;
        }
        startLoginRequest();
    }

    private void startLoginRequest() {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","PwLogin-login"});
        // The loading indicator stays up until the error handler, or the host's onLoginSuccess
        // completion, dismisses it.
        showLoading();
        ACPhoneLoginRequest phoneLoginRequest = new ACPhoneLoginRequest();
        // The request carries the normalised zone code and the space-free phone held in the
        // fields, not the raw field text.
        phoneLoginRequest.code = mZoneCode;
        phoneLoginRequest.phone = mPhoneNum;
        phoneLoginRequest.pwd = mPwd;
        ACThorClient.INSTANCE.execute(phoneLoginRequest, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(final String response) {
                //成功率埋点
                ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"login","loginSuccess","","mobile"});
                ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","PwloginSuccess"});
                // When postSuccessDelay returns true, nothing more happens in this callback.
                // Otherwise the host app is told of the login through onLoginSuccess, and only
                // once it reports completion is loading dismissed and loginSuccess run.
                if(postSuccessDelay(response, "phone")){
                }else {
                    ACConfig.getInstance().getPageEventCallback().onLoginSuccess(new ACMasterMsgCallback() {
                        @Override
                        public void onTaskFinish() {
                            dismissLoading();
                            loginSuccess();
                        }
                    });
                }
            }

            @Override
            public void onError(final ACException exception) {
                //成功率埋点
                ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"login","loginFailed",String.valueOf(exception.getMessage()),"mobile"});
                super.onError(exception);
                dismissLoading();
                int code = exception.getCode();

                // Risk errors are checked before any specific code, so a risky exception never
                // reaches the dialogs below. For such an error this handler only records a
                // tracking event, and skips even that when the code is 420064 or isServerControl
                // holds.
                if (isRiskyError(exception)) {
                    if (exception.getCode() != 420064 && !isServerControl(exception)) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","PwLogin-risk-Verification"});
                    }
                } else if (code == 420009) {
                    showUnregisterDialog(exception.getDescription());
                } else if (code == 44020) {
                    forcedResetPwd(exception.getDescription());
                } else if (code == 91120) {
                    showWrongPwdDialog(exception.getDescription());
                } else {
                    if (code == 44011) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","PwLogin-login-PwErrorToast"});
                    } else if(code == 91130){
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","PwLogin-risk-ForbidPwLoginToast"});
                    }else {
                        // This classification is for tracking only: a positive code counts as a
                        // service exception, and zero or a negative code as a network problem, so
                        // -1 gives networkProblem.
                        String message = code > 0 ? "serviceException" : "networkProblem";
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","PwLogin-CannotLoginToast",message});
                    }
                    // Every code that falls through to this branch ends in a toast whose text
                    // comes from getErrorDesc.
                    ACToastUtils.show(ACLoginHomeActivity.this, getErrorDesc(exception));
                }
            }
        });
    }
    /**
     * Dialog for code 420009 that offers registration. It uses the server description, or the
     * local ac_phonenum_unregister string when that is empty; going on passes the phone and zone
     * so the register page starts prefilled.
     */
    private void showUnregisterDialog(String errMsg) {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","PwLogin-login-phoneNotRegister"});
        String phoneUnregisterText = getString(R.string.ac_phonenum_unregister);
        errMsg = TextUtils.isEmpty(errMsg)? phoneUnregisterText: errMsg;
        Dialog dialog = new DesignDialog.Builder(this).setMessage(errMsg)
                .setPositiveButton(R.string.ac_go_register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","PwLogin-login-phoneNotRegister-goRegister"});
                        Intent intent = new Intent(ACLoginHomeActivity.this, ACRegisterActivity.class);
                        intent.putExtra("phoneNum", mPhoneNum);
                        intent.putExtra("zoneCode", mZoneCode);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.ac_input_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","PwLogin-login-phoneNotRegister-rewrite"});
                    }
                })
                .create();
        // The dialog cannot be dismissed by back or outside taps. It is skipped when the activity
        // is already finishing, since the network reply can arrive after the page closes.
        dialog.setCancelable(false);
        if(!isFinishing())
            dialog.show();
    }
    private void forcedResetPwd(String errMsg) {
        // The fallback text joins zone and phone: zone "86" and phone "13800000000" give "账号+86
        // 13800000000" followed by the ac_phonenum_risk string. It is used only when the server
        // gave no description.
        String phoneRiskText = "账号+" + mZoneCode + " " + mPhoneNum + getString(R.string.ac_phonenum_risk);
        errMsg = TextUtils.isEmpty(errMsg)? phoneRiskText: errMsg;
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","PwLogin-login-forceFindbackPw"});
        Dialog dialog = new DesignDialog.Builder(this).setMessage(errMsg)
                .setPositiveButton(getString(R.string.ac_login_modify_pwd), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","PwLogin-login-forceFindbackPw-modifyPw"});
                        Intent intent = new Intent(ACLoginHomeActivity.this, ACSetPwdCommunityActivity.class);
                        intent.putExtra("zoneCode", mZoneCode);
                        intent.putExtra("phoneNum", mPhoneNum);
                        // Only this reset path sends setPassWordType, with the value held in
                        // mSetPassWordType.
                        intent.putExtra("setPassWordType", mSetPassWordType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.ac_com_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","PwLogin-login-forceFindbackPw-cancel"});
                    }
                })
                .create();
        dialog.setCancelable(false);
        if(!isFinishing())
            dialog.show();
    }
    /**
     * Dialog for code 91120. Unlike the other two dialogs, it shows the server description as
     * given, with no local fallback text.
     */
    private void showWrongPwdDialog(String errMsg) {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","PwLogin-login-PwError5TimesToast"});
        Dialog dialog = new DesignDialog.Builder(this).setMessage(errMsg)
                .setPositiveButton(getString(R.string.ac_login_modify_pwd), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","PwLogin-login-PwError5TimesToast-findBackPw"});
                        Intent intent = new Intent(ACLoginHomeActivity.this, ACSetPwdCommunityActivity.class);
                        intent.putExtra("zoneCode", mZoneCode);
                        intent.putExtra("phoneNum", mPhoneNum);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.ac_com_retry_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN","PwLogin-login-PwError5TimesToast-cancel"});
                    }
                })
                .create();
        dialog.setCancelable(false);
        if(!isFinishing())
            dialog.show();
    }



}
