/*
 * Drives QQ login through the Tencent SDK. login checks its preconditions and then starts
 * authorization. handleActivityResult routes the activity result back to a listener, and
 * processLoginData copies the returned token and open id into the Tencent instance. After that,
 * isLoggedIn reports whether the session is usable. getAppId reads the app key from manifest
 * metadata.
 */
package framework.qqlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;

import org.json.JSONObject;

/**
 * QQ login help util.
 *
 */

public class QqLoginHelper {

    public static Logger LOGGER = LoggerFactory.getLogger("WDAccount-qq");

    public static void login(Tencent tencent, Activity activity, final IUiListener listener) {
        LOGGER.d("-->qq login");

        // Each failed precondition reports through onError with its own code: -100 for no Tencent
        // instance, -200 for no activity, -300 for QQ not installed.
        if (tencent == null) {
            LOGGER.e("tencent has not init");
            listener.onError(new UiError(-100, "", "tencent has not init"));
            return;
        }
        if (activity == null) {
            LOGGER.e("activity is null");
            listener.onError(new UiError(-200, "", "activity is null"));
            return;
        }

        Context context = activity.getApplicationContext();
        boolean installed = tencent.isQQInstalled(context);
        if (!installed) {
            ACToastUtils.show(context, "您的手机上未安装QQ客户端！");
            LOGGER.d("qq client not installed");
            listener.onError(new UiError(-300, "", "qq client not installed"));
            return;
        }

        tencent.login(activity, "all", listener);
    }

    public static boolean isLoggedIn(Tencent tencent) {
        if (tencent == null) {
            return false;
        }

        // Needs both a valid session and a non-null open id.
        return tencent.isSessionValid() && tencent.getQQToken().getOpenId() != null;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, IUiListener listener) {
        LOGGER.d("-->handleResult requestCode=" + requestCode + " resultCode=" + resultCode);

        // Only these two request codes are handed to the SDK; any other result is ignored here.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    public static void processLoginData(Tencent tencent, Object object) {
        // Results that are not JSON objects are silently dropped.
        if (object instanceof JSONObject) {
            LOGGER.d("-->process Login Data");
            LOGGER.d("login data keys: " + ((JSONObject) object).names());
            applyToken(tencent, (JSONObject) object);
        }
    }

    private static void applyToken(Tencent tencent, JSONObject data) {
        try {
            // getString throws if a key is missing, and the catch below logs it. A key that is
            // present but empty leaves the Tencent instance unchanged.
            String token = data.getString("access_token");
            String expires = data.getString("expires_in");
            String openId = data.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
            // This is logged whether or not the token was actually applied.
            LOGGER.e("initOpenidAndToken done");
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.e("initOpenidAndToken error:" + e.getLocalizedMessage());
        }
    }

    private static final String DEFAULT_APP_ID = "YOUR_QQ_APP_ID";

    public static String getAppId(Context context) {
        if (context == null) {
            return DEFAULT_APP_ID;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // A missing metadata bundle or an empty QQ_APP_KEY falls back to DEFAULT_APP_ID. A
            // null context or an unknown package does the same.
            String appKey = bundle == null ? null : bundle.getString("QQ_APP_KEY");

            return TextUtils.isEmpty(appKey) ? DEFAULT_APP_ID : appKey;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            return DEFAULT_APP_ID;
        }
    }

}
