/*
 * Phone-number registration screen: the user enters a zone code and phone number, accepts the
 * listed agreements, and taps register to check with the server whether the number already has an
 * account. If it does, a dialog offers to open the login screen with the number filled in.
 * Otherwise a dialog confirms the number, and confirming opens the password-setting screen. The
 * text watchers and the checkbox listener keep mZoneCode, mPhoneNum, mZoneName and
 * mAgreementChecked current, and submit reads them. onCreate loads the country codes before
 * initData and initView, because both look up country names. finish and the start-activity
 * overrides report each transition to ActivityStore.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.design.widget.dialog.DesignAlertDialog;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACSetPwdCommunityActivity;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACAgreement;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACCheckPhoneStatusRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACCheckPhoneStatusResponse;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.utils.AccountUtils;
import com.jalnelix.android.lib.wdaccount.utils.AppUtils;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodeUtils;
import com.vidan.android.navtomain.ActivityStore;

/**
 * Implements both listener interfaces so the zone-name view, the clear icon, the register button
 * and the keyboard's done action all end in onClick or onEditorAction, and from there in submit.
 */
public class ACRegisterActivity extends ACBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText mZoneEdit;
    private TextView mZoneNameView;
    private EditText mPhoneEdit;
    private ImageView mPhoneClear;
    private CheckBox mAgreementBox;
    private TextView mAgreementText;
    private Button mRegister;

    //国家或地区名
    private String mZoneName = "中国大陆";
    //地区代号
    private String mZoneCode = "86";
    //手机号
    private String mPhoneNum = "";
    //用户协议是否通过
    private boolean mAgreementChecked = true;
    private String mSource = "defaultRegister";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initData and initView, which call CountryCodeUtils.getCountryName and
        // read CountryCodeUtils.nameToCode.
        CountryCodeUtils.loadCountryCodes(this);
        initData();
        initView();
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register"});
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPhoneEdit.requestFocus();
        // Puts the cursor after any phone number passed in through the intent, so typing appends
        // to it.
        mPhoneEdit.setSelection(mPhoneEdit.getText().toString().length());
        // The keyboard request is posted 200 ms later instead of being made directly inside
        // onResume.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AppUtils.showSoftInput(ACRegisterActivity.this, mPhoneEdit);

            }

        }, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result code 4: a zone was picked in ACSelectCountryActivity
        if (resultCode != 4) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (2 == requestCode) {
            // Setting the code fires mZoneCodeTextWatcher, which may rewrite the name view from
            // its own lookup. The next line runs afterwards, so the name chosen in the picker is
            // what stays on screen.
            mZoneEdit.setText("" + data.getIntExtra("mCode", 86));
            mZoneNameView.setText(data.getStringExtra("mZoneName"));
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ac_register_activity, container, false);
    }

    @Override
    public void onBackPressed() {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register-back"});
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ac_zone_name) {
            Intent intent = new Intent(ACRegisterActivity.this, ACSelectCountryActivity.class);
            // Request code 2 here is the value that onActivityResult matches when the picker
            // returns.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 2);
        } else if (id == R.id.ac_phone_clear) {
            mPhoneEdit.setText("");
        } else if (id == R.id.ac_register_btn) {
            submit();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submit();
        }
        // Returns true for every action, not just done, so the EditText never applies its default
        // editor action.
        return true;
    }

    private void initData() {
        Intent intent = getIntent();
        // The intent extras let a caller prefill the form. Empty or missing values fall back to
        // "86" and an empty number.
        mZoneCode = intent.getStringExtra("zoneCode");
        if (TextUtils.isEmpty(mZoneCode)) {
            mZoneCode = "86";
        }
        mPhoneNum = intent.getStringExtra("phoneNum");
        if (TextUtils.isEmpty(mPhoneNum)) {
            mPhoneNum = "";
        }
        // If the extra isn't numeric, the parse fails, the error is logged, and getCountryName is
        // called with 0. For example, an extra of "852" looks up 852.
        int zoneCode = 0;
        try {
            zoneCode = Integer.valueOf(mZoneCode);
        } catch (NumberFormatException e) {
            AppUtils.getLogger().e("ACRegisterActivity get zoneCode error", e);
        }
        mZoneName = CountryCodeUtils.getCountryName(ACRegisterActivity.this, zoneCode);
    }

    private void initView() {
        setTitle(R.string.ac_login_register);
        mZoneEdit = findViewById(R.id.ac_zone_code_edit);
        mZoneNameView = findViewById(R.id.ac_zone_name);
        mPhoneEdit = findViewById(R.id.ac_phone_edit);
        mPhoneClear = findViewById(R.id.ac_phone_clear);
        mAgreementBox = findViewById(R.id.ac_agreement_check);
        mAgreementText = findViewById(R.id.ac_agreement_text);
        mRegister = findViewById(R.id.ac_register_btn);

        // These fields are filled before the text watchers are added below, so setting the initial
        // values doesn't run the watchers' lookup or filter logic.
        mZoneEdit.setText(mZoneCode);
        mZoneNameView.setText(mZoneName);
        mPhoneEdit.setText(mPhoneNum);
        mAgreementChecked = mAgreementBox.isChecked();

        // Hides the phone clear icon while the zone field has focus.
        mZoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focus) {
                if (focus && mPhoneClear.getVisibility() == View.VISIBLE) {
                    mPhoneClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Shows the clear icon again when the phone field regains focus and already holds digits.
        mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focus) {
                if (focus && mPhoneNum.length() > 0 && mPhoneClear.getVisibility() != View.VISIBLE) {
                    mPhoneClear.setVisibility(View.VISIBLE);
                }
            }
        });

        mPhoneEdit.setOnEditorActionListener(this);
        mZoneEdit.addTextChangedListener(mZoneCodeTextWatcher);
        mPhoneEdit.addTextChangedListener(mPhoneNumTextWatcher);
        // Only keeps mAgreementChecked in step with the box; submit reads the field.
        mAgreementBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mAgreementChecked = isChecked;
                if (!CountryCodeUtils.nameToCode.containsKey(mZoneName)) {
                    return;
                }
            }
        });
        mZoneNameView.setOnClickListener(this);
        mPhoneClear.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        initAgreement(buildAgreement());
    }

    private void submit() {
        AppUtils.hideSoftInput(ACRegisterActivity.this, mPhoneEdit);
        // The phone check runs before the agreement check, so an invalid number is reported first.
        // checkPhoneNumber is expected to give its own feedback, because this method returns
        // silently when it fails.
        if (!checkPhoneNumber(mZoneCode, mPhoneNum)) {
            return;
        }
        if (!mAgreementChecked) {
            ACToastUtils.show(ACRegisterActivity.this, R.string.ac_re_agree_toast);
            return;
        }
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register-next"});
        ACCheckPhoneStatusRequest checkPhoneStatusRequest = new ACCheckPhoneStatusRequest();
        checkPhoneStatusRequest.code = mZoneCode;
        checkPhoneStatusRequest.phone = mPhoneNum;
        // The loading indicator is dismissed in both callbacks, so every outcome of the request
        // clears it.
        showLoading();
        ACThorClient.INSTANCE.execute(checkPhoneStatusRequest, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String response) {
                dismissLoading();
                // The raw response string is turned into ACCheckPhoneStatusResponse by the shared
                // JSON converter. The registered flag then picks one of the two dialogs.
                ACCheckPhoneStatusResponse phoneStatusResponse = (ACCheckPhoneStatusResponse) ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(response, ACCheckPhoneStatusResponse.class);
                if (phoneStatusResponse.getIsRegisted()) {//已经注册过
                    showRegisteredDialog();
                } else {
                    smsValidation();
                }
            }

            @Override
            public void onError(ACException exception) {
                super.onError(exception);
                dismissLoading();
                // Network and server errors end the flow with a toast. No dialog opens and the
                // form stays as it was.
                ACToastUtils.show(ACRegisterActivity.this, getErrorDesc(exception));
            }
        });
    }

    private String buildAgreement() {
        String materialHtmlDesc;
        StringBuilder sb = new StringBuilder();
        // With no agreements configured, the fallback lists three links: the agreement, the
        // prohibited-goods list and the privacy statement, each with its URL from AccountUtils.
        if (ACConfig.getInstance().getAgreement() == null || ACConfig.getInstance().getAgreement().size() == 0) {
            materialHtmlDesc = getString(R.string.ac_login_reed_and_agree) + " <a href='" + AccountUtils.getAgreementUrl() + "'>"
                    + getString(R.string.ac_login_qualator_agreement) + "</a>  <a href='" + AccountUtils.getProhibitGoodsUrl() + "'>"
                    + getString(R.string.ac_login_prohibit_goods) + "</a> <a href='" + AccountUtils.getPrivacyUrl() + "'>"
                    + getString(R.string.ac_privacy_statement) + "</a> ";
        } else {
            // The prefix text is added once, before the first link. An extra space is added after
            // every link but the last. With two entries A and B the result is prefix, then " <a
            // href='uA'>A</a> ", then " ", then " <a href='uB'>B</a> ".
            for (int i = 0; i < ACConfig.getInstance().getAgreement().size(); i++) {
                if (i == 0) {
                    sb.append(getString(R.string.ac_login_reed_and_agree));
                }
                sb.append(" <a href='").append(((ACAgreement) ACConfig.getInstance().getAgreement().get(i)).getUrl()).append("'>")
                        .append(((ACAgreement) ACConfig.getInstance().getAgreement().get(i)).getName()).append("</a> ");
                if (i < ACConfig.getInstance().getAgreement().size() - 1) {
                    sb.append(" ");
                }
            }
            materialHtmlDesc = sb.toString();
        }
        return materialHtmlDesc;
    }

    private void initAgreement(String materialHtmlDesc) {
        // LinkMovementMethod makes the spans in the text respond to taps.
        mAgreementText.setText(Html.fromHtml(materialHtmlDesc));
        mAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        if (mAgreementText.getText() instanceof Spannable) {
            // Uses the HTML source length as the search end. The parsed text is never longer,
            // because tags and attributes are stripped.
            int end = materialHtmlDesc.length();
            Spannable spannable = (Spannable) mAgreementText.getText();
            URLSpan urls[] = spannable.getSpans(0, end, URLSpan.class);
            // A second parse of the same HTML gives identical character offsets, so the start and
            // end of each old URLSpan can be reused on the new copy.
            SpannableStringBuilder style = new SpannableStringBuilder(Html.fromHtml(materialHtmlDesc));
            // Removes the default URLSpans and any other parsed styling, so only the
            // AgreementLinkSpans added below remain and taps are not also handled as plain URLs.
            style.clearSpans();//should clear old spans
            for (URLSpan url : urls) {
                AgreementLinkSpan myURLSpan = new AgreementLinkSpan(url.getURL());
                style.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mAgreementText.setText(style);
        }
    }

    private void smsValidation() {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register-next-SendVerificationCode"});
        // The dialog message is the request text followed by a new line and the number in "+zone
        // number" form, for example "+86 13800000000".
        String smsMessage = getString(R.string.ac_apply_msgcode) + "\n+" + mZoneCode + " " + mPhoneNum;
        Dialog dialog = new DesignAlertDialog.Builder(ACRegisterActivity.this)
                .setTitle(getString(R.string.ac_login_confirm_tele))
                .setMessage(smsMessage)
                .setPositiveButton(getString(R.string.ac_com_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register-next-SendVerificationCode-confirm"});
                        Intent intent = new Intent(ACRegisterActivity.this, ACSetPwdCommunityActivity.class);
                        intent.putExtra("zoneCode", mZoneCode);
                        intent.putExtra("phoneNum", mPhoneNum);
                        // Passes "3" as setPassWordType to the password screen.
                        intent.putExtra("setPassWordType", "3");
                        // Unlike the already-registered path, this screen isn't finished, so the
                        // user can come back to it from the password screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.ac_com_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register-next-SendVerificationCode-cancel"});
                    }
                })
                .create();
        // Not cancelable, so the dialog closes only through its two buttons and each choice is
        // tracked.
        dialog.setCancelable(false);
        // Skips showing the dialog when the request returns after the activity has started
        // finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showRegisteredDialog() {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register-next-PhoneAlreadyRegist"});
        // The message starts with the number in "+zone number" form and then adds the localized
        // already-registered text.
        String alertMsg = "手机号+" + mZoneCode + " " + mPhoneNum + getString(R.string.ac_phonenum_registeac_red);
        Dialog dialog = new DesignAlertDialog.Builder(ACRegisterActivity.this)
                .setMessage(alertMsg)
                .setPositiveButton(getString(R.string.ac_go_login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register-next-PhoneAlreadyRegist-goLogin"});
                        Intent inputAccountIntent = new Intent(ACRegisterActivity.this, ACLoginHomeActivity.class);
                        inputAccountIntent.putExtra("phoneNum", mPhoneNum);
                        inputAccountIntent.putExtra("zoneCode", mZoneCode);
                        inputAccountIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(inputAccountIntent);
                        // Finishes this screen after opening login, so back from login doesn't
                        // come back to registration.
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.ac_com_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"REGISTER", "register-next-PhoneAlreadyRegist-cancel"});
                    }
                })
                .create();
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Keeps mZoneCode and the zone name in step with the code field, and switches the phone input
     * filters between the China and other rules.
     */
    TextWatcher mZoneCodeTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mZoneCode = s.toString();
            int zoneCode = 0;
            if (!TextUtils.isEmpty(mZoneCode)) {
                try {
                    zoneCode = Integer.valueOf(mZoneCode);
                    // Parsing and printing again normalizes the code, so "086" becomes "86". If
                    // the text isn't numeric, mZoneCode keeps the raw text and the lookup below
                    // uses 0.
                    mZoneCode = "" + zoneCode;
                } catch (NumberFormatException e) {
                    AppUtils.getLogger().e("ACRegisterInputActivity get zoneCode error", e);
                }
            }
            // Reads the shown name rather than trusting the mZoneName field, because
            // onActivityResult sets the view directly.
            mZoneName = mZoneNameView.getText().toString();
            // only replace the shown zone name when it does not match the typed code
            if (!CountryCodeUtils.nameToCode.containsKey(mZoneName) || !(mZoneCode.equals(CountryCodeUtils.nameToCode.get(mZoneName)))) {
                mZoneNameView.setText(CountryCodeUtils.getCountryName(ACRegisterActivity.this, zoneCode));
                mZoneName = mZoneNameView.getText().toString();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only exactly "86" gets the China filters. Any other code, including an empty field,
            // gets the other-phone filters. setFilters replaces the filter list each time, so
            // earlier filters don't pile up.
            if (!mZoneCode.equals("86")) {
                mPhoneEdit.setFilters(AccountUtils.OTHER_PHONE_FILTERS);
            } else {
                mPhoneEdit.setFilters(AccountUtils.CHINA_PHONE_FILTERS);
            }
        }
    };

    TextWatcher mPhoneNumTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Spaces are stripped before storing, so the value sent to the server and shown in the
            // dialogs has no spaces even if the input had them.
            mPhoneNum = s.toString().replace(" ", "");
            // Shows the clear icon only while there is text, and hides it when the field is
            // emptied, whether by typing or by the clear button.
            if (mPhoneNum.length() > 0) {
                mPhoneClear.setVisibility(View.VISIBLE);
            } else {
                mPhoneClear.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Replaces the default link handling so each agreement opens inside the app's own web view
     * with the link's URL.
     */
    private class AgreementLinkSpan extends ClickableSpan {
        private String url;

        public AgreementLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The links are drawn without an underline, in the fixed ARGB color given below
            // instead of the theme's link color.
            ds.setUnderlineText(false);
            ds.setColor(0xff4384d8);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(ACRegisterActivity.this, ACWebViewActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a web view already on the stack instead of stacking
            // a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Reported after the finish call on the base class, so ActivityStore sees this activity as
        // already finishing.
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The two-argument startActivityForResult call in onClick, and startActivity calls on the
        // platform Activity, route through this overload, so they get recorded here too.
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before calling the base class, unlike the other overrides, so the record is
        // made even when the call returns false.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
