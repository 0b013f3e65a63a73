/*
 * Wraps the account library's helper calls in a singleton that login, logout, profile editing and
 * shop switching all go through, and adds broadcasts and hooks around them. Setup calls init once
 * with a LoginConfig, which configures the library and installs callbacks; those callbacks later
 * check whether the user owns a shop, store that flag, reset the local caches and notify the
 * registered processors and broadcast receivers. User data is read through convertResponse, which
 * builds a LoginResponse from the stored login and user info and keeps it until clearCache runs.
 * Profile edits go into a private copy of the stored user info and are sent by doUpdate, or built
 * fresh from a key map by doUpdateOnlyChange. setContext should run before init, because the app
 * name and WeChat id lookup read the package name through getContext.
 */
package com.jalnelix.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.community.export.route.ACCommunityRouter;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACLoginCommunityActivity;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACSetPwdCommunityActivity;
import com.jalnelix.android.lib.wdaccount.core.model.ACAgreement;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACGetUserInfoRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACGlobalLogoutCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.ACPageEventCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.ACPageEventCallbackAdapter;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestDefault;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.login.constants.AppIdRegistry;
import com.jalnelix.login.constants.LoginConstants;
import com.jalnelix.login.filechooser.FileChooserLoader;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.model.response.ShopExistResponse;
import com.jalnelix.login.model.response.UserContract;
import com.jalnelix.login.processor.LogoutProcessor;
import com.jalnelix.login.processor.PostProcessor;
import com.jalnelix.login.processor.PreProcessor;
import com.jalnelix.login.processor.SwitchLoginProcessor;
import com.qualator.configcenter.ConfigCenter;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.userinfo.UserInfoAdapter;

/**
 * 此类只是ACHelper的代理，直接调用ACHelper
 *
 */
public class WdLogin {
    /**
     * Log tag, used when reporting a tracking error itself fails.
     */
    private static final String TAG = "WdLogin";
    public static final String PREFERENCE_USER_COOKIES = "userCookies";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile WdLogin mInstance;

    /**
     * Registers the third-party id entries for the "buyer" and "fenvolin" app names. It runs from
     * the static block at class load, so the entries exist before init looks one up through
     * packageNameToAppName.
     */
    private static void prepareAppId() {
        AppIdRegistry.register("buyer",
                new AppIdRegistry.AppIdEntry("YOUR_WX_APP_ID_BUYER", "YOUR_QQ_APP_ID_BUYER"));
        AppIdRegistry.register("fenvolin",
                new AppIdRegistry.AppIdEntry("YOUR_WX_APP_ID_FENVOLIN", "YOUR_QQ_APP_ID_FENVOLIN"));
    }

    static {
        prepareAppId();
    }

    /**
     * Cached result of convertResponse. It is volatile because the callbacks that clear it may run
     * on another thread than the code that reads it. It is null until the first read and again
     * after every clearCache.
     */
    private volatile LoginResponse loginResponse;
    /**
     * Working copy of the stored user info that the updateUser methods change and doUpdate sends.
     * It is null when no edit is pending, and clearCache resets it.
     */
    private ACUserInfoResponse userInfo;

    public boolean wxLoginEnable = false;
    public boolean qqLoginEnable = false;
    public boolean ssoLoginEnable = false;
    public boolean msgLoginEnable = false;
    private String appName;
    private AppIdRegistry.AppIdEntry appId;

    /**
     * Context set by setContext. getContext falls back to the global application while this is
     * null.
     */
    private Context mContext;
    // for jump login page extra data
    public Object params; 

    /**
     * Lazy singleton with double-checked locking: the unlocked check keeps later calls cheap, and
     * the check inside the lock stops two threads that both saw null from creating two instances.
     */
    public static WdLogin getInstance() {
        if (mInstance == null) {
            synchronized (WdLogin.class) {
                if (mInstance == null) {
                    mInstance = new WdLogin();
                }
            }
        }
        return mInstance;
    }

    //token 失效时，刷新一次token
    public void refreshToken(final ACRequestInterface callback) {
        // Forwards both outcomes of the library's async refresh to the caller. A null callback is
        // allowed; the refresh still runs and its result is dropped.
        ACHelper.refreshTokenAsync(new ACRequestInterface() {
            @Override
            public void onRequestSuccess() {
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }

            @Override
            public void onRequestFail(ACException e) {
                if (callback != null) {
                    callback.onRequestFail(e);
                }
            }
        });
    }

    //初始化接口
    public void init(Context context, LoginConfig loginConfig) {
        // The WeChat id comes from the name that packageNameToAppName derives from getContext's
        // package, not from the context argument. For example, package
        // "com.fenvolin.qualator.buyer" maps to "buyer", which the static block registered.
        // Sub-login, login-problem and forced WeChat binding are fixed off here, while WeChat and
        // SMS login follow the config.
        ACConfig.Builder acConfig = ACConfig.newBuilder()
                .setContext(context)
                .setWxAppId(AppIdRegistry.AppIdEntry.get(packageNameToAppName()).wxAppId)
                .needSubLogin(false)
                .needWxLogin(loginConfig.wxLogin)
                .needSMSLogin(loginConfig.smsLogin)
                .needResetPwd(true)
                .needLoginProblem(false)
                .needRegister(true)
                .needPreFetchPhone(true)
                .needForceBindWeChat(false)
                .setACRouter(ACCommunityRouter.INSTANCE)
                .setFileChooserLoader(new FileChooserLoader())
                .setGlobalLogoutCallback(new ACGlobalLogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        // A logout started inside the account library takes the same path as
                        // logout(): processors, broadcast, cache reset and tracking.
                        processLogout();
                    }

                    @Override
                    public void onLogoutFailed() {
                        sendLogoutFailBroadcast();
                    }
                })
                .setPageEventCallback(new ACPageEventCallbackAdapter() {
                    @Override
                    public void postLogin(final ACMasterMsgCallback callback) {
                        // After the library finishes a login, the shop-existence check runs first
                        // so the stored user info can carry the "isShop" flag before anyone is
                        // told about the login.
                        judgeIsSeller(new ShopExistCallback() {
                            @Override
                            public void onSellerChecked(boolean isSeller) {
                                // The library's task is released before the local follow-up work,
                                // so its login page can finish while the steps below run.
                                callback.onTaskFinish();
                                // Stores "isShop" as the text "true" or "false". It is written
                                // into the info map and also into the JSON info string built from
                                // that map, so both stored forms agree. When the map is missing, a
                                // new one holding only this key is created.
                                if (ACHelper.loadUserInfo() != null) {
                                    if (ACHelper.loadUserInfo().getInfoMap() != null) {
                                        ACHelper.loadUserInfo().getInfoMap().put("isShop", isSeller ? "true" : "false");
                                        ACHelper.loadUserInfo().setInfo(JSON.toJSONString(ACHelper.loadUserInfo().getInfoMap()));
                                        ACHelper.saveUserInfo(ACHelper.loadUserInfo());
                                    } else {
                                        Map<String, String> infoMap = new HashMap<>();
                                        infoMap.put("isShop", isSeller ? "true" : "false");
                                        ACHelper.loadUserInfo().setInfoMap(infoMap);
                                        ACHelper.loadUserInfo().setInfo(JSON.toJSONString(ACHelper.loadUserInfo().getInfoMap()));
                                        ACHelper.saveUserInfo(ACHelper.loadUserInfo());
                                    }
                                }
                                // Drops the cached LoginResponse so the convertResponse calls
                                // below rebuild it from the info just saved, including the new
                                // flag.
                                clearCache();
                                // A failure in login tracking is reported as an event and caught,
                                // so the processors and the broadcast still run.
                                try {
                                    WDUT.trackUserLogin(ACHelper.getDUid(getContext()), ACHelper.getUid(getContext()), ACHelper.loadLoginInfo().getPhone());
                                } catch (Exception e) {
                                    commitExceptionEvent("userLogin", e.getMessage());
                                }
                                // Both calls get the same object, because the first
                                // convertResponse caches it and the second returns that cache.
                                postSuccessProcessor(convertResponse());
                                sendLoginSuccessBroadcast(convertResponse());
                            }
                        });
                    }

                    @Override
                    public void onSwitchLoginSuccess() {
                        // Called by switchShop after a successful switch, and runs every
                        // registered SwitchLoginProcessor.
                        postSwitchLoginProcessor();
                    }

                    @Override
                    public void onUserCancelLogin(ACMasterMsgCallback callback) {
                        // The cancel broadcast goes out before the library is released with
                        // onTaskFinish.
                        sendUserCancelLoginBroadcast();
                        callback.onTaskFinish();
                    }
                });
        // Each UserContract becomes an ACAgreement with the same name and URL, in list order. A
        // null list leaves the agreements unset. The cast works because the list is built as an
        // ArrayList.
        if (loginConfig.contracts != null) {
            List<ACAgreement> acAgreements = new ArrayList<>();
            for (UserContract contract : loginConfig.contracts) {
                ACAgreement acAgreement = new ACAgreement();
                acAgreement.setName(contract.contractName);
                acAgreement.setUrl(contract.contractUrl);
                acAgreements.add(acAgreement);
            }
            acConfig.setAgreenment((ArrayList<ACAgreement>) acAgreements);
        }
        // Nothing takes effect until build() runs. All the callbacks above are wired into the
        // library only through this call.
        acConfig.build();

    }

    /**
     * Code 5 marks a cancelled login. The req_code extra is the last value stored by a result_code
     * overload, or 0 if none ran. setPackage limits delivery to receivers in this app.
     */
    public void sendUserCancelLoginBroadcast() {
        Intent intent = new Intent(LoginConstants.ACTION_LOGIN_OR_REGISTER);
        intent.putExtra("code", 5);
        intent.putExtra("req_code", WdLogin.getInstance().callbackCode);
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }

    /**
     * 默认发送的广播，如果app需要接收登录成功的回调，需要通过广播的形式，否则返回的request_code会是0
     * 使用方法： 1. 自己的BroadcastReceiver需注册，或者设置是放在manifest中
     *          2. 可以通过request_code判断是哪个页面播出的广播。
     *
     *
     * @param response
     */
    public void sendLoginSuccessBroadcast(LoginResponse response) {
        //广播通知登录成功
        Intent intent = new Intent(LoginConstants.ACTION_LOGIN_OR_REGISTER);
        // Code 1 marks a successful login or registration. Receivers read the other extras by the
        // keys "req_code", "login_response" and "param".
        intent.putExtra("code", 1);
        intent.putExtra("req_code", callbackCode);
        // The response is cast to Parcelable so the receiver gets the whole object.
        intent.putExtra("login_response", (Parcelable) response);
        intent.setPackage(getContext().getPackageName());
        // Serializable is tested first, so an object that is both goes out as Serializable. An
        // object that is neither is not attached, and the broadcast is still sent.
        if (params != null) {
            if(params instanceof Serializable){
                intent.putExtra("param", (Serializable) params);
            }else if(params instanceof Parcelable){
                intent.putExtra("param", (Parcelable) params);
            }
        }
        getContext().sendBroadcast(intent);

        //如果是拦截测登录是需要发送这个广播，且通过广播的形式试重定向（保留了老版本的方式）
        if (shouldSendRedirectAction()) {
            //根据配置选择获取redirect的方式
            String configSync = ConfigCenter.getInstance().getConfigSync(getContext(),
                        "new_login_redirect_way", String.class);
            Intent redirectIntent = new Intent(LoginConstants.ACTION_REDIRECT);
            // Only the exact config value "1" selects the query-parameter lookup. Any other value,
            // including a missing one, uses the older string-scanning way.
            if (!TextUtils.isEmpty(configSync) && "1".equals(configSync)) {
                redirectIntent.putExtra("redirect", getRedirectUrl());
            } else {
                redirectIntent.putExtra("redirect", getRedirectUrlOldWay());
            }
            getContext().sendBroadcast(redirectIntent);
        }
    }

    /**
     * Asks the shop service whether the signed-in user owns a shop. The request uses auth and asks
     * for its callbacks on the UI thread. A non-null callback is called exactly once: true only
     * when is_shop equals 1; false for any other value, for a null response and for a request
     * failure.
     */
    public static void judgeIsSeller(final ShopExistCallback callback) {
        ThorBuilder builder = ThorBuilder.newThorBuilder()
                .setScope("wdshop")
                .setName("shop.base.getShopExistInfo")
                .setVersion("1.0")
                .setType(ShopExistResponse.class)
                .setCallbackOnUI(true)
                .setAuth(true);
        ThorManager.getInstance().executeAPIAsync(builder, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
                handleResponse(status, (ShopExistResponse) o);
            }

            public void handleResponse(ThorStatus status, ShopExistResponse response) {
                if (callback != null) {
                    callback.onSellerChecked(response != null && 1 == response.is_shop);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (callback != null) {
                    callback.onSellerChecked(false);
                }
            }
        });
    }

    /**
     * Switches the session to shop sid. On success the SwitchLoginProcessors run first, and only
     * if the installed page callback is an ACPageEventCallbackAdapter. The page callback's
     * onLoginSuccess then runs, and the caller hears of success only when that callback finishes
     * its task.
     */
    public void switchShop(final String sid, final ACRequestInterface callback) {
        ACHelper.switchLogin(sid, new ACRequestDefault() {
            @Override
            public void onRequestSuccess(String data) {

                ACPageEventCallback acPageEventCallback = ACConfig.getInstance().getPageEventCallback();
                if (acPageEventCallback instanceof ACPageEventCallbackAdapter) {
                    ((ACPageEventCallbackAdapter) acPageEventCallback).onSwitchLoginSuccess();
                }
                acPageEventCallback.onLoginSuccess(new ACMasterMsgCallback() {
                    @Override
                    public void onTaskFinish() {
                        if (callback != null) {
                            callback.onRequestSuccess();
                        }
                    }
                });
            }

            @Override
            public void onRequestFail(ACException error) {
                if (callback != null) {
                    callback.onRequestFail(error);
                }
            }
        });
    }

    /**
     * Reads the "redirect" query parameter of the stored intercept-login URL through Uri, which
     * decodes it. For "page?redirect=abc&x=1" the result is "abc". A missing URL or an empty
     * parameter gives "".
     */
    private String getRedirectUrl() {
        if (TextUtils.isEmpty(ACDataManager.INSTANCE.loadInterceptLoginUrl())) {
            return "";
        }
        Uri uri = Uri.parse(ACDataManager.INSTANCE.loadInterceptLoginUrl());
        if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("redirect"))) {
            return uri.getQueryParameter("redirect");
        }
        return "";
    }

    /**
     * 老版本获取redirect的方式
     * @return
     */
    private String getRedirectUrlOldWay() {
        // The stored URL is decoded with URLDecoder before any parsing, so a redirect sent in
        // encoded form is still found.
        if (TextUtils.isEmpty(URLDecoder.decode(ACDataManager.INSTANCE.loadInterceptLoginUrl()))) {
            return "";
        }

        Uri intiUri = Uri.parse(URLDecoder.decode(ACDataManager.INSTANCE.loadInterceptLoginUrl()));
        String redirectUrl = "";
        if (!TextUtils.isEmpty(intiUri.getEncodedQuery())) {
            String queryUrl = intiUri.toString();
            // The scan starts at the first "?" and skips a "?" at index 0. Example:
            // "page?redirect=abc&x=1" gives onIndex 4 and queryString "?redirect=abc&x=1", so
            // redirectIndex is 1.
            int onIndex = queryUrl.indexOf("?");
            if (onIndex > 0) {
                String queryString = queryUrl.substring(onIndex);
                int redirectIndex = queryString.indexOf("redirect=");
                if (redirectIndex > 0) {
                    // The 9 skips the length of "redirect=". The rest, "abc&x=1" in the example,
                    // is cut at the first "&" to give "abc".
                    String realRedirectString = queryString.substring(redirectIndex + 9);
                    if (!TextUtils.isEmpty(realRedirectString)  && realRedirectString.contains("&")) {
                        redirectUrl = realRedirectString.substring(0,realRedirectString.indexOf("&"));
                    }
                }
            }
        }
        return redirectUrl;
    }

    /**
     * True only when a stored intercept URL exists and its decoded form contains "redirect=". For
     * example, "redirect%3Dabc" counts once decoded. This decides whether the ACTION_REDIRECT
     * broadcast is sent at all.
     */
    private boolean shouldSendRedirectAction() {
        if (TextUtils.isEmpty(ACDataManager.INSTANCE.loadInterceptLoginUrl())) {
            return false;
        }
        return URLDecoder.decode(ACDataManager.INSTANCE.loadInterceptLoginUrl()).contains("redirect=");
    }

    private void postSuccessProcessor(LoginResponse response) {
        // The list is a CopyOnWriteArrayList, so this loop walks a snapshot: a processor can
        // register or unregister others during the loop without a ConcurrentModificationException.
        // Processors run in registration order.
        for (PostProcessor processor : postProcessorList) {
            processor.postSuccessProcess(response);
        }
    }

    private void postSwitchLoginProcessor() {
        for (SwitchLoginProcessor processor : switchLoginProcessorList) {
            processor.switchLoginSuccessProcess();
        }
    }

    /**
     * A null argument stores the global application instead, so later broadcasts and lookups
     * always have a context.
     */
    public WdLogin setContext(final Context mContext) {
        this.mContext = mContext;
        if (this.mContext == null) {
            this.mContext = Globals.getApplication();
        }
        return this;
    }

    /**
     * If setThirdPartAppId ran earlier while no name was set, the entry it held is registered now
     * under this name. The order of these two setters therefore does not matter.
     */
    public WdLogin setAppName(String appName) {
        this.appName = appName;
        if (appId != null) {
            setThirdPartAppId(appId);
        }
        return this;
    }

    /**
     * Always returns the package-derived name, and in doing so overwrites any name given to
     * setAppName.
     */
    public String getAppName() {
        return packageNameToAppName();
    }

    /**
     * Maps the known package names to short app names and stores the result in appName. Any other
     * package is used as its own name. For example, "com.jalnelix.campus" gives "campus".
     */
    private String packageNameToAppName() {
        if (getContext().getPackageName().equals("com.fenvolin.qualator.buyer")) {
            appName = "buyer";
        } else if (getContext().getPackageName().equals("com.geili.fenvolin")) {
            appName = "fenvolin";
        } else if (getContext().getPackageName().equals("com.chunfen.brand5")) {
            appName = "jinribanjia";
        } else if (getContext().getPackageName().equals("com.fenvolin.haidai")) {
            appName = "quanqiugou";
        } else if (getContext().getPackageName().equals("com.jalnelix.campus")) {
            appName = "campus";
        } else if (getContext().getPackageName().equals("com.jalnelix.tuwen")) {
            appName = "tuwen";
        } else {
            appName = getContext().getPackageName();
        }
        return appName;
    }

    /**
     * With an app name set, the entry is registered at once. Without one, it is kept until
     * setAppName supplies a name.
     */
    public WdLogin setThirdPartAppId(AppIdRegistry.AppIdEntry appId) {
        if(!TextUtils.isEmpty(appName)) {
            AppIdRegistry.register(appName, appId);
        } else {
            this.appId = appId;
        }
        return this;
    }

    /*设置第三方登录开关*/
    private WdLogin thirdPartEnable(boolean wxLoginEnable, boolean qqLoginEnable, boolean sinaLoginEnable, boolean msgLoginEnable) {
        this.wxLoginEnable = wxLoginEnable;
        this.qqLoginEnable = qqLoginEnable;
        this.ssoLoginEnable = sinaLoginEnable;
        this.msgLoginEnable = msgLoginEnable;
        return this;
    }

    private WdLogin thirdPartEnable() {
        thirdPartEnable(true, true, true, true);
        return this;
    }

    /**
     * The value stays attached to every later route and success broadcast until it is replaced.
     */
    public WdLogin setParams(Object params) {
        this.params = params;
        return this;
    }

    /**
     * Does nothing if the login activity is already on top, so repeated calls do not stack login
     * pages. All jump methods are synchronized on the instance, so this check and the route run as
     * one step.
     */
    public synchronized void jumpToLoginPage(Context context) {
        if (isPageForeground(ACLoginCommunityActivity.class.getName())) {
            return ;
        }

        ACHelper.getACRouter(context)
                .setParam(params)
                .routeToLoginHome(context);
    }
    /**
     *  如果force为false，则用户若已经登录，则不进入登录注册流程。
     *  如果为true,则强制进入登录注册流程
     */
    public synchronized void jumpToLoginPage(Context context, boolean force) {
        if (isPageForeground(ACLoginCommunityActivity.class.getName())) {
            return ;
        }

        ACHelper.getACRouter(context)
                .setParam(params)
                .setUserForceLogin(force)
                .routeToLoginHome(context);
    }

    /**
     * redPacket is passed to the router as setNewUserRedPacket along with the force flag.
     */
    public synchronized void jumpToLoginPage(Context context,boolean force ,boolean redPacket) {
        if (isPageForeground(ACLoginCommunityActivity.class.getName())) {
            return ;
        }

        ACHelper.getACRouter(context)
                .setParam(params)
                .setUserForceLogin(force)
                .setNewUserRedPacket(redPacket)
                .routeToLoginHome(context);
    }

    /**
     * Logs in with the given phone and captcha through the account library. The country code is
     * fixed at "86". Like the jumps, it is skipped while the login activity is on top.
     */
    public synchronized void autoLogin(Context context, String phone, String captcha){
        if (isPageForeground(ACLoginCommunityActivity.class.getName())) {
            return ;
        }

        ACHelper.autoLogin(context, "86", phone, captcha);
    }

    /**
     * Request code echoed as "req_code" in the login-success and cancel broadcasts. Only the
     * result_code overloads set it, so after any other call it keeps its previous value, starting
     * at 0.
     */
    public long callbackCode;
    /**
     * Stores result_code before routing, so the broadcasts sent when this flow ends carry it.
     */
    public synchronized void jumpToLoginPage(Context context, long result_code) {
        if (isPageForeground(ACLoginCommunityActivity.class.getName())) {
            return ;
        }

        callbackCode = result_code;
        ACHelper.getACRouter(context)
                .setParam(params)
                .routeToLoginHome(context);
    }

    /**
     * The router is built from the fragment's context but routes through the fragment itself, with
     * requestCode set on the router.
     */
    public synchronized void jumpToLoginPageForResult(Fragment fragment, int requestCode) {
        if (isPageForeground(ACLoginCommunityActivity.class.getName())) {
            return ;
        }

        ACHelper.getACRouter(fragment.getContext())
                .setParam(params)
                .setRequestCode(requestCode)
                .routeToLoginHome(fragment);
    }

    public synchronized void jumpToLoginPageForResult(Fragment fragment, int requestCode, boolean force) {
        if (isPageForeground(ACLoginCommunityActivity.class.getName())) {
            return ;
        }

        ACHelper.getACRouter(fragment.getContext())
                .setParam(params)
                .setUserForceLogin(force)
                .setRequestCode(requestCode)
                .routeToLoginHome(fragment);
    }


    public synchronized void jumpToLoginPageForResult(Context context, int requestCode) {
        if (isPageForeground(ACLoginCommunityActivity.class.getName())) {
            return ;
        }

        ACHelper.getACRouter(context)
                .setParam(params)
                .setRequestCode(requestCode)
                .routeToLoginHome(context);
    }

    public synchronized void jumpToLoginPageForResult(Context context,int requestCode ,boolean force ) {
        if (isPageForeground(ACLoginCommunityActivity.class.getName())) {
            return ;
        }

        ACHelper.getACRouter(context)
                .setParam(params)
                .setUserForceLogin(force)
                .setRequestCode(requestCode)
                .routeToLoginHome(context);
    }
    /**
     * Opens registration, and is skipped when the login activity, not a registration page, is on
     * top.
     */
    @Deprecated
    public synchronized void jumpToRegisterPage(Context context) {
        if (isPageForeground(ACLoginCommunityActivity.class.getName())) {
            return ;
        }

        ACHelper.getACRouter(context)
                .setParam(params)
                .routeToRegister(context);
    }


    @Deprecated
    public synchronized void jumpToRegisterPage(Context context, long result_code) {
        if (isPageForeground(ACLoginCommunityActivity.class.getName())) {
            return ;
        }

        callbackCode = result_code;
        ACHelper.getACRouter(context)
                .setParam(params)
                .routeToRegister(context);
    }
    @Deprecated
    public synchronized void jumpToRegisterPageForResult(Context context, int requestCode) {
        if (isPageForeground(ACLoginCommunityActivity.class.getName())) {
            return ;
        }

        ACHelper.getACRouter(context)
                .setParam(params)
                .setRequestCode(requestCode)
                .routeToRegister(context);
    }

    /**
     * The reset flows test for the set-password activity instead of the login activity before
     * routing.
     */
    public synchronized void jumpToResetPage(Context context) {
        if (isPageForeground(ACSetPwdCommunityActivity.class.getName())) {
            return ;
        }

        ACHelper.getACRouter(context)
                .setParam(params)
                .routeToResetPwd(context);
    }

    /**
     * Stores result_code for the later broadcasts before opening the reset page.
     */
    public synchronized void jumpToResetPage(Context context, long result_code) {
        if (isPageForeground(ACSetPwdCommunityActivity.class.getName())) {
            return ;
        }

        callbackCode = result_code;
        ACHelper.getACRouter(context)
                .setParam(params)
                .routeToResetPwd(context);
    }
    public synchronized void jumpToResetPageForResult(Fragment fragment, int requestCode) {
        if (isPageForeground(ACSetPwdCommunityActivity.class.getName())) {
            return ;
        }

        ACHelper.getACRouter(fragment.getContext())
                .setParam(params)
                .setRequestCode(requestCode)
                .routeToResetPwd(fragment);
    }

    public synchronized void jumpToResetPageForResult(Context context, int requestCode) {
        if (isPageForeground(ACSetPwdCommunityActivity.class.getName())) {
            return ;
        }

        ACHelper.getACRouter(context)
                .setParam(params)
                .setRequestCode(requestCode)
                .routeToResetPwd(context);
    }

    /**
     * Falls back to the global application while no context has been set.
     */
    private Context getContext() {
        return mContext == null ? Globals.getApplication() : mContext;
    }

    /**
     * Logs out with the source "app". Success runs processLogout; failure sends the code 4
     * broadcast.
     */
    public void logout() {
        ACHelper.logoutWithSource(getContext(), "app", new ACRequestInterface() {
            @Override
            public void onRequestSuccess() {
                processLogout();
            }

            @Override
            public void onRequestFail(ACException error) {
                sendLogoutFailBroadcast();
            }
        });
    }

    /**
     * Order: processors first, then the code 3 broadcast, then the cache reset, then tracking. A
     * failure in tracking is reported as an event and not thrown.
     */
    private void processLogout() {
        for (LogoutProcessor processor : logoutProcessorList) {
            processor.logoutSuccessProcess();
        }
        sendLogoutSuccessBroadcast();
        clearCache();
        try {
            WDUT.trackUserLogout();
        } catch (Exception e) {
            commitExceptionEvent("userLogout", e.getMessage());
        }
    }

    /**
     * Code 4 marks a failed logout on the ACTION_LOGOUT action.
     */
    private void sendLogoutFailBroadcast() {
        Intent intent = new Intent(LoginConstants.ACTION_LOGOUT);
        intent.putExtra("code", 4);
        getContext().sendBroadcast(intent);
    }

    /**
     * Code 3 marks a successful logout on the ACTION_LOGOUT action.
     */
    private void sendLogoutSuccessBroadcast() {
        //广播通知退出登录成功
        Intent intent = new Intent(LoginConstants.ACTION_LOGOUT);
        intent.putExtra("code", 3);
        getContext().sendBroadcast(intent);
    }

    /**
     * Hooks run by postSuccessProcessor after each login, each given the rebuilt LoginResponse.
     */
    public List<PostProcessor> postProcessorList = new CopyOnWriteArrayList<>();

    public List<PreProcessor> preProcessorList = new CopyOnWriteArrayList<>();

    /**
     * Hooks run by processLogout, before the logout broadcast is sent.
     */
    public List<LogoutProcessor> logoutProcessorList = new CopyOnWriteArrayList<>();

    public List<UserInfoAdapter> userInfoAdapterList = new CopyOnWriteArrayList<>();

    /**
     * Hooks run after a successful shop switch.
     */
    public List<SwitchLoginProcessor> switchLoginProcessorList = new CopyOnWriteArrayList<>();

    /**
     * The same processor can be added more than once, and it then runs once per entry. remove
     * takes out only the first matching entry.
     */
    public WdLogin registerPostProcessor(PostProcessor processor) {
        this.postProcessorList.add(processor);
        return WdLogin.this;
    }

    public WdLogin unRegisterPostProcessor(PostProcessor processor) {
        this.postProcessorList.remove(processor);
        return WdLogin.this;
    }

    public WdLogin registerPreProcessor(PreProcessor processor) {
        this.preProcessorList.add(processor);
        return WdLogin.this;
    }

    public WdLogin unregisterPreProcessor(PreProcessor processor) {
        this.preProcessorList.remove(processor);
        return WdLogin.this;
    }

    public WdLogin registerUserInfoAdapterList(UserInfoAdapter userInfoAdapter) {
        this.userInfoAdapterList.add(userInfoAdapter);
        return WdLogin.this;
    }

    public WdLogin unregisterUserInfoAdapterList(UserInfoAdapter userInfoAdapter) {
        this.userInfoAdapterList.remove(userInfoAdapter);
        return WdLogin.this;
    }

    public WdLogin registerLogoutProcessor(LogoutProcessor processor) {
        this.logoutProcessorList.add(processor);
        return this;
    }

    public WdLogin unRegisterLogoutProcessor(LogoutProcessor processor) {
        this.logoutProcessorList.remove(processor);
        return this;
    }

    public WdLogin registerSwitchLoginProcessor(SwitchLoginProcessor processor) {
        this.switchLoginProcessorList.add(processor);
        return this;
    }

    public WdLogin unRegisterSwitchLoginProcessor(SwitchLoginProcessor processor) {
        this.switchLoginProcessorList.remove(processor);
        return this;
    }

    /**
     * Reads the login token on each call, so the value reflects the latest refresh.
     */
    public synchronized String getAccessToken() {
        return ACHelper.getLoginToken(getContext());
    }

    public synchronized String getRefreshToken() {
        return ACHelper.getRefreshToken(getContext());
    }

    /**
     * Returns the cached LoginResponse, building it from the stored data if needed.
     */
    public LoginResponse getUserInfo() {
        return convertResponse();
    }

    /**
     * 获取最新用户信息
     * @return
     */
    public LoginResponse fetchUserInfo() {
        // Drops the cache so the response is rebuilt from the current stored login and user info.
        // Nothing is fetched from the network.
        loginResponse = null;
        return convertResponse();
    }

    public boolean isLogin() {
        return ACHelper.isLogin();
    }

    public String getUserId() {
        return ACHelper.getUid(getContext());
    }

    public String getSellerId() {
        return ACHelper.getShopId(getContext());
    }

    public String getUss() {
        return ACHelper.getUss(getContext());
    }

    public interface UserInfoCallback {
        void onUserInfoLoaded(ACUserInfoResponse userInfoResponse);

        void onUserInfoFail(ACException error);
    }

    /**
     * 通过WD login主动调用获取用户信息，而不是隐式调用
     * @param callback
     */
    public void getUserBasicInfo(final UserInfoCallback callback) {
        if (!isLogin()) {
            //如果没有登录（包括过期），则不进行接口请求操作
            return;
        }

        final ACGetUserInfoRequest request = new ACGetUserInfoRequest();
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String res) {
                if (callback != null) {
                    try {
                        ACUserInfoResponse result = JSON.parseObject(res, ACUserInfoResponse.class);
                        callback.onUserInfoLoaded(result);
                    } catch (Exception e) {
                        commitExceptionEvent("getUserBasicInfo", e.getMessage());
                        callback.onUserInfoFail(new ACException(-1, "parse response error"));
                    }
                }
            }

            @Override
            public void onError(ACException e) {
                // The base class's error handling runs first, then the caller's callback.
                super.onError(e);
                if (callback != null) {
                    callback.onUserInfoFail(e);
                }
            }
        });
    }

    /**
     * 同上，额外把标记传给网络请求
     */
    public void getUserBasicInfo(final UserInfoCallback callback, boolean loadMockUserInfo) {
        if (!isLogin()) {
            //如果没有登录（包括过期），则不进行接口请求操作
            return;
        }

        final ACGetUserInfoRequest request = new ACGetUserInfoRequest();
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String res) {
                if (callback != null) {
                    try {
                        ACUserInfoResponse result = JSON.parseObject(res, ACUserInfoResponse.class);
                        callback.onUserInfoLoaded(result);
                    } catch (Exception e) {
                        commitExceptionEvent("getUserBasicInfo", e.getMessage());
                        callback.onUserInfoFail(new ACException(-1, "parse response error"));
                    }
                }
            }

            @Override
            public void onError(ACException e) {
                super.onError(e);
                if (callback != null) {
                    callback.onUserInfoFail(e);
                }
            }
        }, loadMockUserInfo);
    }

    /**
     * Clears both the cached LoginResponse and any pending profile edits, so the next read
     * rebuilds from stored data and the next edit starts from a fresh copy.
     */
    private void clearCache() {
        loginResponse = null;
        userInfo = null;
    }

    /**
     * The first edit makes a copy of the stored user info, and later edits build on that copy. The
     * stored object stays unchanged until doUpdate succeeds.
     */
    public WdLogin updateUserAvatar(String avatar) {
        if (userInfo == null) {
            userInfo = copyUserInfo(ACHelper.loadUserInfo());
        }
        userInfo.setHeadurl(avatar);
        return this;
    }

    public WdLogin updateUserName(String name) {
        if (userInfo == null) {
            userInfo = copyUserInfo(ACHelper.loadUserInfo());
        }
        userInfo.setNickname(name);
        return this;
    }

    /**
     * The background goes into the field and also into the info map, whenever the map exists.
     */
    public WdLogin updateUserBackground(String background) {
        if (userInfo == null) {
            userInfo = copyUserInfo(ACHelper.loadUserInfo());
        }
        userInfo.setBackground(background);
        Map<String, String> infoMap = userInfo.getInfoMap();
        if (infoMap != null) {
            infoMap.put("background", background);
        }
        return this;
    }

    public WdLogin updateUserGender(String gender) {
        if (userInfo == null) {
            userInfo = copyUserInfo(ACHelper.loadUserInfo());
        }
        userInfo.setGender(gender);
        return this;
    }

    /**
     * The info map is updated only when it already has an "introduction" key; the field is always
     * set.
     */
    public WdLogin updateUserBio(String bio) {
        if (userInfo == null) {
            userInfo = copyUserInfo(ACHelper.loadUserInfo());
        }
        userInfo.setIntroduction(bio);
        Map<String, String> infoMap = userInfo.getInfoMap();
        if (infoMap != null && infoMap.containsKey("introduction")) {
            infoMap.put("introduction", bio);
        }
        return this;
    }

    /**
     * Like the bio, the map value is replaced only when a "birthday" key already exists.
     */
    public WdLogin updateUserBirthday(String birthday) {
        if (userInfo == null) {
            userInfo = copyUserInfo(ACHelper.loadUserInfo());
        }
        userInfo.setBirthday(birthday);
        Map<String, String> infoMap = userInfo.getInfoMap();
        if (infoMap != null && infoMap.containsKey("birthday")) {
            infoMap.put("birthday", birthday);
        }
        return this;
    }

    /**
     * 更新扩展属性
     * @param stringStringMap
     * @return
     */
    public WdLogin updateExtraUserInfo(Map<String, String> stringStringMap) {
        if (userInfo == null) {
            userInfo = copyUserInfo(ACHelper.loadUserInfo());
        }
        if (stringStringMap.containsKey("birthday")) {
            userInfo.setBirthday(stringStringMap.get("birthday"));
        }
        Map<String, String> infoMap = userInfo.getInfoMap();
        if (infoMap != null) {
            infoMap.putAll(stringStringMap);
        }
        return this;
    }

    public interface OnUpdateUserInfoListener {

        void onUpdateFinish(boolean success);

        void onUpdateFail(ACException e);
    }


    /**
     * Sends the pending edits. With no login, or with no edit made since the last reset, it opens
     * the login page and makes no request. The cache is cleared on success, on failure and on a
     * thrown exception, so pending edits are dropped either way. A thrown exception is reported as
     * onUpdateFinish(false), not onUpdateFail.
     */
    public void doUpdate(final OnUpdateUserInfoListener listener) {
        if (!isLogin() || userInfo == null) {
            //如果没有登录（包括过期），则不进行接口请求操作
            getInstance().jumpToLoginPage(getContext());
            return;
        }

        try {
            ACHelper.modifyUserInfo(userInfo, new ACRequestInterface() {
                @Override
                public void onRequestSuccess() {
                    clearCache();
                    if (listener != null) {
                        listener.onUpdateFinish(true);
                    }
                }

                @Override
                public void onRequestFail(ACException error) {
                    clearCache();
                    if (listener != null) {
                        listener.onUpdateFail(error);
                    }
                }
            });
        } catch (Exception e) {
            clearCache();
            if (listener != null) {
                listener.onUpdateFinish(false);
            }
            e.printStackTrace();
            commitExceptionEvent("doUpdate", e.toString());
        }
    }

    /**
     * 修改增量用户信息
     */
    public void doUpdateOnlyChange(final OnUpdateUserInfoListener listener, Map<String,String> infoMap) {
        // A null or empty map returns at once with no callback.
        if (infoMap == null || infoMap.isEmpty()) {
            return;
        }
        if (!isLogin()) {
            //如果没有登录（包括过期），则不进行接口请求操作
            getInstance().jumpToLoginPage(getContext());
            return;
        }

        try {
            // Builds a new request holding only the changed fields. "name", "gender" and "avatar"
            // are always copied, even when null. The other keys are copied only when non-empty,
            // and province and city go only into the info map. For example, {"name":"A","city":""}
            // sets the nickname to "A" and skips city.
            ACUserInfoResponse tmpACModifyRequest = new ACUserInfoResponse();
            tmpACModifyRequest.setInfoMap(new HashMap<String, String>());
            tmpACModifyRequest.setNickname(infoMap.get("name"));
            tmpACModifyRequest.setGender(infoMap.get("gender"));
            tmpACModifyRequest.setHeadurl(infoMap.get("avatar"));
            if (!TextUtils.isEmpty(infoMap.get("introduction"))) {
                tmpACModifyRequest.setIntroduction(infoMap.get("introduction"));
                tmpACModifyRequest.getInfoMap().put("introduction", infoMap.get("introduction"));
            }
            if (!TextUtils.isEmpty(infoMap.get("background"))) {
                tmpACModifyRequest.setBackground(infoMap.get("background"));
                tmpACModifyRequest.getInfoMap().put("background", infoMap.get("background"));
            }
            if (!TextUtils.isEmpty(infoMap.get("province"))) {
                tmpACModifyRequest.getInfoMap().put("province", infoMap.get("province"));
            }
            if (!TextUtils.isEmpty(infoMap.get("city"))) {
                tmpACModifyRequest.getInfoMap().put("city", infoMap.get("city"));
            }
            if (!TextUtils.isEmpty(infoMap.get("birthday"))) {
                tmpACModifyRequest.setBirthday(infoMap.get("birthday"));
                tmpACModifyRequest.getInfoMap().put("birthday", infoMap.get("birthday"));
            }
            // The pending edit copy is passed along too, and is null when no updateUser call has
            // run since the last reset.
            ACHelper.modifyTmpUserInfo(tmpACModifyRequest, userInfo, new ACRequestInterface() {
                @Override
                public void onRequestSuccess() {
                    clearCache();
                    if (listener != null) {
                        listener.onUpdateFinish(true);
                    }
                }

                @Override
                public void onRequestFail(ACException error) {
                    clearCache();
                    if (listener != null) {
                        listener.onUpdateFail(error);
                    }
                }
            });
        } catch (Exception e) {
            clearCache();
            if (listener != null) {
                listener.onUpdateFinish(false);
            }
            e.printStackTrace();
            commitExceptionEvent("doUpdate", e.toString());
        }

    }

    /**
     * Copies the typed fields, the raw info string and the map into a new stored user info, then
     * clears the cache. examined is true only when the map holds "1" under "examined".
     * loginResponse.info and infoMap must both be non-null.
     */
    public void saveUserInfo(LoginResponse loginResponse) {
        ACUserInfoResponse info = new ACUserInfoResponse();
        info.setBirthday(loginResponse.info.birthday);
        info.setGender(loginResponse.info.gender);
        info.setNickname(loginResponse.info.nickName);
        info.setHeadurl(loginResponse.info.headImgUrl);
        info.setIntroduction(loginResponse.info.introduction);
        info.setExamined("1".equals(loginResponse.infoMap.get("examined")));
        info.setInfo(loginResponse.rawInfo);
        info.setInfoMap(loginResponse.infoMap);
        ACHelper.saveUserInfo(info);
        clearCache();
    }

    /**
     * Writes the bind status and the WeChat nickname and avatar into the cached LoginResponse.
     * These values last only until the next clearCache. A JSON error is printed and not passed on;
     * the caller still gets onRequestSuccess with the raw data.
     */
    public void loadWxBindStatus(final ACRequestDefault requestDefault) {
        ACHelper.loadWxBindStatus(new ACRequestDefault() {
            @Override
            public void onRequestSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // convertResponse returns the same cached object each time, so setting its
                    // fields here changes what getUserInfo returns later.
                    convertResponse().isBindWechat = jsonObject.getBoolean("isBindWechat");
                    if (convertResponse().info != null) {
                        convertResponse().info.wxNickName = jsonObject.getString("nickname");
                        convertResponse().info.wxHeadImgUrl = jsonObject.getString("headurl");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (requestDefault != null) {
                    requestDefault.onRequestSuccess(data);
                }
            }

            @Override
            public void onRequestFail(ACException error) {
                if (requestDefault != null) {
                    requestDefault.onRequestFail(error);
                }
            }
        });
    }

    public void phoneBindWx(final ACRequestInterface callback) {
        ACHelper.phoneBindWx(new ACRequestInterface() {
            @Override
            public void onRequestSuccess() {
                // Clears the cache after binding, so the next read picks up the new bind state
                // from storage.
                clearCache();
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }

            @Override
            public void onRequestFail(ACException error) {
                if (callback != null) {
                    callback.onRequestFail(error);
                }
            }
        });
    }

    /**
     * After a successful unbind it asks the server for the user info again before reporting to the
     * caller.
     */
    public void unbindWx(final ACRequestInterface callback) {
        ACHelper.unbindWx(new ACRequestInterface() {
            @Override
            public void onRequestSuccess() {
                //解绑后重新获取用户信息
                WdLogin.this.getUserBasicInfo(new UserInfoCallback() {
                    @Override
                    public void onUserInfoLoaded(ACUserInfoResponse userInfoResponse) {
                        // The refetched info goes to postResolve as its own JSON string, and the
                        // cache is cleared so later reads rebuild from storage.
                        userInfoResponse.postResolve(JSON.toJSONString(userInfoResponse));
                        clearCache();

                        if (callback != null) {
                            callback.onRequestSuccess();
                        }
                    }

                    @Override
                    public void onUserInfoFail(ACException error) {
                        if (callback != null) {
                            callback.onRequestSuccess();
                        }
                    }
                });
            }

            @Override
            public void onRequestFail(ACException error) {
                if (callback != null) {
                    callback.onRequestFail(error);
                }
            }
        });
    }

    /**
     * Reports an error as a tracking event with the action and message as its first two arguments.
     * A failure in tracking itself is caught and logged, so callers never get an exception from
     * here.
     */
    private void commitExceptionEvent(String action, String error) {
        try {
            UTEventInfo.Builder builder = UTEventInfo.newBuilder();
            builder.setEventId(3111);
            builder.setArg1(action);
            builder.setArg2(error);
            WDUT.trackEvent(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "commitExceptionEvent: " + action + " " + error);
        }
    }

    /**
     * Same as above, with userType as a third argument.
     */
    private void commitExceptionEvent(String action, String error, String userType) {
        try {
            UTEventInfo.Builder builder = UTEventInfo.newBuilder();
            builder.setEventId(3111);
            builder.setArg1(action);
            builder.setArg2(error);
            builder.setArg3(userType);
            WDUT.trackEvent(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "commitExceptionEvent: " + action + " " + error);
        }
    }

    /**
     * 把账号库保存的登录信息和用户信息转换为LoginResponse，并缓存结果
     */
    private synchronized LoginResponse convertResponse() {
        if (loginResponse != null) {
            return loginResponse;
        }

        LoginResponse response = new LoginResponse();
        ACLoginInfo loginInfo = ACHelper.loadLoginInfo();
        ACUserInfoResponse userInfoResponse = ACHelper.loadUserInfo();
        if (loginInfo != null) {
            response.user = new LoginResponse.UserPhoneUserInfo();
            response.user.code = loginInfo.getCountryCode();
            response.user.phone = loginInfo.getPhone();
            // Cookies are stored as a JSON array string and parsed into UserCookies objects here.
            response.cookie = (ArrayList<LoginResponse.UserCookies>) JSON.parseArray(loginInfo.getCookie(), LoginResponse.UserCookies.class);
            response.refreshToken = loginInfo.getRefreshToken();
            response.sellerId = loginInfo.getSid();
            response.token = loginInfo.getLoginToken();
            response.userId = loginInfo.getUid();
            // uss is filled from the login token, the same value as token.
            response.uss = loginInfo.getLoginToken();
            response.userType = loginInfo.getUserType();
            response.isBindWechat = loginInfo.getIsBindWechat();
            response.duid = loginInfo.getDuid();
        }

        if (userInfoResponse != null) {
            response.info = new LoginResponse.UserInfo();
            response.info.birthday = userInfoResponse.getBirthday();
            response.info.gender = userInfoResponse.getGender();
            response.info.headImgUrl = userInfoResponse.getHeadurl();
            response.info.introduction = userInfoResponse.getIntroduction();
            response.info.nickName = userInfoResponse.getNickname();
            // QQ and WeChat names and avatars fall back to the main nickname and avatar when the
            // info map lacks their keys. For example, with no "wxNickName" key, wxNickName equals
            // nickName.
            response.info.qqHeadImgUrl = (userInfoResponse.getInfoMap() == null || !userInfoResponse.getInfoMap().containsKey("qqHeadImgUrl")) ? response.info.headImgUrl : userInfoResponse.getInfoMap().get("qqHeadImgUrl");
            response.info.qqNickName = (userInfoResponse.getInfoMap() == null || !userInfoResponse.getInfoMap().containsKey("qqNickName")) ? response.info.nickName : userInfoResponse.getInfoMap().get("qqNickName");
            response.info.sellerId = loginInfo == null ? null : loginInfo.getSid();
            response.info.shopLogo = (userInfoResponse.getInfoMap() == null ) ? null : userInfoResponse.getInfoMap().get("shopLogo");
            response.info.shopName = (userInfoResponse.getInfoMap() == null ) ? null : userInfoResponse.getInfoMap().get("shopName");
            response.info.userId = loginInfo == null ? null : loginInfo.getUid();
            response.info.wxHeadImgUrl = (userInfoResponse.getInfoMap() == null || !userInfoResponse.getInfoMap().containsKey("wxHeadImgUrl")) ? response.info.headImgUrl : userInfoResponse.getInfoMap().get("wxHeadImgUrl");
            response.info.wxNickName = (userInfoResponse.getInfoMap() == null || !userInfoResponse.getInfoMap().containsKey("wxNickName")) ? response.info.nickName : userInfoResponse.getInfoMap().get("wxNickName");
            // rawInfo is the JSON form of the info map, so it matches infoMap at build time.
            response.rawInfo = JSON.toJSONString(userInfoResponse.getInfoMap());
            response.infoMap = (HashMap<String, String>) userInfoResponse.getInfoMap();
        }
        loginResponse = response;
        return loginResponse;
    }

    /**
     * Compares the class name of the activity KDApplication reports as on top. It is false when
     * the application is not a KDApplication or when no activity is reported.
     */
    private boolean isPageForeground(String class_name) {
        Application application = Globals.getApplication();
        if(application instanceof KDApplication) {
            KDApplication kdApplication= (KDApplication) application;
            Activity activity = kdApplication.getTopicActivity();
            if (activity != null) {
                return class_name.equals(activity.getComponentName().getClassName());
            }
        }
        return false;
    }

    /**
     * Copies the object by writing it to JSON and parsing it back, so later edits do not touch the
     * stored info. A null source gives null.
     */
    private ACUserInfoResponse copyUserInfo(ACUserInfoResponse src) {
        if (src == null) {
            return null;
        }
        String str = JSON.toJSONString(src);
        return JSON.parseObject(str, ACUserInfoResponse.class);
    }

    /**
     * Opens the library's web page for changing the phone number, starting from the given number.
     */
    public void modifyPhoneNumber(Context context, final String phone) {
        ACHelper.goToModifyPhoneNumWeb(context, phone);
    }

    // 登录配置的类
    public static class LoginConfig {
        public boolean wxLogin = false; // 是否开启微信快捷登录，默认为false
        public boolean subLogin = false;
        public boolean loginProblem = false;
        public boolean smsLogin = false; // 是否开启短信快捷登录，默认为false
        private List<UserContract> contracts;

        public static LoginConfigBuilder builder () {
            return new LoginConfigBuilder();
        }

        /**
         * Builder that copies its fields into a new LoginConfig on build. The contracts list is
         * passed by reference, not copied.
         */
        public static class LoginConfigBuilder {
            public boolean wxLogin = false; // 是否开启微信快捷登录，默认为false
            public boolean subLogin = false;
            public boolean loginProblem = false;
            public boolean smsLogin = false; // 是否开启短信快捷登录，默认为false
            private List<UserContract> contracts;

            public LoginConfigBuilder setContracts(List<UserContract> contracts) {
                this.contracts = contracts;
                return this;
            }

            public LoginConfigBuilder setWxLogin(boolean wxLogin) {
                this.wxLogin = wxLogin;
                return this;
            }

            public LoginConfigBuilder setSubLogin(boolean subLogin) {
                this.subLogin = subLogin;
                return this;
            }

            public LoginConfigBuilder setLoginProblem(boolean loginProblem) {
                this.loginProblem = loginProblem;
                return this;
            }

            public LoginConfigBuilder setSmsLogin(boolean smsLogin) {
                this.smsLogin = smsLogin;
                return this;
            }

            public LoginConfig build() {
                LoginConfig loginConfig = new LoginConfig();
                loginConfig.wxLogin = wxLogin;
                loginConfig.subLogin = subLogin;
                loginConfig.loginProblem = loginProblem;
                loginConfig.smsLogin = smsLogin;
                loginConfig.contracts = contracts;
                return loginConfig;
            }
        }
    }

    /**
     * Result of judgeIsSeller, called once per check.
     */
    public interface ShopExistCallback {
        void onSellerChecked(boolean isSeller);
    }
}
