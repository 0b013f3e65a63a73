/*
 * Sends Thor API requests on behalf of Weex JavaScript and returns the parsed result to JS
 * callbacks. request sends at once unless auth is TRUE and no one is logged in. In that case a
 * LoginWaiter opens the login page, and a LoginResultReceiver listens for login broadcasts and
 * calls waiter.finish. finish either sends the request or reports "login failed" to the error
 * callback, then drops the request, so each request is finished at most once. Parse failures are
 * reported through WeexWT along with the scope, name and version.
 */
package wdb.android.jalnelix.com.basewx.extension.module;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.constants.LoginConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wdb.android.vdian.com.basewx.monitor.WeexWT;
import wdb.android.jalnelix.com.basewx.util.LoginStateUtil;
import wdb.android.jalnelix.com.basewx.util.WeexPageAliveUtil;

/**
 * vap相关的weex方法
 */
@Deprecated
public class VapModule extends WXModule {
    @JSMethod
    public void request(String scope, String name, String version, Boolean auth, String param, JSCallback success, JSCallback error) {
        // auth may be null, and null counts as false, so the request is sent without a login
        // check.
        if (Boolean.TRUE.equals(auth) && !LoginStateUtil.isLogin()) {
            //需要登录，但是当前未登录
            LoginWaiter waiter = new LoginWaiter(mWXSDKInstance, new ThorRequest(scope, name, version, auth, param, success, error));
            waiter.start();
        } else {
            //不需要登录，或者已经登录
            new ThorRequest(scope, name, version, auth, param, success, error).send(true);
        }
    }
    
    /**
     * Attaches scope, name and version in an ext map so the report identifies which API failed.
     * The first argument is passed as an empty string.
     */
    private static void sendNetworkExceptionMonitor(String exceptionType, String exceptionDetail, String scope, String name, String version) {
        HashMap ext = new HashMap();
        ext.put("scope", scope);
        ext.put("name", name);
        ext.put("version", version);
        WeexWT.commitJSException("", exceptionType, exceptionDetail, ext);
    }
    
    /**
     * Captures the arguments of one JS call so that sending can be deferred until the login result
     * is known.
     */
    private static class ThorRequest {
        private String scope;
        private String name;
        private String version;
        private Boolean auth;
        private String param;
        private JSCallback callback;
        private JSCallback errorCallback;
        
        public ThorRequest(String scope, String name, String version, Boolean auth, String param, JSCallback callback, JSCallback errorCallback) {
            this.scope = scope;
            this.name = name;
            this.version = version;
            this.auth = auth;
            this.param = param;
            this.callback = callback;
            this.errorCallback = errorCallback;
        }
        
        /**
         * With false, only the error callback runs and no network call is made. With true, the
         * request is executed asynchronously.
         */
        public void send(boolean isLogin) {
            if (!isLogin) {
                //如果未登录，直接返回失败，回调数据为
                //{"code":-1,"message":"login failed","success":false}
                if (errorCallback != null) {
                    JSONObject error = new JSONObject();
                    JSONObject result = new JSONObject();
                    try {
                        result.put("code", -1);
                        result.put("message", "login failed");
                        result.put("success", false);
                        error.put("result", result);
                        error.put("status", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSONException is only reported. The callback below still runs with
                        // whatever fields were put before the failure.
                        sendNetworkExceptionMonitor("give up request error", e.toString(), scope, name, version);
                    }
                    errorCallback.invoke(result.toString());
                }
            } else {
                //如果已经登录，或者不需要登陆时，直接执行thor的请求操作
                Map<String, Object> request = new HashMap<>();
                // If param fails to parse, request stays the empty map, so the API is still called
                // with no parameters.
                try {
                    request = JSON.parseObject(param, HashMap.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendNetworkExceptionMonitor("parse request param error", e.toString(), scope, name, version);
                }
                
                ThorBuilder builder = ThorBuilder.newThorBuilder()
                        .setScope(scope)
                        .setName(name)
                        .setVersion(version)
                        .setCallbackOnUI(false)
                        .setType(String.class)
                        .setAuth(true)
                        .setRequest(request);
                ThorManager.getInstance().executeAPIAsync(builder, new ThorCallback<String>() {
                    public void handleResponse(@Nullable ThorStatus status, @Nullable String response) {
                        if (callback != null && response != null) {
                            // The response type is chosen by its first and last characters.
                            // "{...}" is parsed to a fastjson JSONObject and "[...]" to a JSON
                            // array. Any other text, such as "ok", produces no callback at all. A
                            // parse failure still invokes the callback, with null.
                            if (response.startsWith("{") && response.endsWith("}")) {
                                Object resp = null;
                                try {
                                    resp = com.alibaba.fastjson.JSONObject.parseObject(response);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    sendNetworkExceptionMonitor("parse response error", e.toString(), scope, name, version);
                                }
                                callback.invoke(resp);
                            } else if (response.startsWith("[") && response.endsWith("]")) {
                                Object resp = null;
                                try {
                                    resp = JSON.parseArray(response);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    sendNetworkExceptionMonitor("parse response error", e.toString(), scope, name, version);
                                }
                                callback.invoke(resp);
                            }
                        }
                    }
                    
                    @Override
                    public void onSuccess(@Nullable ThorStatus thorStatus, @Nullable String response) {
                        handleResponse(thorStatus, response);
                    }
                    
                    @Override
                    public void onFailure(@NonNull ThorException exception) {
                        if (errorCallback != null) {
                            // An empty description is replaced with a default user-facing message
                            // before the whole exception is serialized to JSON for the error
                            // callback.
                            if (TextUtils.isEmpty(exception.getDescription())) {
                                exception.setDescription("系统开小差，请稍后再试");
                            }
                            errorCallback.invoke(JSON.toJSONString(exception));
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Waits for the login outcome for one request. It registers as an activity lifecycle callback
     * so that it can unregister its receiver when the page's activity is destroyed.
     */
    private static class LoginWaiter implements Application.ActivityLifecycleCallbacks {
        private Application application;
        private Context context;
        private ThorRequest request;
        private LoginResultReceiver receiver;
        
        public LoginWaiter(WXSDKInstance instance, ThorRequest request) {
            // When the context is null or its application context is not an Application,
            // application stays null, and start then fails the request immediately.
            Context c = instance.getContext();
            Context appContext = null;
            if (c != null) {
                appContext = c.getApplicationContext();
            }
            if (appContext instanceof Application) {
                application = (Application) appContext;
            }
            this.context = c;
            this.request = request;
            receiver = new LoginResultReceiver(this);
            // The receiver needs the instance so it can fire the "login" global event on the page.
            this.receiver.setInstance(instance);
        }
        
        /**
         * 页面存活时跳转登录页并等待登录结果，否则直接按登录失败处理
         */
        public void start() {
            // Waiting needs the Application, a live page and a pending request. When any of these
            // is missing, the request is finished as "login failed" right away.
            if (application != null && WeexPageAliveUtil.isAlive(context) && request != null) {
                setReceiverRegistered(true);
                application.registerActivityLifecycleCallbacks(this);
                WdLogin.getInstance().jumpToLoginPage(application);
            } else {
                finish(false);
            }
        }
        
        /**
         * Registers for both login actions, or unregisters. Does nothing when there is no
         * Application.
         */
        private void setReceiverRegistered(boolean isRegistered) {
            if (application != null) {
                if (isRegistered) {
                    IntentFilter filter = new IntentFilter(LoginConstants.ACTION_LOGIN_OR_REGISTER);
                    filter.addAction(LoginConstants.ACTION_WE_CHAT_LOGIN);
                    application.registerReceiver(receiver, filter);
                } else {
                    application.unregisterReceiver(receiver);
                }
            }
        }
        
        /**
         * 结束等待
         *
         * @param isLoggedIn true 代表登录成功，false代表登录失败
         */
        private void finish(boolean isLoggedIn) {
            // request is cleared after sending, so a later broadcast, for example a second login
            // action, cannot send it again.
            if (request != null) {
                request.send(isLoggedIn);
                request = null;
            }
        }
        
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        
        }
        
        @Override
        public void onActivityStarted(Activity activity) {
        
        }
        
        @Override
        public void onActivityResumed(Activity activity) {
        
        }
        
        @Override
        public void onActivityPaused(Activity activity) {
        
        }
        
        @Override
        public void onActivityStopped(Activity activity) {
        
        }
        
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        
        }
        
        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleanup runs only for the activity that hosts the Weex page, matched by identity
            // with the stored context. If no broadcast arrived before this point, the request is
            // never sent and neither callback runs.
            if (activity == context) {
                //登录结果是监听广播，所以在页面退出时去除监听
                setReceiverRegistered(false);
                application.unregisterActivityLifecycleCallbacks(this);
            }
        }
    }
    
    /**
     * Translates login broadcasts into waiter.finish, with true only for a result code of 1.
     */
    private static class LoginResultReceiver extends BroadcastReceiver {
        private
        LoginWaiter waiter;
        private WXSDKInstance instance;
        
        public LoginResultReceiver(LoginWaiter waiter) {
            this.waiter = waiter;
        }
        
        public void setInstance(WXSDKInstance instance) {
            this.instance = instance;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (LoginConstants.ACTION_LOGIN_OR_REGISTER.equals(action) ||
                    LoginConstants.ACTION_WE_CHAT_LOGIN.equals(action)) {
                // A missing "code" extra defaults to -1 and counts as failure. Only 1 means
                // success.
                int resultCode = intent.getIntExtra("code", -1);
                if (resultCode == 1) {
                    //登录成功，向页面发送login全局事件
                    instance.fireGlobalEventCallback("login", new HashMap<>());
                    waiter.finish(true);
                } else {
                    //登录未成功
                    waiter.finish(false);
                }
            }
        }
    }
}
