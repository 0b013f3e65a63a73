/*
 * Wraps Weibo SDK login. login starts client authorization when the Weibo app is installed. The
 * activity result must then be passed to handleActivityResult to complete it, and parseToken turns
 * a result bundle into a token.
 */
package framework.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;

/**
 * 微博辅助类
 */

public class WeiboAuthHelper {

    public static Logger LOGGER = LoggerFactory.getLogger("WDAccount-weibo");

    public static void login(IWBAPI wbapi, Activity activity, WbAuthListener listener) {
        // With no API instance, the listener is told the login was cancelled, and no toast is
        // shown.
        if (wbapi == null) {
            listener.onCancel();
            return;
        }

        // If the Weibo app is missing, a toast is shown and cancel is also reported.
        if (!wbapi.isWBAppInstalled()) {
            ACToastUtils.show(activity, "您的手机上未安装微博客户端!");
            listener.onCancel();
            return;
        }

        wbapi.authorizeClient(listener);
    }

    public static Oauth2AccessToken parseToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        LOGGER.d("-->process Login Data");
        LOGGER.d(String.valueOf(bundle.keySet()));

        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);

        // A parsed token whose session is not valid yields null, the same result as a null bundle.
        return token.isSessionValid() ? token : null;
    }

    public static void handleActivityResult(IWBAPI wbapi, int requestCode, int resultCode, Intent data) {
        if (wbapi == null) {
            return;
        }

        wbapi.authorizeCallback(requestCode, resultCode, data);
    }

}
