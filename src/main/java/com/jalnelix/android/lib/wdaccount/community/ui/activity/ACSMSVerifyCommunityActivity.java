/*
 * Runs the screen where a user enters a six-digit SMS code for a phone number taken from the
 * launching Intent, either to log in or, when a bind type extra is present, to bind that phone.
 * onCreate loads country codes, reads the extras and sets up observers on a ChangeBindViewModel,
 * builds the views, and then immediately requests the first code. Typing, the commit button and
 * the keyboard Done action all lead to commit(), which chooses between the login request and the
 * bind request. Results come back through the LiveData observers, which track events, show the
 * change-bind dialog or pass errors to processErrorInner. A shared 60-second CountDownTimer blocks
 * re-requests, and the start and finish overrides report navigation to ActivityStore.
 */
package com.jalnelix.android.lib.wdaccount.community.ui.activity;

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
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.fenvolin.lib.design.widget.dialog.DesignDialog;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.community.ui.dialog.ChangeBindAlertDialog;
import com.jalnelix.android.lib.wdaccount.community.util.FeedbackUrlProvider;
import com.jalnelix.android.lib.wdaccount.community.util.LoginTracker;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.response.ChangeBindModel;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.PrefUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACWebViewActivity;
import com.jalnelix.android.lib.wdaccount.utils.ACLogger;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodeUtils;
import com.jalnelix.android.lib.wdaccount.utils.AccountConstants;
import com.vidan.android.navtomain.ActivityStore;

import java.util.HashMap;
import java.util.Map;

import melrelor.login.ChangeBindViewModel;

public class ACSMSVerifyCommunityActivity extends ACBaseCommunityActivity implements View.OnClickListener,
    TextView.OnEditorActionListener {

  /**
   * Intent extra key; when its value is missing or empty, commit() sends an SMS login, otherwise
   * it sends a bind request.
   */
  public static final String BIND_TYPE = "bind_type";
  /**
   * Intent extra key whose non-empty value replaces the title text in initView.
   */
  public static final String SMS_LOGIN_TITLE = "sms_login_title";
  /**
   * These defaults are overwritten in initData by the "zoneCode" and "phoneNum" extras, which are
   * null when the extras are absent.
   */
  private String mZoneCode = "86";
  private String mZoneName = "中国大陆";
  private String mPhoneNum = "";
  /**
   * Mirrors the code edit text and is updated in afterTextChanged; the request methods read this
   * field rather than the view.
   */
  private String mSMSCode = "";
  /**
   * Read once in initData; getBindName maps "wx", "qq" and "weibo" to tracking names, and any
   * other non-empty value is tracked as WXLOGIN.
   */
  private String mBindType;
  private String mCustomTitleString;
  private EditText mSMSCodeEdit;
  private TextView mGetSMSCode; //获取验证码或者重新获取按钮
  private TextView mPhoneTv;
  private TextView mTitleTv;
  private Button mCommitBtn;
  /**
   * Time of the last accepted or dropped commit attempt in milliseconds; 0 means no attempt has
   * been made yet.
   */
  private long mLastCommitTimestamp;
  //1,短信验证 2,语音验证 默认短信验证
  private int mVerifyType = 1;
  /**
   * Scoped to this activity; all five of its LiveData results are observed in initData.
   */
  private ChangeBindViewModel mViewModel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Country codes are loaded before the views and the text watcher are set up.
    CountryCodeUtils.loadCountryCodes(this);
    // initData must run before initView, because initView formats mZoneCode and mPhoneNum into the
    // header and applies mCustomTitleString.
    initData();
    initView();
    // Requests the first code at once; false makes startCountdown show the "sent" toast rather
    // than the "resent" one.
    getSMSCode(false);
  }

  /**
   * Counts down 60 s in 1 s ticks, and onTick shows whole seconds left, so 42,500 ms remaining
   * displays 42. The timer is created with the activity, startCountdown starts it, and onDestroy
   * cancels it so no tick reaches the views after teardown.
   */
  private CountDownTimer mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
    @Override
    public void onTick(long millisUntilFinished) {
      mGetSMSCode.setText(getString(R.string.ac_community_login_sms_get_code, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
      // Undoes the gray colour and disabled state that startCountdown applied, so the user can
      // request a new code.
      mGetSMSCode.setTextColor(getResources().getColor(R.color.ac_community_main_red));
      mGetSMSCode.setText("获取验证码");
      mGetSMSCode.setEnabled(true);
    }
  };

  private void initData() {
    mZoneCode = getIntent().getStringExtra("zoneCode");
    mPhoneNum = getIntent().getStringExtra("phoneNum");
    mCustomTitleString = getIntent().getStringExtra(SMS_LOGIN_TITLE);

    //验证手机号
    if (TextUtils.isEmpty(mPhoneNum)) { //手机号为空，则重新退回原页面
      // finish() does not return from onCreate, so the rest of initData, initView and getSMSCode
      // still run after this.
      startActivity(new Intent(this, ACPhoneLoginCommunityActivity.class));
      finish();
    }
    mBindType = getIntent().getStringExtra(BIND_TYPE);

    // The observers below are bound to this activity's lifecycle, so they receive results only
    // while it is active.
    mViewModel = new ViewModelProvider(this).get(ChangeBindViewModel.class);
    mViewModel.smsLoginResult.observe(this, new Observer<String>() {
      @Override
      public void onChanged(String response) {
        handleSmsLogin(response);

      }

      void handleSmsLogin(String response) {
        // mVerifyType 1 tracks the SMS code value and any other value tracks the voice one; the
        // problem button sets it to 2 and getSMSCode resets it to 1.
        String value = mVerifyType == 1 ? "MsgverificationCode" : "voiceVerificationCode";
        ACMonitorManager.INSTANCE.getMonitor()
            .trackEvent(new String[]{"MSGLOGIN", "MsgCodeLoginSuccess", value});
        LoginTracker.trackLoginFailure("login", "loginSuccess", "", "SMS", null);
        // postSuccessDelay is given the response; when it returns true this path stops at once,
        // and onLoginSuccess is not called for this result.
        if (postSuccessDelay(response, "sms")) {
          return;
        }
        // The loading indicator stays visible until the host callback reports onTaskFinish, and
        // only then does loginSuccess() run.
        ACConfig.getInstance().getPageEventCallback().onLoginSuccess(new ACMasterMsgCallback() {
          @Override
          public void onTaskFinish() {
            dismissLoading();
            loginSuccess();
          }
        });
      }
    });

    mViewModel.changeBindModel.observe(this, new Observer<ChangeBindModel>() {
      @Override
      public void onChanged(ChangeBindModel response) {
        handleChangeBind(response);
      }

      void handleChangeBind(ChangeBindModel response) {
        // showBindDialog returns without showing anything when the model carries no options.
        showBindDialog(response);
      }
    });

    mViewModel.bindResult.observe(this, new Observer<String>() {
      @Override
      public void onChanged(String response) {
        handleWxBind(response);
      }

      void handleWxBind(String response) {
        String value = mVerifyType == 1 ? "MsgverificationCode" : "voiceVerificationCode";
        ACMonitorManager.INSTANCE.getMonitor()
            .trackEvent(new String[]{"WXLOGIN", "WxLoginBindPhoneSuccess", value});
        LoginTracker.trackLoginFailure("login", "bindSuccess", "", mBindType, null);

        // Same early exit as the login path, keyed by "bind" and mBindType, except that loading is
        // dismissed here before returning.
        if (postSuccessDelay(response, "bind", mBindType)) {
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
    });

    mViewModel.smsLoginError.observe(this, new Observer<ACException>() {
      @Override
      public void onChanged(ACException error) {
        handleSmsLoginError(error);
      }

      void handleSmsLoginError(ACException error) {
        dismissLoading();
        // String.valueOf turns a null description into the text "null" instead of throwing.
        LoginTracker.trackLoginFailure("login", "loginFailed", String.valueOf(error.getDescription()), "SMS", error);
        processErrorInner(error);
        // Clearing the field fires afterTextChanged with an empty string, which empties mSMSCode
        // and disables the commit button.
        mSMSCodeEdit.setText("");
      }
    });

    mViewModel.bindError.observe(this, new Observer<ACException>() {
      @Override
      public void onChanged(ACException error) {
        handleBindError(error);
      }

      void handleBindError(ACException error) {
        dismissLoading();
        LoginTracker.trackLoginFailure("login", "bindFailed", String.valueOf(error.getDescription()), mBindType, error);
        processErrorInner(error);
        mSMSCodeEdit.setText("");
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mCountDownTimer.cancel();
  }

  public void onBackPressed() {
    ACMonitorManager.INSTANCE.getMonitor()
        .trackEvent(new String[]{"MSGLOGIN", "login-MsgCodeLogin-back"});
    super.onBackPressed();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // When a code was already typed, focus returns to the field with the cursor placed after the
    // last character.
    if (!TextUtils.isEmpty(mSMSCode)) {
      mSMSCodeEdit.requestFocus();
      mSMSCodeEdit.setSelection(mSMSCodeEdit.getText().length());
    }
    // The keyboard is shown 200 ms later through a Handler bound to the main looper, because
    // onResume runs on the main thread.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        ACLogger.showKeyboard(ACSMSVerifyCommunityActivity.this, mPhoneTv);
      }
    }, 200);
  }

  @Override
  protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater
        .inflate(R.layout.ac_community_sms_login_activity, container, false);
    return contentView;
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    if (viewId == R.id.sms_problem_btn) {
      // Switches tracking to voice verification before the base class dialog requests a voice code
      // for this zone and phone with the value 12.
      mVerifyType = 2;
      showVoiceMsgDialog(mZoneCode, mPhoneNum, 12, new ACRequestInterface() {
        @Override
        public void onRequestSuccess() {
          dismissLoading();
          ACToastUtils.show(ACSMSVerifyCommunityActivity.this, R.string.ac_warn_speech_success);
        }

        @Override
        public void onRequestFail(ACException error) {
          dismissLoading();
          processErrorInner(error);
        }
      });
    } else if (viewId == R.id.commit_btn) { //进行提交
      commit("commit_btn");
    } else if (viewId == R.id.sms_fetch_btn) { //进行验证码再次获取
      getSMSCode(true);
    } else if (viewId == R.id.login_back) { //返回上一页面
      finish();
    }
  }

  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
    switch (actionId) {
      case EditorInfo.IME_ACTION_DONE: //处理已经完成的事件
        commit("onEditorAction");
        break;
      default:
        break;
    }
    // Returning true consumes every editor action, including actions other than Done.
    return true;
  }

  /**
   * de-repeat the illegal input by quickly double touch
   */
  private void commit(String from) {
    // A tap within 1000 ms of the previous attempt is dropped and also moves the timestamp
    // forward, so rapid taps stay ignored until a one-second pause. For taps at 0, 600 and 1300
    // ms, the tap at 0 runs, the tap at 600 is dropped and resets the timestamp, and the tap at
    // 1300 is dropped because it comes only 700 ms later.
    if (mLastCommitTimestamp > 0 && System.currentTimeMillis() - mLastCommitTimestamp < 1000) {
      mLastCommitTimestamp = System.currentTimeMillis();
      return;
    }
    mLastCommitTimestamp = System.currentTimeMillis();
    // These params go only to login click tracking, where "from" names the trigger: commit_btn,
    // onEditorAction or afterTextChanged.
    Map<String, String> params = new HashMap<>();
    params.put("from", from);
    if (TextUtils.isEmpty(mBindType)) {
      sendSMSLoginRequest();
      // The flag is true only when the stored community_login_type equals 32769; when the
      // preference is unset, the default -1 makes it false.
      LoginTracker.trackLoginClickWithPhone("code", PrefUtils.getInt("community_login_type", -1) == 32769,
          mPhoneNum, params);
    } else {
      sendThirdBindRequest();
    }
  }

  //**************************************************短信验证码登录*************************************************//

  private void sendSMSLoginRequest() {
    ACLogger.hideKeyboard(this, mSMSCodeEdit);
    //进行基础数据检验
    if (!checkPhoneNumber(mZoneCode, mPhoneNum)) {
      return;
    }
    // Only the length is checked: "12345" is rejected with a toast, while any string of six or
    // more characters goes to the ViewModel.
    if (mSMSCode == null || mSMSCode.length() < 6) { //验证码长度小于6
      ACToastUtils.show(this, getString(R.string.ac_msgcode_format_error));
      ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"MSGLOGIN",
          "login-MsgCodeLogin-ReceiveVerificationCode-login-loginFailToast", "6MSGVerificationCode"});
      return;
    }
    showLoading();
    mViewModel.smsLogin(mPhoneNum, mZoneCode, mSMSCode);
  }

  /**
   * commit() uses this form, with an empty session id and change type; showBindDialog calls the
   * three-argument form with the server's sessionId and the option the user chose.
   */
  private void sendThirdBindRequest() {
    sendThirdBindRequest("", "", true);
  }

  private void sendThirdBindRequest(String sessionId, String changeType, boolean isFromWxLogin) {
    //进行基础数据检验
    if (!checkPhoneNumber(mZoneCode, mPhoneNum)) {
      return;
    }
    if (mSMSCode == null || mSMSCode.length() < 6) { //验证码长度小于6
      ACMonitorManager.INSTANCE.getMonitor()
          .trackEvent(new String[]{getBindName(), "bindPhone-bind-bindFailToast", "6MSGVerificationCode"});
      ACToastUtils.show(this, R.string.ac_msgcode_format_error);
      return;
    }
    ACMonitorManager.INSTANCE.getMonitor()
        .trackEvent(new String[]{getBindName(), "bindPhone-bind"});
    showLoading();
    // The session, uid and loginToken extras from the launching Intent are passed through
    // unchanged, and each is null when its extra is absent.
    String session = getIntent().getStringExtra("session");
    String uid = getIntent().getStringExtra("uid");
    String loginToken = getIntent().getStringExtra("loginToken");
    mViewModel.wxBind(mPhoneNum, mZoneCode, mSMSCode, session, uid, loginToken, sessionId, changeType,
        isFromWxLogin);
  }

  private String getBindName() {
    if ("wx".equals(mBindType)) {
      return "WXLOGIN";
    } else if ("qq".equals(mBindType)) {
      return "TXLOGIN";
    } else if ("weibo".equals(mBindType)) {
      return "WBLOGIN";
    }
    return "WXLOGIN";
  }

  private void processErrorInner(ACException error) {
    int errorCode = error.getCode();
    // Risk errors are checked first, so a risky error carrying any code below never reaches that
    // code's branch; risky errors with 420064 or server control are not tracked here.
    if (isRiskyError(error)) {
      if (error.getCode() == 420064 || isServerControl(error)) {
      } else {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"MSGLOGIN",
            "MsgCodeLogin-risk" + "-Verification"});
      }
    } else if (errorCode == 44020) {
      // Error 44020 shows the forced password reset dialog with the server's description instead
      // of a toast.
      forcedResetPwd(error.getDescription());
    } else if (errorCode == 420004 || errorCode == 420012) {
      //限制一天/分钟内获取次数
      String limit = errorCode == 420004 ? "timesOutToday" : "timesOutMinute";
      ACMonitorManager.INSTANCE.getMonitor()
          .trackEvent(new String[]{"MSGLOGIN",
              "login-MsgCodeLogin-ReceiveVerificationCode" + "-retryTimesOut", limit});
      ACToastUtils.show(this, getErrorDesc(error));
    } else if (errorCode == 91130) {
      ACMonitorManager.INSTANCE.getMonitor()
          .trackEvent(new String[]{"MSGLOGIN",
              "MsgCodeLogin-risk-ForbidMsgCodeLoginToast"});
      ACToastUtils.show(this, getErrorDesc(error));
    } else if (errorCode < 0) {
      ACMonitorManager.INSTANCE.getMonitor()
          .trackEvent(new String[]{"MSGLOGIN", "MsgCodeLogin-connatLoginToast"});
      ACToastUtils.show(this, getErrorDesc(error));
    } else {
      // For the remaining codes, 420005 and 420006 get named tracking values, every other code is
      // tracked with an empty value, and all of them show the description toast.
      String value = "";
      if (errorCode == 420005) {
        value = "CodeError";
      } else if (errorCode == 420006) {
        value = "VerificationCodeTimeOut";
      }
      ACMonitorManager.INSTANCE.getMonitor()
          .trackEvent(new String[]{"MSGLOGIN",
              "login-MsgCodeLogin-ReceiveVerificationCode" + "-login-loginFailToast", value});
      ACToastUtils.show(this, getErrorDesc(error));
    }
  }

  private void forcedResetPwd(String desc) {
    // The dialog cannot be cancelled by back or outside taps; the positive button opens the
    // set-password screen with type "2" for the same phone, clearing activities above an existing
    // instance of it, and the negative button only dismisses.
    Dialog dialog = new DesignDialog.Builder(this)
        .setMessage(desc)
        .setPositiveButton(getString(R.string.ac_login_modify_pwd), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(ACSMSVerifyCommunityActivity.this, ACSetPwdCommunityActivity.class);
            intent.putExtra("zoneCode", mZoneCode);
            intent.putExtra("phoneNum", mPhoneNum);
            intent.putExtra("setPassWordType", "2");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
          }
        })
        .setNegativeButton(getString(R.string.ac_com_cancel), null).create();
    dialog.setCancelable(false);
    // The dialog is skipped while the activity is finishing, because its window may already be
    // going away.
    if (!isFinishing()) {
      dialog.show();
    }
  }

  //***************************************************短信验证*************************************************//

  private void initView() {
    findViewById(R.id.login_back).setOnClickListener(this);
    mTitleTv = findViewById(R.id.login_title_tv);
    if (!TextUtils.isEmpty(mCustomTitleString)) {
      mTitleTv.setText(mCustomTitleString);
    }
    mPhoneTv = findViewById(R.id.login_title_desc_tv);
    // Shows the number with its zone, so zone "86" and phone "1234567" display as "+86 1234567".
    mPhoneTv.setText(String.format("+%s %s", mZoneCode, mPhoneNum));
    mSMSCodeEdit = findViewById(R.id.sms_code_edit);
    mGetSMSCode = findViewById(R.id.sms_fetch_btn);
    mCommitBtn = findViewById(R.id.commit_btn);
    mCommitBtn.setEnabled(false);//默认确认按钮是灰色
    findViewById(R.id.sms_problem_btn).setOnClickListener(this);
    mGetSMSCode.setOnClickListener(this);
    mCommitBtn.setOnClickListener(this);

    mSMSCodeEdit.setOnEditorActionListener(this);
    // The watcher keeps mSMSCode in sync and may submit automatically, so no separate read of the
    // field happens at submit time.
    mSMSCodeEdit.addTextChangedListener(mSMSCodeTextWatcher);

    // The feedback link opens the web activity with the URL built by FeedbackUrlProvider for this
    // context.
    findViewById(R.id.sms_problem_commit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WDUT.trackClickEvent("feedBack");
        Intent intent = new Intent(ACSMSVerifyCommunityActivity.this, ACWebViewActivity.class);
        intent.putExtra("url", FeedbackUrlProvider.getFeedbackUrl(v.getContext()));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
    });
  }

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
      // Commit is enabled only when mZoneName is a key in nameToCode and both the code and the
      // phone are non-empty. Reaching exactly six characters submits automatically, so typing the
      // last digit logs in or binds without a tap, subject to commit's one-second guard.
      if (CountryCodeUtils.nameToCode.containsKey(mZoneName) && mSMSCode.length() > 0 && mPhoneNum.length() > 0) {
        mCommitBtn.setEnabled(true);
        if (mSMSCode.length() == 6) {
          commit("afterTextChanged");
        }
      } else {
        mCommitBtn.setEnabled(false);
      }
    }
  };

  private void getSMSCode(final boolean reGet) {
    if (!checkPhoneNumber(mZoneCode, mPhoneNum)) {
      return;
    }
    ACMonitorManager.INSTANCE.getMonitor()
        .trackEvent(new String[]{"MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode"});
    showLoading();
    // Requesting a new SMS code switches the success tracking back to the SMS value.
    mVerifyType = 1;
    // The value 12 is passed as is to the base class request, the same as for the voice dialog.
    sendSMSCodeRequest(mZoneCode, mPhoneNum, 12, new ACRequestInterface() {
      @Override
      public void onRequestSuccess() {
        dismissLoading();
        // The countdown starts only after a successful request; on failure the fetch button keeps
        // its current state and the error goes through processErrorInner.
        startCountdown(reGet);
      }

      @Override
      public void onRequestFail(ACException error) {
        dismissLoading();
        processErrorInner(error);

      }
    });
  }

  public void startCountdown(boolean reGet) {
    // Shows 60 seconds at once, because the first onTick may arrive only after the timer starts.
    mGetSMSCode.setText(getString(R.string.ac_recieve_sms_tips, 60));
    mGetSMSCode.setTextColor(getResources().getColor(R.color.ac_community_gray00));
    mGetSMSCode.setEnabled(false);
    // start() runs the shared timer from the full 60 seconds each time a code is sent.
    mCountDownTimer.start();
    if (reGet) {
      ACToastUtils.show(this, R.string.ac_warn_have_resend_check_code);
    } else {
      ACToastUtils.show(this, R.string.ac_warn_have_send_check_code);
    }
  }

  private void goToLoginProblem() {
    Intent iAccount = new Intent(this, ACWebViewActivity.class);
    String url = ACDataManager.INSTANCE.loadLoginProblemWebUrl();
    // Uses the stored login problem URL when it is non-empty, and otherwise the default help URL
    // from AccountConstants.
    iAccount.putExtra("url", !TextUtils.isEmpty(url) ? url : AccountConstants.getLoginHelpUrl());
    iAccount.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(iAccount);
  }

  @Override
  public void finish() {
    // Every finish, including back, the back button view and the dialog's cancel option, logs a
    // "finish" event before closing and then calls ActivityStore.detectAppTask.
    LoginTracker.trackLoginFailure("login", "finish", "", "sms", null);
    super.finish();
    ActivityStore.detectAppTask(this);
  }

  public void showBindDialog(final ChangeBindModel bindModel) {
    // Returns without a dialog when there is no show model or its option list is null or empty.
    if (bindModel.showModel == null || bindModel.showModel.optionModels == null || bindModel.showModel.optionModels
        .size() <= 0) {
      return;
    }
    ChangeBindAlertDialog changeBindAlertDialog = new ChangeBindAlertDialog();
    changeBindAlertDialog.setTitleAndOptions(bindModel.showModel.desc, bindModel.showModel.optionModels);
    changeBindAlertDialog.setOptionSelectListener(new ChangeBindAlertDialog.OptionSelectListener() {
      @Override
      public void onOptionSelected(View view, int position, ChangeBindModel.OptionModel option) {
        // "changeBind" and "directLoginPhone" both resend the bind request with the server
        // sessionId and the option type, "cancel" closes the screen, and any other type does
        // nothing.
        if (option.type.equals("changeBind")) {
          sendThirdBindRequest(bindModel.sessionId, option.type, true);
        } else if (option.type.equals("directLoginPhone")) {
          sendThirdBindRequest(bindModel.sessionId, option.type, true);
        } else if (option.type.equals("cancel")) {
          finish();
        }
      }
    });
    // Not cancelable, so the dialog closes only through an option.
    changeBindAlertDialog.setCancelable(false);

    if (!isFinishing()) {
      changeBindAlertDialog.show(getSupportFragmentManager(), "ChangeBindAlertDialog");
    }
  }


  @Override
  protected boolean isNeedAppbar() {
    return false;
  }

  @Override
  public boolean needEnhanceRiskRemind() {
    return true;
  }

  /**
   * 记录启动的下一个Intent所指向的下一个页面
   */
  @Override
  public void startActivities(Intent[] intents, Bundle options) {
    // The next page is recorded after the launch in these two overrides, but before it in
    // startActivityIfNeeded, because that method returns the result of the super call.
    super.startActivities(intents, options);
    ActivityStore.recordStartNext(this);
  }

  /**
   * 记录启动的下一个Intent所指向的下一个页面
   */
  @Override
  public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    super.startActivityForResult(intent, requestCode, options);
    ActivityStore.recordStartNext(this);
  }

  /**
   * 记录启动的下一个Intent所指向的下一个页面
   */
  @Override
  public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
    ActivityStore.recordStartNext(this);
    return super.startActivityIfNeeded(intent, requestCode, options);
  }
}
