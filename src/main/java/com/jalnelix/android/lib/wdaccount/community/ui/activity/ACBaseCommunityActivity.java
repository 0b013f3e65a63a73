/*
 * Base activity for community login screens that runs QQ and Weibo login, forwards their activity
 * results, and routes each login outcome. A subclass calls sendTxLoginRequest or
 * sendWeiboLoginRequest. That call shows loading and stores a fresh manager, and onActivityResult
 * later hands results to that manager. The manager answers through the TxLoginListener and
 * WeiboLoginCallback methods here. On success, postSuccessDelay records which login type was used
 * in preferences and either saves or clears the remembered last user. On failure, the per-channel
 * error handlers report to the monitor, open the phone binding or password reset page, or show a
 * toast.
 */
package com.jalnelix.android.lib.wdaccount.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.core.utils.ACWxAuthUtils;
import com.jalnelix.android.lib.wdaccount.community.util.LoginTracker;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;
import com.jalnelix.android.lib.wdaccount.core.utils.ACLogUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.PrefUtils;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.qq.QQLoginManager;
import com.jalnelix.android.lib.wdaccount.qq.TxLoginListener;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACBaseActivity;
import com.jalnelix.android.lib.wdaccount.utils.AccountConstants;
import com.jalnelix.android.lib.wdaccount.weibo.WeiboAuthManager;
import com.jalnelix.android.lib.wdaccount.weibo.WeiboLoginCallback;

import melrelor.qqlogin.QqLoginHelper;
import melrelor.weibologin.WeiboLoginHelper;

public abstract class ACBaseCommunityActivity extends ACBaseActivity implements TxLoginListener, WeiboLoginCallback {
    /**
     * Null until the first sendTxLoginRequest; replaced on each request. onActivityResult forwards
     * results only while it is non-null.
     */
    QQLoginManager txHelper;
    /**
     * Null until the first sendWeiboLoginRequest; replaced on each request, like txHelper.
     */
    WeiboAuthManager weiboHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as the listener for wx auth results. The wx error handler clears
        // it before leaving for the binding or reset page.
        ACWxAuthUtils.setListener(this);
    }

    public void sendTxLoginRequest() {
        // Loading stays visible until one of the auth-fail, login-fail or login-success callbacks
        // dismisses it.
        showLoading();
        txHelper = new QQLoginManager(this);
        txHelper.setTxListener(this);
        txHelper.login(this);
    }

    /**
     * 微博登陆授权
     */
    public void sendWeiboLoginRequest() {
        showLoading();
        // Each request builds a new manager, so only the latest one receives later activity
        // results.
        weiboHelper = new WeiboAuthManager(this);
        weiboHelper.setLoginCallback(this);
        weiboHelper.startLogin(this);
    }

    @Override
    public void onTxAuthSuccess(String openIdAndToken) {
        // Auth success only logs. Loading remains until onTxLoginSuccess or onTxLoginFail runs.
        QqLoginHelper.logger.d("QQ auth success!");
    }

    @Override
    public void onTxAuthFail() {
        dismissLoading();
    }

    @Override
    public void onTxLoginSuccess(String token) {
        // postSuccessDelay also stores the "qq" login type and clears the last-user info. When it
        // returns true, only the loading view is dismissed. When it returns false, loginSuccess
        // runs after the page event callback reports its task finished.
        if (postSuccessDelay(token, "qq")) {
            dismissLoading();
        } else {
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
    public void onTxLoginFail(ACException e) {
        dismissLoading();
        // Loading is dismissed first, so the error handler's toast or page change is not covered
        // by the loading view.
        processTxErrorInner(e);
    }

    /**
     * 登录授权成功
     */
    @Override
    public void onWeiboAuthSuccess() {
        // Weibo auth success only logs; the loading view is left for the login callbacks to
        // dismiss.
        WeiboLoginHelper.logger.d("weibo auth success!");
    }

    /**
     * 登录授权失败
     */
    @Override
    public void onWeiboAuthFail() {
        dismissLoading();
    }

    @Override
    public void onWeiboLoginSuccess(String token) {
        // Same two-way split as the QQ path, with "weibo" recorded as the login type.
        if (postSuccessDelay(token, "weibo")) {
            dismissLoading();
        } else {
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
    public void onWeiboLoginFail(ACException e, String uid, String loginToken) {
        dismissLoading();
        // uid and loginToken are passed through so the binding page can receive them on the 420097
        // path.
        processWbErrorInner(e, uid, loginToken);
    }

    /**
     * 当执行授权或登陆 activity 执行完时获得登陆的授权回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**qq授权处理**/
        if (txHelper != null) {
            // Both non-null managers receive every result; this method does no requestCode
            // filtering itself.
            txHelper.handleActivityResult(requestCode, resultCode, data);
        }
        /**微博授权处理**/
        if (weiboHelper != null) {
            weiboHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }


    @Override
    public boolean postSuccessDelay(String token, String type) {
        // Passes a null subType, so a "bind" type reaching this overload is recorded as 0x8002.
        return postSuccessDelay(token, type, null);
    }

    /**
     * @param subType       二级类型
     */
    public boolean postSuccessDelay(String token, String type, String subType) {
        // The parent's result is returned unchanged. A false result is tracked, but the login type
        // and last-user data are still written below.
        boolean flag = super.postSuccessDelay(token, type);
        if (!flag) {
            LoginTracker.trackLoginFailure("login", "postSuccessDelay", "false", null, null);
        }
        // 0x8002 is kept for "phone" and any unlisted type. For example, "qq" gives 0x8004 and
        // clears the last user, while "sms" gives 0x8001 and saves it. The third-party and
        // one-click types clear the last user; the other types save it.
        int loginType = 0x8002;
        if ("wx".equals(type)) {
            loginType = 0x8003;
            cleanLastUserInfo();
        } else if ("qq".equals(type)) {
            loginType = 0x8004;
            cleanLastUserInfo();
        } else if ("weibo".equals(type)) {
            loginType = 0x8005;
            cleanLastUserInfo();
        } else if ("oneclick".equals(type)) {
            loginType = 0x8006;
            cleanLastUserInfo();
        } else if ("sms".equals(type)) {
            loginType = 0x8001;
            saveLastUserInfo();
        } else if ("phone".equals(type)) {
            saveLastUserInfo();
        } else if ("bind".equals(type)) {
            loginType = handleLoginTypeWithSubType(subType);
            saveLastUserInfo();
        } else {
            saveLastUserInfo();
        }
        // Written on every call, overwriting the previous value.
        PrefUtils.put("community_login_type", loginType);

        return flag;
    }


    /**
     * Maps the second-level type of a "bind" login. For example, "weibo" gives 0x8005, while null
     * or any other value gives 0x8002.
     */
    private int handleLoginTypeWithSubType(String subType) {
        int loginType;
        if ("wx".equals(subType)) {
            loginType = 0x8003;
        } else if ("qq".equals(subType)) {
            loginType = 0x8004;
        } else if ("weibo".equals(subType)) {
            loginType = 0x8005;
        } else {
            loginType = 0x8002;
        }
        return loginType;
    }

    /**
     * Copies the current account's phone, nickname and head URL into preferences for later display
     * as the last user.
     */
    private void saveLastUserInfo() {
        ACUserInfoResponse userInfo = ACHelper.loadUserInfo();
        ACLoginInfo loginInfo  = ACHelper.loadLoginInfo();
        // Nothing is written unless both the nickname and the phone are non-empty; the head URL is
        // stored even when empty.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickname()) && !TextUtils.isEmpty(loginInfo.getPhone())) {
            PrefUtils.put("last_user_phone", loginInfo.getPhone());
            PrefUtils.put("last_user_name", userInfo.getNickname());
            PrefUtils.put("last_user_head", userInfo.getHeadurl());
        }
    }

    /**
     * Overwrites the three keys with empty strings instead of removing them.
     */
    private void cleanLastUserInfo() {
        PrefUtils.put("last_user_phone", "");
        PrefUtils.put("last_user_name", "");
        PrefUtils.put("last_user_head", "");
    }

    @Override
    public void processWxErrorInner(ACException e) {

        // Risky errors are checked first, so a risky error never reaches the binding, reset or
        // toast branches below.
        final int errorCode = e.getCode();
        String errMsg  = e.getMessage();
        if (isRiskyError(e)) {
            // The verification report is sent only when the code is not 420064 and the error is
            // not server-controlled.
            if(e.getCode()==420064 || isServerControl(e)){
            }else {
                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WXLOGIN", "WxLogin-AlreadybindPhone-risk-Verification"});
            }
        } else {
            // 跳转到绑定手机的页面
            if (errorCode == 420017) {
                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WXLOGIN", "WxLogin-bindPhonePage"});
                // The wx listener is cleared before leaving this screen for the binding page.
                ACWxAuthUtils.clearListener();
                // Forwards the caller's last_agree_privacy extra, which defaults to false when it
                // is absent or the intent is null.
                boolean last_agree_privacy = false;
                if (getIntent() != null) {
                    last_agree_privacy = getIntent().getBooleanExtra("last_agree_privacy", false);
                }
                Intent intent = new Intent(this, ACPhoneMiddleCommunityActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing ACPhoneMiddleCommunityActivity on
                // the back stack instead of stacking another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("bind_type", "wx");
                intent.putExtra("last_agree_privacy", last_agree_privacy);
                // The exception message is handed to the binding page as its "session" extra.
                intent.putExtra("session", errMsg);
                startActivity(intent);
            } else if (errorCode == 44020) {
                //强制重置密码
                ACWxAuthUtils.clearListener();
                // The wx listener is also cleared before opening the password reset page.
                handleForceRestPWD();
            } else {
                if (errorCode == 91130) {
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WXLOGIN", "WxLogin-AlreadybindPhone-risk-ForbidLoginToast"});
                } else {
                    // The reason comes only from the sign of the code. For example, a code of 0 or
                    // -1 gives "networkProblem", and 500 gives "serviceException".
                    String errReason = "networkProblem";
                    if (errorCode > 0) {
                        errReason = "serviceException";
                    }
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WXLOGIN", "WxLogin-CannotLoginToast", errReason});
                }
                // Shown both for 91130 and for every other non-risky code that was not routed to
                // another page.
                ACToastUtils.show(this, getErrorDesc(e));
            }
        }
    }

    /**
     * Same routing as the wx handler, but for the QQ channel. The binding page is opened on code
     * 420098, and the wx listener is not cleared.
     */
    private void processTxErrorInner(ACException e) {

        final int errorCode = e.getCode();
        String errMsg = e.getMessage();
        if (isRiskyError(e)) {
            if(e.getCode()==420064 || isServerControl(e)){
            }else {
                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"QQLOGIN", "QQLogin-AlreadybindPhone-risk-Verification"});
            }
        } else {
            // 跳转到绑定手机的页面
            if (errorCode == 420098) {
                boolean last_agree_privacy = false;
                if (getIntent() != null) {
                    last_agree_privacy = getIntent().getBooleanExtra("last_agree_privacy", false);
                }
                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"QQLOGIN", "QQLogin-bindPhonePage"});
                Intent intent = new Intent(this, ACPhoneMiddleCommunityActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("bind_type", "qq");
                intent.putExtra("last_agree_privacy", last_agree_privacy);
                intent.putExtra("session", errMsg);
                startActivity(intent);
            } else if (errorCode == 44020) {
                //强制重置密码
                handleForceRestPWD();
            } else {
                if (errorCode == 91130) {
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"QQLOGIN", "QQLogin-AlreadybindPhone-risk-ForbidLoginToast"});
                } else {
                    String errReason = "networkProblem";
                    if (errorCode > 0) {
                        errReason = "serviceException";
                    }
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"QQLOGIN", "QQLogin-CannotLoginToast", errReason});
                }
                // Every non-risky code other than 420098 and 44020 ends here with a toast of the
                // error description.
                ACToastUtils.show(this, getErrorDesc(e));
            }
        }
    }

    /**
     * Same routing as the QQ handler, using code 420097 for binding. The Weibo uid and login token
     * are added to the binding intent.
     */
    private void processWbErrorInner(ACException e, String uid, String loginToken) {

        final int errorCode = e.getCode();
        String errMsg = e.getMessage();
        if (isRiskyError(e)) {
            if(e.getCode()==420064 || isServerControl(e)){
            }else {
                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WeiboLOGIN", "WeiboLogin-AlreadybindPhone-risk-Verification"});
            }
        } else {
            // 跳转到绑定手机的页面
            if (errorCode == 420097) {
                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WeiboLOGIN", "WeiboLogin-bindPhonePage"});
                boolean last_agree_privacy = false;
                if (getIntent() != null) {
                    last_agree_privacy = getIntent().getBooleanExtra("last_agree_privacy", false);
                }
                // 跳转绑定页面
                Intent intent = new Intent(this, ACPhoneMiddleCommunityActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("bind_type", "weibo");
                intent.putExtra("session", errMsg);
                intent.putExtra("uid", uid);
                // Unlike the QQ and wx binding intents, this one also carries the Weibo uid and
                // login token.
                intent.putExtra("loginToken", loginToken);
                intent.putExtra("last_agree_privacy", last_agree_privacy);
                startActivity(intent);
            } else if (errorCode == 44020) {
                //强制重置密码
                handleForceRestPWD();
            } else {
                if (errorCode == 91130) {
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WeiboLOGIN", "WeiboLogin-AlreadybindPhone-risk-ForbidLoginToast"});
                } else {
                    String errReason = "networkProblem";
                    if (errorCode > 0) {
                        errReason = "serviceException";
                    }
                    ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WeiboLOGIN", "WeiboLogin-CannotLoginToast", errReason});
                }
                ACToastUtils.show(this, getErrorDesc(e));
            }
        }
    }


    /**
     * Reuses the binding activity with bind_type "reset_pwd" and a fixed title; no
     * last_agree_privacy or session extra is sent.
     */
    private void handleForceRestPWD() {
        Intent intent = new Intent(this, ACPhoneMiddleCommunityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("bind_type", "reset_pwd");
        intent.putExtra("login_title", "验证手机号");
        startActivity(intent);
    }

    @Override
    public void loginSuccess() {
        super.loginSuccess();
        // Closes the one-click verification page after the parent finishes its success handling.
        JVerificationInterface.dismissLoginAuthActivity();
    }

    /**
     * Protected so subclasses can report a different cancel event; onBackPressed calls it before
     * navigating back.
     */
    protected void sendUserCancel() {
        ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"PWLOGIN", "login-back"});
    }

    @Override
    public void onBackPressed() {
        sendUserCancel();
        // Any exception from the parent's back handling is printed and swallowed; the cancel
        // report has already been sent by then.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a new, unshown Toast on each call, so the caller must call show on it.
     */
    public Toast getUncheckToast() {

        Toast uncheckToast;
        try {
            // Uses the context from ACLogUtils rather than this activity for both the toast and
            // the inflater.
            uncheckToast = new Toast(ACLogUtils.getContext());
            LayoutInflater inflate = LayoutInflater.from(ACLogUtils.getContext());
            View uncheckView = inflate.inflate(R.layout.ac_jverify_toast, null);
            TextView textView = uncheckView.findViewById(R.id.wording);
            textView.setText("请先同意协议");
            uncheckToast.setDuration(Toast.LENGTH_SHORT);
            uncheckToast.setView(uncheckView);
            uncheckToast.setGravity(Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // If any step of the custom layout fails, a plain short text toast with the same
            // wording is returned instead.
            uncheckToast = Toast.makeText(ACLogUtils.getContext(), "请先同意协议", Toast.LENGTH_SHORT);
        }
        return uncheckToast;
    }

    /**
     * Builds an HTML-style string of agreement links from the configured agreement list, or from
     * three fixed links when the list is null or empty.
     */
    protected String buildDialogAgreement() {

        StringBuilder sb = new StringBuilder();

        String agreement = null;
        if (ACConfig.getInstance().getAgreement() == null || ACConfig.getInstance().getAgreement().size() == 0) {
            // Default case: the read-and-agree prefix is followed by the user agreement, custom
            // page and privacy policy links, each as an anchor tag.
            sb.append(getString(R.string.ac_community_login_dialog_reed_and_agree));
            agreement = sb.append(" <a href='" + AccountConstants.getUserAgreementUrl() + "'>").append(getString(R.string.ac_login_qualator_agreement)).
                    append("</a>").append("  <a href='" + AccountConstants.getDiyPageUrl() + "'>").
                    append(getString(R.string.ac_login_prohibit_goods)).
                    append("</a>").append(" <a href='" + AccountConstants.getPrivacyPolicyUrl() + "'>").
                    append(getString(R.string.ac_privacy_statement)).append("</a> ").toString();

        } else {
            // With two configured items A and B at urls u1 and u2, this gives the prefix, then "
            // <a href='u1'>《A》</a> 和 <a href='u2'>《B》</a> ". The prefix appears only before the
            // first item, and "和" goes only between items.
            for (int i = 0; i < ACConfig.getInstance().getAgreement().size(); i++) {
                if (i == 0)
                    sb.append(getString(R.string.ac_community_login_dialog_reed_and_agree));
                sb.append(" <a href=\'").append(ACConfig.getInstance().getAgreement().get(i).getUrl()).append("\'>").append(String.format("《%s》", ACConfig.getInstance().getAgreement().get(i).getName())).append("</a>").append(" ");
                if (i < ACConfig.getInstance().getAgreement().size() - 1) {
                    sb.append("和");
                }
            }
            agreement = sb.toString();
        }
        return agreement;
    }
}
