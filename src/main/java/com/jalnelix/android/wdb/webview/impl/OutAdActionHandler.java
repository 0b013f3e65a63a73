/*
 * Routes actions for the out-ad web view activity, where both back and close finish the activity
 * at once. Back does not use the web view history or any intercept callback. Nothing here sets
 * navigatedBack, so onActive hides the close button whenever one was found.
 */
package com.jalnelix.android.wdb.webview.impl;

import android.app.Activity;
import android.view.View;

import com.jalnelix.android.wdb.webview.OutAdWebViewActivity;
import com.jalnelix.android.wdb.webview.cache.InterceptCallbackManager;
import com.jalnelix.android.wdb.webview.interfaces.IActionHandler;

public class OutAdActionHandler implements IActionHandler {

    private OutAdWebViewActivity outActivity;
    private InterceptCallbackManager interceptCallbacks;
    private boolean navigatedBack = false;
    private View closeButton;

    public OutAdActionHandler(InterceptCallbackManager interceptCallbacks, OutAdWebViewActivity activity) {
        this.interceptCallbacks = interceptCallbacks;
        this.outActivity = activity;
        if (null == activity) {
            return;
        }
        // Looked up once; a null activity leaves it null, and onActive checks for that.
        closeButton = activity.getWebViewCloseBtn();
    }

    public Activity getActivity() {
        return outActivity;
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
        if (null == outActivity) {
            return;
        }
        // Back always closes the activity, even when the web view has pages to go back to.
        outActivity.finish();
    }

    @Override
    public void onCloseAction() {
        if (null != outActivity)
            outActivity.finish();
    }

    private void showCloseButton() {
        if (null == closeButton) {
            return;
        }
        Object object = closeButton.getTag();
        // A tag equal to the string "invisible" vetoes showing the button.
        if (object instanceof String && "invisible".equals((String) object)) {
            return;
        }
        closeButton.setVisibility(View.VISIBLE);
    }
}
