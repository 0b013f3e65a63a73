/*
 * A navigation preprocessor that turns the app's feedback-list deep link into a web page shown in
 * `WebViewActivity`. `isFeedbackH5` recognises the link by its prefix. `convert` picks one of
 * three web addresses from the environment that `EnvController` reports. `beforeNavTo` returns
 * false once it has started the web screen itself, which tells `Nav` not to go on with the
 * original route.
 */
package com.jalnelix.android.wdb.webview.processor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.env.EnvController;
import com.fenvolin.nav.Nav;

public class FeedbackH5Processor implements Nav.NavPreprocessor {

    public static final String QUALATOR_URI_FEEDBACK_H5 = "weidianbuyer://vdfb/feedback_list";
    private static final String FEEDBACK_DAILY_H5 = "https://h5.daily.shop.example/m/h5-feedback/";
    private static final String FEEDBACK_PRE_H5 = "https://h5.pre.shop.example/m/h5-feedback/";
    private static final String FEEDBACK_RELEASE_H5 = "https://h5.shop.example/m/h5-feedback/";
    private static final String FEEDBACK_PARAMS = "?showTitle=0&transparentStatusBar=1#/";

    public static boolean isFeedbackH5(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(QUALATOR_URI_FEEDBACK_H5);
    }

    /**
     * A matching URL is replaced whole, so any path or query after the prefix is dropped. Daily
     * and Pre get their own addresses, and any other environment gets the release one. Other URLs
     * come back unchanged, but a null URL throws here, unlike in `isFeedbackH5`.
     */
    public static String convert(String url){
        if(url.startsWith(QUALATOR_URI_FEEDBACK_H5)){
            if(EnvController.getInstance().getCurrentEnv() == EnvController.Env.Daily){
                url = FEEDBACK_DAILY_H5 + FEEDBACK_PARAMS;
            }else if(EnvController.getInstance().getCurrentEnv() == EnvController.Env.Pre){
                url = FEEDBACK_PRE_H5 + FEEDBACK_PARAMS;
            }else {
                url = FEEDBACK_RELEASE_H5 + FEEDBACK_PARAMS;
            }
        }
        return url;
    }

    @Override
    public boolean beforeNavTo(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return true;
        }
        if (isInterceptorToFeedbackH5(uri)) {
            return false;
        }
        return true;
    }

    private boolean isInterceptorToFeedbackH5(Uri uri) {
        if (isFeedbackH5(uri.toString())) {
            Intent intent = null;
            try {
                // The activity class is looked up by name at run time. If the lookup fails the
                // method still returns true, so navigation stops with nothing opened.
                intent = new Intent(Globals.getApplication(), Class.forName("com.jalnelix.android.wdb.webview.WebViewActivity"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (intent == null) {
                return true;
            }
            intent.setData(Uri.parse(convert(uri.toString())));
            // Needed because the activity is started from the Application context, not from an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Globals.getApplication().startActivity(intent);
            return true;
        }
        return false;
    }
}
