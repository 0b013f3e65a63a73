/*
 * Collects a country calling code and a phone number, requires the agreement checkbox, and then
 * sends the user either to SMS verification or, for the "reset_pwd" bind type, through a
 * registration check and on to password reset. onCreate loads country codes, reads intent extras
 * in initData and then wires the views in initView. The text watcher keeps mPhoneNum and the
 * submit button's enabled state in step with the phone field. submit is reached from the button,
 * the keyboard's done action and the privacy dialog's agree callback. Each start and finish of an
 * activity is reported to ActivityStore.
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
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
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

import com.fenvolin.lib.design.widget.dialog.CommonDialog;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.community.ui.dialog.PrivacyCheckDialog;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACCheckPhoneStatusRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACCheckPhoneStatusResponse;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACSelectCountryActivity;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACWebViewActivity;
import com.jalnelix.android.lib.wdaccount.utils.AccountConstants;
import com.jalnelix.android.lib.wdaccount.utils.ACLogger;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodeUtils;
import com.jalnelix.android.lib.wdaccount.utils.ViewUtils;
import com.vidan.android.navtomain.ActivityStore;

/**
 * The activity is its own click and editor-action listener, so a single onClick tells the zone,
 * clear, commit and back views apart by view id.
 */
public class ACPhoneMiddleCommunityActivity extends ACBaseCommunityActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * 授权页面标题, string
     */
    public static final String LOGIN_TITLE = "login_title";

    /**
     * 授权登录类型 weibo/qq/wx
     */
    public static final String BIND_TYPE = "bind_type";

    /**
     * Read from the BIND_TYPE extra. "wx", "qq" and "weibo" make back navigation ask for
     * confirmation, "reset_pwd" makes submit check registration first, and any non-empty value
     * makes appendBindInfo forward the session extras.
     */
    public String mBindType;
    private String mCustomTitleString;

    private TextView mTitleTv;
    private TextView mZoneEdit;
    private EditText mPhoneEdit;
    private ImageView mPhoneClear;
    private Button mLogin;
    private AppCompatCheckBox mAgreementCb;
    private TextView mAgreementTv;
    /**
     * Built on the first call to showBackAlertDialog and reused after that, so its listeners keep
     * the monitorKey and prefix of that first call; mBindType is only set in initData, so they
     * stay the same.
     */
    private Dialog backDialog = null;
    /**
     * Starting state of the agreement checkbox, taken from the "last_agree_privacy" extra and
     * false when that extra is absent.
     */
    private boolean lastAgreePrivacy;


    /**
     * 默认 86
     */
    private String mZoneCode = "86";

    /**
     * 默认 空
     */
    private String mPhoneNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //国家区号加载
        CountryCodeUtils.loadCountryCodes(this);
        // initData must run before initView, because configPhoneEvent displays mZoneCode and
        // mPhoneNum, and initView uses mCustomTitleString and lastAgreePrivacy.
        initData();
        initView();
        processLoginException();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, including a return from the country picker, the phone field takes focus
        // with the cursor after the last character.
        mPhoneEdit.requestFocus();
        mPhoneEdit.setSelection(mPhoneEdit.getText().length());
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        int layoutId = R.layout.ac_community_bind_activity;
        // A configured layout id of -1 means no override. Any other id replaces the default layout
        // and must contain every view id that initView looks up.
        if (ACConfig.getInstance().getHomePageLayoutId() != -1) {
            layoutId = ACConfig.getInstance().getHomePageLayoutId();
        }
        return inflater.inflate(layoutId, rootView, false);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE submits, but the method returns true for every action, so the
        // editor's default handling of other actions is consumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submit();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.zone_code) {
            Intent intent = new Intent(this, ACSelectCountryActivity.class);
            // Request code 2 is the one onActivityResult checks before reading the picked code.
            startActivityForResult(intent, 2);
        } else if (viewId == R.id.phone_clear_btn) {
            mPhoneEdit.setText("");
        } else if (viewId == R.id.commit_btn) {
            submit();
        } else if (viewId == R.id.login_back) {
            // The on-screen back button ends the screen through finish when processBack declines,
            // without the cancel callback that onBackPressed sends.
            if (!processBack()) {
                finish();
            }
        }
    }

    /**
     * Returns true when it has handled back by tracking an event and showing the confirmation
     * dialog. It returns false for any other bind type, including null and "reset_pwd", which
     * leaves the exit to the caller. The prefix builds the dialog's event names; for example,
     * "WxLogin" gives "WxLogin-bindPhone-back-backCannotLoginToast-exitLogin".
     */
    private boolean processBack() {
        if ("wx".equals(mBindType)) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"WXLOGIN", "WxLogin-bindPhone-back"});
            showBackAlertDialog("WXLOGIN", "WxLogin");
            return true;
        }

        if ("qq".equals(mBindType)) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"TXLOGIN", "TxLogin-bindPhone-back"});
            showBackAlertDialog("TXLOGIN", "TxLogin");
            return true;
        }

        if ("weibo".equals(mBindType)) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"WBLOGIN", "WbLogin-bindPhone-back"});
            showBackAlertDialog("WBLOGIN", "WbLogin");
            return true;
        }

        return false;
    }

    /**
     * The zone code must be a key of CountryCodeUtils.codeToName and the raw text must be
     * non-empty. For example, "86" with "1" enables the button, while an unknown code disables it
     * whatever the text.
     */
    private boolean checkSMSLoginValid(Editable s) {
        if (!CountryCodeUtils.codeToName.containsKey(mZoneCode)) {
            return false;
        }

        return s != null && s.length() > 0;
    }

    private void showBackAlertDialog(final String monitorKey, final String prefix) {
        if (backDialog == null) {
            backDialog = new CommonDialog.Builder(this)
                    .setMessage("绑定手机号才能登录")
                    .setNegativeButton("狠心退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{monitorKey, String.format("%s-bindPhone-back-backCannotLoginToast-exitLogin", prefix)});
                            // The dialog is cancelled before finish so it is not left showing
                            // while the activity closes.
                            backDialog.cancel();
                            finish();
                        }
                    })
                    .setPositiveButton("继续登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{monitorKey, String.format("%s-bindPhone-back-backCannotLoginToast-goOnBind", prefix)});
                        }
                    })
                    .create();
            // With cancelable off, the back key and outside touches don't dismiss the dialog; the
            // user has to press one of its two buttons.
            backDialog.setCancelable(false);
        }

        // Showing a dialog on an activity that is already finishing can fail, so it is skipped in
        // that case.
        if (!isFinishing()) {
            backDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (!processBack()) {
            // For bind types that processBack does not handle, the configured page-event callback
            // is told that the user cancelled login before the default back behaviour runs.
            ACConfig.getInstance().getPageEventCallback().onUserCancelLogin(new ACMasterMsgCallback() {
                @Override
                public void onTaskFinish() {

                }
            });
            // super.onBackPressed can throw IllegalStateException when it is called after state
            // has been saved; the exception is swallowed so the back press just ends.
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 4 is handled here; every other result goes to super unchanged.
        if (resultCode != 4) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        //地区返回
        if (2 == requestCode) {
            // The picked "mCode" int, 86 when absent, is shown and stored as a decimal string; for
            // example, 44 becomes "44". The button's enabled state is only recomputed when the
            // phone text next changes.
            mZoneEdit.setText(data.getIntExtra("mCode", 86) + "");
            mZoneCode = data.getIntExtra("mCode", 86) + "";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The soft keyboard is hidden on pause so it doesn't stay over the next screen.
        ACLogger.hideSoftInput(this, mPhoneEdit);
    }

    private void initData() {
        Intent intent = getIntent();
        mPhoneNum = intent.getStringExtra("phoneNum");
        mZoneCode = intent.getStringExtra("zoneCode");
        lastAgreePrivacy = getIntent().getBooleanExtra("last_agree_privacy", false);
        // Missing extras are normalised, so a null zone code becomes "86" and a null phone number
        // becomes "". That way the later setText calls and string concatenation never see null.
        if (TextUtils.isEmpty(mZoneCode)) {
            mZoneCode = "86";
        }

        if (TextUtils.isEmpty(mPhoneNum)) {
            mPhoneNum = "";
        }

        // A non-numeric zone code is only logged; mZoneCode keeps the value it had.
        try {
            Integer.valueOf(mZoneCode);
        } catch (NumberFormatException e) {
            ACLogger.getLogger().e("ACLoginHomeActivity get zoneCode error", e);
        }

        mBindType = intent.getStringExtra(BIND_TYPE);
        mCustomTitleString = getIntent().getStringExtra(LOGIN_TITLE);
    }

    private void initView() {
        findViewById(R.id.login_back).setOnClickListener(this);

        mTitleTv = findViewById(R.id.login_title_tv);
        if (!TextUtils.isEmpty(mCustomTitleString)) {
            mTitleTv.setText(mCustomTitleString);
        }

        mZoneEdit = findViewById(R.id.zone_code);
        mPhoneEdit = findViewById(R.id.phone_edit);
        mPhoneClear = findViewById(R.id.phone_clear_btn);
        mLogin = findViewById(R.id.commit_btn);
        mAgreementCb = findViewById(R.id.agreement_cb);
        mAgreementTv = findViewById(R.id.agreement_tv);
        // The checkbox is pre-checked when the previous screen reported that the user had already
        // agreed.
        mAgreementCb.setChecked(lastAgreePrivacy);

        configPhoneEvent();
        // buildAgreement returns HTML, and initAgreement turns each of its anchors into a
        // UrlClickSpan.
        initAgreement(buildAgreement());

        // Each of the three views gets 50 passed for every side of its touch area. All three ids
        // must exist in whichever layout was inflated.
        ViewUtils.expandTouchArea(findViewById(R.id.ac_go_register), 50, 50, 50, 50);
        ViewUtils.expandTouchArea(findViewById(R.id.ac_go_modify_pwd), 50, 50, 50, 50);
        ViewUtils.expandTouchArea(findViewById(R.id.ac_login_problem), 50, 50, 50, 50);
    }

    /**
     * 手机号区号编辑
     */
    private void configPhoneEvent() {

        mZoneEdit.setText(mZoneCode);
        mZoneEdit.setOnClickListener(this);

        // This text is set before the watcher is added further down, so a prefilled number does
        // not fire it. The button state is then set directly, from emptiness alone and without the
        // zone check.
        mPhoneEdit.setText(mPhoneNum);

        if (!TextUtils.isEmpty(mPhoneNum)) {
            mLogin.setEnabled(true);
        } else {
            mLogin.setEnabled(false);
        }

        mZoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the zone field hides the clear button, and the phone field's listener
                // below shows it again on focus when text is present.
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
        mPhoneEdit.addTextChangedListener(mPhoneNumTextWatcher);

        // The hint is a spannable sized to 15 dip, with its typeface forced to Typeface.DEFAULT.
        // Both spans cover the whole string, so the hint keeps that look whatever the EditText's
        // own text size and typeface are.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append("请输入手机号");

        AbsoluteSizeSpan ssBlue = new AbsoluteSizeSpan(15, true);
        builder.setSpan(ssBlue, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Both update methods are overridden to set Typeface.DEFAULT, so the family name given to
        // the constructor takes no part in drawing or measuring.
        TypefaceSpan textSpan = new TypefaceSpan("") {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void updateMeasureState(TextPaint ds) {
                ds.setTypeface(Typeface.DEFAULT);
            }
        };
        builder.setSpan(textSpan, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        mPhoneEdit.setHint(builder);
        mPhoneClear.setOnClickListener(this);

        mLogin.setOnClickListener(this);
    }


    /**
     * 提交登录
     */
    private void submit() {
        // The agreement is checked before the number, so an unchecked box opens the privacy dialog
        // even when the number is invalid. If checkPhoneNumber returns false, submit stops with
        // nothing further done here.
        if (!checkAgreement()) {
            // The dialog's agree callback checks the box and calls submit again, so the second
            // pass gets past this check.
            showPrivacyCheckDialog();
            return;
        }
        if (!checkPhoneNumber(mZoneCode, mPhoneNum)) {
            return;
        }

        if ("reset_pwd".equals(mBindType)) {
            checkPhoneStatus();
        } else {
            // Every bind type other than "reset_pwd", including null, goes straight to SMS
            // verification.
            goToSMSLogin("请输入验证码");
        }
    }

    private boolean checkAgreement() {
        return mAgreementCb.isChecked();
    }

    /**
     * 检测手机号是否注册
     */
    private void checkPhoneStatus() {
        // Every showLoading here is matched by dismissLoading in both the success and the error
        // callback.
        showLoading();
        ACCheckPhoneStatusRequest request = new ACCheckPhoneStatusRequest();
        request.code = mZoneCode;
        request.phone = mPhoneNum;

        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String json) {
                dismissLoading();
                ACCheckPhoneStatusResponse response = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(json, ACCheckPhoneStatusResponse.class);

                // A registered number gets a confirmation dialog that leads to password reset. An
                // unregistered one is offered SMS login instead.
                if (response.getIsRegisted()) {
                    smsValidation();
                } else {
                    showUnregisterDialog();
                }
            }

            @Override
            public void onError(ACException e) {
                super.onError(e);
                dismissLoading();
                // The error is shown as a toast with the text from getErrorDesc, and the user
                // stays on this screen.
                ACToastUtils.show(ACPhoneMiddleCommunityActivity.this, getErrorDesc(e));
            }
        });
    }

    private void smsValidation() {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"FINDPW", "login-findBackPw-next-SendVerificationCode"});
        // The message is the resource text, a newline, then "+", the zone and the number, for
        // example "+86 123456".
        String message = getString(R.string.ac_apply_msgcode) + "\n+" + mZoneCode + " " + mPhoneNum;
        Dialog dialog = new CommonDialog.Builder(this)
                .setTitle(getString(R.string.ac_login_confirm_tele))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ac_com_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"FINDPW", "login-findBackPw-next-SendVerificationCode-confirm"});
                        // Only the confirm button moves on to password reset; cancel just records
                        // an event and leaves the user here.
                        goToPwdReset();
                    }
                })
                .setNegativeButton(getString(R.string.ac_com_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"FINDPW", "login-findBackPw-next-SendVerificationCode-cancel"});
                    }
                })
                .create();
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showUnregisterDialog() {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN", "PwLogin-login-phoneNotRegister"});
        String title = getString(R.string.ac_community_login_phone_not_register_title);
        String text = getString(R.string.ac_community_login_phone_not_register_desc);
        Dialog dialog = new CommonDialog.Builder(this)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(R.string.ac_community_login_phone_sms, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The title passed on tells the SMS screen that the number is not
                        // registered yet and that verification will log the user in.
                        goToSMSLogin("手机号尚未注册\n验证后可直接登录");
                    }
                })
                .setNegativeButton(getString(R.string.ac_community_login_phone_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN", "PwLogin-login-phoneNotRegister-rewrite"});
                    }
                })
                .create();
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void goToPwdReset() {
        Intent intent = new Intent(this, ACSetPwdCommunityActivity.class);
        intent.putExtra("zoneCode", mZoneCode);
        intent.putExtra("phoneNum", mPhoneNum);
        intent.putExtra("setPassWordType", "2");
        // With CLEAR_TOP and SINGLE_TOP, an instance of the target already in the task has the
        // activities above it cleared and receives this intent instead of a new instance being
        // created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void goToSMSLogin(String smsLoginTitle) {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"MSGLOGIN", "login-MsgCodeLogin"});
        Intent intent = new Intent(this, ACSMSVerifyCommunityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("zoneCode", mZoneCode);
        intent.putExtra("phoneNum", mPhoneNum);
        // An empty title is not put, so the SMS screen sees no "sms_login_title" extra at all.
        if (!TextUtils.isEmpty(smsLoginTitle)) {
            intent.putExtra("sms_login_title", smsLoginTitle);
        }

        appendBindInfo(intent);
        startActivity(intent);
    }

    /**
     * The bind extras are copied from this activity's intent only when a bind type is set.
     * "session" is then always put, even if null, while "uid" and "loginToken" are put only when
     * non-empty.
     */
    private void appendBindInfo(Intent intent) {
        String session = getIntent().getStringExtra("session");
        String uid = getIntent().getStringExtra("uid");
        String loginToken = getIntent().getStringExtra("loginToken");

        if (!TextUtils.isEmpty(mBindType)) {
            intent.putExtra(BIND_TYPE, mBindType);
            intent.putExtra("session", session);
            if (!TextUtils.isEmpty(uid)) {
                intent.putExtra("uid", uid);
            }
            if (!TextUtils.isEmpty(loginToken)) {
                intent.putExtra("loginToken", loginToken);
            }
        }
    }

    /**
     * The HTML is parsed to find its URLSpans, then parsed again into a builder whose spans are
     * all cleared. Each URL is added back as a UrlClickSpan at the same offsets, so links open
     * ACWebViewActivity rather than the default URLSpan action. LinkMovementMethod is what lets
     * the TextView deliver these clicks.
     */
    private void initAgreement(String agreement) {
        mAgreementTv.setText(Html.fromHtml(agreement));
        mAgreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        if (mAgreementTv.getText() instanceof Spannable) {
            int end = agreement.length();
            Spannable spannableText = (Spannable) mAgreementTv.getText();
            URLSpan[] urls = spannableText.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(Html.fromHtml(agreement));
            // clearSpans also removes any other styling produced by the HTML, so only the re-added
            // link spans remain.
            style.clearSpans();
            for (URLSpan url : urls) {
                style.setSpan(new UrlClickSpan(url.getURL()), spannableText.getSpanStart(url), spannableText.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mAgreementTv.setText(style);
        }
    }

    /**
     * With a non-empty configured list, the lead-in text comes once, then each item as a link
     * named in 《》, with "和" between items. For example, items A and B give the lead-in + " <a
     * href='urlA'>《A》</a> 和 <a href='urlB'>《B》</a> ". Otherwise three fixed links come from
     * AccountConstants.
     */
    private String buildAgreement() {
        String agreement;
        if (ACConfig.getInstance().getAgreement() != null && ACConfig.getInstance().getAgreement().size() != 0) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < ACConfig.getInstance().getAgreement().size(); i++) {
                if (i == 0) {
                    text.append(getString(R.string.ac_community_login_reed_and_agree));
                }

                text.append(" <a href='");
                text.append(ACConfig.getInstance().getAgreement().get(i).getUrl());
                text.append("'>");
                text.append(String.format("《%s》", ACConfig.getInstance().getAgreement().get(i).getName()));
                text.append("</a> ");

                if (i < ACConfig.getInstance().getAgreement().size() - 1) {
                    text.append("和");
                }
            }

            agreement = text.toString();
        } else {
            agreement = getString(R.string.ac_login_reed_and_agree)
                    + " <a href='" + AccountConstants.getUserAgreementUrl() + "'>" + getString(R.string.ac_login_qualator_agreement) + "</a>  <a href='"
                    + AccountConstants.getDiyPageUrl() + "'>" + getString(R.string.ac_login_prohibit_goods) + "</a> <a href='" + AccountConstants.getPrivacyPolicyUrl() + "'>"
                    + getString(R.string.ac_privacy_statement) + "</a> ";
        }
        return agreement;
    }

    private void showPrivacyCheckDialog() {
        PrivacyCheckDialog dialog = new PrivacyCheckDialog(this);
        dialog.setAgreeCallback(new PrivacyCheckDialog.AgreeCallback() {
            @Override
            public void onAgree() {
                // Checking the box before calling submit again makes the agreement check pass on
                // this second pass.
                mAgreementCb.setChecked(true);
                submit();
            }
        });
        dialog.show();
    }

    /**
     * This watcher is the only place that keeps mPhoneNum in step with the field after setup.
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

            // Spaces are stripped before storing; for example, "138 0000" becomes "1380000". The
            // validity check and the clear-button rule still use the raw text.
            mPhoneNum = s.toString().replace(" ", "");
            if (checkSMSLoginValid(s)) {
                mLogin.setEnabled(true);
            } else {
                mLogin.setEnabled(false);
            }

            if (s.length() > 0) {
                mPhoneClear.setVisibility(View.VISIBLE);
            } else {
                mPhoneClear.setVisibility(View.INVISIBLE);
            }
        }
    };

    private void processLoginException() {
    }

    /**
     * A link span that draws with a fixed opaque ARGB colour and no underline, and opens its URL
     * in ACWebViewActivity.
     */
    private class UrlClickSpan extends ClickableSpan {
        private String url;

        public UrlClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(0xff4384d8);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(ACPhoneMiddleCommunityActivity.this, ACWebViewActivity.class);
            // The same CLEAR_TOP and SINGLE_TOP pair reuses an ACWebViewActivity already in the
            // task rather than stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @Override
    protected boolean isNeedAppbar() {
        // Returns false to the base class; the layout supplies its own back button and title view.
        return false;
    }

    @Override
    public void finish() {
        // ActivityStore is notified before super.finish, while the activity is still in its task.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity sends startActivity calls through this three-argument method, so plain starts
        // are recorded here too, after the launch.
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Unlike the other overrides, the start is recorded before the launch, and the super
        // result is returned unchanged.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
