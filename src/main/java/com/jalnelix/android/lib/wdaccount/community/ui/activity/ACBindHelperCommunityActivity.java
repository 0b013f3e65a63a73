/*
 * Runs one account-binding flow for a third-party sign-in type chosen by an intent extra, as an
 * invisible helper activity, and reports the outcome to a caller-supplied ResultReceiver before
 * finishing. onCreate picks a send*BindRequest method; the Wx flow and the Alipay flow report
 * through anonymous callbacks, while the QQ and Weibo flows report back through this class's
 * QQBindCallback and WeiboBindCallback methods. Success sends code 10086 with a Bundle of profile
 * fields, and failure sends -1 with no data. An error code meaning the account is already bound
 * opens a dialog that can rerun the same flow with force set to true. Starting and finishing
 * activities are also reported to ActivityStore.
 */
package com.jalnelix.android.lib.wdaccount.community.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.AuthTask;
import com.fenvolin.lib.design.widget.dialog.DesignDialog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.ACWxAuthUtils;
import com.jalnelix.android.lib.wdaccount.qq.QQBindCallback;
import com.jalnelix.android.lib.wdaccount.qq.QQLoginManager;
import com.jalnelix.android.lib.wdaccount.qq.response.ACPhoneBindTxResponse;
import com.jalnelix.android.lib.wdaccount.request.ACAlipayInfoRequest;
import com.jalnelix.android.lib.wdaccount.request.ACPhoneBindAlipayRequest;
import com.jalnelix.android.lib.wdaccount.response.ACAlipayInfoResponse;
import com.jalnelix.android.lib.wdaccount.response.ACPhoneBindAlipayResponse;
import com.jalnelix.android.lib.wdaccount.response.AlipayAuthResult;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.weibo.WeiboAuthManager;
import com.jalnelix.android.lib.wdaccount.weibo.WeiboBindCallback;
import com.jalnelix.android.lib.wdaccount.weibo.response.ACPhoneBindWeiboResponse;
import com.vidan.android.navtomain.ActivityStore;

import java.util.Map;

public class ACBindHelperCommunityActivity extends ACBaseCommunityActivity implements QQBindCallback, WeiboBindCallback {

    /**
     * Taken from the "result_receiver" extra and may be null; every send is guarded, so without a
     * receiver the flows still run and finish but report nothing.
     */
    private ResultReceiver mResultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the activity opens with no transition animation; finish()
        // does the same for the exit.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        mResultReceiver = getIntent().getParcelableExtra("result_receiver");
        ACWxAuthUtils.initApi();
        // The default of -1 means the extra is missing, and the activity then closes at once; any
        // value not matched below starts no flow and leaves the activity open.
        int loginType = getIntent().getIntExtra("community_login_type", -1);
        if (loginType == -1) {
            finish();
            return;
        } else if (loginType == 32771) {
            sendWxBindRequest(false);
        } else if (loginType == 32772) {
            sendTxBindRequest(false);
        } else if (loginType == 32773) {
            sendWeiboBindRequest(false);
        } else if (loginType == 32775) {
            sendAlipayBindRequest(false);
        } else if (loginType == 36869) {
            sendWeiboOnlyBindRequest(false);
        }
    }

    /**
     * Starts the Wx bind through ACWxAuthUtils, whose static force flag is shared state that must
     * be set before startBind and is reset to false after both success and error, so a forced
     * retry does not leak into a later bind.
     */
    private void sendWxBindRequest(boolean isForce) {
        ACWxAuthUtils.force = isForce;
        ACWxAuthUtils.startBind(new ACWxAuthUtils.WxAuthCallback() {
            @Override
            public void onLoginSuccess() {
                // On success the profile is read from the stored login info rather than from a
                // response, and isBind reflects the stored flag instead of a fixed true.
                ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo();
                Bundle bundle = new Bundle();
                bundle.putString("name", loginInfo.getNickname());
                bundle.putString("headImgUrl", loginInfo.getHeadurl());
                bundle.putBoolean("isBind", loginInfo.getIsBindWechat());
                if (mResultReceiver != null) {
                    mResultReceiver.send(10086, bundle);
                }
                ACWxAuthUtils.force = false;
                ACBindHelperCommunityActivity.this.finish();
            }

            @Override
            public void onLoginError(ACException e) {
                // Handled before force is cleared; if this opens the rebind dialog, a confirm sets
                // force to true again in a new call.
                processWxBindError(e);
                ACWxAuthUtils.force = false;
            }
        });
    }

    /**
     * Replaces any earlier txHelper, so a forced retry from the dialog uses a new manager; results
     * come back through the onTencent* methods.
     */
    private void sendTxBindRequest(boolean isForce) {
        txHelper = new QQLoginManager(this);
        txHelper.setBindCallback(this, isForce);
        txHelper.login((Activity) this);
    }

    /**
     * Uses startLogin, while the Weibo-only type (36869) uses startBind; both report through the
     * onWeibo* methods, and a forced retry from the dialog always takes this startLogin path.
     */
    private void sendWeiboBindRequest(boolean isForce) {
        weiboHelper = new WeiboAuthManager(this);
        weiboHelper.setBindCallback(this, isForce);
        weiboHelper.startLogin((Activity) this);
    }

    private void sendWeiboOnlyBindRequest(boolean isForce) {
        weiboHelper = new WeiboAuthManager(this);
        weiboHelper.setBindCallback(this, isForce);
        weiboHelper.startBind(this);
    }

    private void sendAlipayBindRequest(boolean isForce) {
        // First fetches the sign string needed for authorization; the same isForce value is passed
        // through to the final bind request.
        ACThorClient.INSTANCE.execute(
                new ACAlipayInfoRequest(),
                new ACINetworkRawCallback() {
                    @Override
                    public void onSuccess(String t) {
                        ACAlipayInfoResponse bindResponse =
                                ACJsonConvertManager.INSTANCE
                                        .getJsonConverter()
                                        .fromJson(t, ACAlipayInfoResponse.class);
                        // Passes the content field of the parsed response as the sign string for
                        // authorizationAlipay.
                        authorizationAlipay(bindResponse.getContent(), isForce);
                    }

                    @Override
                    public void onError(ACException e) {
                        // Any failure fetching the sign string ends the flow with -1, shows the
                        // description if there is one, and clears the loading indicator.
                        super.onError(e);
                        if (mResultReceiver != null) {
                            mResultReceiver.send(-1, null);
                        }
                        if (e.getDescription() != null) {
                            ACToastUtils.show(ACBindHelperCommunityActivity.this, e.getDescription());
                        }
                        dismissLoading();
                        ACBindHelperCommunityActivity.this.finish();
                    }
                }
        );
    }

    /**
     * 授权
     *
     * @param signStr 授权sign字符串
     */
    public void authorizationAlipay(final String signStr, final boolean isForce) {
        // authV2 blocks until the user completes or leaves authorization, so it runs on a new
        // worker thread instead of the UI thread; the follow-up calls below run on that worker
        // thread as well.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String authInfo = signStr;
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(ACBindHelperCommunityActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);

                AlipayAuthResult authResult = new AlipayAuthResult(result, true);
                String resultStatus = authResult.getResultStatus();

                // 判断resultStatus 为“9000”且result_code
                // 为“200”则代表授权成功
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    // Only the auth code is forwarded; the server bind request turns it into the
                    // actual binding, with isForce deciding whether an existing binding may be
                    // replaced.
                    alipayBindRequest(authResult.getAuthCode(), isForce);
                } else {
                    // 其他状态值则为授权失败
                    dismissLoading();
                    // Every non-success status, including the user cancelling, is reported with
                    // the same -1 code.
                    if (mResultReceiver != null) {
                        mResultReceiver.send(-1, null);
                    }
                    ACBindHelperCommunityActivity.this.finish();
                }
            }
        };
        final Thread thread = ShadowThread.setThreadName(
                ShadowThread.newThread(runnable,
                        "\u200bcom.jalnelix.android.lib.wdaccount.community.ui.activity.ACBindHelperCommunityActivity"),
                "\u200bcom.jalnelix.android.lib.wdaccount.community.ui.activity.ACBindHelperCommunityActivity");
        thread.start();
    }

    /**
     * Sends the auth code and force flag to the server; success reports the bound profile, and
     * errors go to processAlipayBindError, which may offer a forced retry.
     */
    public void alipayBindRequest(String authCode, boolean isForce) {
        ACPhoneBindAlipayRequest bindRequest = new ACPhoneBindAlipayRequest();
        bindRequest.authCode = authCode;
        bindRequest.force = isForce;
        ACThorClient.INSTANCE.execute(
                bindRequest
                , new ACINetworkRawCallback() {
                    @Override
                    public void onError(ACException e) {
                        super.onError(e);
                        processAlipayBindError(e);
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The response is parsed only when a receiver exists, because the parsed
                        // data is used for nothing else; the activity finishes either way.
                        if (mResultReceiver != null) {
                            Bundle bundle = new Bundle();
                            ACPhoneBindAlipayResponse bindResponse =
                                    ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(response, ACPhoneBindAlipayResponse.class);
                            // A body that parses to null is treated as a failure, even though the
                            // request itself succeeded.
                            if (bindResponse == null) {
                                mResultReceiver.send(-1, null);
                                ACBindHelperCommunityActivity.this.finish();
                                return;
                            }
                            // Nickname and head URL are added only when present, so the receiver
                            // may get a Bundle holding only isBind.
                            if (bindResponse.getNickname() != null) {
                                bundle.putString("name", bindResponse.getNickname());
                            }
                            if (bindResponse.getHeadurl() != null) {
                                bundle.putString("headImgUrl", bindResponse.getHeadurl());
                            }
                            bundle.putBoolean("isBind", true);
                            mResultReceiver.send(10086, bundle);
                        }
                        ACBindHelperCommunityActivity.this.finish();
                    }
                }
        );
    }

    @Override
    public void onTencentBindAuthSuccess() {
    }

    @Override
    public void onTencentBindAuthFail() {
        // Authorization failing before any bind request reports -1 with no toast, unlike the
        // server error paths.
        if (mResultReceiver != null) {
            mResultReceiver.send(-1, null);
        }
        finish();
    }

    @Override
    public void onTencentBindSuccess(String response) {
        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            // Unlike the Alipay path, nickname and head URL are put even when null, so the keys
            // always exist in the Bundle.
            ACPhoneBindTxResponse bindResponse =
                    ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(response, ACPhoneBindTxResponse.class);
            if (bindResponse == null) {
                mResultReceiver.send(-1, null);
                finish();
                return;
            }
            bundle.putString("name", bindResponse.getNickname());
            bundle.putString("headImgUrl", bindResponse.getHeadurl());
            bundle.putBoolean("isBind", true);
            mResultReceiver.send(10086, bundle);
        }
        finish();
    }

    @Override
    public void onTencentBindFail(ACException e) {
        processTxBindError(e);
    }

    @Override
    public void onWeiboBindAuthSuccess(boolean isBind, Oauth2AccessToken token) {
        // Reports success straight from the token when isBind is true; when false, nothing is sent
        // and the activity stays open.
        if (isBind) {
            if (mResultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBind", true);
                bundle.putString("uid", token.getUid());
                bundle.putString("access_token", token.getAccessToken());
                bundle.putString("refresh_token", token.getRefreshToken());
                // The expiry value is turned into its decimal string, so 3600 becomes "3600".
                bundle.putString("expires_in", "" + token.getExpiresTime());
                mResultReceiver.send(10086, bundle);
            }
            finish();
        }
    }

    @Override
    public void onWeiboBindAuthFail() {
        if (mResultReceiver != null) {
            mResultReceiver.send(-1, null);
        }
        finish();
    }

    @Override
    public void onWeiboBindSuccess(String response, Oauth2AccessToken token) {
        // Sends the profile from the bind response together with the OAuth token fields, so the
        // receiver gets the same token keys as onWeiboBindAuthSuccess plus name and headImgUrl.
        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            ACPhoneBindWeiboResponse bindResponse =
                    ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(response, ACPhoneBindWeiboResponse.class);
            if (bindResponse == null) {
                mResultReceiver.send(-1, null);
                finish();
                return;
            }
            bundle.putString("name", bindResponse.getNickname());
            bundle.putString("headImgUrl", bindResponse.getHeadurl());
            bundle.putBoolean("isBind", true);
            bundle.putString("uid", token.getUid());
            bundle.putString("access_token", token.getAccessToken());
            bundle.putString("refresh_token", token.getRefreshToken());
            bundle.putString("expires_in", "" + token.getExpiresTime());
            mResultReceiver.send(10086, bundle);
        }
        finish();
    }

    @Override
    public void onWeiboBindFail(ACException e) {
        processWeiboBindError(e);
    }

    /**
     * Each process*BindError method either offers a rebind for one specific error code or ends the
     * flow with -1, a toast and finish.
     */
    private void processWxBindError(ACException e) {
        // The loginType passed to showForceBind must match the constant used in onCreate so the
        // dialog reruns the same flow.
        if (e.getCode() == 420020) {//已绑定，是否换绑
            showForceBind("此微信帐号已绑定手机号，是否换绑至当前手机号？", 32771);
        } else {
            if (mResultReceiver != null) {
                mResultReceiver.send(-1, null);
            }
            ACToastUtils.show(this, e.getDescription());
            finish();
        }
    }

    private void processWeiboBindError(ACException e) {
        if (e.getCode() == 420103) {//已绑定，是否换绑
            showForceBind("此微博帐号已绑定手机号，是否换绑至当前手机号？", 32773);
        } else {
            if (mResultReceiver != null) {
                mResultReceiver.send(-1, null);
            }
            ACToastUtils.show(this, e.getDescription());
            finish();
        }
    }

    private void processTxBindError(ACException e) {
        if (e.getCode() == 420104) {//已绑定，是否换绑
            showForceBind("此QQ帐号已绑定手机号，是否换绑至当前手机号？", 32772);
        } else {
            if (mResultReceiver != null) {
                mResultReceiver.send(-1, null);
            }
            ACToastUtils.show(this, e.getDescription());
            finish();
        }
    }

    /**
     * The dialog text is chosen in order: the exception message, then its description, then the
     * fixed prompt.
     */
    private void processAlipayBindError(ACException e) {
        if (e.getCode() == 430104) {//已绑定，是否换绑
            if (e.getMessage() != null)
                showForceBind(e.getMessage(), 32775);
            else if (e.getDescription() != null)
                showForceBind(e.getDescription(), 32775);
            else
                showForceBind("此支付宝帐号已绑定手机号，是否换绑至当前手机号？", 32775);
        } else {
            if (mResultReceiver != null) {
                mResultReceiver.send(-1, null);
            }
            // Unlike the Wx, Weibo and QQ handlers, the toast is skipped when there is no
            // description.
            if (e.getDescription() != null) {
                ACToastUtils.show(this, e.getDescription());
            }
            finish();
        }
    }

    /**
     * The dialog cannot be dismissed by back or by tapping outside, so the user must either
     * confirm, which reruns the bind with force true, or cancel, which finishes without sending
     * anything to the receiver.
     */
    private void showForceBind(String content, final int loginType) {
        Dialog d = new DesignDialog.Builder(this)
                .setMessage(content)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (loginType == 32771) {
                        sendWxBindRequest(true);
                    } else if (loginType == 32772) {
                        sendTxBindRequest(true);
                    } else if (loginType == 32773) {
                        sendWeiboBindRequest(true);
                    } else if (loginType == 32775) {
                        sendAlipayBindRequest(true);
                    }
                })
                .setNegativeButton(getString(R.string.ac_community_login_phone_cancel), (dialog, which) -> {
                    ACBindHelperCommunityActivity.this.finish();
                })
                .create();
        d.setCancelable(false);
        // Skips showing the dialog if the activity is already closing.
        if (!isFinishing()) {
            d.show();
        }
    }

    @Override
    protected boolean isNeedAppbar() {
        // The activity has no app bar and an empty content view, so only the loading indicator and
        // dialogs are seen.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the loading indicator each time the activity resumes, including on return from an
        // auth screen.
        showLoading();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens started by the SDK helpers clear the loading indicator; a non-OK
        // result ends the activity, while an OK result keeps it open for the bind callback.
        dismissLoading();
        if (resultCode != RESULT_OK) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Suppresses the exit animation to match the one skipped in onCreate, then informs
        // ActivityStore after the finish.
        super.finish();
        overridePendingTransition(0, 0);
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void onWxAuthFail(ACException exception) {
        // The base class handles the Wx failure first; this activity then always closes.
        super.onWxAuthFail(exception);
        finish();
    }

    @Override
    public void processWxErrorInner(ACException exception) {
        super.processWxErrorInner(exception);
        finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each start path reports to ActivityStore.recordStartNext; here the call comes after the
        // activity is started.
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode,
                                         Bundle options) {
        // Here the recording comes before super, so it happens even when startActivityIfNeeded
        // returns false.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
