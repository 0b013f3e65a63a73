/*
 * Exposes the account library's static entry points: login-state checks, logout (callback-based
 * and blocking), token refresh, stored credential reads, WeChat bind and auth hand-off, profile
 * edits, cookie syncing, password dialogs and pages, device-info queries and shop switching. Most
 * read methods first seed ACCoreConfig with the caller's Context when it is not initialised, then
 * read the persisted ACLoginInfo through ACDataManager. Network actions build a request object,
 * give it to ACThorClient.INSTANCE, and turn its raw callback into ACRequestInterface or
 * ACRequestDefault calls. Callback-based logout clears local login info whether the server call
 * succeeds or fails. Screen changes go through the router chosen by getACRouter.
 */
package com.jalnelix.android.lib.wdaccount.export;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.lib.design.widget.dialog.DesignDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACDeviceInfoUploadRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACDeviceOnlineInfoRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACDeviceRecordInfoRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACLoginSwitchRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACLogoutRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACModifyUserInfoRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACQrCodeLoginRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACRefreshTokenRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACStatusQueryRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACWxBindInfoRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACWxUnbindRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACCookieUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.ACLogUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.ACModelConverter;
import com.jalnelix.android.lib.wdaccount.core.utils.TokenRefresher;
import com.jalnelix.android.lib.wdaccount.core.utils.ACWxAuthUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestDefault;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.export.route.ACRouter;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACWebViewActivity;
import com.jalnelix.android.lib.wdaccount.utils.ACErrorUtils;
import com.jalnelix.android.lib.wdaccount.utils.ACConstants;
import com.jalnelix.android.lib.wdaccount.utils.AccountConstants;
import com.jalnelix.android.lib.wdaccount.utils.ACLogger;
import com.qualator.framework.annotation.Export;

import java.util.HashMap;

/**
 * All methods are static and the class keeps no fields; shared state lives in the singletons it
 * calls: ACCoreConfig, ACConfig, ACDataManager, ACThorClient and ACMonitorManager.
 */
@Export
public class ACHelper {

    // 是否登录
    public static boolean isLogin() {
        // Uses the context already held by ACCoreConfig; when that is null, loadLoginInfo returns
        // a freshly constructed ACLoginInfo rather than null, and the field checks decide the
        // result.
        return isLogin(ACCoreConfig.getInstance().getAppContext());
    }

    public static boolean isLogin(Context context) {
        // Seeds the core config with this context on first use so that storage reads have an app
        // context; the same guard opens most methods below.
        if (!ACCoreConfig.isInit()) ACCoreConfig.getInstance().setAppContext(context);
        // Logged in means a stored ACLoginInfo whose uid, sid, login token and cookie are all
        // non-null; only null is tested, so empty strings still pass. Each loadLoginInfo call here
        // reads again through ACDataManager.
        return loadLoginInfo(context) != null && loadLoginInfo(context).getUid() != null
                && loadLoginInfo(context).getSid() != null
                && loadLoginInfo(context).getLoginToken() != null && loadLoginInfo(context).getCookie() != null;
    }

    // 退出登录
    public static void logout(Context context) {
        // 监控:退出原因
        ACMonitorManager.INSTANCE.getMonitor().track("logout", "thor");
        // The logout reason tracked for this overload is always "thor", whatever the caller does
        // next.
        logout(context, null);
    }

    public static void logoutWithSource(Context context, String source, final ACRequestInterface callback) {
        // 监控:退出原因
        ACMonitorManager.INSTANCE.getMonitor().track("logout", source);
        // Tracks the caller's source as the logout reason, then runs the same flow as
        // logout(context, callback).
        logout(context, callback);
    }

    public static void logout(Context context, final ACRequestInterface callback) {
        if (!ACCoreConfig.isInit()) ACCoreConfig.getInstance().setAppContext(context);
        // Only a session that passes isLogin gets a server logout request. Otherwise local data is
        // cleared at once, and the caller gets an immediate failure.
        if (isLogin(context)) {
            ACLogoutRequest request = new ACLogoutRequest();
            ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
                @Override
                public void onSuccess(String result) {
                    ACMonitorManager.INSTANCE.getMonitor().track("logout", "logoutSuccess");
                    // Local login data is dropped after the server replies. An explicit callback
                    // takes precedence, and ACConfig's global logout callback fires only when none
                    // was passed.
                    ACDataManager.INSTANCE.clearLoginInfo();
                    if (callback != null) {
                        callback.onRequestSuccess();
                    } else if (ACConfig.getInstance().getGlobalLogoutCallback() != null) {
                        ACConfig.getInstance().getGlobalLogoutCallback().onLogoutSuccess();
                    }
                }

                @Override
                public void onError(ACException exception) {
                    ACMonitorManager.INSTANCE.getMonitor().track("logout", "logoutFailed", String.valueOf(exception.getCode()));
                    // A failed server logout still clears local data and reports success to
                    // whichever callback applies, so the user ends up logged out locally either
                    // way. The failure code is tracked, and super.onError runs before the cleanup.
                    super.onError(exception);
                    ACDataManager.INSTANCE.clearLoginInfo();
                    if (callback != null) {
                        callback.onRequestSuccess();
                    } else if (ACConfig.getInstance().getGlobalLogoutCallback() != null) {
                        ACConfig.getInstance().getGlobalLogoutCallback().onLogoutSuccess();
                    }
                }
            });
        } else {
            // 清掉本地全部信息
            ACDataManager.INSTANCE.clearLoginInfo();
            if (callback != null) {
                ACException exception = new ACException();
                // The failure is built locally with code -1000001 and message "not login", and no
                // request is sent. The global logout callback is not called on this path, and
                // nothing is reported when the callback is null.
                exception.setCode(-1000001);
                exception.setMessage("not login");
                exception.setDescription("登录态已失效，请重新登录");

                callback.onRequestFail(exception);
            }
        }
    }

    public static boolean logoutSync(Context context) {
        // Blocking form tagged with source "app" for monitoring.
        return logoutSync(context, "app");
    }

    public static boolean logoutSync(Context context, String source) {
        // 监控:退出原因
        ACMonitorManager.INSTANCE.getMonitor().track("logout", source);
        if (!ACCoreConfig.isInit()) ACCoreConfig.getInstance().setAppContext(context);
        // Waits for ACThorClient.executeSync, so the calling thread is held until the request
        // finishes or throws.
        if (isLogin(context)) {
            ACLogoutRequest request = new ACLogoutRequest();
            try {
                String result = ACThorClient.INSTANCE.executeSync(request);
                // Local data is cleared as soon as executeSync returns, even when its result is
                // empty. An empty result then yields false without the success event being
                // tracked.
                ACDataManager.INSTANCE.clearLoginInfo();
                if (TextUtils.isEmpty(result)) return false;
            } catch (ACException exception) {
                // When executeSync throws, the method returns false before any clearing, so stored
                // login info stays in place in that case. The error message goes to trackError.
                exception.printStackTrace();
                ACMonitorManager.INSTANCE.getMonitor().trackError("logoutSync", exception.getMessage());
                return false;
            }
        } else {
            // Not being logged in counts as success: local data is cleared, the success event is
            // tracked and true is returned.
            ACDataManager.INSTANCE.clearLoginInfo();
        }
        ACMonitorManager.INSTANCE.getMonitor().track("logout", "logoutSuccess");
        return true;

    }

    // 刷新token
    public static void refreshTokenAsync(final ACRequestInterface callback) {
        // The request is sent as constructed. On success the result string is ignored, and the
        // callback only learns that the call completed.
        ACRefreshTokenRequest request = new ACRefreshTokenRequest();
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }

            @Override
            public void onError(ACException exception) {
                super.onError(exception);
                if (callback != null) {
                    callback.onRequestFail(exception);
                }
            }
        });
    }

    /**
     * Being static and synchronized, callers lock on ACHelper.class, so concurrent calls to this
     * method run one at a time. The refresh itself and the boolean result come from
     * TokenRefresher.refreshToken.
     */
    public synchronized static boolean refreshTokenSync(Context context) throws RuntimeException {
        return TokenRefresher.refreshToken(context);
    }


    // 获取基本信息
    public static String getUid(Context context) {
        if (!ACCoreConfig.isInit()) ACCoreConfig.getInstance().setAppContext(context);
        // Returns "" only when no record is stored; a stored record can still yield a null uid.
        ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo(context);
        if (loginInfo != null)
            return loginInfo.getUid();
        else
            return "";
    }

    public static String getSid(Context context) {
        if (!ACCoreConfig.isInit()) ACCoreConfig.getInstance().setAppContext(context);
        ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo(context);
        if (loginInfo != null)
            return loginInfo.getSid();
        else
            return "";
    }

    public static String getShopId(Context context) {
        if (!ACCoreConfig.isInit()) ACCoreConfig.getInstance().setAppContext(context);
        ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo(context);
        if (loginInfo != null)
            return loginInfo.getSid();
        else
            return "";
    }

    public static String getLoginToken(Context context) {
        if (!ACCoreConfig.isInit()) ACCoreConfig.getInstance().setAppContext(context);
        ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo(context);
        if (loginInfo != null)
            return loginInfo.getLoginToken();
        else
            return "";
    }

    public static String getRefreshToken(Context context) {
        if (!ACCoreConfig.isInit()) ACCoreConfig.getInstance().setAppContext(context);
        ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo(context);
        if (loginInfo != null)
            return loginInfo.getRefreshToken();
        else
            return "";
    }

    public static String getUss(Context context) {
        if (!ACCoreConfig.isInit()) ACCoreConfig.getInstance().setAppContext(context);
        ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo(context);
        if (loginInfo != null)
            return loginInfo.getLoginToken();
        else
            return "";
    }

    public static String getDUid(Context context) {
        if (!ACCoreConfig.isInit()) ACCoreConfig.getInstance().setAppContext(context);
        ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo(context);
        // Falls back to uid when the stored duid is null or empty; for example, duid "" and uid
        // "42" give "42". The method returns "" only when no login info is stored at all.
        if (loginInfo != null)
            return TextUtils.isEmpty(loginInfo.getDuid()) ? loginInfo.getUid() : loginInfo.getDuid();
        else
            return "";
    }

    // 解绑微信
    public static void unbindWx(final ACRequestInterface callback) {
        ACWxUnbindRequest request = new ACWxUnbindRequest();
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }

            @Override
            public void onError(ACException exception) {
                super.onError(exception);
                if (callback != null) {
                    callback.onRequestFail(exception);
                    // The error toast is shown only when a callback was supplied. Its text comes
                    // from ACErrorUtils, using the app context held by ACLogUtils.
                    ACToastUtils.show(ACLogUtils.getAppContext(),
                            ACErrorUtils.getErrorDesc(ACLogUtils.getAppContext(), exception));
                }
            }
        });
    }

    // 手机号绑定微信
    public static void phoneBindWx(final ACRequestInterface callback) {
        // Starts the WeChat bind flow in ACWxAuthUtils, and the outcome is relayed through
        // WxAuthCallback. A null callback makes the flow run with its result dropped.
        ACWxAuthUtils.startBind(new ACWxAuthUtils.WxAuthCallback() {
            @Override
            public void onLoginError(ACException exception) {
                if (callback != null) {
                    callback.onRequestFail(exception);
                }
            }

            @Override
            public void onLoginSuccess() {
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }
        });
    }

    // 微信绑定手机号
    public static void wxBindPhone(Context context) {
        // Navigation goes through getACRouter, so a custom router registered in ACConfig can take
        // over this screen.
        ACHelper.getACRouter(context).routeToWxBindPhone();
    }

    public static void modifyUserInfo(final ACUserInfoResponse response, final ACRequestInterface callback) {
        // Copies matching fields from the response into a request through ACModelConverter. The
        // response must be non-null, because getInfoMap is called on it directly.
        ACModifyUserInfoRequest request = ACModelConverter.convert(response, ACModifyUserInfoRequest.class);
        // extraMap is set only for a non-empty info map, and it gets its own HashMap copy, so
        // later changes to the response's map do not alter the request.
        if (response.getInfoMap() != null && response.getInfoMap().size() > 0) {
            request.extraMap = new HashMap<>(response.getInfoMap());
        }
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                // Saving locally happens only on success, with or without a callback.
                ACDataManager.INSTANCE.saveAccountInfo(response);
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }

            @Override
            public void onError(ACException exception) {
                super.onError(exception);
                if (callback != null) {
                    callback.onRequestFail(exception);
                }
            }
        });
    }

    public static void modifyTmpUserInfo(ACUserInfoResponse response, final ACUserInfoResponse saveResponse, final ACRequestInterface callback) {
        // The request is built from response, while saveResponse is the object stored on success.
        // Nothing is stored on failure, and the callback may be null.
        ACModifyUserInfoRequest request = ACModelConverter.convert(response, ACModifyUserInfoRequest.class);
        if (response.getInfoMap() != null && response.getInfoMap().size() > 0) {
            request.extraMap = new HashMap<>(response.getInfoMap());
        }
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                ACDataManager.INSTANCE.saveAccountInfo(saveResponse);
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }

            @Override
            public void onError(ACException exception) {
                super.onError(exception);
                if (callback != null) {
                    callback.onRequestFail(exception);
                }
            }
        });
    }

    // 加载用户信息
    public static ACUserInfoResponse loadUserInfo() {
        // With no app context yet, returns an empty ACUserInfoResponse rather than touching
        // storage, so callers get a non-null object.
        if (ACCoreConfig.getInstance().getAppContext() == null) {
            return new ACUserInfoResponse();
        } else {
            return ACDataManager.INSTANCE.loadUserInfo();
        }
    }

    public static ACLoginInfo loadLoginInfo() {
        return loadLoginInfo(ACCoreConfig.getInstance().getAppContext());
    }

    // 加载登录信息
    public static ACLoginInfo loadLoginInfo(Context context) {
        // A null context yields a new empty ACLoginInfo instead of null. With a context, the
        // result is whatever ACDataManager returns, which callers such as isLogin still check for
        // null.
        if (context == null) {
            return new ACLoginInfo();
        } else {
            return ACDataManager.INSTANCE.loadLoginInfo(context);
        }
    }

    // 设置Cookie
    public static boolean setCookies() {
        // Returns false until the core config is initialised, and also when no login info or no
        // non-empty cookie is stored. True means the stored cookie string was handed to
        // ACCookieUtils.
        if (!ACCoreConfig.isInit())
            return false;

        if (ACDataManager.INSTANCE.loadLoginInfo() == null || TextUtils.isEmpty(ACDataManager.INSTANCE.loadLoginInfo().getCookie())) {
            return false;
        }

        String cookie = ACDataManager.INSTANCE.loadLoginInfo().getCookie();
        ACCookieUtils.setCookies(cookie);
        ACLogger.tag("ACHelper").d("setCookies");
        return true;
    }

    public static void setBftCookies(String cookie) {
        // An empty or null cookie changes nothing except the log line. Otherwise app cookies are
        // cleared before the new one is set, so only this cookie remains.
        if (!TextUtils.isEmpty(cookie)) {
            ACCookieUtils.clearAppCookies();
            ACCookieUtils.setCookies(cookie);
            // Stored login info, if any, is rewritten with the new cookie so that later setCookies
            // calls replay it. Without stored info, only the live cookie store changes.
            if (ACDataManager.INSTANCE.loadLoginInfo() != null) {
                ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo();
                loginInfo.setCookie(cookie);
                ACDataManager.INSTANCE.saveLoginInfo(loginInfo);
            }
        }

        ACLogger.tag("ACHelper").d("setBftCookies");
    }

    // 清除应用的cookie
    public static void clearCookies() {
        ACCookieUtils.clearAppCookies();
    }

    // 查询微信绑定状态
    public static void loadWxBindStatus(final ACRequestDefault callback) {
        // Gives the raw response string to the callback without parsing it. As in unbindWx, the
        // error toast appears only when the callback is non-null.
        ACWxBindInfoRequest request = new ACWxBindInfoRequest();
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onRequestSuccess(result);
                }
            }

            @Override
            public void onError(ACException exception) {
                super.onError(exception);
                if (callback != null) {
                    callback.onRequestFail(exception);

                    ACToastUtils.show(ACLogUtils.getAppContext(),
                            ACErrorUtils.getErrorDesc(ACLogUtils.getAppContext(), exception));
                }
            }
        });
    }

    // 保存登录信息
    public static void saveLoginInfo(ACLoginInfo loginInfo) {
        // Writes straight to the store, with no check on loginInfo.
        ACDataManager.INSTANCE.saveLoginInfo(loginInfo);
    }

    public static void saveUserInfo(ACUserInfoResponse userInfo) {
        // Writes to the same saveAccountInfo store that modifyUserInfo updates after a successful
        // request.
        ACDataManager.INSTANCE.saveAccountInfo(userInfo);
    }

    // 修改密码
    public static void modifyPwd(final Activity activity) {
        // The entry event is tracked before the null check, so it is recorded even when activity
        // is null.
        ACMonitorManager.INSTANCE.getMonitor().track("CHANGEPW", "accountManagement-modifyPw");
        if (activity == null) {
            return;
        }

        ACLoginInfo loginInfo = loadLoginInfo();
        String countryCode = "";
        String phone = "";
        if (loginInfo != null) {
            countryCode = loginInfo.getCountryCode();
            phone = loginInfo.getPhone();
        }
        // Without both a stored country code and a phone number, the method returns silently and
        // no dialog or further tracking happens.
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(phone)) {
            return;
        }

        // The message is the prompt string, a newline, then the number. For example, country code
        // 1 and phone 5550100 give "+1 5550100".
        String phoneNumberWithCountryCodeStr = activity.getString(R.string.ac_apply_msgcode) + "\n" + "+" + countryCode + " " + phone;
        Dialog dialog = new DesignDialog.Builder(activity)
                .setTitle(activity.getString(R.string.ac_login_modify_pwd))
                .setMessage(phoneNumberWithCountryCodeStr)
                .setPositiveButton(activity.getString(R.string.ac_com_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().track("CHANGEPW", "accountManagement-modifyPw-confirmPhoneNum-confirm");
                        // Confirming only routes to the modify-password screen through
                        // getACRouter, using the activity as context.
                        getACRouter(activity).routeToModifyPwd();
                    }
                })
                .setNegativeButton(activity.getString(R.string.ac_com_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ACMonitorManager.INSTANCE.getMonitor().track("CHANGEPW", "accountManagement-modifyPw-confirmPhoneNum-cancel");
                            }
                        })
                .create();
        // Non-cancelable, so only the two buttons close it. It is shown and tracked only while the
        // activity is not finishing, because showing a dialog for a finishing activity can fail.
        dialog.setCancelable(false);
        if (!activity.isFinishing()) {
            dialog.show();
            ACMonitorManager.INSTANCE.getMonitor().track("CHANGEPW", "accountManagement-modifyPw-confirmPhoneNum");
        }
    }

    // 重置密码
    public static void resetPwd(Context context) {
        // Routed through getACRouter like the other screen changes.
        ACHelper.getACRouter(context).routeToResetPwd();
    }

    public static String generatepwd(String pwd) {
        return ACLogUtils.generatePassword(pwd);
    }

    public static String getPwdReStr() {
        // Returns the stored configuration when it is non-empty. Otherwise it returns a built-in
        // JSON default with passwordRegex, passwordTitle and passwordErrorCopy keys, whose regex
        // value is kept percent-encoded.
        return TextUtils.isEmpty(ACDataManager.INSTANCE.loadConfigure()) ?
                "{\"passwordRegex\":\"%5E%28%3F%21%5B0-9%5D%2B%24%29%28%3F%21%5Ba-zA-Z%5D%2B%24%29%28%3F%21%5B%5EA-Za-z0-9%5D%2B%24%29.%7B6%2C16%7D%24\",\"passwordTitle\":\"6-16位组合密码\",\"passwordErrorCopy\":\"密码6-16位，数字、字母、字符至少包含两种\"}" :
                ACDataManager.INSTANCE.loadConfigure();
    }

    public static void prepareWxAuth(Intent data, Context context) {
        // Passes an incoming Intent to ACWxAuthUtils.handleIntent, together with the context.
        ACWxAuthUtils.handleIntent(data, context);
    }

    public static void processWxAuthResp(BaseResp resp) {
        // These two overloads feed WeChat results into ACWxAuthUtils, either as an SDK BaseResp or
        // as a sub-code and code pair.
        ACWxAuthUtils.onResp(resp);
    }

    public static void processWxAuthResp(String subCode, String code) {
        ACWxAuthUtils.onAuthCode(subCode, code);
    }

    public static void loginByQrCode(String code, final ACRequestInterface callback) {
        ACQrCodeLoginRequest request = new ACQrCodeLoginRequest();
        // The scanned code is sent as given, with no empty check here. Success only signals
        // completion, and the result string is not passed on.
        request.code = code;
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }

            @Override
            public void onError(ACException exception) {
                super.onError(exception);
                if (callback != null) {
                    callback.onRequestFail(exception);
                }
            }
        });
    }

    public static ACRouter getACRouter(Context context) {
        // The default ACRouter is used whenever ACLogUtils.useDefaultRouter() is true. Otherwise
        // the router registered in ACConfig is used, falling back to the default when none is set.
        // The context argument is not read.
        if (ACLogUtils.useDefaultRouter()) {
            return ACRouter.INSTANCE;
        }
        ACRouter router = ACConfig.getInstance().getRouterImpl();
        return router == null ? ACRouter.INSTANCE : router;
    }

    public static void goToCancelPhoneNumWeb(Context context) {
        Intent intent = new Intent(context, ACWebViewActivity.class);
        String url = ACDataManager.INSTANCE.loadCancelPhoneNumWebUrl();
        // A stored URL takes priority, and an empty or null one falls back to
        // AccountConstants.getLogoffUrl().
        intent.putExtra("url", TextUtils.isEmpty(url) ? AccountConstants.getLogoffUrl() : url);
        // CLEAR_TOP together with SINGLE_TOP reuses an ACWebViewActivity already on the task and
        // drops the activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void goToModifyPhoneNumWeb(Context context) {
        Intent intent = new Intent(context, ACWebViewActivity.class);
        // Always opens ACConstants.getModifyUrl(). The overload below lets a caller supply another
        // URL.
        intent.putExtra("url", ACConstants.getModifyUrl());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void goToModifyPhoneNumWeb(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            // A null or empty URL falls back to the same modify URL that the one-argument overload
            // uses.
            url = ACConstants.getModifyUrl();
        }
        Intent intent = new Intent(context, ACWebViewActivity.class);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void queryInfoChangesStatus(String type, final ACRequestDefault callback) {
        ACStatusQueryRequest request = new ACStatusQueryRequest();
        request.type = type;
        // The callback is called without a null check, so callers must pass one. The raw result
        // string is handed on unparsed.
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onRequestSuccess(result);
            }

            @Override
            public void onError(ACException exception) {
                super.onError(exception);
                callback.onRequestFail(exception);
            }
        });
    }

    public static void uploadDeviceStatus(String status) {
        ACDeviceInfoUploadRequest request = new ACDeviceInfoUploadRequest();
        request.status = status;
        // Uses the single-argument execute, so neither a result nor an error reaches the caller.
        ACThorClient.INSTANCE.execute(request);
    }

    public static void loadDeviceInfo(String type, String maxTime, final ACRequestDefault callback) {
        // Only "online" and "record" are handled, and both send the same maxTime. Any other type,
        // including null, sends nothing and never calls the callback; for the two handled types
        // the callback must be non-null.
        if ("online".equals(type)) {
            ACDeviceOnlineInfoRequest request = new ACDeviceOnlineInfoRequest();
            request.maxTime = maxTime;
            ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onRequestSuccess(result);
                }

                @Override
                public void onError(ACException exception) {
                    super.onError(exception);
                    callback.onRequestFail(exception);
                }
            });
        } else if ("record".equals(type)) {
            ACDeviceRecordInfoRequest request = new ACDeviceRecordInfoRequest();
            request.maxTime = maxTime;
            ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onRequestSuccess(result);
                }

                @Override
                public void onError(ACException exception) {
                    super.onError(exception);
                    callback.onRequestFail(exception);
                }
            });
        }
    }

    public static void autoLogin(Context context, String pushUid, String pushChecksum, String pushSource) {
        // The push uid, checksum and source go straight to the router's auto-login entry,
        // unchecked.
        ACHelper.getACRouter(context).routeToLoginHomeForAutoLogin(pushUid, pushChecksum, pushSource);
    }

    public static boolean isInit() {
        return ACCoreConfig.isInit();
    }

    // 参数未被使用
    public static void monitorAdapter(String category, String event, String... params) {
        ACMonitorManager.INSTANCE.getMonitor().report();
    }

    public static void switchLogin(String targetShopId, final ACRequestDefault callback) {
        // The response string is passed on raw. This method does not update the stored login info,
        // and as in unbindWx the error toast shows only when a callback is given.
        ACLoginSwitchRequest request = new ACLoginSwitchRequest();
        request.targetShopId = targetShopId;
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onRequestSuccess(result);
                }
            }

            @Override
            public void onError(ACException exception) {
                super.onError(exception);
                if (callback != null) {
                    callback.onRequestFail(exception);

                    ACToastUtils.show(ACLogUtils.getAppContext(),
                            ACErrorUtils.getErrorDesc(ACLogUtils.getAppContext(), exception));
                }
            }
        });
    }

}
