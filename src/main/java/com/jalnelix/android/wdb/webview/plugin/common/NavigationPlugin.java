/*
 * Exposes six bridge actions under the "WDJSBridge" module that let page script control the screen
 * hosting the web view: stepping back in web history, closing the screen, setting the title,
 * parking a back-press callback, opening another route and then closing, and toggling container
 * features. `handle` routes each identifier string to one private method, and that method answers
 * through the given `ICallback`. The `webLoader` and `bridge` passed to the constructor are shared
 * by all actions. `finishCurrent` closes either the context activity or the application's top
 * activity.
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.compat.BaseApplication;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.jalnelix.android.wdb.webview.WebViewActivity;
import com.jalnelix.android.wdb.webview.cache.InterceptCallbackManager;
import com.jalnelix.android.wdb.webview.interfaces.IWebLoader;
import com.jalnelix.android.wdb.webview.util.CommonUtils;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NavigationPlugin extends AbsPlugin {
    /**
     * Matches the -1 default given to `optInt` below, so an absent key is told apart from an
     * explicit 0 or 1.
     */
    private static final int UNSET = -1;
    private IWebLoader webLoader;
    private WDBJSBridge bridge;

    @Override
    public String module() {
        return "WDJSBridge";
    }

    public NavigationPlugin(Context context, IWebLoader webLoader, WDBJSBridge bridge) {
        super(context);
        this.webLoader = webLoader;
        this.bridge = bridge;
    }

    @Override
    public List<String> identifiers() {
        // Each name here has a branch in `handle`; any other identifier gets no branch and no
        // callback.
        List<String> i = new ArrayList<>();
        i.add("goBack");
        i.add("popWebView");
        i.add("setPageTitle");
        i.add("webPageBack");
        i.add("popOpenPage");
        i.add("configContainer");
        return i;
    }

    @Override
    public void handle(String identifier, JSONObject param, ICallback callback) {
        if ("goBack".equals(identifier)) {
            goBack(param, callback);
        } else if ("popWebView".equals(identifier)) {
            popWebView(param, callback);
        } else if ("setPageTitle".equals(identifier)) {
            setPageTitle(param, callback);
        } else if ("webPageBack".equals(identifier)) {
            webPageBack(param, callback);
        } else if("popOpenPage".equals((identifier))) {
            popOpenPage(param, callback);
        } else if ("configContainer".equals(identifier)) {
            configContainer(param, callback);
        }
    }

    /**
     * Tries web history first, then the bridge's go-back listener, then closing the screen.
     * Example: with empty history, no listener and an Activity context, the screen finishes and no
     * callback is sent, because `finishCurrent` is set.
     */
    private void goBack(JSONObject param, ICallback callback) {
        boolean success = false;
        String msg = "Cannot go back,just finish the page";
        JSONObject ret = new JSONObject();
        boolean finishCurrent = false;
        // Returns before any callback, so the page gets neither success nor failure.
        if (null == this.webLoader) {
            return;
        }
        if (this.webLoader.canGoBack()) {
            this.webLoader.goBack();
            success = true;
            msg = "success";
        } else if (null != bridge.getmGoBackListener()) {
            // A `true` from `toFinish` counts as success. `finishCurrent` stays false on this
            // path, so `onSuccess` is still sent.
            if (bridge.getmGoBackListener().toFinish()) {
                success = true;
            } else {
                msg = "Cannot go back,and not support finish page";
            }
        } else {
            if (finishCurrent(getContext())) {
                success = true;
                finishCurrent = true;
            } else {
                msg = "Cannot go back,and not support finish page";
            }
        }
        // A successful close sends nothing back, since the calling page is going away.
        if (success) {
            if (!finishCurrent) {
                callback.onSuccess(ret);
            }
        } else {
            callback.onFail(msg);
        }
    }

    /**
     * Only failure is reported, when neither the context nor the application's top activity can be
     * finished. A successful close sends no reply.
     */
    private void popWebView(JSONObject param, ICallback callback) {
        boolean success = false;
        String msg = "Not support";
        JSONObject ret = new JSONObject();
        if (finishCurrent(getContext())) {
            success = true;
            msg = "success";
        }
        if (!success) {
            callback.onFail(msg);
        }
    }

    /**
     * Hands the whole param object to the bridge's title listener, and its boolean goes into the
     * reply's "result". The reply is a failure when the bridge or listener is null or the listener
     * returns false. An exception is only printed and leaves the callback unanswered.
     */
    private void setPageTitle(JSONObject param, ICallback callback) {
        boolean success = false;
        String msg = "title is null or param invalid!";
        JSONObject ret = new JSONObject();
        try {
            boolean result = false;
            if (null != bridge && null != bridge.getTitleChangeListener()) {
                result = bridge.getTitleChangeListener().onTitleChange(param);
                if (result) {
                    success = true;
                    msg = "";
                }
            }
            ret.putOpt("result", result);
            if (success) {
                callback.onSuccess(ret);
            } else {
                callback.onFail(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends no reply now. It stores the callback in the bridge's intercept manager, keyed by the
     * current URL, for a later answer.
     */
    private void webPageBack(JSONObject param, ICallback callback) {
        if (null == webLoader || TextUtils.isEmpty(this.webLoader.getUrl())) {
            callback.onFail("");
            return;
        }
        // A null bridge or manager ends the call without any reply, unlike the empty-URL case
        // above, which fails.
        if (bridge == null) {
            return;
        }
        InterceptCallbackManager manager = bridge.getInterceptCallbackManager();
        if (manager == null) {
            return;
        }
        manager.put(webLoader.getUrl(), callback);
    }

    /**
     * Reads the "page" route and the optional "params" object, and turns the params into Bundle
     * extras for `Nav`. If `Nav` accepts the route, the current screen is closed, and success is
     * sent only when closing was not possible. A null param throws inside the try, so it is
     * answered with "Cannot open page".
     */
    private void popOpenPage(JSONObject param, ICallback callback) {
        boolean finishCurrent = false;
        try {
            String page = param.optString("page");
            JSONObject jsonParam = param.optJSONObject("params");
            Bundle bundleParam = CommonUtils.parseJSONObjToBundle(jsonParam);
            if (Nav.from(getContext()).withExtras(bundleParam).toUri(page)) {
                finishCurrent = finishCurrent(getContext());
                if (!finishCurrent) {
                    callback.onSuccess(new JSONObject());
                }
            } else {
                callback.onFail("Cannot open page");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail("Cannot open page");
        }
    }

    /**
     * Works only when the context is a `WebViewActivity`, and casts to it inside the helpers.
     * Success is sent even when neither key is present.
     */
    private void configContainer(JSONObject param, ICallback callback) {
        try{
            Context context = getContext();
            if(context instanceof WebViewActivity){
                applyRefreshState(param, callback);
                applyCloseButtonState(param, callback);
                callback.onSuccess(new JSONObject());
            }else {
                callback.onFail("param not support");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void applyRefreshState(JSONObject param, ICallback callback) {
        // Example: 1 disables header refresh, 0 or any other value except -1 enables it, and an
        // absent key leaves it unchanged.
        int disableHeaderRefresh = param.optInt("disableHeaderRefresh", -1);
        if (disableHeaderRefresh == UNSET) {
            return;
        }
        if (disableHeaderRefresh == 1) {
            ((WebViewActivity) getContext()).refreshDisable();
        } else {
            ((WebViewActivity) getContext()).refreshEnable();
        }
    }

    private void applyCloseButtonState(JSONObject param, ICallback callback) {
        // Only 1 has an effect. Other values leave the close button as it is, so it cannot be
        // re-enabled here.
        int disableCloseBtn = param.optInt("disableCloseBtn", -1);
        if (disableCloseBtn == UNSET) {
            return;
        }
        if (disableCloseBtn == 1) {
            ((WebViewActivity) getContext()).disableCloseButton();
        }
    }


//    用于关闭当前页面
    private static boolean finishCurrent(Context context) {
        // Returns false only when the context is not an Activity and the global application is not
        // a `BaseApplication`.
        if (context instanceof Activity) {
            ((Activity) context).finish();
            return true;
        } else {
            Application application = Globals.getApplication();
            if (application instanceof BaseApplication) {
                ((BaseApplication) application).getTopicActivity().finish();
                return true;
            } else {
                return false;
            }
        }
    }
}
