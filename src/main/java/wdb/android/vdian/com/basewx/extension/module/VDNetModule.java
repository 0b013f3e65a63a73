/*
 * Exposes a Weex module call that sends API requests through ThorManager and returns the results
 * to JavaScript callbacks. When a call demands login and NetworkHelper reports no session, it
 * sends the user through a login screen first. request builds a ThorRequest and either runs it at
 * once or parks it in a LoginWaiter, which registers a LoginReceiver and activity lifecycle
 * callbacks on the Application, opens the login page, and later runs the request with the login
 * outcome. ThorRequest.execute(true) sends the call and parses the raw string reply for the
 * success callback, while execute(false) answers the failure callback with a login-failed status.
 * Errors while parsing JSON, or while building that status, go to MonitorReporter tagged with the
 * call's scope, name and version.
 */
package wdb.android.vdian.com.basewx.extension.module;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;
import com.jalnelix.android.lib.protocol.thor.ThorApiRequest;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.broadcast.LoginActions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wdb.android.vdian.com.basewx.monitor.MonitorReporter;
import wdb.android.vdian.com.basewx.util.ActivityUtil;
import wdb.android.vdian.com.basewx.util.NetworkHelper;

public class VDNetModule extends WXModule {

    /**
     * Weex runs this on the UI thread, where LoginWaiter registers its receiver and opens the
     * login page. A null needLogin counts as false because Boolean.TRUE.equals is used, so such
     * calls go straight to execute(true).
     */
    @WXModuleAnno(runOnUIThread = true)
    public void request(String method, String name, String version, Boolean needLogin, String params, JSCallback success, JSCallback fail) {
        if(Boolean.TRUE.equals(needLogin) && !NetworkHelper.isLoggedIn()){
            new LoginWaiter(mWXSDKInstance, new ThorRequest(method, name, version, needLogin, params, success, fail)).startLogin();
        }else{
            new ThorRequest(method, name, version, needLogin, params, success, fail).execute(true);
        }
    }


    /**
     * Reports one MonitorReporter event tagged with the API's scope (method), name and version.
     * Callers pass a short label such as "parse response error" as errorLevel and the exception
     * text as errorMessage.
     */
    private static void sendNetworkExceptionMonitor(String errorLevel, String errorMessage, String method, String name, String version){
        HashMap paramsMap = new HashMap();

        paramsMap.put("scope", method);
        paramsMap.put("name", name);
        paramsMap.put("version", version);

        MonitorReporter.report("", errorLevel, errorMessage, paramsMap);
    }




    /**
     * Keeps everything needed for one API call, so the same object can run at once or wait in a
     * LoginWaiter until login finishes.
     */
    private static class ThorRequest {

        private String method;

        private String name;

        private String version;

        private Boolean needLogin;

        private String params;

        private JSCallback successCallback;

        private JSCallback failureCallback;


        public ThorRequest(String method, String name, String version, Boolean needLogin, String params, JSCallback successCallback, JSCallback failureCallback) {
            this.method = method;
            this.name = name;
            this.version = version;
            this.needLogin = needLogin;
            this.params = params;
            this.successCallback = successCallback;
            this.failureCallback = failureCallback;
        }

        /**
         * isLogin true sends the call, while false skips the network and only reports a login
         * failure to JavaScript.
         */
        public void execute(boolean isLogin){
            if(isLogin){
                Map<String, Object> requestParams = new HashMap<>();

                try {
                    // params is a JSON object string from JavaScript, so {"id":"7"} becomes a map
                    // with key id. If parsing throws, requestParams keeps the empty map created
                    // above and the call is still sent, with no parameters.
                    requestParams = JSON.parseObject(params, HashMap.class);
                } catch (Exception e) {
                    e.printStackTrace();

                    sendNetworkExceptionMonitor("parse request param error", e.toString(), method, name, version);
                }

                //ThorManager负责处理线程调用
                ThorApiRequest thorRequest = ThorApiRequest.create().scope(this.method).apiName(this.name).version(this.version)
                        .encrypt(true).responseType(String.class).returnRaw(true).params(requestParams);
                // returnRaw(true) together with responseType(String.class) is why onSuccess casts
                // its payload to String.
                ThorManager.getInstance().executeAPIAsync(thorRequest, new ThorCallback() {
                    @Override
                    public void onSuccess(@Nullable ThorStatus thorStatus, @Nullable Object o) {
                        handleSuccess(thorStatus, (String) o);
                    }
                    @Override
                    public void onFailure(@NonNull ThorException e) {
                        if(failureCallback != null){
                            // The ThorException itself is serialized to a JSON string for
                            // JavaScript.
                            failureCallback.invoke(JSON.toJSONString(e));
                        }
                    }

                    public void handleSuccess(@Nullable ThorStatus thorStatus, @Nullable String o) {
                        // A null body, or no success callback, ends here without any callback.
                        if(successCallback == null || o == null){
                            return;
                        }

                        // Only the first and last characters pick the shape: "{...}" becomes a
                        // fastjson object and "[...]" an array. Any other text, such as a bare
                        // string or number, reaches neither callback.
                        if(o.startsWith("{") && o.endsWith("}")) {
                            com.alibaba.fastjson.JSONObject resultMap = null;
                            try {
                                resultMap = com.alibaba.fastjson.JSONObject.parseObject(o);
                            } catch (Exception e) {
                                e.printStackTrace();

                                sendNetworkExceptionMonitor("parse response error", e.toString(), method, name, version);
                            }
                            // If parsing failed, resultMap is still null and the success callback
                            // receives null.
                            successCallback.invoke(resultMap);

                        }else if(o.startsWith("[") && o.endsWith("]")) {
                            com.alibaba.fastjson.JSONArray resultList = null;
                            try {
                                resultList = JSON.parseArray(o);
                            } catch (Exception e) {
                                e.printStackTrace();

                                VDNetModule.sendNetworkExceptionMonitor("parse response error", e.toString(), method, name, version);
                            }
                            // As with objects, a failed parse still invokes the callback, passing
                            // null.
                            successCallback.invoke(resultList);
                        }
                    }
                });
            }else{
                if(failureCallback != null){
                    JSONObject result = new JSONObject();
                    JSONObject status = new JSONObject();

                    try {
                        // JavaScript receives only this status object, serialized with code -1,
                        // message "login failed" and success false.
                        status.put("code", -1);
                        status.put("message", "login failed");
                        status.put("success", false);

                        result.put("result", status);
                        result.put("status", status);

                    } catch (JSONException e) {
                        e.printStackTrace();

                        sendNetworkExceptionMonitor("give up request error", e.toString(), method, name, version);
                    }
                    failureCallback.invoke(status.toString());
                }
            }
        }
    }


    /**
     * Waits for the login flow to finish, then runs the parked request at most once, with true for
     * a successful login and false otherwise.
     */
    private static class LoginWaiter implements Application.ActivityLifecycleCallbacks {

        private LoginReceiver loginReceiver;

        /**
         * The Weex instance's context, compared by identity in onActivityDestroyed to detect that
         * the page that asked for login has gone.
         */
        private Context context;

        /**
         * Null when the application context is not an Application, in which case startLogin fails
         * the request at once.
         */
        private Application application;

        private ThorRequest pendingRequest;

        private boolean receiverRegistered;

        /**
         * Keeps the instance's context for the later activity match and the Application for
         * registration. Both stay null when the instance has no context.
         */
        public LoginWaiter(WXSDKInstance instance, ThorRequest request) {
            Context context = instance.getContext();
            Context applicationContext = context == null ? null : context.getApplicationContext();
            if (applicationContext instanceof  Application) {
                application = (Application) applicationContext;
            }

            this.context = context;
            pendingRequest = request;
            loginReceiver = new LoginReceiver(this);
            loginReceiver.setInstance(instance);
        }

        public void startLogin() {
            // Any missing piece ends the request right away with execute(false), so JavaScript
            // gets the login-failed status instead of waiting.
            if(application == null || !ActivityUtil.isActivityAlive(context) || pendingRequest == null){
                completeRequest(false);
            }else{
                // Registration happens before the login page opens, so a broadcast sent while that
                // page is showing is not missed.
                setReceiverRegistered(true);
                WdLogin.getInstance().jumpToLoginPage(application);
            }
        }

        private void setReceiverRegistered(boolean isReigstered){
            if(application != null){
                if(isReigstered){
                    IntentFilter filter = new IntentFilter(LoginActions.ACTION_LOGIN);
                    filter.addAction(LoginActions.ACTION_LOGIN_CALLBACK);
                    application.registerReceiver(loginReceiver, filter);
                    application.registerActivityLifecycleCallbacks(this);
                    receiverRegistered = true;
                }else if(receiverRegistered){
                    // Android throws IllegalArgumentException when unregistering a receiver that
                    // is not registered, so this only runs after a matching register.
                    receiverRegistered = false;
                    application.unregisterReceiver(loginReceiver);
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }
        }

        /**
         * Runs the parked request with the login outcome, then clears it so a repeated broadcast
         * cannot run it again. It finally drops the receiver and lifecycle callbacks.
         */
        private void completeRequest(boolean isSuccess){
            if(pendingRequest != null){
                pendingRequest.execute(isSuccess);
                pendingRequest = null;
            }
            setReceiverRegistered(false);
        }



        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void onActivityStarted(Activity activity) {}
        @Override
        public void onActivityResumed(Activity activity) {}
        @Override
        public void onActivityPaused(Activity activity) {}
        @Override
        public void onActivityStopped(Activity activity) {}
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the page's own activity matters here. This unregisters without running
            // pendingRequest, so neither JavaScript callback fires for it.
            if (activity == context) {
                setReceiverRegistered(false);
            }
        }

    }


    /**
     * Turns login broadcasts into a completeRequest call on its LoginWaiter. setInstance must be
     * called before a broadcast arrives, because onReceive uses the instance on success.
     */
    private static class LoginReceiver extends BroadcastReceiver {
        private LoginWaiter owner;
        private WXSDKInstance instance;

        public LoginReceiver(LoginWaiter owner) {
            this.owner = owner;
        }

        public void setInstance(WXSDKInstance instance){
            this.instance = instance;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (LoginActions.ACTION_LOGIN.equals(action) || LoginActions.ACTION_LOGIN_CALLBACK.equals(action)) {
                // A missing code extra defaults to -1 and counts as a failed login, and only code
                // 1 counts as success.
                int statusCode=intent.getIntExtra("code",-1);

                if(statusCode == 1){
                    // Tells the Weex page that a login happened, with an empty payload, before the
                    // parked request runs.
                    instance.fireGlobalEventCallback( "login", new HashMap());
                    owner.completeRequest(true);
                }else{
                    owner.completeRequest(false);
                }
            }
        }
    }





}
