/*
 * Lets a Weex page call a remote API through ThorManager and receive the outcome through two
 * JSCallbacks. request either runs a ThorRequest at once or, when the page asks for auth and the
 * user is logged out, wraps it in a LoginWaiter. The waiter opens the login page and registers a
 * LoginReceiver for login broadcasts. The broadcast's result decides whether the request runs or
 * fails with a login error. Parse and serialization failures are reported to WeexWT with the API's
 * scope, name and version.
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

public class ThorModule extends WXModule {

    /**
     * needAuth is a Boolean from script, and null or false skips the login check. When auth is not
     * needed or the user is logged in, execute(true) sends the request immediately.
     */
    @JSMethod
    public void request(String scope, String name, String version, Boolean needAuth,
                        String requestParams, JSCallback successCallback, JSCallback failCallback) {
        if (Boolean.TRUE.equals(needAuth) && !LoginStateUtil.isLoggedIn()) {
            // Log in first, then run the request
            LoginWaiter waiter = new LoginWaiter(mWXSDKInstance, new ThorRequest(scope, name, version,
                    needAuth, requestParams, successCallback, failCallback));
            waiter.start();
        } else {
            new ThorRequest(scope, name, version, needAuth, requestParams, successCallback, failCallback).execute(true);
        }
    }

    /**
     * Reports a failure to WeexWT together with the API's scope, name and version; every caller
     * here passes an empty first argument.
     */
    private static void sendNetworkExceptionMonitor(String failedMsg, String msg, String scope, String name, String version) {
        HashMap commitParams = new HashMap<>();
        commitParams.put("scope", scope);
        commitParams.put("name", name);
        commitParams.put("version", version);
        WeexWT.commitJSException("", failedMsg, msg, commitParams);
    }

    /**
     * The waiter stays reachable through its registrations, because the application holds it as a
     * lifecycle callback and also holds its receiver. Both registrations are removed only when the
     * page's own activity is destroyed.
     */
    private static class LoginWaiter implements Application.ActivityLifecycleCallbacks {
        private LoginReceiver receiver;
        private Context context;
        private Application application;
        private ThorRequest request;

        /**
         * The application comes from the context's application context. If the context is null or
         * that is not an Application, application stays null and start fails the request at once.
         */
        public LoginWaiter(WXSDKInstance instance, ThorRequest request) {
            Context context = instance.getContext();
            Context applicationContext = context == null ? null : context.getApplicationContext();
            if (applicationContext instanceof Application) {
                this.application = (Application) applicationContext;
            }
            this.context = context;
            this.request = request;
            this.receiver = new LoginReceiver(this);
            this.receiver.setInstance(instance);
        }

        /**
         * The receiver is registered before the login page opens, so a login broadcast cannot
         * arrive unheard. A dead page, missing application or missing request fails the request
         * instead.
         */
        public void start() {
            if (application != null && WeexPageAliveUtil.isAlive(context) && request != null) {
                setReceiverRegistered(true);
                WdLogin.getInstance().jumpToLoginPage(application);
            } else {
                finish(false);
            }
        }

        /**
         * Registers for both login actions and for activity lifecycle events, so the waiter can
         * unregister itself when its page's activity goes away.
         */
        private void setReceiverRegistered(boolean registered) {
            if (application != null) {
                if (registered) {
                    IntentFilter filter = new IntentFilter(LoginConstants.ACTION_LOGIN_OR_REGISTER);
                    filter.addAction(LoginConstants.ACTION_WE_CHAT_LOGIN);
                    application.registerReceiver(receiver, filter);
                    application.registerActivityLifecycleCallbacks(this);
                } else {
                    application.unregisterActivityLifecycleCallbacks(this);
                    application.unregisterReceiver(receiver);
                }
            }
        }

        /**
         * Clearing request makes this one-shot: if two broadcasts arrive, only the first outcome
         * runs the request or its failure.
         */
        private void finish(boolean loginSucceed) {
            if (request != null) {
                request.execute(loginSucceed);
                request = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

        /**
         * Compares by identity with the instance's context, so only the page's own activity
         * triggers unregistering. finish is not called here, so a request still waiting for login
         * is never run.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == context) {
                setReceiverRegistered(false);
            }
        }
    }

    /**
     * Captures one script call so it can run immediately or after login.
     */
    private static class ThorRequest {
        private String scope;
        private String name;
        private String version;
        private Boolean needAuth;
        private String requestParams;
        private JSCallback successCallback;
        private JSCallback failCallback;

        public ThorRequest(String scope, String name, String version, Boolean needAuth,
                           String requestParams, JSCallback successCallback, JSCallback failCallback) {
            this.scope = scope;
            this.name = name;
            this.version = version;
            this.needAuth = needAuth;
            this.requestParams = requestParams;
            this.successCallback = successCallback;
            this.failCallback = failCallback;
        }

        /**
         * When loginSucceed is false, no request is sent. The fail callback gets a status object
         * with code -1, message "login failed" and success false, as a JSON string.
         */
        public void execute(boolean loginSucceed) {
            if(!loginSucceed) {
                if (failCallback != null) {
                    JSONObject result = null;
                    JSONObject status = new JSONObject();
                    try {
                        status.put("code", -1);
                        status.put("message","login failed");
                        status.put("success", false);
                        result = new JSONObject();
                        result.put("result", status);
                        result.put("status", status);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ThorModule.sendNetworkExceptionMonitor("give up request error", e.toString(), scope, name, version);
                    }
                    failCallback.invoke(status.toString());
                }
            } else {
                // Starts as an empty map, so a parse error still sends the request, with no
                // parameters.
                Map parseRequestParams = new HashMap<>();
                try {
                    parseRequestParams = JSON.parseObject(requestParams, HashMap.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    ThorModule.sendNetworkExceptionMonitor("parse request param error", e.toString(), scope, name, version);
                }
                // Callbacks arrive off the UI thread, and data is requested as a raw String that
                // handleResponse turns into fastjson objects.
                ThorBuilder thorBuilder = ThorBuilder.newThorBuilder()
                        .setScope(scope)
                        .setName(name)
                        .setVersion(version)
                        .setCallbackOnUI(false)
                        .setType(String.class)
                        .setAuth(true)
                        .setRequest(parseRequestParams);
                ThorManager.getInstance().executeAPIAsync(thorBuilder, new ThorCallback() {
                    @Override
                    public void onSuccess(@Nullable ThorStatus status, @Nullable Object data) {
                        handleResponse(status, (String) data);
                    }

                    // Only JSON-shaped text reaches the script: text wrapped in braces becomes a
                    // JSONObject and text in brackets a JSONArray. Example: "[1,2]" invokes with a
                    // two-element array, while "ok" or null data invokes nothing. "{bad}" still
                    // invokes, with null, after a report.
                    public void handleResponse(@Nullable ThorStatus status, @Nullable String data) {
                        if (successCallback != null && data != null) {
                            if(data.startsWith("{") && data.endsWith("}")){
                                Object obj = null;
                                try {
                                    obj = com.alibaba.fastjson.JSONObject.parseObject(data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ThorModule.sendNetworkExceptionMonitor("parse response error", e.toString(), scope, name, version);
                                }
                                successCallback.invoke(obj);
                            }else if(data.startsWith("[") && data.endsWith("]")){
                                Object obj = null;
                                try {
                                    obj = JSON.parseArray(data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ThorModule.sendNetworkExceptionMonitor("parse response error", e.toString(), scope, name, version);
                                }
                                successCallback.invoke(obj);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull ThorException exception) {
                        // An empty description is replaced by a fixed user-facing message before
                        // the whole exception is serialized with fastjson and sent to the script.
                        if (failCallback != null) {
                            if (TextUtils.isEmpty(exception.getDescription())) {
                                exception.setDescription("系统开小差，请稍后再试");
                            }
                            failCallback.invoke(JSON.toJSONString(exception));
                        }
                    }
                });
            }
        }
    }

    /**
     * Bridges login broadcasts to the waiter. The instance is set right after construction and is
     * used to notify the page of a login.
     */
    private static class LoginReceiver extends BroadcastReceiver {
        private LoginWaiter waiter;
        private WXSDKInstance instance;

        public LoginReceiver(LoginWaiter waiter) {
            this.waiter = waiter;
        }

        public void setInstance(WXSDKInstance instance) {
            this.instance = instance;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (LoginConstants.ACTION_LOGIN_OR_REGISTER.equals(action) || LoginConstants.ACTION_WE_CHAT_LOGIN.equals(action)) {
                // Only code 1 counts as success, and a missing extra reads as -1 and fails. On
                // success the page gets a global "login" event before the request runs.
                int code = intent.getIntExtra("code", -1);
                if (code == 1) {
                    instance.fireGlobalEventCallback("login", new HashMap<>());
                    waiter.finish(true);
                } else {
                    waiter.finish(false);
                }
            }
        }
    }
}
