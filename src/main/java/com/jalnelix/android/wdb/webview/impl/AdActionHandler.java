/*
 * Routes back and close actions for an ad web view activity. Back is first offered to a callback
 * registered for the current URL in the intercept manager. If there is one, it is removed, sent a
 * "backIntercept" event, and nothing else happens. Otherwise the web view goes back, or the
 * activity finishes when it cannot. After a successful back navigation, later onActive calls show
 * the close button instead of hiding it.
 */
package com.jalnelix.android.wdb.webview.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.wdb.webview.ad.AdWebViewActivity;
import com.jalnelix.android.wdb.webview.cache.InterceptCallbackManager;
import com.jalnelix.android.wdb.webview.interfaces.IActionHandler;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import org.json.JSONObject;

public class AdActionHandler implements IActionHandler {

    private AdWebViewActivity activity;
    private InterceptCallbackManager interceptCallbacks;
    /**
     * Set by the first successful in-page back navigation and never cleared, so later onActive
     * calls keep showing the close button.
     */
    private boolean navigatedBack = false;
    private View closeButton;

    public AdActionHandler(InterceptCallbackManager interceptCallbacks, AdWebViewActivity activity) {
        this.interceptCallbacks = interceptCallbacks;
        this.activity = activity;
        if (null == activity) {
            return;
        }
        // Looked up once here. With a null activity it stays null, and every later use checks for
        // that.
        closeButton = activity.getWebViewCloseBtn() ;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onActive() {
        if (navigatedBack) {
            showCloseButton();
        } else if (null != closeButton) {
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackAction() {
        if (null == activity) {
            return;
        }
        if (interceptCallbacks != null && !TextUtils.isEmpty(activity.getWebViewUrl())) {
            // Because the callback is removed, it intercepts a single back press; the next press
            // on the same URL goes to normal navigation.
            ICallback callback = interceptCallbacks.remove(activity.getWebViewUrl());
            if (callback != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", "backIntercept");
                    callback.onSuccess(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        // A false result from goBack means there was no history to go back to, so the activity is
        // closed.
        if (!activity.goBack()) {
            activity.finish();
        } else {
            showCloseButton();
            navigatedBack = true;
        }
    }

    @Override
    public void onCloseAction() {
        if (null != activity)
            activity.finish();
    }


    private void showCloseButton(){
        if(null == closeButton){
            return;
        }
        Object object = closeButton.getTag();
        // A tag equal to the string "invisible" stops the button from being shown, even after back
        // navigation.
        if(object instanceof String && "invisible".equals((String) object)){
            return;
        }
        closeButton.setVisibility(View.VISIBLE);
    }
}
