/*
 * Static helpers around the Tencent QQ SDK for starting a login, checking the session, routing
 * activity results and storing the returned token. The usual order is login(), then
 * handleActivityResult() from the host's onActivityResult, which sends SDK results to the
 * IUiListener. The listener's completion data then goes to handleLoginData() to set the token and
 * openid on the Tencent instance. getAppId reads the app id from manifest meta-data and falls back
 * to a fixed default.
 */
package melrelor.qqlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;

import org.json.JSONObject;

public class QqLoginHelper {
    /**
     * Fallback returned by getAppId when there is no context, the meta-data key is missing or
     * empty, or the package lookup fails.
     */
    private static final String DEFAULT_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Public so QqSessionListener logs under the same tag.
     */
    public static Logger logger = LoggerFactory.getLogger("WDAccount-qq");

    /**
     * 登录
     */
    public static void login(Tencent tencent, Activity activity, IUiListener listener) {
        logger.d("-->qq login");
        // Each early failure goes to listener.onError with its own code: -100 for no Tencent
        // instance, -200 for no activity, -300 for no QQ client. listener must be non-null.
        if (tencent == null) {
            logger.e("tencent has not init");
            listener.onError(new UiError(-100, "", "tencent has not init"));
            return;
        }
        if (activity == null) {
            logger.e("activity is null");
            listener.onError(new UiError(-200, "", "activity is null"));
            return;
        }
        Context context = activity.getApplicationContext();
        // The application context is used for the install check and the toast, so the toast does
        // not depend on the activity staying alive.
        if (!tencent.isQQInstalled(context)) {
            ACToastUtils.show(context, "您的手机上未安装QQ客户端！");
            logger.d("qq client not installed");
            listener.onError(new UiError(-300, "", "qq client not installed"));
            return;
        }
        // The "all" scope string is passed to the SDK as is, and the SDK reports the outcome to
        // the listener through the activity result.
        tencent.login(activity, "all", listener);
    }

    /**
     * 是否授权
     */
    public static boolean isLoggedIn(Tencent tencent) {
        // A session counts only when the Tencent instance exists, the SDK session is valid and an
        // openid is present; any one missing returns false.
        return tencent != null && tencent.isSessionValid() && tencent.getQQToken().getOpenId() != null;
    }

    /**
     * 登录结果回调
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, IUiListener listener) {
        logger.d("-->handleResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // QQ 登录与 app bar 的请求码
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        } else if (requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    /**
     * 处理登录传回的数据
     */
    public static void handleLoginData(final Tencent tencent, Object data) {
        // Data that is not a JSONObject, including null, is ignored, and the Tencent instance is
        // left unchanged.
        if (data instanceof JSONObject) {
            logger.d("-->process Login Data");
            logger.d("login data keys: " + ((JSONObject) data).names());
            initOpenIdAndToken(tencent, (JSONObject) data);
        }
    }

    /**
     * 初始化openid，token
     */
    private static void initOpenIdAndToken(Tencent tencent, JSONObject object) {
        try {
            // getString throws if any of the three keys is missing; the catch below then logs it
            // and no token is stored.
            String token = object.getString("access_token");
            String expires = object.getString("expires_in");
            String openId = object.getString("openid");
            // The token and openid are stored together and only when all three values are
            // non-empty, so a partial response never leaves a half-set session.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
            logger.e("initOpenidAndToken done");
        } catch (Exception e) {
            e.printStackTrace();
            logger.e("initOpenidAndToken error:" + e.getLocalizedMessage());
        }
    }

    /**
     * 获取AppId
     */
    public static String getAppId(Context context) {
        if (context == null) {
            return DEFAULT_APP_ID;
        }
        try {
            // Looks up the "QQ_APP_KEY" entry in the application's manifest meta-data; a missing
            // meta-data bundle is treated like a missing key.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String appid = ai.metaData != null ? ai.metaData.getString("QQ_APP_KEY") : null;
            if (!TextUtils.isEmpty(appid)) {
                return appid;
            } else {
                return DEFAULT_APP_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return DEFAULT_APP_ID;
        }
    }

}
