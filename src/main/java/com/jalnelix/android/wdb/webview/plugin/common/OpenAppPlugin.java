/*
 * Lets the page open other apps or pages from a URL. handle dispatches its two identifiers to
 * openWeChatApp and openAppWithUrl, and unknown names get no callback. openAppWithUrl tries three
 * routes in order: the in-app Nav router, a direct view of "market" links, and finally a generic
 * Intent checked against the PackageManager. Both methods report the outcome in the result field
 * of onSuccess, "0" for opened and "1" for not. onFail is kept for bad input and exceptions.
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.webview.util.CommonUtils;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;
import com.qualator.lib.webview.util.WDUrlCheck;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JSBridgeInject
public class OpenAppPlugin extends AbsPlugin {
    public OpenAppPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> methods = new ArrayList<>();
        methods.add("callWeChat");
        methods.add("openAppWithUrl");
        return methods;
    }

    @Override
    public void handle(String method, JSONObject params, ICallback callback) {
        if ("callWeChat".equals(method)) {
            openWeChatApp(callback);
        } else if ("openAppWithUrl".equals(method)) {
            openAppWithUrl(params, callback);
        }
    }

    private void openWeChatApp(ICallback mCallback) {
        // The boolean from CommonUtils becomes result "0" or "1". A false still goes to onSuccess,
        // so the page must read the result field.
        boolean isSuccess = CommonUtils.openWeChat(getContext());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", isSuccess ? "0" : "1");
            mCallback.onSuccess(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            mCallback.onFail("error happen!");
        }
    }


    private void openAppWithUrl(JSONObject params, ICallback mCallback) {
        Context context = getContext();
        if (context == null) {
            mCallback.onFail("context is null");
            return;
        }

        // optString without a default returns "" for a missing key, which the empty check rejects.
        String appUrl = params.optString("appUrl");
        if (TextUtils.isEmpty(appUrl)) {
            mCallback.onFail("param error");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // For the "weidianbuyer" prefix or a URL that WDUrlCheck accepts, Nav is first asked
            // for an Intent, only to test whether it can route the link. If it returns null,
            // control falls through to the generic handling below.
            if (appUrl.startsWith("weidianbuyer") || WDUrlCheck.isTrustUrl(appUrl)) {
                // 走wdnav
                Intent intent = Nav.from(context).getIntent(Uri.parse(appUrl));
                if (intent != null) {
                    Nav.from(context).toUri(Uri.parse(appUrl));
                    jsonObject.put("result", "0");
                    mCallback.onSuccess(jsonObject);
                    return;
                }
                // 不是可识别跳转链接，直接重定向
            }
            // 三方链接
            if (appUrl.startsWith("market")) {
                Uri uri = Uri.parse(appUrl);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // market links are started straight away with no resolve check. If no activity
                // handles them, the exception ends in onFail.
                context.startActivity(it);
                jsonObject.put("result", "0");
                mCallback.onSuccess(jsonObject);
                return;
            }
            Intent intent = new Intent();
            // Only http and https URLs get ACTION_VIEW; other schemes go out with a data URI and
            // no action. A non-empty packageName restricts resolution to that app.
            if (appUrl.startsWith("https") || appUrl.startsWith("http")) {
                intent.setAction(Intent.ACTION_VIEW);
            }
            intent.setData(Uri.parse(appUrl));
            String targetPackageName = params.optString("packageName");
            if (!TextUtils.isEmpty(targetPackageName)) {
                intent.setPackage(targetPackageName);
            }
            // resolveActivity with MATCH_DEFAULT_ONLY returns null when no installed activity can
            // take the Intent. That case is reported as result "1" with a description rather than
            // letting startActivity throw.
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                jsonObject.put("result", "1");
                jsonObject.put("description", "can not open app or app not install");
                mCallback.onSuccess(jsonObject);
            } else {
                context.startActivity(intent);
                jsonObject.put("result", "0");
                mCallback.onSuccess(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCallback.onFail("error!");
        }
    }


    @Override
    public String module() {
        return "WDJSBridge";
    }
}
