/*
 * Routes back and close actions for a WebViewFragment. Back is first offered to a one-shot
 * callback registered for the fragment's current URL. If none exists, the fragment's web view goes
 * back. A successful back navigation shows the close button and flags later onActive calls to show
 * it as well. When there is no history, and when close is requested, nothing happens.
 */
package com.jalnelix.android.wdb.webview.impl;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.wdb.webview.WebViewFragment;
import com.jalnelix.android.wdb.webview.cache.InterceptCallbackManager;
import com.jalnelix.android.wdb.webview.interfaces.IActionHandler;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import org.json.JSONObject;

public class FragmentActionHandler implements IActionHandler {

    private WebViewFragment fragment;
    private InterceptCallbackManager interceptCallbacks;
    private boolean navigatedBack = false;

    private View closeButton;

    public FragmentActionHandler(WebViewFragment fragment) {
        // With no intercept manager, back presses skip the interception step and go straight to
        // the web view history.
        this(null, fragment);
    }

    public FragmentActionHandler(InterceptCallbackManager interceptCallbacks, WebViewFragment fragment) {
        this.interceptCallbacks = interceptCallbacks;
        this.fragment = fragment;
        if (null == fragment) {
            return;
        }
        // Read once here; a null fragment leaves it null, and every later use checks for that.
        closeButton = fragment.getCloseView();
    }

    public Fragment getFragment() {
        return fragment;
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
        if (null == fragment) {
            return;
        }
        if (interceptCallbacks != null && !TextUtils.isEmpty(fragment.getCurrentUrl())) {
            // Removing the callback means it consumes a single back press for this URL.
            ICallback callback = interceptCallbacks.remove(fragment.getCurrentUrl());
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
        // If the web view has no history, the back press does nothing; this handler never closes
        // the fragment.
        if (fragment.goBackInWebView()) {
            showCloseButton();
            navigatedBack = true;
        }
    }

    /**
     * Close requests are ignored by this handler.
     */
    @Override
    public void onCloseAction() {
    }


    private void showCloseButton(){
        if(null == closeButton){
            return;
        }
        Object object = closeButton.getTag();
        // A tag equal to the string "invisible" vetoes showing the button.
        if(object instanceof String && "invisible".equals((String) object)){
            return;
        }
        closeButton.setVisibility(View.VISIBLE);
    }
}
