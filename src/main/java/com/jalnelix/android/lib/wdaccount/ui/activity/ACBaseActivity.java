/*
 * Abstract base for the account screens: it owns a loading dialog, listens on a shared local
 * broadcast so that one exit-all-pages action finishes every live instance, and runs the SMS,
 * voice-code and Wx login flows. A Wx login runs sendWxLoginRequest, then onWxAuthSuccess, then
 * doWxLogin, then postSuccessDelay, and only then loginSuccess, which broadcasts the result and
 * clears ACRouter state. Server errors go through isRiskyError, which picks among a server-control
 * page, a real-name dialog, a cannot-login dialog and an SMS-feedback dialog. Subclasses adjust
 * behaviour by overriding needEnhanceRiskRemind and processWxErrorInner, which do nothing by
 * default.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.lib.design.widget.dialog.CommonDialog;
import com.fenvolin.lib.design.widget.dialog.LoadingDialog2;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.community.export.route.ACCommunityRouter;
import com.jalnelix.android.lib.wdaccount.community.ui.dialog.CommunityAlertDialog;
import com.jalnelix.android.lib.wdaccount.community.util.LoginTracker;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.model.ACRiskInfo;
import com.jalnelix.android.lib.wdaccount.core.model.ACServiceControlInfo;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACLoginExceptionRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACWxLoginRequest;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.ACWxAuthUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.BroadcastActions;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.export.route.ACRouter;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.utils.ACErrorUtils;
import com.jalnelix.android.lib.wdaccount.utils.ACUriUtils;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodeUtils;
import com.jalnelix.android.lib.wdaccount.utils.VerificationCodeSender;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description BaseActivity 基类
 */
public abstract class ACBaseActivity extends ACBaseCompatActivity implements ACRequestInterface, ACWxAuthUtils.WxAuthCallback2 {

    /**
     * Created in onCreate, so every method that touches it assumes onCreate has already run.
     */
    private LoadingDialog2 mLoadingDialog;
    /**
     * Static, so every instance shares it and each onCreate reassigns it. The register, unregister
     * and send calls all go through this one field.
     */
    public static LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Every instance registers this receiver in onCreate. One exit-all-pages broadcast therefore
     * finishes every ACBaseActivity still alive, including the one that sent it.
     */
    private BroadcastReceiver mBaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.getExitAllPagesAction(ACBaseActivity.this).equals(action)) {
                finish();
            }
        }
    };
    /**
     * Holds whichever community dialog was shown last. Each show method replaces it, and the close
     * listeners read the field when clicked, not when created.
     */
    public CommunityAlertDialog alertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingDialog = new LoadingDialog2(this);
        // Registering here and unregistering in onDestroy ties the receiver to this instance's
        // lifetime.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.getExitAllPagesAction(this));
        // The filter needs CATEGORY_DEFAULT because every sender in this class adds that category
        // to its intents. A filter without it would not match those intents.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mLocalBroadcastManager.registerReceiver(mBaseReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Hiding the spinner on pause keeps it from reappearing over a screen the user has left.
        // Any request still running still gets its callbacks.
        if (mLoadingDialog.isShowing()) {
            dismissLoading();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops a finished activity from receiving later exit broadcasts.
        mLocalBroadcastManager.unregisterReceiver(mBaseReceiver);
        // The dialog is dismissed directly because dismissLoading returns early once isFinishing
        // is true, which is the case during onDestroy.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The menu key is consumed for both down and up events, so subclasses and the framework
        // never receive it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onWxAuthSuccess(String vCode) {
        // An empty code starts no request, and this method does not dismiss the loading dialog
        // that sendWxLoginRequest opened.
        if (!TextUtils.isEmpty(vCode)) {
            doWxLogin(vCode);
        }
    }

    @Override
    public void onWxAuthFail(ACException exception) {
        dismissLoading();
        // Only this one error code shows a toast. Every Wx auth failure still dismisses the
        // loading dialog.
        if (exception.getCode() == -2000000) {
            ACToastUtils.show(this, R.string.wdaccount_wx_not_install);
        }
    }

    /**
     * Starts the Wx login sequence. The spinner shown here stays up until onWxAuthFail or the
     * doWxLogin callbacks dismiss it.
     */
    public void sendWxLoginRequest() {
        showLoading();
        ACWxAuthUtils.startLogin();
    }


    /**
     * 发送短信验证码
     *
     * @param code     用户手机国家代码
     * @param phoneNum 手机号
     * @param scene    场景使用常量
     */
    protected void sendSMSCodeRequest(final String code, final String phoneNum, final int scene,ACRequestInterface callback) {
        // The check helpers show their own toast, so a failed check only needs to hide any spinner
        // and stop. No request is sent.
        if (!checkMediaVerifyValidate(code, phoneNum)) {
            dismissLoading();
            return;
        }
        showLoading();
        // The callback decides what happens after sending. Passing this activity routes the result
        // to onRequestSuccess or onRequestFail, and both of those dismiss the loading dialog.
        VerificationCodeSender.Builder.newBuilder()
                .setContext(this)
                .setCode(code)
                .setPhone(phoneNum)
                .setScene(scene)
                .setCallback(callback)
                .build().sendSmsCodeWithCaptcha();
    }

    /**
     * Checks the country code first and the phone number second, so the user sees at most one
     * toast, for the first problem found.
     */
    private boolean checkMediaVerifyValidate(String code, String phoneNum) {
        if (!checkCountryCode(code)) {
            return false;
        }
        if (!checkPhoneNumber(code, phoneNum)) {
            return false;
        }
        return true;
    }

    /**
     * 发送短信收不到
     *
     * @param code     用户手机国家代码
     * @param phoneNum 手机号
     * @param scene    场景使用常量
     */
    protected void showVoiceMsgDialog(final String code, final String phoneNum, final int scene,ACRequestInterface callback) {

        // Scenes 10 to 14 each record a monitor event when the dialog opens. Any other scene
        // records nothing but still shows the dialog.
        switch (scene) {
            case 11:                         //wx-绑定手机号
                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"WXLOGIN"
                        , "WxLogin-bindPhone-cannotReceive"});
                break;
            case 12:                        //msg-登陆
                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"MSGLOGIN"
                        , "login-MsgCodeLogin-cannotReceive"});
                break;
            case 13:                 //找回密码
                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"FINDPW"
                        , "login-findBackPw-next-SendVerificationCode-confirm-cannotReceive-VoiceCode"});
                break;
            case 14:               //修改密码
                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"CHANGEPW"
                        , "accountManagement-modifyPw-cannotReceive"});
                break;
            case 10:                     //注册验证
                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"REGISTER"
                        , "register-next-SendVerificationCode-confirm-cannotReceive"});
                break;
            default:
                break;
        }
        final Dialog dialog = new CommonDialog.Builder(this).setTitle(R.string.ac_voice_dialog).setMessage(getString(R.string.ac_send_msg))
                .setPositiveButton(getString(R.string.ac_com_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The number is validated again when confirm is pressed. On failure the
                        // check's toast is the only feedback, and no voice code is sent.
                        if (!checkMediaVerifyValidate(code, phoneNum)) {
                            return;
                        }
                        // Uses the same scene mapping as when the dialog opened, with a suffix
                        // recording that the voice code was accepted.
                        switch (scene) {
                            case 11:                         //wx-绑定手机号
                                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"WXLOGIN"
                                        , "WxLogin-bindPhone-cannotReceive-VoiceCode-receive"});
                                break;
                            case 12:                        //msg-登陆
                                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"MSGLOGIN"
                                        , "login-MsgCodeLogin-cannotReceive-VoiceCode-receive"});
                                break;
                            case 13:                 //找回密码
                                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"FINDPW"
                                        , "login-findBackPw-next-SendVerificationCode-confirm-cannotReceive-VoiceCode-receive"});
                                break;
                            case 14:               //修改密码
                                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"CHANGEPW"
                                        , "accountManagement-modifyPw-cannotReceive-VoiceCode-receive"});
                                break;
                            case 10:                     //注册验证
                                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"REGISTER"
                                        , "register-next-SendVerificationCode-confirm-cannotReceive-VoiceCode-receive"});
                                break;
                            default:
                                break;
                        }
                        showLoading();
                        // Voice codes use the same builder as SMS codes and differ only in the
                        // final send call. The given callback receives the result.
                        VerificationCodeSender.Builder.newBuilder()
                                .setContext(ACBaseActivity.this)
                                .setCode(code)
                                .setPhone(phoneNum)
                                .setScene(scene)
                                .setCallback(callback)
                                .build().sendVoiceCodeWithCaptcha();
                    }
                }).setNegativeButton(getString(R.string.ac_com_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only records a monitor event. No request is made.
                        switch (scene) {
                            case 11:                         //wx-绑定手机号
                                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"WXLOGIN"
                                        , "WxLogin-bindPhone-cannotReceive-VoiceCode-cancel"});
                                break;
                            case 12:                        //msg-登陆
                                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"MSGLOGIN"
                                        , "login-MsgCodeLogin-cannotReceive-VoiceCode-cancel"});
                                break;
                            case 13:                 //找回密码
                                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"FINDPW"
                                        , "login-findBackPw-next-SendVerificationCode-confirm-cannotReceive-VoiceCode-cancel"});
                                break;
                            case 14:               //修改密码
                                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"CHANGEPW"
                                        , "accountManagement-modifyPw-cannotReceive-VoiceCode-cancel"});
                                break;
                            case 10:                     //注册验证
                                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"REGISTER"
                                        , "register-next-SendVerificationCode-confirm-cannotReceive-VoiceCode-cancel"});
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
        // The dialog cannot be cancelled, so the user must press confirm or cancel and exactly one
        // monitor event is recorded.
        dialog.setCancelable(false);
        // Showing a dialog on a finishing activity could fail, so nothing is shown in that case.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 登陆成功去除掉activity
     */
    public void loginSuccess() {
        // Sends exit-all-pages before login-success. The exit action finishes this activity and
        // every other ACBaseActivity through mBaseReceiver.
        loginSuccess(new String[]{BroadcastActions.getExitAllPagesAction(this), BroadcastActions.getLoginSuccessAction()});
    }

    /**
     * 登陆成功去除掉activity
     */
    protected void loginSuccess(String[] actions) {
        // Every action is sent as a local broadcast with CATEGORY_DEFAULT. Only the login-success
        // action carries extras.
        for (String action : actions) {
            Intent intent = new Intent();
            intent.setAction(action);
            if (BroadcastActions.getLoginSuccessAction().equals(action)) {
                // The redirect query is attached only when it is non-empty, so receivers see no
                // acLoginRedirectUrl extra rather than an empty one.
                if (!TextUtils.isEmpty(ACUriUtils.getInterceptLoginQuery())) {
                    intent.putExtra("acLoginRedirectUrl", ACUriUtils.getInterceptLoginQuery());
                }
                if (ACRouter.INSTANCE.getParam() != null) {
                    // A Serializable route param travels as an extra. A param that is an ICallback
                    // but not Serializable is called directly with onSuccess(null) instead. Any
                    // other type is dropped.
                    if (ACRouter.INSTANCE.getParam() instanceof Serializable) {
                        intent.putExtra("acRouteParamKey", (Serializable) ACRouter.INSTANCE.getParam());
                    } else if (ACRouter.INSTANCE.getParam() instanceof ICallback) {
                        ICallback callback = (ICallback) ACRouter.INSTANCE.getParam();
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                }
            }
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            mLocalBroadcastManager.sendBroadcast(intent);
        }
        //判断是否需要回传值给父activity
        if (ACRouter.INSTANCE.needResult()) {
            Intent intent = new Intent();
            if (ACRouter.INSTANCE.getParam() instanceof Serializable) {
                intent.putExtra("acRouteParamKey", (Serializable) ACRouter.INSTANCE.getParam());
            }
            setResult(Activity.RESULT_OK, intent);
        }
        // Must run last, because the broadcast and result steps above both read ACRouter's param.
        ACRouter.INSTANCE.clearData();
    }

    /**
     * Default ACRequestInterface handling only hides the spinner. Subclasses override these
     * methods to react to the outcome.
     */
    @Override
    public void onRequestFail(ACException error) {
        dismissLoading();
    }

    @Override
    public void onRequestSuccess() {
        dismissLoading();
    }

    public void dismissLoading() {
        // Both guards avoid touching the dialog's window once the activity is finishing or, from
        // API 17 where isDestroyed exists, already destroyed.
        if (isFinishing()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) return;
        if (mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 显示提示加载对话框
     */
    public void showLoading() {
        showLoading("加载中...");
    }

    /**
     * Uses the same guards as dismissLoading. Calling it again while the dialog is showing just
     * replaces the message.
     */
    public void showLoading(String strTip) {
        if (isFinishing()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) return;
        mLoadingDialog.setMessage(strTip);
        mLoadingDialog.show();
    }

    //*********************************************错误码处理**************************************************

    protected String getErrorDesc(ACException exception) {
        // This overload resolves the description using this activity as context. The next one
        // needs no context and falls back to the caller's default message.
        return ACErrorUtils.getErrorDesc(this, exception);
    }

    protected String getErrorDesc(ACException exception, String defaultMsg) {
        return ACErrorUtils.getErrorDesc(exception, defaultMsg);
    }

    protected boolean isServerControl(ACException exception) {
        if (exception == null) return false;
        // Both bounds are exclusive. For example 30001 and 39999 count as server control, while
        // 30000 and 40000 do not.
        return exception.getCode() > 30000 && exception.getCode() < 40000;
    }

    /**
     * Returns true when the error has been handled here, either by showing UI or by silently
     * absorbing it. Branch order matters: 420006 and 420064 are tested first, then the
     * risk-control pattern, then the server-control range.
     */
    public boolean isRiskyError(ACException exception) {
        if (exception == null) return false;
        if (420006 == exception.getCode()) {
            showSMSLoginProblemDialog();
            return true;
        } else if (420064 == exception.getCode()) {
            showCannotLoginDialog(exception);
            return true;
        } else if (exception.getCode() == -1000000 && -1000000 == exception.getSubCode() && "ACRiskControl".equals(exception.getMessage())
                || exception.getCode() == 50) {
            showVerifyLoginDialog(exception);
            return true;
        } else if (isServerControl(exception)) {
            showServerControl(exception, "");
            return true;
        } else if (exception.getCode() == -1000000 && "ACRiskControl".equals(exception.getMessage())) {
            return true;
        }
        return false;
    }

    /**
     * The exception message is expected to hold ACServiceControlInfo JSON. postSuccessDelay builds
     * exceptions in exactly that shape.
     */
    private void showServerControl(final ACException exception, String loginType) {
        ACServiceControlInfo info = new ACServiceControlInfo();
        try {
            // If parsing throws, info keeps the freshly constructed default object. The branches
            // below then fall through to the dialog with built-in texts.
            info = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(exception.getMessage(), ACServiceControlInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // showType 1 shows a toast and 3 opens the web page. Every other value, including a
        // default object, falls through to the confirm dialog.
        if (info.showType == 1) { // type 1
            //type 1 toast
            ACToastUtils.show(this, info.message);
        } else if (info.showType == 3) {//type 3
            //jump to webview
            Intent intent = new Intent(this, ACWebViewActivity.class);
            intent.putExtra("url", info.url);
            intent.putExtra("loginType", loginType);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing ACWebViewActivity in the task
            // instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            String message = getString(R.string.ac_cannot_login);
            String cancel = getString(R.string.ac_com_cancel);
            String sure = getString(R.string.ac_check_detail);
            // A one-element array gives the click listener an effectively-final holder whose
            // content can still change. If info.url is empty, the raw exception message is used as
            // the page address.
            final String[] urls = {exception.getMessage()};
            if (!TextUtils.isEmpty(info.message)) {
                message = info.message;
            }
            if (!TextUtils.isEmpty(info.cancel)) {
                cancel = info.cancel;
            }
            if (!TextUtils.isEmpty(info.ensure)) {
                sure = info.ensure;
            }
            if (!TextUtils.isEmpty(info.url)) {
                urls[0] = info.url;
            }
            Dialog dialog = new CommonDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ACBaseActivity.this, ACWebViewActivity.class);
                            intent.putExtra("url", urls[0]);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
            // The dialog cannot be cancelled, so the user has to pick one of its two buttons.
            dialog.setCancelable(false);
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    public void showCannotLoginDialog(final ACException exception) {
        // needEnhanceRiskRemind returns false here, so by default the method skips the dialog and
        // opens the check page directly. Subclasses that return true get the dialog.
        if (needEnhanceRiskRemind()) {
            String remindContent;
            if (!TextUtils.isEmpty(exception.getDescription())) {
                remindContent = exception.getDescription();
            } else {
                // Fallback text used when the server sends no description.
                remindContent = "根据《网络安全法》等法律法规要求，请您完成实名认证。请您及时更新或重新下载最新APP版本，点击下方的提交资料，我们将有专人进行审核，感谢您的耐心等待。";
            }
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append(remindContent);
            // The link text is appended after the content, so the span runs from the content
            // length to that length plus the link length. For a 10-character content it covers 10
            // to 16.
            int remindSpanStart = remindContent.length();
            String spanText = "查看规则详情";
            spannableString.append(spanText);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WDUT.trackClickEvent("seeDetail");
                    Intent intent = new Intent(ACBaseActivity.this, ACWebViewActivity.class);
                    // The link opens whatever the exception message holds, used as a page address.
                    intent.putExtra("url", exception.getMessage());
                    ACBaseActivity.this.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    // Removes the underline and draws the link in a fixed ARGB colour instead of
                    // the theme's link colour.
                    ds.setColor(Color.parseColor("#FF4A90E2"));
                }
            }, remindSpanStart, remindSpanStart + spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            alertDialog = new CommunityAlertDialog();
            alertDialog.setContent("", spannableString, "提交材料", "退出登录", false);
            alertDialog.setActionListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDUT.trackClickEvent("submit");
                    try {
                        // Environment 1 and 2 each select their own check page. Every other value
                        // selects the third page.
                        int environment = ThorManager.getInstance().getEnv();
                        String url;
                        if (environment == 1) {
                            url = "http://daily.shop.example/login/check_center.html#/checkTelePhone";
                        } else if (environment == 2) {
                            url = "http://pre.shop.example/login/check_center.html#/checkTelePhone";
                        } else {
                            url = "https://sso.shop.example/login/check_center.html#/checkTelePhone";
                        }
                        Intent intent = new Intent(ACBaseActivity.this, ACWebViewActivity.class);
                        intent.putExtra("url", url);
                        ACBaseActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 退出登录
                    WDUT.trackClickEvent("enhanceQuit");
                    Intent intent = new Intent();
                    // Logging out first finishes every ACBaseActivity through the exit broadcast,
                    // then clears the community route data and routes to the login home.
                    intent.setAction(BroadcastActions.getExitAllPagesAction(v.getContext()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    mLocalBroadcastManager.sendBroadcast(intent);
                    ACCommunityRouter.INSTANCE.clearData();
                    ACCommunityRouter.INSTANCE.routeToLoginHome(v.getContext());
                }
            });
            alertDialog.setCancelable(false);
            if (!isFinishing()) {
                alertDialog.show(getSupportFragmentManager(), "cannotlogin");
                // The exposure event is recorded only when the dialog is actually shown.
                HashMap<String, String> maps = new HashMap<>(1);
                maps.put("popType", "1");
                WDUT.trackExposure(maps, "code", "popExpose");
            }
        } else {
            // Runs without the dialog and uses the same environment-to-page choice as the submit
            // button above.
            int environment = ThorManager.getInstance().getEnv();
            String url;
            if (environment == 1) {
                url = "http://daily.shop.example/login/check_center.html#/checkTelePhone";
            } else if (environment == 2) {
                url = "http://pre.shop.example/login/check_center.html#/checkTelePhone";
            } else {
                url = "https://sso.shop.example/login/check_center.html#/checkTelePhone";
            }
            Intent intent = new Intent(this, ACWebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    public void showVerifyLoginDialog(ACException exception) {
        try {
            // The exception data is cast to String before parsing. A non-String value throws, and
            // the catch below swallows it like any other failure, so nothing is shown.
            ACRiskInfo riskInfo = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson((String) exception.getData(), ACRiskInfo.class);
            if (riskInfo == null) {
                return;
            }
            final String redirectUrl = riskInfo.getRedirect();
            // Sub-code 2, or needEnhanceRiskRemind returning false, skips the dialog and goes
            // straight to the redirect page.
            if (exception.getSubCode() != 2
                    && needEnhanceRiskRemind()) {
                alertDialog = new CommunityAlertDialog();
                alertDialog.setContent("未完成实名认证",
                        "尊敬的用户您好，根据国家《网络安全法》等法律法规要求，请根据页面提示进行实名认证，感谢配合。", "去实名认证",
                        "退出登录", true);
                alertDialog.setActionListeners(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WDUT.trackClickEvent("toIdentify");
                        Intent intent = new Intent(ACBaseActivity.this, ACWebViewActivity.class);
                        intent.putExtra("url", redirectUrl);
                        ACBaseActivity.this.startActivity(intent);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 退出登录
                        WDUT.trackClickEvent("nameQuit");
                        Intent intent = new Intent();
                        intent.setAction(BroadcastActions.getExitAllPagesAction(v.getContext()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        mLocalBroadcastManager.sendBroadcast(intent);
                        ACCommunityRouter.INSTANCE.clearData();
                        ACCommunityRouter.INSTANCE.routeToLoginHome(v.getContext());
                    }
                });
                alertDialog.setCancelable(false);
                // Closing this dialog finishes the activity, unlike the SMS dialogs, whose close
                // button only dismisses the dialog.
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ACBaseActivity.this.finish();
                    }
                });
                if (!isFinishing()) {
                    alertDialog.show(getSupportFragmentManager(), "verify");
                    HashMap<String, String> maps = new HashMap<>(1);
                    maps.put("popType", "2");
                    WDUT.trackExposure(maps, "code", "popExpose");
                }
            } else {
                Intent intent = new Intent(this, ACWebViewActivity.class);
                intent.putExtra("url", redirectUrl);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown for error 420006. Its events use popType 2 for clicks and 4 for exposure, which is how
     * they are told apart from showSMSNotCorrectErrorDialog.
     */
    public void showSMSLoginProblemDialog() {
        alertDialog = new CommunityAlertDialog();
        alertDialog.setContent("验证码错误或已过期", "验证码遇到问题？请反馈给我们", "马上反馈", "", true);
        alertDialog.setCenterText(true);
        alertDialog.setActionListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>(1);
                map.put("popType", 2);
                WDUT.trackClickEvent("toFeed", map);
                Intent intent = new Intent(ACBaseActivity.this, ACWebViewActivity.class);
                intent.putExtra("url", com.jalnelix.android.lib.wdaccount.community.util.FeedbackUrlProvider.getFeedbackUrl(v.getContext()));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ACBaseActivity.this.startActivity(intent);
            }
        }, null);
        alertDialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>(1);
                map.put("popType", 2);
                WDUT.trackClickEvent("close", map);
                // Reads the field at click time. If another dialog has replaced alertDialog in the
                // meantime, that newer dialog is the one dismissed.
                alertDialog.dismissAllowingStateLoss();
            }
        });
        // Unlike the login-blocking dialogs, this one can be cancelled with back or an outside
        // tap.
        alertDialog.setCancelable(true);
        if (!isFinishing()) {
            alertDialog.show(getSupportFragmentManager(), "smsproblem");
            HashMap<String, String> maps = new HashMap<>(1);
            maps.put("popType", "4");
            WDUT.trackExposure(maps, "code", "popExpose");
        }
    }

    /**
     * Same layout and flow as showSMSLoginProblemDialog, but it records popType 1 for clicks and 3
     * for exposure. Both dialogs share the "smsproblem" fragment tag.
     */
    public void showSMSNotCorrectErrorDialog() {
        alertDialog = new CommunityAlertDialog();
        alertDialog.setContent("验证码多次错误，遇到问题了吗", "", "马上反馈", "", true);
        alertDialog.setActionListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>(1);
                map.put("popType", 1);
                WDUT.trackClickEvent("toFeed", map);
                Intent intent = new Intent(ACBaseActivity.this, ACWebViewActivity.class);
                intent.putExtra("url", com.jalnelix.android.lib.wdaccount.community.util.FeedbackUrlProvider.getFeedbackUrl(v.getContext()));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ACBaseActivity.this.startActivity(intent);
            }
        }, null);
        alertDialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>(1);
                map.put("popType", 1);
                WDUT.trackClickEvent("close", map);
                alertDialog.dismissAllowingStateLoss();
            }
        });
        alertDialog.setCancelable(true);
        if (!isFinishing()) {
            alertDialog.show(getSupportFragmentManager(), "smsproblem");
            HashMap<String, String> maps = new HashMap<>(1);
            maps.put("popType", "3");
            WDUT.trackExposure(maps, "code", "popExpose");
        }
    }

    /**
     * 检查电话号码是否正确
     *
     * @param code     用户手机国家代码
     * @param phoneNum 手机号码
     */
    protected boolean checkPhoneNumber(String code, String phoneNum) {
        // An empty country code is reported with its own toast before the number is looked at.
        if (TextUtils.isEmpty(code)) {
            ACToastUtils.show(ACBaseActivity.this, R.string.ac_warn_country_code_error);
            return false;
        } else if (TextUtils.isEmpty(phoneNum)
                || (code.equals("86") && (phoneNum.length() != 11 || !phoneNum.substring(0, 1).equals("1")))) {
            ACToastUtils.show(ACBaseActivity.this, R.string.ac_phonenum_format_error);
            return false;
        }
        return true;
    }

    /**
     * 检查手机号码响应的国家请求否正确
     */
    protected boolean checkCountryCode(String code) {
        // Any code that CountryCodeUtils does not recognise is rejected with a fixed toast.
        // checkMediaVerifyValidate runs this check before checkPhoneNumber.
        if (!CountryCodeUtils.isKnownCode(code)) {
            ACToastUtils.show(ACBaseActivity.this, "国家代码无效");
            return false;
        }

        return true;
    }


    private void doWxLogin(String vCode) {
        // Shows the spinner again for the network request. Every path in the callbacks below
        // dismisses it.
        showLoading();
        ACWxLoginRequest request = new ACWxLoginRequest();
        request.vCode = vCode;
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String data) {
                // Records a login success event through the tracker, then a monitor event, before
                // any server-control handling runs.
                LoginTracker.trackLoginFailure("login", "loginSuccess", "", "wx", null);
                ACMonitorManager.INSTANCE.getMonitor().record(new String[]{"WXLOGIN", "WxLoginSuccess"});
                // A true result means the server-control UI has taken over, so the login does not
                // finish. The spinner is hidden and the method stops here.
                if (postSuccessDelay(data, "wx")) {
                    dismissLoading();
                    return;
                }
                // The host's page-event callback runs first. The login only completes, and the
                // pages are only closed, once it reports onTaskFinish.
                ACConfig.getInstance().getPageEventCallback().onLoginSuccess(new ACMasterMsgCallback() {
                    @Override
                    public void onTaskFinish() {
                        dismissLoading();
                        // The Wx listener is cleared before loginSuccess broadcasts the exit
                        // action and the pages start closing.
                        ACWxAuthUtils.clearListener();
                        loginSuccess();
                    }
                });
            }

            @Override
            public void onError(ACException exception) {
                LoginTracker.trackLoginFailure("login", "loginFailed", String.valueOf(exception.getDescription()), "wx", exception);
                // The base callback's error handling runs first. processWxErrorInner, empty by
                // default, then lets subclasses react.
                super.onError(exception);
                dismissLoading();
                processWxErrorInner(exception);
            }
        });
    }

    /**
     * Returns true only when the response carries serverControlInfo whose showType is not 1,
     * meaning login should pause behind the server-control UI. A missing key, a null map, a null
     * info or any parse failure returns false, and login continues.
     */
    public boolean postSuccessDelay(String data, String loginType) {
        try {
            ACJsonConvertManager jsonConverter = ACJsonConvertManager.INSTANCE;
            Map map = Map.class.cast(jsonConverter.getJsonConverter().fromJson(data, Map.class));
            if (map == null) return false;
            if (map.containsKey("serverControlInfo")) {
                // The nested value is serialised again and parsed into the typed class. It is then
                // wrapped as the message of an ACException with code 0, because showServerControl
                // reads its JSON from there.
                ACServiceControlInfo info = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(map.get("serverControlInfo")), ACServiceControlInfo.class);
                ACException e = new ACException(0, ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(info));
                // The UI is shown before the result is decided. A showType 1 toast therefore
                // appears and login still continues.
                showServerControl(e, loginType);
                if (info != null) {
                    boolean result = true;
                    if (info.showType == 1) {
                        //type 1 toast
                        result = false;
                    }
                    if (result) {
                        LoginTracker.trackLoginFailure("login", "postSuccessDelay", "true", null, e);
                    }
                    return result;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the login-exception request without showing the spinner. The caller's callback handles
     * both the result and any loading state.
     */
    protected void requestLoginException(ACINetworkRawCallback callback) {
        ACLoginExceptionRequest request = new ACLoginExceptionRequest();
        ACThorClient.INSTANCE.execute(request, callback);
    }

    /**
     * Hook for subclasses, called after a failed Wx login once the spinner has been hidden. It
     * does nothing by default.
     */
    public void processWxErrorInner(ACException exception) {

    }

    /**
     * Chooses between the enhanced dialogs and the direct-to-page paths in showCannotLoginDialog
     * and showVerifyLoginDialog. Subclasses return true to get the dialogs.
     */
    public boolean needEnhanceRiskRemind() {
        return false;
    }

}
