// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in and share service not rebuilt here: the Weibo sign-in and share API.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.share.WbShareCallback;

public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo);

    void setLoggerEnable(boolean enable);

    boolean isWBAppInstalled();

    boolean isWBAppSupportMultipleImage();

    void authorizeClient(WbAuthListener listener);

    void authorizeClient(Activity activity, WbAuthListener listener);

    boolean isAuthorizeResult(int requestCode, int resultCode, Intent data);

    void authorizeCallback(int requestCode, int resultCode, Intent data);

    default void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
        authorizeCallback(requestCode, resultCode, data);
    }

    void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly);

    boolean isShareResult(int requestCode, int resultCode, Intent data);

    void doResultIntent(Intent data, WbShareCallback callback);
}
