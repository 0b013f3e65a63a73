/*
 * Connects a Flutter method channel to the native login library. Flutter calls are dispatched by
 * method name in onSafeMethodCall to helpers that call WdLogin, ACHelper or the community router,
 * and most of them answer through SafeResult from an asynchronous callback. Native events flow the
 * other way: the post-login processor, the logout processor and the "update_user_info"
 * subscription push onLogin, onLogout and onUserInfoUpdated to Dart through the static channel.
 * That channel is shared static state, set by register2 or onSafeAttachedToEngine and cleared on
 * detach, so every push checks it for null first. Constructors register the processors and the
 * messenger subscription, and attaching or register2 must happen before calls can arrive.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.community.export.route.ACCommunityRouter;
import com.jalnelix.android.lib.wdaccount.community.util.BindResultReceiver;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACPhoneLoginRequest;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestDefault;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.utils.ACErrorUtils;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.flutter.hybridrouter.HybridRouter;
import com.jalnelix.flutter.hybridrouter.page.FlutterPage;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.processor.LogoutProcessor;
import com.jalnelix.login.processor.PostProcessor;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler.SafeResult;

public class LoginPlugin extends SafeFlutterPlugin {

    /**
     * The name must match the channel the Dart side opens. Both registration paths pair it with
     * JSONMethodCodec, so arguments arrive as JSON types; this is why updateUserInfo casts them to
     * JSONObject.
     */
    private static final String CHANNEL_NAME = "wdb_native_login_channel";
    /**
     * flutter的方法引擎
     */
    private static MethodChannel channel;

    /**
     * Set by the Context constructor or on attach, and cleared on detach. loginIn's error toast
     * and the cache lookup in updateUserInfo read it inside callbacks that can fire after detach.
     */
    private Context context;
    /**
     * 用户登陆成功处理器
     */
    private PostProcessor postProcessor = new PostProcessor() {
        // Runs after a native login succeeds. It sends the same map shape that getUserInfo
        // returns, under the key "userInfo", and does nothing when no channel is attached.
        @Override
        public void postSuccessProcess(LoginResponse loginResponse) {
            if (channel == null) {
                return;
            }
            Map<String, Object> data = new HashMap<>();
            data.put("userInfo", buildUserInfoMap(loginResponse));
            channel.invokeMethod("onLogin", data);
        }
    };
    /**
     * 用户登出处理器
     */
    private LogoutProcessor logoutProcessor = new LogoutProcessor() {

        // Sends onLogout with no payload. Unlike the one-shot processor in logout, this one stays
        // registered with WdLogin for the plugin's lifetime.
        @Override
        public void logoutSuccessProcess() {
            if (channel != null) {
                channel.invokeMethod("onLogout", null);
            }
        }

    };


    /**
     * Registration path for the registrar-based embedding. It creates the static channel and a new
     * plugin bound to the registrar's context, whose constructor registers the processors. Because
     * channel is static, the most recent registration replaces any earlier one.
     */
    public static void register2(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), LoginPlugin.CHANNEL_NAME, JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(new LoginPlugin(registrar.context()));
    }



    /**
     * Registration path for the plugin-binding embedding. It reuses this instance as the call
     * handler, takes the application context and replaces any previous static channel.
     */
    @Override
    public void onSafeAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME, JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(this);
        context = binding.getApplicationContext();
    }

    /**
     * Clearing the static channel turns later login, logout and user-info pushes into no-ops. The
     * processors registered in the constructor stay registered with WdLogin.
     */
    @Override
    public void onSafeDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
        context = null;
    }

    /**
     * Used by the plugin-binding embedding. context stays null until onSafeAttachedToEngine runs.
     */
    public LoginPlugin() {
        registerProcessors();
    }


    public LoginPlugin(Context context) {
        this.context = context;
        registerProcessors();
    }

    private void registerProcessors() {
        WdLogin.getInstance().registerPostProcessor(postProcessor);
        WdLogin.getInstance().registerLogoutProcessor(logoutProcessor);
        WDMessager.getInstance().register(this);
    }

    /**
     * Flattens a LoginResponse into the map sent to Dart; loginResponse itself must be non-null.
     * Every string field defaults to "" so Dart never sees null there. When the info or user
     * object is missing, an empty instance takes its place, so its fields read as null and become
     * "".
     */
    private Map<String, Object> buildUserInfoMap(LoginResponse loginResponse) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("duid", loginResponse.duid == null ? "" : loginResponse.duid);
        map.put("id", loginResponse.userId == null ? "" : loginResponse.userId);
        map.put("sellerId", loginResponse.sellerId == null ? "" : loginResponse.sellerId);

        LoginResponse.UserInfo userInfo = loginResponse.info;
        if (userInfo == null) {
            userInfo = new LoginResponse.UserInfo();
        }


        map.put("name", userInfo.nickName == null ? "" : userInfo.nickName);
        map.put("gender", userInfo.gender == null ? "" : userInfo.gender);
        map.put("headImgUrl", userInfo.headImgUrl == null ? "" : userInfo.headImgUrl);
        map.put("birthday", userInfo.birthday == null ? "" : userInfo.birthday);
        map.put("introduction", userInfo.introduction == null ? "" : userInfo.introduction);

        map.put("token", loginResponse.token == null ? "" : loginResponse.token);

        LoginResponse.UserPhoneUserInfo userPhone = loginResponse.user;
        if (userPhone == null) {
            userPhone = new LoginResponse.UserPhoneUserInfo();
        }
        map.put("phoneCode", userPhone.code == null ? "" : userPhone.code);
        map.put("phoneNumber", userPhone.phone == null ? "" : userPhone.phone);
        // infoMap is read twice per key. A null map or a missing key yields "".
        map.put("background", loginResponse.infoMap == null || loginResponse.infoMap.get("background") == null ? "" : loginResponse.infoMap.get("background"));
        map.put("province", loginResponse.infoMap == null || loginResponse.infoMap.get("province") == null ? "" : loginResponse.infoMap.get("province"));
        map.put("city", loginResponse.infoMap == null || loginResponse.infoMap.get("city") == null ? "" : loginResponse.infoMap.get("city"));
        // isShop is parsed without checking infoMap for null. If infoMap is null, the exception is
        // caught and printed; isLogin was already put, so it stays in the map and isShop is left
        // out. parseBoolean ignores case and is false for null or any other text, so "TRUE" gives
        // true and "1" gives false.
        try {
            map.put("isLogin", WdLogin.getInstance().isLogin());
            map.put("isShop", Boolean.parseBoolean(loginResponse.infoMap.get("isShop")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return map;
    }

    /**
     * Builds the WeChat bind status. Unlike buildUserInfoMap, name and headImgUrl come from the wx
     * fields and stay null when info is missing.
     */
    private Map<String, Object> buildWxStatusMap(LoginResponse loginResponse) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("isBindWeChat", loginResponse.isBindWechat);
        map.put("name", loginResponse.info == null ? null : loginResponse.info.wxNickName);
        map.put("headImgUrl", loginResponse.info == null ? null : loginResponse.info.wxHeadImgUrl);
        return map;
    }

    /**
     * 检测到UserInfo字段有更新之后接收到的事件
     */
    @WDSubscribe(route = "update_user_info")
    public void onUserInfoUpdateEvent() {
        // Fired through WDMessager on the route "update_user_info", which postUserInfoUpdate posts
        // after a successful updateUserInfo. It re-reads the current user from WdLogin and pushes
        // it to Dart as onUserInfoUpdated.
        if (channel == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("userInfo", buildUserInfoMap(WdLogin.getInstance().getUserInfo()));
        channel.invokeMethod("onUserInfoUpdated", data);
    }

    /**
     * isLogin, getAccessToken, getRefreshToken and isSeller answer synchronously; the helpers
     * mostly answer later from library callbacks. Unknown method names get notImplemented.
     */
    @Override
    protected void onSafeMethodCall(MethodCall call, SafeResult result) throws Exception {
        switch (call.method) {
            case "toLoginPage":
                toLoginPage(call, result);
                break;
            case "toRegisterPage":
                toRegisterPage(call, result);
                break;
            case "toResetPassword":
                toResetPassword(call, result);
                break;
            case "logout":
                logout(result);
                break;
            case "isLogin":
                result.success(WdLogin.getInstance().isLogin());
                break;
            case "getUserInfo":
                getUserInfo(result);
                break;
            case "switchShop":
                switchShop(call, result);
                break;
            case "updateUserInfo":
                updateUserInfo(call, result);
                break;
            case "bindWx":
                bindWx(result);
                break;
            case "unbindWx":
                unbindWx(result);
                break;
            case "phoneBindWx":
                phoneBindWx(result);
                break;
            case "phoneBindQQ":
                phoneBindQQ(result);
                break;
            case "phoneBindWeiBo":
                phoneBindWeiBo(result);
                break;
            case "phoneBindAlipay":
                phoneBindAlipay(result);
                break;
            case "loadWeChatStatus":
                loadWeChatStatus(result);
                break;
            case "getAccessToken":
                result.success(WdLogin.getInstance().getAccessToken());
                break;
            case "getRefreshToken":
                result.success(WdLogin.getInstance().getRefreshToken());
                break;
            case "refreshToken":
                refreshToken(result);
                break;
            case "isSeller":
                // Reads the cached user's infoMap "isShop" flag. A missing user, a missing map or
                // any exception answers false rather than an error, and the inner try retries the
                // false answer if printing or the first success call throws.
                try {
                    result.success(
                            Boolean.parseBoolean(WdLogin.getInstance().getUserInfo().infoMap.get("isShop")));
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        result.success(false);
                    } catch (Exception e1) {
                        result.success(false);
                    }

                }
                break;
            case "loginIn":
                loginIn(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }
    /**
     * Logs in with phone and password, with the country code fixed to "86". A missing or empty
     * phone or pwd fails at once with code "-1" and sends no request. On network success the reply
     * waits for the account library's login-success chain; on error a toast shows the library's
     * error text and Dart gets "-1".
     */
    protected void loginIn(MethodCall call, final SafeResult result) {

        ACPhoneLoginRequest mRequest = new ACPhoneLoginRequest();
        mRequest.code = "86";
        mRequest.phone = call.argument("phone");
        mRequest.pwd = call.argument("pwd");
        if (TextUtils.isEmpty(mRequest.phone) || TextUtils.isEmpty(mRequest.pwd)) {
            result.error("-1", "登录失败", false);
            return;
        }
        ACCoreConfig.getInstance()
                .getNetworkManager()
                .execute(mRequest, new ACINetworkRawCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // The reply is deferred until onTaskFinish, so Dart hears true only after
                        // the page event callback's login handling has completed.
                        ACConfig.getInstance().getPageEventCallback().onLoginSuccess(new ACMasterMsgCallback() {
                            @Override
                            public void onTaskFinish() {
                                result.success(true);
                            }
                        });
                    }

                    @Override
                    public void onError(com.jalnelix.android
                                                .lib.wdaccount.core.model.ACException e) {
                        super.onError(e);
                        // context can be null here if the plugin was detached before the response
                        // arrived.
                        String mGlobalN = ACErrorUtils.getErrorDesc(context, e);
                        ACToastUtils.show(context, mGlobalN);
                        result.error("-1", "登录失败", false);
                    }
                });
    }


    /**
     * Always answers with a success map. A failure shows up as "success": false together with the
     * exception's code, subCode, message and description, so Dart checks the flag instead of
     * catching a channel error.
     */
    private void refreshToken(final SafeResult result) {
        WdLogin.getInstance().refreshToken(new ACRequestInterface() {

            @Override
            public void onRequestSuccess() {
                Map<String, Object> retMap = new HashMap<>();
                retMap.put("success", true);
                result.success(retMap);
            }

            @Override
            public void onRequestFail(ACException acException) {
                Map<String, Object> retMap = new HashMap<>();
                retMap.put("success", false);
                retMap.put("code", acException.getCode());
                retMap.put("subCode", acException.getSubCode());
                retMap.put("message", acException.getMessage());
                retMap.put("description", acException.getDescription());
                result.success(retMap);
            }
        });
    }

    /**
     * Loads the WeChat bind status from the library, then reads the cached user info to build the
     * reply. A failure becomes a channel error whose code is the numeric code as a string.
     */
    private void loadWeChatStatus(final SafeResult result) {
        WdLogin.getInstance().loadWxBindStatus(new ACRequestDefault() {

            @Override
            public void onRequestSuccess(String s) {
                super.onRequestSuccess(s);
                result.success(buildWxStatusMap(WdLogin.getInstance().getUserInfo()));
            }

            @Override
            public void onRequestFail(ACException acException) {
                super.onRequestFail(acException);
                result.error(Integer.toString(acException.getCode()), acException.getDescription(), null);
            }
        });
    }

    /**
     * Opens the community phone-bind flow with the current Flutter page's context, and fails with
     * "-1" when no page is active. The four phoneBind helpers differ only in the integer passed to
     * phoneBind, plus a debug log here. A failed bind answers an error whose code, message and
     * details are all null.
     */
    private void phoneBindWeiBo(final SafeResult result) {
        Log.d("LoginPlugin", "onSafeMethodCall: phoneBindWeiBo");
        FlutterPage page = HybridRouter.getInstance().getCurrentPage();
        if (page == null) {
            result.error("-1", "No active page found", null);
            return;
        }
        ACCommunityRouter.INSTANCE.phoneBind(page.getContext(), 32773,
                new BindResultReceiver.Callback() {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        result.success(map);
                    }

                    @Override
                    public void onFailed() {
                        result.error(null, null, null);
                    }
                });
    }

    /**
     * Same flow as phoneBindWeiBo with a different bind value and no log line; the success map
     * from the receiver goes to Dart unchanged.
     */
    private void phoneBindAlipay(final SafeResult result) {
        FlutterPage page = HybridRouter.getInstance().getCurrentPage();
        if (page == null) {
            result.error("-1", "No active page found", null);
            return;
        }
        ACCommunityRouter.INSTANCE.phoneBind(page.getContext(), 32775,
                new BindResultReceiver.Callback() {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        result.success(map);
                    }

                    @Override
                    public void onFailed() {
                        result.error(null, null, null);
                    }
                });
    }

    /**
     * Same page check and callback handling as the other phoneBind helpers; only the integer
     * passed differs.
     */
    private void phoneBindQQ(final SafeResult result) {
        FlutterPage page = HybridRouter.getInstance().getCurrentPage();
        if (page == null) {
            result.error("-1", "No active page found", null);
            return;
        }
        ACCommunityRouter.INSTANCE.phoneBind(page.getContext(), 32772,
                new BindResultReceiver.Callback() {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        result.success(map);
                    }

                    @Override
                    public void onFailed() {
                        result.error(null, null, null);
                    }
                });
    }

    /**
     * The channel's phoneBindWx goes through the community router, whereas the channel's bindWx
     * calls ACHelper.phoneBindWx.
     */
    private void phoneBindWx(final SafeResult result) {
        FlutterPage page = HybridRouter.getInstance().getCurrentPage();
        if (page == null) {
            result.error("-1", "No active page found", null);
            return;
        }
        ACCommunityRouter.INSTANCE.phoneBind(page.getContext(), 32771,
                new BindResultReceiver.Callback() {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        result.success(map);
                    }

                    @Override
                    public void onFailed() {
                        result.error(null, null, null);
                    }
                });
    }

    /**
     * Success answers null. Failure answers an error whose code is the numeric code concatenated
     * into a string, for example 30007 becomes "30007".
     */
    private void unbindWx(final SafeResult result) {
        ACHelper.unbindWx(new ACRequestDefault() {
            @Override
            public void onRequestSuccess() {
                super.onRequestSuccess();
                result.success(null);
            }

            @Override
            public void onRequestFail(ACException acException) {
                super.onRequestFail(acException);
                result.error(acException.getCode() + "", acException.getDescription(), null);
            }
        });
    }

    /**
     * Calls ACHelper.phoneBindWx and replies in the same way as unbindWx.
     */
    private void bindWx(final SafeResult result) {
        ACHelper.phoneBindWx(new ACRequestDefault() {
            @Override
            public void onRequestSuccess() {
                super.onRequestSuccess();
                result.success(null);
            }

            @Override
            public void onRequestFail(ACException acException) {
                super.onRequestFail(acException);
                result.error(acException.getCode() + "", acException.getDescription(), null);
            }
        });
    }

    /**
     * Updates the profile in three stages. Local WdLogin fields are updated at once for each key
     * that is present; then every argument is sent to the server; when the server finishes, the
     * cached login response held by AuthorityManager is patched. Absent keys are left alone
     * because optString with a null fallback returns null for them.
     */
    private void updateUserInfo(MethodCall call, final SafeResult result) throws Exception {
        // The cast relies on the JSON codec delivering an object. A non-object argument throws
        // ClassCastException out of this method.
        JSONObject args = (JSONObject) call.arguments;
        // 获取参数
        final String name = args.optString("name", null);
        final String gender = args.optString("gender", null);
        final String avatar = args.optString("avatar", null);
        final String introduction = args.optString("introduction", null);
        final String background = args.optString("background", null);
        final String province = args.optString("province", null);
        final String city = args.optString("city", null);
        final String birthday = args.optString("birthday", null);

        // 更新本地信息
        if (name != null) {
            // Each setter runs only for keys present in the call, so an empty string still
            // overwrites the current value while an absent key does not.
            WdLogin.getInstance().updateUserName(name);
        }

        if (gender != null) {
            WdLogin.getInstance().updateUserGender(gender);
        }

        if (avatar != null) {
            WdLogin.getInstance().updateUserAvatar(avatar);
        }

        if (introduction != null) {
            WdLogin.getInstance().updateUserBio(introduction);
        }

        if (background != null) {
            WdLogin.getInstance().updateUserBackground(background);
        }

        // province, city and birthday go through one extra-info call instead of individual
        // setters, and the call is skipped when none of them is present. The capacity of 2 is only
        // a sizing hint; the map still holds all three.
        final Map<String, String> updateMap = new HashMap<>(2);
        if (province != null) {
            updateMap.put("province", province);
        }

        if (city != null) {
            updateMap.put("city", city);
        }

        if (birthday != null) {
            updateMap.put("birthday", birthday);
        }

        if (!updateMap.isEmpty()) {
            WdLogin.getInstance().updateExtraUserInfo(updateMap);
        }

        // 同步到服务端
        HashMap<String, String> postMap = new HashMap<>();
        // Sends every key in the arguments, not only the eight read above. Values are read with
        // getString, so the server map holds text.
        Iterator<String> it = args.keys();
        while (it.hasNext()) {
            String key = it.next();
            postMap.put(key, args.getString(key));
        }
        // The listener decides the reply: onUpdateFinish answers with the success flag, and
        // onUpdateFail maps exceptions to a success map.
        WdLogin.getInstance().doUpdateOnlyChange(new WdLogin.OnUpdateUserInfoListener() {
            @Override
            public void onUpdateFinish(boolean success) {
                // 缓存处理
                AuthorityManager.FenvolinUserInfo fenvolinInfo = AuthorityManager.getFenvolinUserInfo(context);
                // Patches the cached copy only when both the response and its info exist, and does
                // so whether or not the update succeeded. background, province, city and birthday
                // are not patched here.
                LoginResponse loginResponse = fenvolinInfo.loginResponse;
                if (null != fenvolinInfo.loginResponse && null != loginResponse.info) {
                    if (name != null) {
                        loginResponse.info.nickName = name;
                    }

                    if (gender != null) {
                        loginResponse.info.gender = gender;
                    }

                    if (avatar != null) {
                        loginResponse.info.headImgUrl = avatar;
                    }

                    if (introduction != null) {
                        loginResponse.info.introduction = introduction;
                    }
                }
                // Only a successful update posts update_user_info, which leads to
                // onUserInfoUpdateEvent and the onUserInfoUpdated push. The reply goes out in both
                // cases, carrying isSuccess.
                if(success) {
                    postUserInfoUpdate();
                }
                Map<String, Object> retMap = new HashMap<>();
                retMap.put("isSuccess", success);
                result.success(retMap);
            }

            @Override
            public void onUpdateFail(ACException acException) {
                // Code 30007 is reported to Dart as isSuccess true after
                // markUserNameIsExamination. Any other code answers isSuccess false with code and
                // description, never a channel error.
                if (acException.getCode() == 30007) {
                    AuthorityManager.markUserNameIsExamination();
                    Map<String, Object> retMap = new HashMap<String, Object>();
                    retMap.put("isSuccess", true);
                    result.success(retMap);
                } else {
                    Map<String, Object> retMap = new HashMap<String, Object>();
                    retMap.put("isSuccess", false);
                    retMap.put("code", acException.getCode());
                    retMap.put("description", acException.getDescription());
                    result.success(retMap);
                }
            }
        }, postMap);
    }

    /**
     * shopId is null when the argument is absent and is passed through as is. The reply is always
     * a success map, and on failure the exception's description is placed under "message".
     */
    private void switchShop(MethodCall call, final SafeResult result) {
        String shopId = call.argument("shopId");
        WdLogin.getInstance().switchShop(shopId, new ACRequestDefault() {
            @Override
            public void onRequestSuccess() {
                HashMap map = new HashMap();
                map.put("success", true);
                result.success(map);
            }

            @Override
            public void onRequestFail(ACException acException) {
                HashMap map = new HashMap();
                map.put("success", false);
                map.put("message", acException.getDescription());
                result.success(map);
            }
        });
    }

    /**
     * Answers null rather than an empty map when logged out, so Dart learns both the login state
     * and the data from one call.
     */
    private void getUserInfo(SafeResult reply) {
        if (WdLogin.getInstance().isLogin()) {
            LoginResponse response = WdLogin.getInstance().getUserInfo();
            reply.success(buildUserInfoMap(response));
        } else {
            reply.success(null);
        }
    }

    /**
     * The one-shot processor is registered before logout starts, so it is already in place when
     * logout completes. It answers and then unregisters itself, while the permanent
     * logoutProcessor separately pushes onLogout.
     */
    private void logout(final SafeResult result) {
        WdLogin.getInstance().registerLogoutProcessor(new LogoutProcessor() {
            @Override
            public void logoutSuccessProcess() {
                result.success(null);
                WdLogin.getInstance().unRegisterLogoutProcessor(this);
            }
        });
        WdLogin.getInstance().logout();
    }

    /**
     * Opens the native reset page for a result. The request code is derived from this SafeResult
     * by the page, and this method never answers on that path, so the reply depends on the page
     * handling the returned result.
     */
    private void toResetPassword(MethodCall call, SafeResult result) {
        FlutterPage page = HybridRouter.getInstance().getCurrentPage();
        if (page == null) {
            result.error("-1", "No active page found", null);
            return;
        }
        int requestCode = page.generateRequestCodeByChannel(result);
        WdLogin.getInstance().jumpToResetPageForResult(page.getContext(), requestCode);
    }

    /**
     * Same pattern as toResetPassword, but opens the register page.
     */
    private void toRegisterPage(MethodCall call, SafeResult result) {
        FlutterPage page = HybridRouter.getInstance().getCurrentPage();
        if (page == null) {
            result.error("-1", "No active page found", null);
            return;
        }
        int requestCode = page.generateRequestCodeByChannel(result);
        WdLogin.getInstance().jumpToRegisterPageForResult(page.getContext(), requestCode);
    }

    /**
     * A Fragment page starts login from the fragment itself. Otherwise the page's context is used,
     * falling back to the application context when the page has none. The reply again comes
     * through the request code tied to this result.
     */
    private void toLoginPage(MethodCall call, SafeResult result) {
        FlutterPage page = HybridRouter.getInstance().getCurrentPage();
        if (page == null) {
            result.error("-1", "No active page found", null);
            return;
        }
        int requestCode = page.generateRequestCodeByChannel(result);
        if (page instanceof Fragment) {
            WdLogin.getInstance().jumpToLoginPageForResult((Fragment) page, requestCode);
        } else {
            Context context = page.getContext();
            if (context == null) {
                context = Globals.getApplication().getApplicationContext();
            }
            WdLogin.getInstance().jumpToLoginPageForResult(context, requestCode);
        }
    }

    /**
     * Posts "update_user_info" to WDMessager through reflection. Any lookup or invocation failure
     * is swallowed, so the update reply in updateUserInfo is still sent.
     */
    private void postUserInfoUpdate() {
        try {
            Class<?> clazz = Class.forName("com.jalnelix.android.messager.WDMessager");
            Method method = clazz.getDeclaredMethod("getInstance");
            Object iWDMessager = method.invoke(null);

            Method realMethod = clazz.getDeclaredMethod("post", String.class);

            realMethod.invoke(iWDMessager, "update_user_info");
        } catch (Exception e) {

        }
    }

}
