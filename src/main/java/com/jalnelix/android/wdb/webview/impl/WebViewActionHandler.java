/*
 * Handles back, close and activation events for a WebViewActivity. A back press first lets a
 * callback registered for the current URL take it, then tries in-page history, and finishes the
 * activity only when no history is left. After one successful back step, the close button is shown
 * on later back presses and on each onActive.
 */
package com.jalnelix.android.wdb.webview.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.wdb.webview.WebViewActivity;
import com.jalnelix.android.wdb.webview.cache.InterceptCallbackManager;
import com.jalnelix.android.wdb.webview.interfaces.IActionHandler;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import org.json.JSONObject;

public class WebViewActionHandler implements IActionHandler {
    /**
     * Becomes true after the first back press that stepped back in page history and is never
     * reset, so every later onActive shows the close button.
     */
    private boolean hasGoneBack = false;//是否出现过goBack点击事件
    private WebViewActivity activity;
    private InterceptCallbackManager interceptCallbackManager;

    private View closeButton;

    public WebViewActionHandler(WebViewActivity activity) {
        this(null, activity);
    }

    public WebViewActionHandler(InterceptCallbackManager interceptCallbackManager, WebViewActivity activity) {
        this.interceptCallbackManager = interceptCallbackManager;
        this.activity = activity;
        // A null activity leaves closeButton null; every handler method checks one of the two
        // before using it.
        if (activity == null) {
            return;
        }
        this.closeButton = activity.getWebViewCloseBtn();
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onActive() {
        if (hasGoneBack) {
            showCloseButton();
        } else if (closeButton != null) {
            // Before any successful back step the button is hidden, whatever its tag says.
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackAction() {
        if (activity == null) {
            return;
        }
        //如果想要拦截返回事件
        if (interceptCallbackManager != null && !TextUtils.isEmpty(activity.getWebViewUrl())) {
            // The callback is fetched with remove, keyed on the current URL; a non-null result
            // means the page takes over this back press and no native navigation happens.
            ICallback iCallback = interceptCallbackManager.remove(activity.getWebViewUrl());
            //如果该url已注册拦截事件
            if (iCallback != null) {
                // JSONObject.put can throw JSONException and onSuccess may throw; either is only
                // printed, and the method still returns without going back.
                try {
                    //给前端返回操作类型标记
                    JSONObject jsCallback = new JSONObject();
                    jsCallback.put("type", "backIntercept");
                    iCallback.onSuccess(jsCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        // False means there was no in-page history to step back through, so the activity closes;
        // otherwise the close button is shown and the flag recorded.
        if (!activity.goBack()) {
            activity.finish();
        } else {
            showCloseButton();
            hasGoneBack = true;
        }
    }

    @Override
    public void onCloseAction() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 显示关闭按钮，除非其 tag 标记为 "invisible"
     */
    private void showCloseButton() {
        if (closeButton == null) {
            return;
        }
        Object tag = closeButton.getTag();
        if (tag instanceof String && "invisible".equals((String) tag)) {
            return;
        }
        closeButton.setVisibility(View.VISIBLE);
    }
}
