/*
 * Sends http or https links whose query has urlIntercept=0 straight to `WebViewActivity` and
 * blocks `Nav`'s normal handling of them. All other links pass through untouched.
 */
package com.jalnelix.android.wdb.webview.processor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.fenvolin.util.Urls;

/**
 * 当url参数中含有urlIntercept=0时，如果scheme为https||http则拦截
 * 转到WebViewActivity中处理
 */
public class UrlInterceptorProcessor implements Nav.NavPreprocessor{

    private static final String INTERCEPT_PARAM = "urlIntercept";
    //如果含有此参数，则不再拦截
    private static final String DO_NOT_INTERCEPT_TO_NATIVE = "0";

    @Override
    public boolean beforeNavTo(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return true;
        }
        return isIntercept(uri);
    }

    public static boolean isIntercept(Uri data){
        if(!isNetworkUri(data)){
            return true;
        }
        ArrayMap<String, String> params = Urls.getEncodeParams(data.toString(), true);
        // The value is compared as the string "0", so "00" or "false" does not match.
        if(params.containsKey(INTERCEPT_PARAM) && DO_NOT_INTERCEPT_TO_NATIVE.equals(params.get(INTERCEPT_PARAM))){
            Intent intent = null;
            try {
                intent = new Intent(Globals.getApplication(), Class.forName("com.jalnelix.android.wdb.webview.WebViewActivity"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // A failed class lookup returns true, so the original navigation proceeds.
            if (intent == null) {
                return true;
            }
            intent.setData(data);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Globals.getApplication().startActivity(intent);
            return false;
        }
        return true;
    }

    private static boolean isNetworkUri(Uri data) {
        String scheme = getSchemeOrNull(data);
        // Compared case-sensitively, so a scheme written as "HTTP" is not treated as a network
        // link.
        return "https".equals(scheme) || "http".equals(scheme);
    }

    private static String getSchemeOrNull(Uri uri) {
        return uri == null ? null : uri.getScheme();
    }
}
