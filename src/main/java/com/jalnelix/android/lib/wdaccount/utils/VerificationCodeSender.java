/*
 * Requests a phone verification code by SMS or by voice, and retries through an image captcha or a
 * web slide check when the server answers with certain error codes. A Builder supplies the phone,
 * code, scene and callback. Each of the four send methods builds a request, sets its scene and
 * action from the scene constant, and runs it through ACThorClient. On error, handleError decides
 * whether a check dialog takes over. The dialog's answer is saved in fields and the same channel
 * is requested again, chosen by sendType, which each send method records first. The callback hears
 * success, or hears failure only when no dialog took over.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import android.content.Context;

import com.fenvolin.lib.captcha.WebCodeVerifyDialog;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACSMSCodeRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACVoiceCodeRequest;
import com.jalnelix.android.lib.wdaccount.core.utils.ACLogUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACBaseActivity;
import com.jalnelix.android.lib.wdaccount.ui.view.CaptchaDialog;

import org.json.JSONObject;

public class VerificationCodeSender {

    /**
     * The send types are stored in sendType so that a dialog answer resends through the same
     * channel: SMS for 1 and voice for any other value.
     */
    public static final int SEND_TYPE_SMS = 1;
    public static final int SEND_TYPE_VOICE = 2;

    /**
     * The scene constants pick the request scene string, the action and the monitor event names.
     * Scenes 12 and 15 have no case in applyScene, so they fall to "APPRegister". Scenes 14 and 15
     * report no monitor events in handleError or in the dialogs.
     */
    public static final int SCENE_REGISTER = 10;
    public static final int SCENE_BIND = 11;
    public static final int SCENE_MSG_LOGIN = 12;
    public static final int SCENE_FIND_PASSWORD = 13;
    public static final int SCENE_RECOVER_PASSWORD = 14;
    public static final int SCENE_OTHER = 15;

    /**
     * Each send method sets this before its request goes out, and the dialog listeners read it to
     * choose which method to call again.
     */
    private int sendType;

    /**
     * Used to build dialogs and to show or hide loading. Those steps only run when the context is
     * an ACBaseActivity.
     */
    private Context context;

    /**
     * Filled only by a CaptchaDialog confirm, and sent only by the two WithCaptcha methods.
     */
    private String captchaSession;
    private String captchaAnswer;

    private String code;
    private String phone;

    /**
     * Filled from a successful web check ("appid", "ticket", "randstr") and sent only by
     * sendSmsCode and sendVoiceCode. They are null on a first call and stay set afterwards, so
     * later plain calls on the same instance send them again.
     */
    private String slideAppId;
    private String slideTicket;
    private String slideRandStr;

    //场景
    private int scene;

    /**
     * May be null, and every use checks it first.
     */
    private ACRequestInterface callback;

    /**
     * Copies the builder's values. The captcha fields, the slide fields and sendType start unset.
     */
    public VerificationCodeSender(Builder builder) {
        context = builder.context;
        code = builder.code;
        phone = builder.phone;
        scene = builder.scene;
        callback = builder.callback;

        // Without a caller context, the one from ACLogUtils is used. Unless that is an
        // ACBaseActivity, the 430001 and 430003 branches return false and no dialog is shown.
        if (context == null) {
            context = ACLogUtils.getContext();
        }
    }

    /**
     * Maps scene to the server scene string: 10 becomes "APPRegister", 11 becomes "APPBind", 13
     * and 14 become "APPRecoverPassWord", and any other value, including 0, 12 and 15, becomes
     * "APPRegister". A null request is ignored.
     */
    private void applyScene(ACVoiceCodeRequest request) {
        if (request == null) {
            return;
        }
        switch (scene) {
            case SCENE_REGISTER:
                request.scene = "APPRegister";
                break;
            case SCENE_BIND:
                request.scene = "APPBind";
                break;
            case SCENE_FIND_PASSWORD:
            case SCENE_RECOVER_PASSWORD:
                request.scene = "APPRecoverPassWord";
                break;
            default:
                request.scene = "APPRegister";
                break;
        }
    }

    /**
     * Applies the same table as the voice overload, to the SMS request type.
     */
    private void applyScene(ACSMSCodeRequest request) {
        if (request == null) {
            return;
        }
        switch (scene) {
            case SCENE_REGISTER:
                request.scene = "APPRegister";
                break;
            case SCENE_BIND:
                request.scene = "APPBind";
                break;
            case SCENE_FIND_PASSWORD:
            case SCENE_RECOVER_PASSWORD:
                request.scene = "APPRecoverPassWord";
                break;
            default:
                request.scene = "APPRegister";
                break;
        }
    }

    /**
     * 短信验证码获取
     */
    public void sendSmsCode() {
        // Recorded first, so that a dialog opened from this request's error resends by SMS.
        sendType = SEND_TYPE_SMS;
        ACSMSCodeRequest sendSMSCode = new ACSMSCodeRequest();
        sendSMSCode.code = code;
        sendSMSCode.phone = phone;
        // These stay null until a web slide check succeeds. The resend after a check carries its
        // ticket here.
        sendSMSCode.slideImageAppId = slideAppId;
        sendSMSCode.slideTicket = slideTicket;
        sendSMSCode.slideRandStr = slideRandStr;
        applyScene(sendSMSCode);
        // Only the register and bind scenes set an action. Other scenes leave the request's action
        // at its default.
        switch (scene) {
            case SCENE_REGISTER:
                sendSMSCode.action = "register";
                break;
            case SCENE_BIND:
                sendSMSCode.action = "bind";
        }
        // The result comes back through this callback and not through the method's return.
        ACThorClient.INSTANCE.execute(sendSMSCode, new ACINetworkRawCallback() {

            @Override
            public void onSuccess(String obj) {
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }

            @Override
            public void onError(ACException exception) {
                // The base handler runs before the dialog decision.
                super.onError(exception);
                // True means a dialog took over. Loading is hidden while the user answers, and the
                // callback is not told now; it hears the result of the later resend instead.
                if (handleError(exception)) {
                    //新的弹窗
                    if (context != null && context instanceof ACBaseActivity && !((ACBaseActivity) context).isFinishing()) {
                        ((ACBaseActivity) context).dismissLoading();
                    }
                } else {
                    // Failure reaches the caller only for codes that handleError does not take, or
                    // when the guard inside it returns false.
                    if (callback != null) {
                        callback.onRequestFail(exception);
                    }
                }
            }
        });
    }

    /**
     * 语音验证码获取
     */
    public void sendVoiceCode() {
        // Mirrors sendSmsCode. Here sendType 2 makes dialog answers resend by voice.
        sendType = SEND_TYPE_VOICE;
        final ACVoiceCodeRequest voiceCode = new ACVoiceCodeRequest();
        voiceCode.phone = phone;
        voiceCode.code = code;
        voiceCode.slideImageAppId = slideAppId;
        voiceCode.slideTicket = slideTicket;
        voiceCode.slideRandStr = slideRandStr;
        applyScene(voiceCode);
        switch (scene) {
            case SCENE_REGISTER:
                voiceCode.action = "register";
                break;
            case SCENE_BIND:
                voiceCode.action = "bind";
        }
        ACThorClient.INSTANCE.execute(voiceCode, new ACINetworkRawCallback() {

            @Override
            public void onSuccess(String obj) {
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }

            @Override
            public void onError(ACException exception) {
                super.onError(exception);
                // True hands control to the dialog, as in the SMS path.
                if (handleError(exception)) {
                    //新的弹窗
                    if (context != null && context instanceof ACBaseActivity && !((ACBaseActivity) context).isFinishing()) {
                        ((ACBaseActivity) context).dismissLoading();
                    }
                } else {
                    if (callback != null) {
                        callback.onRequestFail(exception);
                    }
                }
            }
        });
    }

    /**
     * 短信验证码获取 captcha
     */
    public void sendSmsCodeWithCaptcha() {
        // Differs from sendSmsCode only in sending the captcha session and answer instead of the
        // slide fields. It is called again from the CaptchaDialog confirm.
        sendType = SEND_TYPE_SMS;
        ACSMSCodeRequest sendSMSCode = new ACSMSCodeRequest();
        sendSMSCode.code = code;
        sendSMSCode.phone = phone;
        sendSMSCode.captchaSession = captchaSession;
        sendSMSCode.captchaAnswer = captchaAnswer;
        applyScene(sendSMSCode);
        switch (scene) {
            case SCENE_REGISTER:
                sendSMSCode.action = "register";
                break;
            case SCENE_BIND:
                sendSMSCode.action = "bind";
        }
        ACThorClient.INSTANCE.execute(sendSMSCode, new ACINetworkRawCallback() {

            @Override
            public void onSuccess(String obj) {
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }

            @Override
            public void onError(ACException exception) {
                super.onError(exception);
                // A wrong answer comes back as 430002, which reopens the captcha. This repeats
                // until the send succeeds, another error arrives or the user cancels.
                if (handleError(exception)) {
                    //新的弹窗
                    if (context != null && context instanceof ACBaseActivity && !((ACBaseActivity) context).isFinishing()) {
                        ((ACBaseActivity) context).dismissLoading();
                    }
                } else {
                    if (callback != null) {
                        callback.onRequestFail(exception);
                    }
                }
            }
        });
    }

    /**
     * 语音验证码获取
     */
    public void sendVoiceCodeWithCaptcha() {
        // Voice counterpart of sendSmsCodeWithCaptcha, sending the captcha session and answer.
        sendType = SEND_TYPE_VOICE;
        final ACVoiceCodeRequest voiceCode = new ACVoiceCodeRequest();
        voiceCode.phone = phone;
        voiceCode.code = code;
        voiceCode.captchaSession = captchaSession;
        voiceCode.captchaAnswer = captchaAnswer;
        applyScene(voiceCode);
        switch (scene) {
            case SCENE_REGISTER:
                voiceCode.action = "register";
                break;
            case SCENE_BIND:
                voiceCode.action = "bind";
        }
        ACThorClient.INSTANCE.execute(voiceCode, new ACINetworkRawCallback() {

            @Override
            public void onSuccess(String obj) {
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }

            @Override
            public void onError(ACException exception) {
                super.onError(exception);
                if (handleError(exception)) {
                    //新的弹窗
                    if (context != null && context instanceof ACBaseActivity && !((ACBaseActivity) context).isFinishing()) {
                        ((ACBaseActivity) context).dismissLoading();
                    }
                } else {
                    if (callback != null) {
                        callback.onRequestFail(exception);
                    }
                }
            }
        });
    }

    /**
     * Returns true when the error is answered by a dialog. Code 430001 opens the image captcha,
     * 430002 reopens it and toasts the error, 430003 opens the web slide check, and 430004 reopens
     * it and toasts the error. Each of these reports a monitor event for scenes 10 to 13. Any
     * other code returns false. Example: code 430003 in scene 11 reports the WXLOGIN slide event,
     * then shows the web dialog if the context is a live ACBaseActivity.
     */
    private boolean handleError(ACException exception) {
        if (exception.getCode() == 430001) {
            //图形验证
            switch (scene) {
                case SCENE_REGISTER:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"REGISTER", "register-next-GraphicVerificationCode"});
                    break;
                case SCENE_BIND:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-GraphicVerificationCode"});
                    break;
                case SCENE_MSG_LOGIN:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-GraphicVerificationCode"});
                    break;
                case SCENE_FIND_PASSWORD:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"FINDPW", "login-findBackPw-next-GraphicVerificationCode"});
                    break;
            }
            // Returns false when the dialog cannot be shown (null exception message, or the
            // context is not a live ACBaseActivity), so the callback hears the failure.
            if (exception.getMessage() == null || !(context instanceof ACBaseActivity)
                    || ((ACBaseActivity) context).isFinishing()) {
                return false;
            }
            showCaptchaDialog(exception);
            return true;
        } else if (exception.getCode() == 430002) {
            //图形验证码错误
            showCaptchaDialog(exception);
            // The toast shows the server's error text after the dialog is asked to show. This
            // branch has no context guard and returns true, so the callback is not told.
            ACToastUtils.show(context, ACErrorUtils.getErrorDesc(context, exception));
            switch (scene) {
                case SCENE_REGISTER:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"REGISTER", "register-next-GraphicVerificationCode-CodeError"});
                    break;
                case SCENE_BIND:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-GraphicVerificationCode-CodeError"});
                    break;
                case SCENE_MSG_LOGIN:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-GraphicVerificationCode-CodeError"});
                    break;
                case SCENE_FIND_PASSWORD:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"FINDPW", "login-findBackPw-next-GraphicVerificationCode-CodeError"});
                    break;
            }
            return true;
        } else if (exception.getCode() == 430003) {
            //滑动验证码
            switch (scene) {
                case SCENE_REGISTER:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"REGISTER", "register-next-SlideVerificationCode"});
                    break;
                case SCENE_BIND:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-SlideVerificationCode"});
                    break;
                case SCENE_MSG_LOGIN:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-SlideVerificationCode"});
                    break;
                case SCENE_FIND_PASSWORD:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"FINDPW", "login-findBackPw-next-SlideVerificationCode"});
                    break;
            }
            // Same guard as for 430001: without a message or a live ACBaseActivity, the error goes
            // to the callback.
            if (exception.getMessage() == null || !(context instanceof ACBaseActivity)
                    || ((ACBaseActivity) context).isFinishing()) {
                return false;
            }
            showWebCodeVerify(exception);
            return true;
        } else if (exception.getCode() == 430004) {
            //滑动验证码错误
            showWebCodeVerify(exception);
            // As with 430002, this branch returns true with no context guard.
            ACToastUtils.show(context, ACErrorUtils.getErrorDesc(context, exception));
            switch (scene) {
                case SCENE_REGISTER:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"REGISTER", "register-next-SlideVerificationCode-CodeError"});
                    break;
                case SCENE_BIND:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-SlideVerificationCode-CodeError"});
                    break;
                case SCENE_MSG_LOGIN:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-SlideVerificationCode-CodeError"});
                    break;
                case SCENE_FIND_PASSWORD:
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"FINDPW", "login-findBackPw-next-SlideVerificationCode-CodeError"});
                    break;
            }
            return true;
        }
        // Any other code leaves the failure to the callback.
        return false;
    }

    /**
     * Builds a WebCodeVerifyDialog from exception.getData() as text, or from null when there is no
     * data. Nothing happens when the exception or its message is null. The listener saves the
     * check result and resends on the recorded channel.
     */
    private void showWebCodeVerify(final ACException exception) {
        if (exception != null && exception.getMessage() != null) {
            Object codeUrlString = exception.getData();
            WebCodeVerifyDialog verifyDialog = new WebCodeVerifyDialog(context, codeUrlString != null ? codeUrlString.toString() : null);
            verifyDialog.setWebVerifyListener(new WebCodeVerifyDialog.ACWebVerifyListener() {
                @Override
                public void onVerifyCallback(JSONObject jsonObject) {
                    // A "ret" of 0 means success, and a missing "ret" reads as -1 and takes the
                    // other branch. The monitor events here reuse the GraphicVerificationCode
                    // names.
                    if (jsonObject.optInt("ret", -1) == 0) {
                        switch (scene) {
                            case SCENE_REGISTER:
                                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"REGISTER", "register-next-GraphicVerificationCode-confirm"});
                                break;
                            case SCENE_BIND:
                                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-GraphicVerificationCode-confirm"});
                                break;
                            case SCENE_MSG_LOGIN:
                                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-GraphicVerificationCode-confirm"});
                                break;
                            case SCENE_FIND_PASSWORD:
                                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"FINDPW", "login-findBackPw-next-GraphicVerificationCode-confirm"});
                                break;
                        }

                        //校验成功
                        slideAppId = jsonObject.optString("appid");
                        // optString gives an empty string for a missing key, so the resend carries
                        // empty values rather than null.
                        slideTicket = jsonObject.optString("ticket");
                        slideRandStr = jsonObject.optString("randstr");

                        // Loading comes back on because the onError path hid it when the dialog
                        // opened.
                        if (context instanceof ACBaseActivity) {
                            ((ACBaseActivity) context).showLoading();
                        }

                        // A further 430003 or 430004 on this resend opens the web check again.
                        if (sendType == SEND_TYPE_SMS) {
                            sendSmsCode();
                        } else {
                            sendVoiceCode();
                        }

                    } else {
                        // A failed or cancelled check only reports the event. Nothing is resent
                        // and the callback is not called.
                        switch (scene) {
                            case SCENE_REGISTER:
                                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"REGISTER", "register-next-GraphicVerificationCode-cancel"});
                                break;
                            case SCENE_BIND:
                                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-GraphicVerificationCode-cancel"});
                                break;
                            case SCENE_MSG_LOGIN:
                                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-GraphicVerificationCode-cancel"});
                                break;
                            case SCENE_FIND_PASSWORD:
                                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"FINDPW", "login-findBackPw-next-GraphicVerificationCode-cancel"});
                                break;
                        }
                    }
                }
            });
            verifyDialog.setCancelable(false);
            // The dialog is built either way, but shown only over a live ACBaseActivity.
            if (context != null && context instanceof ACBaseActivity && !((ACBaseActivity) context).isFinishing()) {
                verifyDialog.show();
            }
        }
    }

    /**
     * Builds a CaptchaDialog with a title from resources and the exception message as its error
     * text. Confirm stores the session and answer, then resends through the WithCaptcha method for
     * the recorded channel. Nothing happens when the exception or its message is null.
     */
    private void showCaptchaDialog(final ACException exception) {
        if (exception != null && exception.getMessage() != null) {
            final CaptchaDialog captchaDialog = new CaptchaDialog(context);
            captchaDialog.setMessage(context.getString(R.string.ac_pvc_input_title));
            captchaDialog.setErrorMessage(exception.getMessage());
            captchaDialog.setListener(new CaptchaDialog.CaptchaListener() {
                @Override
                public void onConfirm(String session, String answer) {
                    switch (scene) {
                        case SCENE_REGISTER:
                            ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"REGISTER", "register-next-GraphicVerificationCode-confirm"});
                            break;
                        case SCENE_BIND:
                            ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-GraphicVerificationCode-confirm"});
                            break;
                        case SCENE_MSG_LOGIN:
                            ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-GraphicVerificationCode-confirm"});
                            break;
                        case SCENE_FIND_PASSWORD:
                            ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"FINDPW", "login-findBackPw-next-GraphicVerificationCode-confirm"});
                            break;
                    }
                    //设置session
                    captchaSession = session;
                    // Stored in fields because the WithCaptcha methods read them from the
                    // instance, not from parameters.
                    captchaAnswer = answer;
                    if (context instanceof ACBaseActivity) {
                        ((ACBaseActivity) context).showLoading();
                    }
                    // Switches to the WithCaptcha methods, which send the session and answer
                    // instead of the slide fields.
                    if (sendType == SEND_TYPE_SMS) {
                        sendSmsCodeWithCaptcha();
                    } else {
                        sendVoiceCodeWithCaptcha();
                    }
                }

                @Override
                public void onCancel() {
                    // Cancel only reports the event. Loading was already hidden and the callback
                    // is not told.
                    switch (scene) {
                        case SCENE_REGISTER:
                            ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"REGISTER", "register-next-GraphicVerificationCode-cancel"});
                            break;
                        case SCENE_BIND:
                            ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-GraphicVerificationCode-cancel"});
                            break;
                        case SCENE_MSG_LOGIN:
                            ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-GraphicVerificationCode-cancel"});
                            break;
                        case SCENE_FIND_PASSWORD:
                            ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"FINDPW", "login-findBackPw-next-GraphicVerificationCode-cancel"});
                            break;
                    }
                }
            });
            captchaDialog.setCancelable(false);
            if (context != null && context instanceof ACBaseActivity && !((ACBaseActivity) context).isFinishing()) {
                captchaDialog.show();
            }
        }
    }

    /**
     * Each setter returns the builder for chaining. An unset scene stays 0, which maps to
     * "APPRegister", sets no action and reports no monitor events.
     */
    public static class Builder {

        private Context context;

        private String code;
        private String phone;

        //场景
        private int scene;

        private ACRequestInterface callback;

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setScene(int scene) {
            this.scene = scene;
            return this;
        }

        public Builder setCallback(ACRequestInterface callback) {
            this.callback = callback;
            return this;
        }

        /**
         * A null context is filled in by the constructor, not here.
         */
        public VerificationCodeSender build() {
            return new VerificationCodeSender(this);
        }

    }
}
