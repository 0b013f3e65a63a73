/*
 * Runs the community phone login screen, which switches between two modes on one form: requesting
 * an SMS code and logging in with phone number and password. Intent extras and stored preferences
 * set the starting mode, zone code, phone number and an optional last-user header, and text
 * watchers re-check the inputs to enable or disable the commit button. Submitting first requires
 * the agreement checkbox. In SMS mode it then opens the SMS verification screen, and in password
 * mode it calls LoginViewModel, whose result and error observers route each outcome to a success
 * callback, a dialog or a toast. Third-party and one-tap login buttons appear only when their
 * services are available.
 */
package com.jalnelix.android.lib.wdaccount.community.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.fenvolin.lib.design.widget.dialog.DesignDialog;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.community.ui.dialog.PrivacyCheckDialog;
import com.jalnelix.android.lib.wdaccount.community.util.FeedbackUrlProvider;
import com.jalnelix.android.lib.wdaccount.community.util.LoginTracker;
import com.jalnelix.android.lib.wdaccount.community.util.JVerifyManager;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACAgreement;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.ACWxAuthUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.PrefUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.qq.QQLoginManager;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACSelectCountryActivity;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACWebViewActivity;
import com.jalnelix.android.lib.wdaccount.utils.ACLogger;
import com.jalnelix.android.lib.wdaccount.utils.AccountConstants;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodeUtils;
import com.jalnelix.android.lib.wdaccount.utils.ViewUtils;
import com.jalnelix.android.lib.wdaccount.weibo.WeiboAuthManager;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.lib.imagehunter.ImageHunter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.login.LoginViewModel;

/**
 * Handles clicks and IME editor actions itself, so every button and both edit fields register this
 * activity as their listener instead of using separate handlers.
 */
public class ACPhoneLoginCommunityActivity extends ACBaseCommunityActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private TextView mZoneEdit;
    private EditText mPhoneEdit;
    private ImageView mPhoneClear;
    private EditText mPwdEdit;
    private ImageView mPwdVisible;
    private View mPwdLine;
    private TextView mPwdForgetBtn;
    private TextView mAgreementTv;
    private Button mLogin;
    private AppCompatCheckBox mAgreementCb;

    private LoginViewModel mViewModel;


    /*标题栏*/
    private TextView mLoginTitle;

    /*标题栏下的描述*/
    private TextView mLoginSubTitle;

    /*左侧登陆快捷键*/
    private TextView mOneLoginBtn;

    /*右侧登陆切换按键*/
    private TextView mPhoneLoginSwitchBtn;

    /**
     * Sent as the setPassWordType extra only by the forced-reset dialog; the wrong-password dialog
     * leaves it out.
     */
    private String mSetPassWordType = "2";

    /**
     * Zone code held as a digit string such as "86". It is passed unchanged to the SMS screen, the
     * set-password screen and LoginViewModel.login.
     */
    private String mZoneCode = "86";
    /**
     * Used only as a key into CountryCodeUtils.nameToCode. Both validity checks return false when
     * the key is missing, which keeps the commit button disabled whatever is typed.
     */
    private String mZoneName = "中国大陆";
    /**
     * Kept in sync by the phone text watcher with spaces removed, so it can differ from the raw
     * text in the field.
     */
    private String mPhoneNum = "";
    /**
     * Holds the password text in both modes; onResume uses a non-empty value to decide which field
     * gets focus.
     */
    private String mPwd = "";
    /**
     * Mode flag read by submit, the watchers and the switch button: 32769 is the SMS-code mode set
     * by change2SMSLogin, 32770 the password mode set by change2PWDLogin.
     */
    private int mLoginType = 32769;

    private void processLoginException() {
    }


    /**
     * The order matters: country codes must load before initData resolves mZoneName, views must be
     * bound before any change2* call, and parseLoginParams runs after the ViewModel exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CountryCodeUtils.loadCountryCodes(this);
        initData();
        initView();
        initViewModel();
        parseLoginParams();
        processLoginException();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registers this activity with ACWxAuthUtils each time it resumes. It then puts the cursor at
     * the end of the password field if a password was already typed, otherwise at the end of the
     * phone field.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ACWxAuthUtils.setListener(this);

        if (!TextUtils.isEmpty(mPwd)) {
            mPwdEdit.requestFocus();
            mPwdEdit.setSelection(mPwdEdit.getText().length());
        } else {
            mPhoneEdit.requestFocus();
            mPhoneEdit.setSelection(mPhoneEdit.getText().length());
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ACConfig.getInstance().getHomePageLayoutId() != -1
                ? ACConfig.getInstance().getHomePageLayoutId()
                : R.layout.ac_community_login_phone_activity, container, false);
    }

    @Override
    protected boolean isNeedAppbar() {
        return false;
    }

    /**
     * Returns true in every case, so the IME never handles the action itself. DONE submits only
     * when the commit button is enabled, the same gate the button applies, and NEXT moves focus to
     * the end of the password.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (mLogin.isEnabled()) {
                submit();
            }
        } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
            mPwdEdit.requestFocus();
            mPwdEdit.setSelection(mPwdEdit.getText().length());
        }
        return true;
    }

    /**
     * Uses one dispatcher for all views registered with this activity. Request code 2 for the
     * country picker is matched in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.zone_code) {
            Intent intent = new Intent(this, ACSelectCountryActivity.class);
            startActivityForResult(intent, 2);
        } else if (id == R.id.phone_clear_btn) {
            mPhoneEdit.setText("");
        } else if (id == R.id.pwd_visible_btn) {
            // The tag holds the current visibility as a Boolean. initView sets it to false, and
            // this cast would fail on a null tag if the tag were not set before the first click.
            if (!(boolean) mPwdVisible.getTag()) {
                mPwdVisible.setTag(true);
                mPwdVisible.setImageResource(R.drawable.ac_vector_icon_pwd_visible);
                // Keeps the cursor at the end after each transformation switch, because changing
                // the transformation method resets the selection.
                mPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mPwdEdit.setSelection(mPwdEdit.getText().length());
            } else {
                mPwdVisible.setTag(false);
                mPwdVisible.setImageResource(R.drawable.ac_vector_icon_pwd_invisible);
                mPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPwdEdit.setSelection(mPwdEdit.getText().length());
            }
        } else if (id == R.id.commit_btn) {
            ACLogger.hideSoftInput(this, v);
            submit();
        } else if (id == R.id.btn_left_login) {
            goToOneLogin();
        } else if (id == R.id.btn_right_login) {
            switchPhoneLoginMode();
        } else if (id == R.id.forget_password_btn) {
            goToModifyPwd();
        } else if (id == R.id.login_back) {
            // Reports a user cancellation before closing, so a back tap from the title bar counts
            // differently from finishing after a login.
            sendUserCancel();
            finish();
        } else if (id == R.id.problem_commit) {
            //意见反馈埋点
            WDUT.trackClickEvent("feedBack");

            Intent intent = new Intent(v.getContext(), ACWebViewActivity.class);
            intent.putExtra("url", FeedbackUrlProvider.getFeedbackUrl(v.getContext()));
            // CLEAR_TOP with SINGLE_TOP reuses an existing web view activity in the task instead
            // of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Toggles between the two modes and records which one the user moved to. It clears the
     * agreement checkbox on every switch, so the user has to agree again before submitting in the
     * new mode.
     */
    private void switchPhoneLoginMode() {

        if (mLoginType == 32770) {
            WDUT.trackClickEvent("verifyCode");
            change2SMSLogin();
        } else if (mLoginType == 32769) {

            try {
                JSONObject propertyObject = new JSONObject();
                propertyObject.put("loginType", 2);
                WDUT.trackClickEvent("login", propertyObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            change2PWDLogin();
        }
        mAgreementCb.setChecked(false);
    }

    /**
     * The intent extra picks the first mode: 0 gives SMS, 1 gives password, and anything else,
     * including a missing extra read as -1, falls back to SMS. handleLastUser then runs and may
     * replace that choice.
     */
    private void parseLoginParams() {
        int type = getIntent().getIntExtra("community_login_type", -1);
        if (type == 0) {
            change2SMSLogin();
        } else if (type == 1) {
            change2PWDLogin();
        } else {
            change2SMSLogin();
        }

        handleLastUser();
    }

    /**
     * A stored type of 32769 or 32770 replaces the mode chosen from the intent, and -1 keeps it.
     * The last-user header replaces the normal header only when both the stored phone and name are
     * non-empty; the head picture may still be empty.
     */
    private void handleLastUser() {
        int type = PrefUtils.getInt("community_login_type", -1);
        if (type == 32769) {
            change2SMSLogin();
        } else if (type == 32770)
            change2PWDLogin();

        String phoneNumber = PrefUtils.getString("last_user_phone", "");
        String userName = PrefUtils.getString("last_user_name", "");
        String headPic = PrefUtils.getString("last_user_head", "");
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(userName)) {
            findViewById(R.id.last_user_top).setVisibility(View.VISIBLE);
            findViewById(R.id.normal_top).setVisibility(View.GONE);

            // Setting the text fires mPhoneNumTextWatcher, which updates mPhoneNum and the commit
            // button's enabled state for the current mode.
            mPhoneEdit.setText(phoneNumber);
            mPhoneClear.setVisibility(View.VISIBLE);
            TextView tv = findViewById(R.id.last_user_name_tv);
            tv.setText(userName);
            ImageHunter.with(this).load(headPic).circleCrop().into((ImageView) findViewById(R.id.last_user_head_iv));
        }
    }

    /**
     * Hides the four password-row views and sets the SMS labels. The commit button is re-checked
     * right away because the user may switch with a phone number already typed.
     */
    private void change2SMSLogin() {

        WDUT.setPageName(this, "register_phone");

        mLoginType = 32769;
        mPhoneLoginSwitchBtn.setText("密码登录");

        mPwdEdit.setVisibility(View.GONE);
        mPwdVisible.setVisibility(View.GONE);
        mPwdLine.setVisibility(View.GONE);
        mPwdForgetBtn.setVisibility(View.GONE);

        mLoginSubTitle.setText("未注册手机验证后自动登录");
        mLoginTitle.setText("手机号登录/注册");
        mLogin.setText("获取验证码");

        if (checkSMSLoginValid(mPhoneEdit.getText())) {
            mLogin.setEnabled(true);
        } else {
            mLogin.setEnabled(false);
        }
    }

    /**
     * Returns true only when mZoneName is a known country name and the phone text is non-null and
     * has at least one character; it does not check the number's length or format.
     */
    private boolean checkSMSLoginValid(Editable phone) {

        if (!CountryCodeUtils.nameToCode.containsKey(mZoneName)) {
            return false;
        }

        if (phone != null && phone.length() > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Shows the password row and the forget-password link and sets the password labels. The button
     * is enabled only when checkPWDLoginValid accepts both current field values.
     */
    private void change2PWDLogin() {

        WDUT.setPageName(this, "passwordLogin");

        mLoginType = 32770;
        mPhoneLoginSwitchBtn.setText("验证码登录");
        mPwdEdit.setVisibility(View.VISIBLE);
        mPwdVisible.setVisibility(View.VISIBLE);
        mPwdLine.setVisibility(View.VISIBLE);
        mPwdForgetBtn.setVisibility(View.VISIBLE);
        mLoginSubTitle.setText("");
        mLoginTitle.setText("账号密码登录");
        mLogin.setText("登录");

        if (checkPWDLoginValid(mPhoneEdit.getText(), mPwdEdit.getText())) {
            mLogin.setEnabled(true);
        } else {
            mLogin.setEnabled(false);
        }
    }

    /**
     * Applies the same zone-name rule as the SMS check, then requires both phone and password to
     * be non-empty. No length rule is enforced here despite the password hint.
     */
    private boolean checkPWDLoginValid(Editable phone, Editable password) {

        if (!CountryCodeUtils.nameToCode.containsKey(mZoneName)) {
            return false;
        }

        boolean isPhoneNotEmpty = phone != null && phone.length() > 0;
        boolean isPasswordNotEmpty = password != null && password.length() > 0;

        if (isPhoneNotEmpty && isPasswordNotEmpty) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Records a login click with loginType 1, against 2 for the password switch, then hands off to
     * JVerifyManager's one-tap flow.
     */
    private void goToOneLogin() {

        try {
            JSONObject propertyObject = new JSONObject();
            propertyObject.put("loginType", 1);
            WDUT.trackClickEvent("login", propertyObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JVerifyManager.INSTANCE.loginAuth(this, null, -1);
    }

    /**
     * Matches the country picker's reply by result code 4 and request code 2. The chosen code,
     * defaulting to 86, becomes both the zone label and mZoneCode. A result code of 4 with another
     * request code is dropped without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 4)//选择国家码票的返回
        {
            if (2 == requestCode) {
                mZoneEdit.setText(data.getIntExtra("mCode", 86) + "");
                mZoneCode = data.getIntExtra("mCode", 86) + "";
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ACLogger.hideSoftInput(this, mPhoneEdit);
    }

    /**
     * Reads phone and zone from the intent with defaults of "" and "86". A zone that does not
     * parse, such as "abc", leaves zoneCodeValue at 0, and that value is still passed to
     * getCountryName.
     */
    private void initData() {
        Intent intent = getIntent();
        mPhoneNum = intent.getStringExtra("phoneNum");
        mZoneCode = intent.getStringExtra("zoneCode");

        if (TextUtils.isEmpty(mZoneCode)) {
            mZoneCode = "86";
        }

        if (TextUtils.isEmpty(mPhoneNum)) {
            mPhoneNum = "";
        }

        int zoneCodeValue = 0;
        try {
            zoneCodeValue = Integer.valueOf(mZoneCode);
        } catch (NumberFormatException e) {
            ACLogger.getLogger().e("ACLoginHomeActivity get zoneCode error", e);
        }
        mZoneName = CountryCodeUtils.getCountryName(this, zoneCodeValue);
    }


    /**
     * Creates the ViewModel bound to this activity's lifecycle and subscribes both observers to
     * it. The observers use the raw Observer type and cast the value to String or ACException.
     */
    private void initViewModel() {
        mViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        mViewModel.loginResult.observe(this, new Observer() {
            @Override
            public void onChanged(final Object o) {
                handleLoginResult((String) o);
            }

            public void handleLoginResult(String result) {

                // When postSuccessDelay returns true it has taken over the result, so the page
                // success callback and loginSuccess are skipped.
                if (postSuccessDelay(result, "phone")) return;

                // The loading indicator stays visible until the host's onLoginSuccess callback
                // calls onTaskFinish; only then is it dismissed and loginSuccess run.
                ACConfig.getInstance().getPageEventCallback().onLoginSuccess(new ACMasterMsgCallback() {
                    @Override
                    public void onTaskFinish() {
                        dismissLoading();
                        loginSuccess();
                    }
                });

            }
        });
        mViewModel.loginError.observe(this, new Observer() {
            @Override
            public void onChanged(Object object) {
                handleLoginError((ACException) object);
            }

            // Dismisses the loading indicator first for every error. Checks run in a fixed order:
            // risky errors first, then codes 420009, 44020 and 91120, each of which shows a
            // dialog. All other codes end in a toast.
            public void handleLoginError(ACException e) {
                dismissLoading();
                int code = e.getCode();
                if (isRiskyError(e)) {
                    // Risky errors are only tracked here, and only when the code is not 420064 and
                    // isServerControl is false. No toast or dialog is shown from this branch.
                    if (e.getCode() != 420064 && !isServerControl(e)) {
                        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{"PWLOGIN", "PwLogin-risk-Verification"});
                    }
                } else if (code == 420009) {
                    showUnregisterDialog(e.getDescription());
                } else if (code == 44020) {
                    forcedResetPwd(e.getDescription());
                } else if (code == 91120) {
                    showWrongPwdDialog(e.getDescription());
                } else {
                    if (code == 44011) {
                        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{"PWLOGIN", "PwLogin-login-PwErrorToast"});
                    } else if (code == 91130) {
                        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{"PWLOGIN", "PwLogin-risk-ForbidPwLoginToast"});
                    } else {
                        // Sorts untracked codes by sign: a positive code such as 50000 is labelled
                        // serviceException, while zero or a negative code such as -1 is labelled
                        // networkProblem.
                        String string = code > 0 ? "serviceException" : "networkProblem";
                        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{"PWLOGIN", "PwLogin-CannotLoginToast", string});
                    }
                    ACToastUtils.show(ACPhoneLoginCommunityActivity.this, getErrorDesc(e));
                }
            }
        });
    }


    /**
     * Binds every view field before the config methods run, since they read those fields directly.
     * It also wires click listeners and fills the agreement text.
     */
    private void initView() {
        setTitle("登录");

        mLoginTitle = findViewById(R.id.login_title_tv);
        mLoginSubTitle = findViewById(R.id.login_title_desc_tv);

        findViewById(R.id.login_back).setOnClickListener(this);

        mZoneEdit = findViewById(R.id.zone_code);
        mPhoneEdit = findViewById(R.id.phone_edit);
        mPhoneClear = findViewById(R.id.phone_clear_btn);
        mPwdEdit = findViewById(R.id.ac_password_edit);
        mPwdVisible = findViewById(R.id.pwd_visible_btn);
        // Seeds the visibility tag so the cast in onClick has a Boolean on the first tap.
        mPwdVisible.setTag(false);
        mPwdLine = findViewById(R.id.phone_password_input_divide);
        mPwdForgetBtn = findViewById(R.id.forget_password_btn);


        mLogin = findViewById(R.id.commit_btn);

        mOneLoginBtn = findViewById(R.id.btn_left_login);
        mPhoneLoginSwitchBtn = findViewById(R.id.btn_right_login);

        mAgreementCb = findViewById(R.id.agreement_cb);

        // This listener fires after the checkbox has toggled, so isChecked shows the new state.
        // The "agree" property is 0 when the box is now checked and 1 when it is now unchecked.
        mAgreementCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> properties = new HashMap<>(1);
                if (mAgreementCb.isChecked()) {
                    properties.put("agree", 0);
                } else {
                    properties.put("agree", 1);
                }
                WDUT.trackClickEvent("agree", properties);

            }
        });
        mAgreementTv = findViewById(R.id.agreement_tv);
        configPhoneEvent();
        configPWDEvent();
        initAgreement(buildAgreement());

        configThirdLoginEvent();
        configOneLoginEntrance();

        // Passes 50 for each of the four sides to ViewUtils.expandTouchArea for both small entry
        // views.
        ViewUtils.expandTouchArea(findViewById(R.id.ac_go_modify_pwd), 50, 50, 50, 50);
        ViewUtils.expandTouchArea(findViewById(R.id.ac_login_problem), 50, 50, 50, 50);

        findViewById(R.id.problem_commit).setOnClickListener(this);
    }

    /**
     * Fills the fields before the text watcher is added, so this first setText does not fire it.
     * The commit button's starting state therefore depends only on whether mPhoneNum is non-empty.
     */
    private void configPhoneEvent() {
        mZoneEdit.setText(mZoneCode);
        mPhoneEdit.setText(mPhoneNum);
        if (!TextUtils.isEmpty(mPhoneNum)) {
            mLogin.setEnabled(true);
        } else {
            mLogin.setEnabled(false);
        }
        mZoneEdit.setOnClickListener(this);
        // Focusing the zone label hides the clear button, and focusing a non-empty phone field
        // shows it again, so the clear button stays with the field being edited.
        mZoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mPhoneClear.getVisibility() == View.VISIBLE) {
                    mPhoneClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mPhoneEdit.getText().length() > 0 && mPhoneClear.getVisibility() != View.VISIBLE) {
                    mPhoneClear.setVisibility(View.VISIBLE);
                }
            }
        });

        mPhoneEdit.setOnEditorActionListener(this);
        SpannableStringBuilder hint = new SpannableStringBuilder();
        hint.append("请输入手机号");
        // Sizes the hint at 15 dip and forces the default typeface through an overridden
        // TypefaceSpan, so the hint ignores whatever size and typeface the field's input text
        // uses.
        hint.setSpan(new AbsoluteSizeSpan(15, true), 0, hint.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        hint.setSpan(new TypefaceSpan("") {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(Typeface.DEFAULT);
            }
        }, 0, hint.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mPhoneEdit.setHint(hint);
        mPhoneEdit.addTextChangedListener(mPhoneNumTextWatcher);
        mPhoneClear.setOnClickListener(this);
        mOneLoginBtn.setOnClickListener(this);
        mPhoneLoginSwitchBtn.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        findViewById(R.id.forget_password_btn).setOnClickListener(this);
    }

    /**
     * Styles the password hint the same way as the phone hint. The password field shares the
     * editor-action handler, so DONE from it submits.
     */
    private void configPWDEvent() {
        SpannableStringBuilder hint = new SpannableStringBuilder();
        hint.append("6-16位登录密码");
        hint.setSpan(new AbsoluteSizeSpan(15, true), 0, hint.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        hint.setSpan(new TypefaceSpan("") {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(Typeface.DEFAULT);
            }
        }, 0, hint.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mPwdEdit.setHint(hint);
        mPwdEdit.setOnEditorActionListener(this);

        mPwdEdit.addTextChangedListener(mPasswordTextWatcher);
        mPwdVisible.setOnClickListener(this);
    }

    /**
     * Shows each third-party button only when its app or SDK is available, and attaches a click
     * handler only in that case. The shared container is hidden only when all three are
     * unavailable.
     */
    private void configThirdLoginEvent() {
        boolean isWXInstalled = ACWxAuthUtils.isWxInstalled();
        boolean isQQInstalled = new QQLoginManager(this).isQqInstalled(this);
        boolean isWBCanUse = WeiboAuthManager.isWeiboSdkAvailable(this);
        if (isWXInstalled) {
            findViewById(R.id.wechat_login).setVisibility(View.VISIBLE);
            findViewById(R.id.wechat_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //协议没勾选
                    if (!ACPhoneLoginCommunityActivity.this.checkPrivacyAgreement(0)) {
                        return;
                    }
                    wxLogin();
                }
            });
        } else {
            findViewById(R.id.wechat_login).setVisibility(View.GONE);
        }
        if (isQQInstalled) {
            findViewById(R.id.qq_login).setVisibility(View.VISIBLE);
            findViewById(R.id.qq_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //协议没勾选
                    if (!ACPhoneLoginCommunityActivity.this.checkPrivacyAgreement(1)) {
                        return;
                    }
                    qqLogin();
                }
            });
        } else {
            findViewById(R.id.qq_login).setVisibility(View.GONE);
        }

        if (isWBCanUse) {
            findViewById(R.id.weibo_login).setVisibility(View.VISIBLE);
            findViewById(R.id.weibo_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //协议没勾选
                    if (!ACPhoneLoginCommunityActivity.this.checkPrivacyAgreement(2)) {
                        return;
                    }

                    wbLogin();

                }
            });
        } else {
            findViewById(R.id.weibo_login).setVisibility(View.GONE);
        }

        if (!isWXInstalled && !isQQInstalled && !isWBCanUse) {
            findViewById(R.id.other_login_way).setVisibility(View.GONE);
        } else {
            findViewById(R.id.other_login_way).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the request first and then records the click with the channel name; the false argument
     * is the same for all three third-party channels.
     */
    private void wxLogin() {
        sendWxLoginRequest();
        LoginTracker.trackLoginClick("wx", false);
    }

    private void qqLogin() {
        sendTxLoginRequest();
        LoginTracker.trackLoginClick("qq", false);
    }

    private void wbLogin() {
        sendWeiboLoginRequest();
        LoginTracker.trackLoginClick("sina", false);
    }

    /**
     * Returns true right away when the box is checked. Otherwise it shows the privacy dialog and
     * returns false so the caller stops. Agreeing later checks the box and starts the login chosen
     * by type, with no second click needed.
     */
    private boolean checkPrivacyAgreement(int type) {
        if (mAgreementCb.isChecked()) {
            return true;
        }
        PrivacyCheckDialog dialog = new PrivacyCheckDialog(this);
        dialog.setAgreeCallback(new PrivacyCheckDialog.AgreeCallback() {
            @Override
            public void onAgree() {
                mAgreementCb.setChecked(true);
                if (type == 0) {
                    wxLogin();
                } else if (type == 1) {
                    qqLogin();
                } else if (type == 2) {
                    wbLogin();
                }
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
        return false;
    }

    /**
     * Hides the one-tap button and its divider when JVerify is not initialised, its page is
     * already showing, or hasProblem is set. Otherwise the layout's default visibility stays.
     */
    private void configOneLoginEntrance() {

        if (!ACCoreConfig.getInstance().isJVerifyInit()
                || JVerifyManager.INSTANCE.isShowing
                || JVerifyManager.INSTANCE.hasProblem) {
            mOneLoginBtn.setVisibility(View.GONE);
            findViewById(R.id.login_switch_divide).setVisibility(View.GONE);
        }

    }

    /**
     * On agreement the privacy dialog checks the box and calls submit again, and this time the
     * check passes. In SMS mode submit opens the code screen, and in password mode it starts the
     * network login.
     */
    private void submit() {
        //用户没有勾选隐私协议的对话框
        if (!checkAgreement()) {
            showPrivacyCheckDialog();
            return;
        }

        if (mLoginType == 32769) {
            goToSMSLogin("请输入验证码");
        } else if (mLoginType == 32770) {
            loginPwd();
        }
    }

    private boolean checkAgreement() {
        return mAgreementCb.isChecked();
    }

    /**
     * Opens the intermediate phone screen in reset_pwd mode; this screen does not pass the phone
     * or zone on to it.
     */
    private void goToModifyPwd() {

        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{"FINDPW", "login-findBackPw"});

        Intent intent = new Intent(this, ACPhoneMiddleCommunityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("bind_type", "reset_pwd");
        intent.putExtra("login_title", "验证手机号");
        startActivity(intent);
    }

    /**
     * Forwards the current zone and the space-stripped phone number. The title extra is added only
     * when non-empty, and the obtainCode event is recorded after the screen is started.
     */
    private void goToSMSLogin(String title) {

        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{"MSGLOGIN", "login-MsgCodeLogin"});

        Intent intent = new Intent(this, ACSMSVerifyCommunityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("zoneCode", mZoneCode);
        intent.putExtra("phoneNum", mPhoneNum);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("sms_login_title", title);
        }
        startActivity(intent);


        //获取验证码埋点
        Map<String, Object> data = new HashMap<>(1);
        data.put("phone", mPhoneNum);
        WDUT.trackClickEvent("obtainCode", data);

    }

    /**
     * Returns without any effect if the ViewModel has not been created. The stored login type is
     * read after the request is sent and only marks whether the previous stored type was password
     * login.
     */
    public void loginPwd() {
        if (mViewModel == null) return;
        showLoading();
        mViewModel.login(mZoneCode, mPhoneNum, mPwd);

        int loginType = PrefUtils.getInt("community_login_type", -1);

        LoginTracker.trackLoginClickWithPhone("pwd", loginType == 32770, mPhoneNum, null);
    }

    /**
     * Html.fromHtml turns the anchors into URLSpans. The method records each span's start and end,
     * then rebuilds the text with all spans cleared and puts an AgreementLinkSpan at the same
     * positions. This works because both texts come from the same HTML. The result is that
     * agreement links open in the in-app web view with custom styling instead of the default URL
     * handling.
     */
    private void initAgreement(String agreement) {
        mAgreementTv.setText(Html.fromHtml(agreement));
        mAgreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        if (mAgreementTv.getText() instanceof Spannable) {
            int end = agreement.length();
            Spannable sp = (Spannable) mAgreementTv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(Html.fromHtml(agreement));
            style.clearSpans();
            for (URLSpan span : urls) {
                AgreementLinkSpan agreementLinkSpan = new AgreementLinkSpan(span.getURL());
                style.setSpan(agreementLinkSpan, sp.getSpanStart(span), sp.getSpanEnd(span),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mAgreementTv.setText(style);
        }
    }

    /**
     * With no configured agreements it returns a fixed text of three links. Otherwise it joins
     * configured entries, adding the lead-in text only before the first. For two entries A and B
     * the output is the lead-in followed by " <a href='urlA'>《A》</a> 和 <a href='urlB'>《B》</a> ".
     */
    private String buildAgreement() {
        StringBuilder all = new StringBuilder();
        if (ACConfig.getInstance().getAgreement() == null || ACConfig.getInstance().getAgreement().size() == 0) {

            return this.getString(R.string.ac_community_login_reed_and_agree)//
                    + " <a href='"
                    + AccountConstants.getUserAgreementUrl()
                    + "'>"
                    + this.getString(R.string.ac_login_qualator_agreement)
                    + "</a>  "
                    + "<a href='"
                    + AccountConstants.getDiyPageUrl()
                    + "'>"
                    + this.getString(R.string.ac_login_prohibit_goods)
                    + "</a> "
                    + "<a href='"
                    + AccountConstants.getPrivacyPolicyUrl()
                    + "'>"
                    + this.getString(R.string.ac_privacy_statement)
                    + "</a> ";
        }
        for (int i = 0; i < ACConfig.getInstance().getAgreement().size(); i++) {
            if (i == 0) {
                all.append(this.getString(R.string.ac_community_login_reed_and_agree));
            }
            all.append(" <a href='").append(((ACAgreement) ACConfig.getInstance().getAgreement().get(i)).getUrl()).append("'>");
            all.append(String.format("《%s》", ((ACAgreement) ACConfig.getInstance().getAgreement().get(i)).getName()));
            all.append("</a> ");
            if (i < ACConfig.getInstance().getAgreement().size() - 1) {
                all.append("和");
            }
        }

        return all.toString();
    }

    /**
     * Runs on every phone edit. It stores the number with spaces removed, re-checks the button for
     * the current mode, and on an empty field hides the clear button and brings back the normal
     * header.
     */
    TextWatcher mPhoneNumTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Removes spaces only, so "138 0000 0000" becomes "13800000000". Validation below
            // still uses the raw text.
            mPhoneNum = s.toString().replace(" ", "");
            if (mLoginType == 32769) {
                if (checkSMSLoginValid(s)) {
                    mLogin.setEnabled(true);
                } else {
                    mLogin.setEnabled(false);
                }
            } else if (mLoginType == 32770) {
                if (checkPWDLoginValid(s, mPwdEdit.getText())) {
                    mLogin.setEnabled(true);
                } else {
                    mLogin.setEnabled(false);
                }
            }

            if (s.length() > 0) {
                mPhoneClear.setVisibility(View.VISIBLE);
            } else {
                mPhoneClear.setVisibility(View.INVISIBLE);
                restoreNormalStatus();
            }
        }
    };

    /**
     * Switches back from the last-user header only if it is showing, so repeated empty-text events
     * leave the views as they are.
     */
    private void restoreNormalStatus() {
        View normalView = findViewById(R.id.normal_top);
        View lastUserView = findViewById(R.id.last_user_top);
        if (normalView.getVisibility() == View.GONE) {
            normalView.setVisibility(View.VISIBLE);
            lastUserView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the password in every mode, but in SMS mode it leaves the button alone because that
     * mode's rule depends only on the phone field.
     */
    TextWatcher mPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mPwd = s.toString();

            if (mLoginType == 32769) {
                return;
            }

            if (checkPWDLoginValid(mPhoneEdit.getText(), s)) {
                mLogin.setEnabled(true);
            } else {
                mLogin.setEnabled(false);
            }
        }
    };


    /**
     * Falls back to a message built from the account when the server sends none. For zone 86 and
     * phone 13800000000 it reads "账号+86 13800000000" followed by the risk string resource. The
     * dialog cannot be cancelled, so the user must choose a button.
     */
    private void forcedResetPwd(String message) {
        String field = "账号+" + mZoneCode + " " + mPhoneNum + getString(R.string.ac_phonenum_risk);
        message = TextUtils.isEmpty(message) ? field : message;
        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{"PWLOGIN", "PwLogin-login-forceFindbackPw"});
        Dialog dialog = new DesignDialog.Builder(this).setMessage(message)
                .setPositiveButton(getString(R.string.ac_login_modify_pwd), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{"PWLOGIN", "PwLogin-login-forceFindbackPw-modifyPw"});
                        Intent intent = new Intent(ACPhoneLoginCommunityActivity.this, ACSetPwdCommunityActivity.class);
                        intent.putExtra("zoneCode", mZoneCode);
                        intent.putExtra("phoneNum", mPhoneNum);
                        intent.putExtra("setPassWordType", mSetPassWordType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.ac_com_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{"PWLOGIN", "PwLogin-login-forceFindbackPw-cancel"});

                    }
                })
                .create();
        // Shown only while the activity is not finishing, since showing a dialog on a finishing
        // activity can fail to attach a window.
        dialog.setCancelable(false);
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Offers the set-password screen with zone and phone but no setPassWordType extra. Cancel only
     * records the event.
     */
    private void showWrongPwdDialog(String message) {
        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{"PWLOGIN", "PwLogin-login-PwError5TimesToast"});
        Dialog dialog = new DesignDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ac_login_modify_pwd), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{"PWLOGIN", "PwLogin-login-PwError5TimesToast-findBackPw"});
                        Intent intent = new Intent(ACPhoneLoginCommunityActivity.this, ACSetPwdCommunityActivity.class);
                        intent.putExtra("zoneCode", mZoneCode);
                        intent.putExtra("phoneNum", mPhoneNum);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.ac_com_retry_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{"PWLOGIN", "PwLogin-login-PwError5TimesToast-cancel"});

                    }
                })
                .create();
        dialog.setCancelable(false);
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Uses the server message as the title when it is non-empty, otherwise a string resource. The
     * positive button opens the SMS screen with a two-line title that says the number is
     * unregistered and can log in after verification.
     */
    private void showUnregisterDialog(String message) {
        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{"PWLOGIN", "PwLogin-login-phoneNotRegister"});
        String title = getString(R.string.ac_community_login_phone_not_register_title);
        title = TextUtils.isEmpty(message) ? title : message;
        String desc = getString(R.string.ac_community_login_phone_not_register_desc);
        Dialog dialog = new DesignDialog.Builder(this)
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton(R.string.ac_community_login_phone_sms, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToSMSLogin("手机号尚未注册\n验证后可直接登录");
                    }
                })
                .setNegativeButton(getString(R.string.ac_community_login_phone_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{"PWLOGIN", "PwLogin-login-phoneNotRegister-rewrite"});
                    }
                })
                .create();
        dialog.setCancelable(false);
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Unlike checkPrivacyAgreement, this dialog is shown without an isFinishing check and
     * resubmits the current form on agree.
     */
    private void showPrivacyCheckDialog() {
        PrivacyCheckDialog dialog = new PrivacyCheckDialog(this);
        dialog.setAgreeCallback(new PrivacyCheckDialog.AgreeCallback() {
            @Override
            public void onAgree() {
                mAgreementCb.setChecked(true);
                submit();
            }
        });
        dialog.show();
    }

    /**
     * Each navigation override tells ActivityStore about the change. finish and
     * startActivityIfNeeded notify before calling super, and startActivityForResult and
     * startActivities notify after it.
     */
    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    /**
     * Replaces the default URLSpan so tapping an agreement link opens it in ACWebViewActivity
     * instead of an external handler.
     */
    private class AgreementLinkSpan extends ClickableSpan {

        private String url;

        public AgreementLinkSpan(String url) {
            this.url = url;
        }

        /**
         * Keeps the base link state, then removes the underline and sets a fixed link colour.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(0xff4384d8);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(ACPhoneLoginCommunityActivity.this, ACWebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

}
