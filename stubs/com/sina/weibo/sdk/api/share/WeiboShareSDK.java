// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in and share service not rebuilt here: makes the older share API; without the Weibo app a request is answered as failed.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WeiboShareSDK {
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            private boolean registered;

            @Override
            public boolean registerApp() {
                registered = appKey != null && !appKey.isEmpty();
                return registered;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return getWeiboAppSupportAPI() > 0;
            }

            /** The Weibo app's API level, 0 when it is not installed. */
            @Override
            public int getWeiboAppSupportAPI() {
                try {
                    return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    return 0;
                }
            }

            /** The answer the intent carries (errCode, errMsg, transaction), if any. */
            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || handler == null || !intent.hasExtra("_weibo_resp_errcode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
                response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
                response.transaction = intent.getStringExtra("_weibo_transaction");
                handler.onResponse(response);
                return true;
            }

            /** The Weibo app can't be reached: the activity gets a failed answer. */
            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                if (!registered || !(activity instanceof IWeiboHandler.Response)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = 2;
                response.errMsg = "Weibo share is not available";
                response.transaction = request.transaction;
                ((IWeiboHandler.Response) activity).onResponse(response);
                return false;
            }
        };
    }
}
