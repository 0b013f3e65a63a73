/*
 * Handles three kinds of URL natively when a web view is about to load them: bind-phone URLs,
 * login URLs and logout URLs. Any other URL returns false and is left alone. Bind-phone URLs are
 * stored in ACDataManager and routed to the phone-binding screen. Login URLs first log out a
 * logged-in user with source "h5", then either hand control to the host's H5 logout callback or
 * store the URL and open login home. Logout URLs only log out and notify the callbacks.
 */
package com.jalnelix.android.lib.wdaccount.export.hybrid;

import android.util.Log;

import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACLogUtils;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.utils.ACUriUtils;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.webview.external.interceptor.UrlLoadingInterceptor;

@Export
public class ACWebViewLoginInterceptor implements UrlLoadingInterceptor {

    @Override
    public boolean shouldOverrideUrlLoading(final String url) {
        Log.e("LoginInterceptor", "start url:" + url);
        // The bind-phone test runs before the login test, so a URL matching both is treated as
        // bind-phone.
        if (ACUriUtils.isBindPhoneUrl(url)) {
            ACDataManager.INSTANCE.setInterceptLoginUrl(url);
            ACHelper.getACRouter(ACLogUtils.getContext()).routeToWxBindPhone();
            return true;
        } else if (ACUriUtils.isLoginUrl(url)) {//登录地址
            Log.e("LoginInterceptor", "url is login url:" + url);
            // Routing for a logged-in user happens inside the logout callbacks, so it waits until
            // logout finishes, whether the logout succeeds or fails.
            if (ACHelper.isLogin()) {
                ACHelper.logoutWithSource(ACLogUtils.getContext(), "h5", new ACRequestInterface() {
                    @Override
                    public void onRequestSuccess() {
                        // Only success notifies the global logout callback here; the failure path
                        // below skips it, unlike the logout-URL branch, which reports
                        // onLogoutFailed.
                        if (ACConfig.getInstance().getGlobalLogoutCallback() != null) {
                            ACConfig.getInstance().getGlobalLogoutCallback().onLogoutSuccess();
                        }
                        // A registered H5 logout callback takes over entirely; the login URL is
                        // saved and login home opened only when none is set.
                        if (ACConfig.getInstance().getH5LogoutCallback() != null) {
                            ACConfig.getInstance().getH5LogoutCallback().onLogout();
                        } else {
                            ACDataManager.INSTANCE.setInterceptLoginUrl(url);
                            ACHelper.getACRouter(ACLogUtils.getContext()).routeToLoginHome();
                        }
                    }

                    @Override
                    public void onRequestFail(ACException e) {
                        if (ACConfig.getInstance().getH5LogoutCallback() != null) {
                            ACConfig.getInstance().getH5LogoutCallback().onLogout();
                        } else {
                            ACDataManager.INSTANCE.setInterceptLoginUrl(url);
                            ACHelper.getACRouter(ACLogUtils.getContext()).routeToLoginHome();
                        }
                    }
                });

            } else {
                // Not logged in: the same choice is made without any logout request.
                if (ACConfig.getInstance().getH5LogoutCallback() != null) {
                    ACConfig.getInstance().getH5LogoutCallback().onLogout();
                } else {
                    ACDataManager.INSTANCE.setInterceptLoginUrl(url);
                    ACHelper.getACRouter(ACLogUtils.getContext()).routeToLoginHome();
                }
            }
            // Returns before the asynchronous logout finishes.
            return true;
        } else if (ACUriUtils.isLogoutUrl(url)) {
            // No screen is opened for a logout URL; the result only reaches the registered
            // callbacks.
            ACHelper.logoutWithSource(ACLogUtils.getContext(), "h5", new ACRequestInterface() {
                @Override
                public void onRequestSuccess() {
                    if (ACConfig.getInstance().getGlobalLogoutCallback() != null) {
                        ACConfig.getInstance().getGlobalLogoutCallback().onLogoutSuccess();
                    }
                    if (ACConfig.getInstance().getH5LogoutCallback() != null) {
                        ACConfig.getInstance().getH5LogoutCallback().onLogout();
                    }
                }

                @Override
                public void onRequestFail(ACException e) {
                    if (ACConfig.getInstance().getGlobalLogoutCallback() != null) {
                        ACConfig.getInstance().getGlobalLogoutCallback().onLogoutFailed();
                    }
                    if (ACConfig.getInstance().getH5LogoutCallback() != null) {
                        ACConfig.getInstance().getH5LogoutCallback().onLogout();
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }
}
