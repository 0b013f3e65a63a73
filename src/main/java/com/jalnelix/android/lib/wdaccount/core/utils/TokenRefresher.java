/*
 * Refreshes the login token either in this process or through a content provider. When
 * ACCoreConfig asks for a multi-process lock or has no application context, refreshToken calls the
 * provider and reads its refreshed flag. Otherwise it checks for a stored uid, login token and
 * refresh token, sends ACRefreshTokenRequest synchronously, and passes the response to
 * ACLoginRelationResponse.postResolve. Both methods are synchronized on the class, so calls within
 * one process run one at a time.
 */
package com.jalnelix.android.lib.wdaccount.core.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.request.ACRefreshTokenRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

public class TokenRefresher {
    private static final String REFRESH_PROVIDER_SUFFIX = ".com.jalnelix.android.lib.wdaccount.refresh.provider";

    public static synchronized boolean refreshToken(Context context){
        if(ACCoreConfig.getInstance().isNeedMultiProcessLock() || ACCoreConfig.getInstance().getAppContext()==null) {
            // Without a context the provider cannot be reached, so this returns false after
            // tracking the event.
            if(context==null) {
                ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"refreshToken", "refreshTokenFailed", "context is null"});
                return false;
            }
            Bundle extras = new Bundle();
            try {
                Bundle result = context.getContentResolver().call(getRefreshProviderUri(), "", "", extras);
                if (result == null) {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"refreshToken", "refreshTokenFailed", "result is null"});
                    return false;
                }
                // A missing refreshed key reads as false.
                return result.getBoolean("refreshed");
            } catch (Exception e) {
                e.printStackTrace();
                ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"refreshToken", "refreshTokenFailed", e.getMessage()});
                // The error is tracked and then rethrown to the caller.
                throw e;
            }
        } else {
            try {
                return refreshTokenDirectly(context);
            } catch (ACException e) {
                e.printStackTrace();
                ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"refreshToken", "refreshTokenFailed", e.getMessage()});
                // Codes above 100, such as 420014, count as recoverable and give false. A code of
                // 100 or below becomes a RuntimeException.
                if (isRecoverableError(e)) return false;
                else throw new RuntimeException("refresh token failed");
            }
        }
    }

    private static Uri getRefreshProviderUri() {
        // The authority is the package name plus the fixed suffix, and it must match the authority
        // the provider registers.
        String authority = AccountUtil.getAppContext2().getPackageName() + REFRESH_PROVIDER_SUFFIX;
        return Uri.parse("content://" + authority);
    }

    private static synchronized boolean refreshTokenDirectly(Context context) throws ACException {
        // Without all three stored values there is nothing to refresh, so no request is sent.
        if (!hasRefreshableLogin(context)) return false;
        ACRefreshTokenRequest request = new ACRefreshTokenRequest();
        String respDataStr = ACThorClient.INSTANCE.executeSync(request);
        // Any non-empty response is treated as success once postResolve has run on it.
        if (TextUtils.isEmpty(respDataStr)) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"refreshToken", "refreshTokenFailed", "result is empty"});
            return false;
        }
        ACLoginRelationResponse response = new ACLoginRelationResponse();
        response.postResolve(respDataStr);
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"refreshToken", "refreshTokenSuccess"});
        return true;
    }

    private static boolean hasRefreshableLogin(Context context) {
        ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo(context);
        if (loginInfo == null) return false;
        if (TextUtils.isEmpty(loginInfo.getUid())) return false;
        if (TextUtils.isEmpty(loginInfo.getLoginToken())) return false;
        if (TextUtils.isEmpty(loginInfo.getRefreshToken())) return false;
        return true;
    }

    private static boolean isRecoverableError(ACException e) {
        // A null exception is not recoverable.
        if (e == null) return false;
        return e.getCode() > 100;
    }
}
