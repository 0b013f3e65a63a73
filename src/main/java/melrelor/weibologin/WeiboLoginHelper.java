/*
 * Static helpers around the Weibo SDK's IWBAPI: start client authorization, turn a result bundle
 * into a token, and pass activity results back to the SDK. The host calls login(), then sends its
 * onActivityResult to handleActivityResult, which lets the SDK call the WbAuthListener.
 */
package melrelor.weibologin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;

public class WeiboLoginHelper {
    public static Logger logger = LoggerFactory.getLogger("WDAccount-weibo");

    /**
     * 授权登录
     */
    public static void login(IWBAPI authApi, Activity activity, WbAuthListener listener) {
        authorize(authApi, activity, listener);
    }

    /**
     * 授权
     */
    public static void authorize(IWBAPI authApi, Activity activity, WbAuthListener listener) {
        if (authApi == null) {
            // A missing API object and a missing Weibo client are both reported as onCancel, not
            // as an error, so callers cannot tell them apart from a user cancel.
            listener.onCancel();
            return;
        }
        if (!authApi.isWBAppInstalled()) {
            ACToastUtils.show(activity, "您的手机上未安装微博客户端!");
            listener.onCancel();
            return;
        }
        authApi.authorizeClient(activity, listener);
    }

    /**
     * 解析登录信息
     */
    public static Oauth2AccessToken parseLoginData(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        logger.d("-->process Login Data");
        logger.d(String.valueOf(bundle.keySet()));
        // A bundle without a valid session gives null, the same as a null bundle, so callers only
        // need a null check.
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
        if (token.isSessionValid()) {
            return token;
        }
        return null;
    }


    /**
     * 登录传回值
     */
    public static void handleActivityResult(Activity activity, IWBAPI wbapi, int requestCode, int resultCode, Intent data) {
        if (wbapi == null) {
            return;
        }
        // Only results the SDK recognizes as its own authorization are forwarded; other request
        // codes pass through untouched.
        if (wbapi.isAuthorizeResult(requestCode, resultCode, data)) {
            wbapi.authorizeCallback(activity, requestCode, resultCode, data);
        }
    }
}
