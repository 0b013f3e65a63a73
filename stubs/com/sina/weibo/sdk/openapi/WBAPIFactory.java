// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in and share service not rebuilt here: makes the API; sign-in fails at once, a share is answered as failed on its result.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final int ERROR_UNAVAILABLE = -1;

    public static IWBAPI createWBAPI(final Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;
            private boolean logging;
            private boolean sharePending;

            @Override
            public void registerApp(Context ctx, AuthInfo info) {
                authInfo = info;
            }

            @Override
            public void setLoggerEnable(boolean enable) {
                logging = enable;
            }

            @Override
            public boolean isWBAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWBAppSupportMultipleImage() {
                return isWBAppInstalled();
            }

            @Override
            public void authorizeClient(WbAuthListener listener) {
                if (logging) {
                    Log.d("WBAPI", "authorize " + (authInfo == null ? "unregistered" : authInfo.getAppKey()));
                }
                listener.onError(new UiError(ERROR_UNAVAILABLE, "Weibo sign-in is not available", null));
            }

            @Override
            public void authorizeClient(Activity activity, WbAuthListener listener) {
                authorizeClient(listener);
            }

            /** Nothing was started, so no result is a sign-in result. */
            @Override
            public boolean isAuthorizeResult(int requestCode, int resultCode, Intent data) {
                return false;
            }

            @Override
            public void authorizeCallback(int requestCode, int resultCode, Intent data) {
                if (logging) {
                    Log.d("WBAPI", "authorize result " + requestCode + "/" + resultCode + " ignored");
                }
            }

            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                sharePending = true;
            }

            /** True once for a share started here. */
            @Override
            public boolean isShareResult(int requestCode, int resultCode, Intent data) {
                return sharePending;
            }

            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {
                if (sharePending) {
                    sharePending = false;
                    callback.onError(new UiError(ERROR_UNAVAILABLE, "Weibo share is not available", null));
                }
            }
        };
    }
}
