/*
 * Runs the screen that binds a phone number, by zone code plus an SMS or voice code, using the
 * session, uid and loginToken passed in the launching intent. Three text watchers copy the zone,
 * phone and code fields into mZoneCode, mPhoneNum and mSMSCode, and each one re-decides whether
 * the next button is enabled. The get-code buttons validate the phone, request a code and start a
 * 60-second countdown. The next button or the keyboard's done action sends an ACWxBindRequest, and
 * every request failure goes through processErrorInner. Back presses open a confirm dialog, and
 * activity starts and finish are reported to ActivityStore.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.design.widget.dialog.DesignDialog;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACLoginCommunityActivity;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACWxBindRequest;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.utils.ACLogger;
import com.jalnelix.android.lib.wdaccount.utils.AccountConstants;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodeUtils;
import com.vidan.android.navtomain.ActivityStore;

@Deprecated
public class ACWxBindActivity extends ACBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Starts at "86"; the zone watcher overwrites it with the normalized text of the zone field,
     * and the phone input filters switch on whether it equals "86".
     */
    private String mZoneCode = "86";
    private String mZoneName = "中国大陆";
    /**
     * Both start as empty strings, not null, because the focus listeners and watchers call
     * length() on them before anything is typed.
     */
    private String mPhoneNum = "";
    private String mSMSCode = "";
    /**
     * Filled from intent extras in initData and only forwarded into the bind request;
     * getStringExtra yields null when an extra is absent.
     */
    private String mSession;
    private String mUid;
    private String mLoginToken;
    /**
     * Built on the first back press and reused after that, so repeated back presses reuse one
     * dialog.
     */
    private Dialog backDialog = null;

    private EditText mZoneEdit;
    private TextView mZoneNameView;
    private EditText mPhoneEdit;
    private ImageView mPhoneClear;
    private EditText mSMSCodeEdit;
    private ImageView mSMSCodeClear;
    private TextView mCountDownText;
    private TextView mGetSMSCode;
    private TextView mReGetSMSCode;
    private Button mNext;
    /**
     * 1 表示短信验证码，2 表示语音验证码。
     */
    private int mVerifyType = 1;

    /**
     * Runs for 60000 ms and ticks every 1000 ms; a tick with 59999 ms left shows 59999 / 1000 = 59
     * seconds.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            mCountDownText.setText(getString(R.string.ac_recieve_sms_tips, millisUntilFinished / 1000L));
        }

        @Override
        public void onFinish() {
            // When time runs out the countdown is hidden and the re-get button is shown; the first
            // get button stays hidden, so later requests go through re-get.
            mCountDownText.setVisibility(View.GONE);
            mReGetSMSCode.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Country codes are loaded before initView attaches the watchers that read
        // CountryCodeUtils.nameToCode.
        CountryCodeUtils.loadCountryCodes(this);
        initData();
        initView();
    }

    private void initData() {
        mSession = getIntent().getStringExtra("session");
        mUid = getIntent().getStringExtra("uid");
        mLoginToken = getIntent().getStringExtra("loginToken");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Focus goes to the SMS field if a code was already typed, otherwise to the phone field,
        // with the cursor at the end of the text.
        if (!TextUtils.isEmpty(mSMSCode)) {
            mSMSCodeEdit.requestFocus();
            mSMSCodeEdit.setSelection(mSMSCodeEdit.getText().length());
        } else {
            mPhoneEdit.requestFocus();
            mPhoneEdit.setSelection(mPhoneEdit.getEditableText().toString().length());
        }
        // The ACLogger.hideSoftInput call is posted 200 ms later, so it runs after the focus
        // request above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ACLogger.hideSoftInput(ACWxBindActivity.this, mPhoneEdit);
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so onTick and onFinish no longer touch this screen's views after it is
        // destroyed.
        mCountDownTimer.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 4 for request code 2, the country picker started in onClick, is handled
        // here; other result codes go to the superclass, and result code 4 for any other request
        // is dropped.
        if (resultCode != 4) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (2 == requestCode) {
            // Setting the code first fires mZoneCodeTextWatcher, which updates mZoneCode and may
            // replace the shown name; the next line then writes the name from the extra, so that
            // name is the one displayed. A missing code extra falls back to 86.
            mZoneEdit.setText("" + data.getIntExtra("mCode", 86));
            mZoneNameView.setText(data.getStringExtra("mZoneName"));
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ac_wx_bind_activity, parentView, false);
    }

    @Override
    public void onClick(View v) {
        // One dispatcher for every click listener registered in initView, chosen by view id.
        int id = v.getId();
        if (id == R.id.ac_zone_name) {
            Intent intent = new Intent(this, ACSelectCountryActivity.class);
            // Request code 2 is the one onActivityResult matches to read back the chosen zone.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 2);

        } else if (id == R.id.ac_phone_clear) {
            mPhoneEdit.setText("");
        } else if (id == R.id.ac_sms_clear) {
            mSMSCodeEdit.setText("");
        } else if (id == R.id.ac_getmsg) {
            // Get and re-get run the same phone check and request; they differ only in the flag
            // that picks the toast in startCountdown.
            if (!checkPhoneNumber(mZoneCode, mPhoneNum)) return;
            getSMSCode(false);

        } else if (id == R.id.ac_regetmsg) {
            if (!checkPhoneNumber(mZoneCode, mPhoneNum)) return;
            getSMSCode(true);

        } else if (id == R.id.ac_sms_code_get_problem) {
            if (!checkPhoneNumber(mZoneCode, mPhoneNum)) {
                return;
            }
            // Voice path: mVerifyType becomes 2 before the request, so a later successful bind is
            // tagged as a voice code.
            ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                    "WXLOGIN", "WxLogin-bindPhone-cannotReceive"});
            mVerifyType = 2;
            showVoiceMsgDialog(mZoneCode, mPhoneNum, 11, new ACRequestInterface() {
                @Override
                public void onRequestSuccess() {
                    dismissLoading();
                    ACToastUtils.show(ACWxBindActivity.this, R.string.ac_warn_speech_success);
                }

                @Override
                public void onRequestFail(ACException e) {
                    dismissLoading();
                    processErrorInner(e);
                }
            });
        } else if (id == R.id.ac_login) {
            sendWxBindRequest();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // IME next moves the cursor to the end of the SMS field, and done sends the bind.
        // Returning true consumes every editor action, including ones that match neither case.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // 跳到下一个输入框
            mSMSCodeEdit.requestFocus();
            mSMSCodeEdit.setSelection(mSMSCodeEdit.getText().length());

        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            // 触发按钮
            sendWxBindRequest();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; the dialog's exit button is what calls finish.
        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                "WXLOGIN", "WxLogin-bindPhone-back"});
        showBackAlertDialog();
    }

    private void sendWxBindRequest() {
        // The phone check runs first, then the SMS code needs at least 6 characters; "12345"
        // (length 5) is tracked, shown a toast and never sent.
        if (!checkPhoneNumber(mZoneCode, mPhoneNum)) {
            return;
        }

        if (mSMSCode == null || mSMSCode.length() < 6) {
            ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                    "WXLOGIN", "WxLogin-bindPhone-bind-bindFailToast", "6MSGVerificationCode"});
            ACToastUtils.show(this, R.string.ac_msgcode_format_error);
            return;
        }

        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                "WXLOGIN", "WxLogin-bindPhone-bind"});

        // Built from the current field values; the request's code field carries the zone code, not
        // the SMS code.
        ACWxBindRequest request = new ACWxBindRequest();
        request.phone = mPhoneNum;
        request.code = mZoneCode;
        request.smsCode = mSMSCode;

        request.session = mSession;
        request.uid = mUid;
        request.loginToken = mLoginToken;
        // Loading is shown before execute, and each callback path below dismisses it.
        showLoading();

        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {

                // The tag follows whichever code type was requested last.
                String verifyTypeTag = mVerifyType == 1 ? "MsgverificationCode" : "voiceVerificationCode";
                ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                        "WXLOGIN", "WxLoginBindPhoneSuccess", verifyTypeTag});

                // When postSuccessDelay returns true this callback only hides loading. Otherwise
                // the configured page event callback is told, and loading is dismissed and
                // loginSuccess called only once it reports onTaskFinish.
                if (postSuccessDelay(result, "bind")) {
                    dismissLoading();
                    return;
                }

                ACConfig.getInstance().getPageEventCallback().onWxBindSuccess(new ACMasterMsgCallback() {
                    @Override
                    public void onTaskFinish() {
                        dismissLoading();
                        loginSuccess();
                    }
                });
            }

            @Override
            public void onError(ACException exception) {
                // The callback's default error handling runs before the local handling.
                super.onError(exception);
                dismissLoading();
                processErrorInner(exception);
            }
        });
    }

    /**
     * 主要是去处理验证码有关的异常信息
     *
     * @param exception 从网络返回的异常
     */
    private void processErrorInner(ACException exception) {
        // Checks run in order: risky errors return with no toast, 420007 opens the binding-fail
        // dialog with no toast, and every other code is tracked under a tag and then shown as a
        // toast from getErrorDesc.
        int errorCode = exception.getCode();

        if (isRiskyError(exception)) {
            // Within risky errors, 420064 and server-control errors return without tracking; any
            // other risky error is tracked. Neither case shows a toast.
            if (exception.getCode() == 420064 || isServerControl(exception)) {
                return;
            }
            ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                    "WXLOGIN", "WxLogin-NotbindPhone-risk-Verification"});
            return;
        }

        if (errorCode == 420007) {
            showBindingFailDialog(exception.getDescription());
            return;
        }

        if (errorCode == 420004 || errorCode == 420012) {
            // 420004 maps to the tag "timesOutToday" and 420012 to "timesOutMinute".
            String minuteTag = errorCode == 420004 ? "timesOutToday" : "timesOutMinute";
            ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                    "WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-retryTimesOut", minuteTag});
        } else if (errorCode == 420005) {
            ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                    "WXLOGIN", "WxLogin-bindPhone-bind-bindFailToast", "CodeError"});
        } else if (errorCode == 420006) {
            ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                    "WXLOGIN", "WxLogin-bindPhone-bind-bindFailToast", "VerificationCodeTimeOut"});
        } else if (errorCode == 91108) {
            ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                    "WXLOGIN", "WxLogin-NotbindPhone-risk-ForbidLoginToast"});
        } else {
            // Any code not listed above is tracked with an empty last tag and still reaches the
            // toast.
            ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                    "WXLOGIN", "WxLogin-bindPhone-bind-bindFailToast", ""});
        }
        ACToastUtils.show(this, getErrorDesc(exception));
    }

    private void initView() {
        // Views are looked up here, called from onCreate, before onResume first uses the phone and
        // SMS fields.
        setTitle(R.string.ac_binding_phonenum);

        mZoneEdit = findViewById(R.id.ac_zone_code_edit);
        mZoneNameView = findViewById(R.id.ac_zone_name);
        mPhoneEdit = findViewById(R.id.ac_phone_edit);
        mPhoneClear = findViewById(R.id.ac_phone_clear);
        mSMSCodeEdit = findViewById(R.id.ac_sms_edit);
        mSMSCodeClear = findViewById(R.id.ac_sms_clear);
        mCountDownText = findViewById(R.id.ac_countdown);
        mGetSMSCode = findViewById(R.id.ac_getmsg);
        mReGetSMSCode = findViewById(R.id.ac_regetmsg);
        mNext = findViewById(R.id.ac_login);

        // Every clickable view shares this activity as its listener; the code-problem link is
        // looked up without keeping a field.
        mZoneNameView.setOnClickListener(this);
        mPhoneClear.setOnClickListener(this);
        mSMSCodeClear.setOnClickListener(this);
        mGetSMSCode.setOnClickListener(this);
        mReGetSMSCode.setOnClickListener(this);
        mNext.setOnClickListener(this);
        findViewById(R.id.ac_sms_code_get_problem).setOnClickListener(this);

        // Together the three focus listeners keep at most the focused field's clear button
        // visible; focusing the zone field hides both.
        mZoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                // 自判断控制删除按钮的出现
                if (mPhoneClear.getVisibility() == View.VISIBLE) {
                    mPhoneClear.setVisibility(View.INVISIBLE);
                }
                if (mSMSCodeClear.getVisibility() == View.VISIBLE) {
                    mSMSCodeClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                // 有焦点
                if (mSMSCodeClear.getVisibility() == View.VISIBLE) {
                    mSMSCodeClear.setVisibility(View.INVISIBLE);
                }
                // 如果手机号的长度大于0并且当前没有出现删除按钮
                if (mPhoneNum.length() > 0 && mPhoneClear.getVisibility() != View.VISIBLE) {
                    mPhoneClear.setVisibility(View.VISIBLE);
                }
            }
        });
        mPhoneEdit.setOnEditorActionListener(this);

        mSMSCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) return;
                // 自行判断显示删除按钮
                if (mPhoneClear.getVisibility() == View.VISIBLE) {
                    mPhoneClear.setVisibility(View.INVISIBLE);
                }
                if (mSMSCode.length() > 0 && mSMSCodeClear.getVisibility() != View.VISIBLE) {
                    mSMSCodeClear.setVisibility(View.VISIBLE);
                }
            }
        });
        mSMSCodeEdit.setOnEditorActionListener(this);

        // Watchers go on last; they are instance fields, so they already exist before onCreate
        // runs.
        mZoneEdit.addTextChangedListener(mZoneCodeTextWatcher);
        mPhoneEdit.addTextChangedListener(mPhoneNumTextWatcher);
        mSMSCodeEdit.addTextChangedListener(mMsgCodeTextWatcher);
    }

    /**
     * reGet is only passed through to startCountdown to pick the toast.
     */
    private void getSMSCode(final boolean reGet) {
        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                "WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode"});

        showLoading();
        // Set to 1 as soon as a code is requested, whether or not the request succeeds.
        mVerifyType = 1;

        sendSMSCodeRequest(mZoneCode, mPhoneNum, 11, new ACRequestInterface() {
            @Override
            public void onRequestSuccess() {
                dismissLoading();
                startCountdown(reGet);
            }

            @Override
            public void onRequestFail(ACException exception) {
                dismissLoading();
                processErrorInner(exception);
            }
        });
    }

    public void startCountdown(boolean reGet) {
        // The text shows 60 before the timer starts, and both get buttons are hidden while it
        // runs.
        mCountDownText.setText(getString(R.string.ac_recieve_sms_tips, 60));
        mGetSMSCode.setVisibility(View.GONE);
        mReGetSMSCode.setVisibility(View.GONE);
        mCountDownText.setVisibility(View.VISIBLE);
        mCountDownTimer.start();

        if (reGet) {
            ACToastUtils.show(this, R.string.ac_warn_have_resend_check_code);
        } else {
            ACToastUtils.show(this, R.string.ac_warn_have_send_check_code);
        }
    }

    private void showBindingFailDialog(String descrption) {
        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                "WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-AlreadyBindOtherWx"});
        // An empty server description falls back to the string resource.
        if (TextUtils.isEmpty(descrption)) {
            descrption = getString(R.string.ac_binding_phonenum_used);
        }

        DesignDialog.Builder builder = new DesignDialog.Builder(this).setMessage(descrption)
                .setPositiveButton(getString(R.string.ac_go_login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                                "WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-AlreadyBindOtherWx-goLogin"});
                        // Go-login opens ACLoginCommunityActivity with the phone and zone code and
                        // finishes this screen; cancel only tracks, and the dialog closes itself.
                        Intent intent = new Intent(ACWxBindActivity.this, ACLoginCommunityActivity.class);
                        intent.putExtra("phoneNum", mPhoneNum);
                        intent.putExtra("zoneCode", mZoneCode);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton(getString(R.string.ac_com_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                                "WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-AlreadyBindOtherWx-cancel"});
                    }
                });

        Dialog dialog = builder.create();
        // The dialog cannot be dismissed by back or an outside tap, and it is shown only while the
        // activity is not finishing.
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showBackAlertDialog() {
        ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                "WXLOGIN", "WxLogin-bindPhone-back-backCannotLoginToast"});
        // The negative button tracks, cancels the dialog and finishes the screen; the positive
        // button only tracks, leaving the user on the bind screen.
        if (backDialog == null) {
            backDialog = new DesignDialog.Builder(this).setMessage(getString(R.string.ac_wxbind_back_toast))
                    .setNegativeButton(getString(R.string.ac_wxbind_back_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                                    "WXLOGIN", "WxLogin-bindPhone-back-backCannotLoginToast-exitLogin"});
                            backDialog.cancel();
                            finish();
                        }
                    }).setPositiveButton(getString(R.string.ac_wxbind_back_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ACMonitorManager.INSTANCE.getMonitor().track(new String[]{
                                    "WXLOGIN", "WxLogin-bindPhone-back-backCannotLoginToast-goOnBind"});
                        }
                    }).create();
            backDialog.setCancelable(false);
        }
        if (!isFinishing()) {
            backDialog.show();
        }
    }

    TextWatcher mZoneCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Parsing normalizes the code, so "086" becomes 86 and then "86". Non-numeric or
            // overflowing text such as "99999999999" is logged, the raw text is kept, and parsed
            // stays 0, as it also does for empty text.
            mZoneCode = s.toString();
            int parsed = 0;
            if (!TextUtils.isEmpty(mZoneCode)) {
                try {
                    parsed = Integer.valueOf(mZoneCode);
                    mZoneCode = "" + parsed;
                } catch (NumberFormatException e) {
                    ACLogger.getLogger().e("ACWxBindActivity get zoneCode error", e);
                }
            }

            // If the shown name is not a key of nameToCode, or its mapped code differs from
            // mZoneCode, the name is replaced by getCountryName for the parsed value; for example,
            // typing "1" while the default name is shown replaces that name.
            mZoneName = mZoneNameView.getText().toString();

            if (!CountryCodeUtils.nameToCode.containsKey(mZoneName)
                    || !mZoneCode.equals(CountryCodeUtils.nameToCode.get(mZoneName))) {
                mZoneNameView.setText(CountryCodeUtils.getCountryName(ACWxBindActivity.this, parsed));
                mZoneName = mZoneNameView.getText().toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Next is enabled only when the zone name is a known key and both phone and SMS code
            // are non-empty; the same rule is repeated in all three watchers, so it is rechecked
            // whichever field changes.
            if (CountryCodeUtils.nameToCode.containsKey(mZoneName) && mSMSCode.length() > 0 && mPhoneNum.length() > 0) {
                mNext.setEnabled(true);
            } else {
                mNext.setEnabled(false);
            }

            // Any zone other than "86" gets NAME_INPUT_FILTERS; the normalized code is compared,
            // so "086" counts as 86.
            if (!mZoneCode.equals("86")) {
                mPhoneEdit.setFilters(AccountConstants.NAME_INPUT_FILTERS);
            } else {
                mPhoneEdit.setFilters(AccountConstants.PHONE_INPUT_FILTERS);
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
        public void afterTextChanged(Editable editable) {
            // Spaces are stripped, so "138 0000 0000" is stored as "13800000000"; the clear button
            // follows the stored value, so text made only of spaces hides it.
            mPhoneNum = editable.toString().replace(" ", "");

            boolean validCountry = CountryCodeUtils.nameToCode.containsKey(mZoneName);

            if (mPhoneNum.length() > 0 && validCountry && mSMSCode.length() > 0) {
                mNext.setEnabled(true);
            } else {
                mNext.setEnabled(false);
            }

            if (mPhoneNum.length() > 0) {
                mPhoneClear.setVisibility(View.VISIBLE);
            } else {
                mPhoneClear.setVisibility(View.INVISIBLE);
            }
        }
    };

    TextWatcher mMsgCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The code is stored exactly as typed; its length of at least 6 is enforced only in
            // sendWxBindRequest.
            mSMSCode = editable.toString();

            if (CountryCodeUtils.nameToCode.containsKey(mZoneName) && mSMSCode.length() > 0
                    && mPhoneNum.length() > 0) {
                mNext.setEnabled(true);
            } else {
                mNext.setEnabled(false);
            }

            if (mSMSCode.length() > 0) {
                mSMSCodeClear.setVisibility(View.VISIBLE);
            } else {
                mSMSCodeClear.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void finish() {
        // ActivityStore.detectAppTask runs before the superclass finishes the activity.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // startActivities and startActivityForResult report to ActivityStore after the superclass
        // call, while startActivityIfNeeded reports before it and returns the superclass result.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
