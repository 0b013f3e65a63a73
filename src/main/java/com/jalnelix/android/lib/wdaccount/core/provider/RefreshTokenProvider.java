/*
 * Exposes a token refresh through ContentProvider.call: it checks the stored login info, sends a
 * synchronous refresh request through ACThorClient, resolves the returned JSON into a login
 * relation response and reports the outcome as a boolean in the returned Bundle. The query,
 * insert, update, delete and type methods are empty stubs, so call is the only working entry
 * point. Failures with codes of 100 or lower become a RuntimeException instead of a false result.
 */
package com.jalnelix.android.lib.wdaccount.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.request.ACRefreshTokenRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

/**
 * 刷新token的provider
 *
 */
public class RefreshTokenProvider extends ContentProvider {
    
    /**
     * @param method call的method
     * @param arg   传进来的参数
     * @param extra 额外参数
     * @return 刷新token的结果
     */
    @Override
    public Bundle call(String method, String arg, Bundle extra) {

        // The method name, arg and extra bundle are not read; every call returns a Bundle holding
        // only the refreshed flag.
        Bundle bundle = new Bundle();
        // 过滤的信息
        if (!isLoginInfoValid(getContext())) {
            // 登录信息无效
            bundle.putBoolean("refreshed", false);
        } else {
            // 发起token的请求
            boolean res = refreshToken();
            bundle.putBoolean("refreshed", res);
        }

        return bundle;
    }

    // 登录信息是否有效
    private static boolean isLoginInfoValid(Context context) {
        // Valid only when stored info exists and uid, login token and refresh token are all
        // non-empty.
        ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo(context);
        if (loginInfo == null) {
            return false;
        }
        // uid
        if (TextUtils.isEmpty(loginInfo.getUid())) {
            return false;
        }
        // login token
        if (TextUtils.isEmpty(loginInfo.getLoginToken())) {
            return false;
        }

        // refresh token
        return !TextUtils.isEmpty(loginInfo.getRefreshToken());
    }

    /**
     * Synchronized on the provider instance, so concurrent calls refresh one at a time, each
     * blocking on the network request.
     */
    private synchronized boolean refreshToken() {
        ACRefreshTokenRequest request = new ACRefreshTokenRequest();
        String result;
        try {
            result = ACThorClient.INSTANCE.executeSync(request);

            // executeSync returns an empty string when Thor gives no result, and that counts as a
            // failed refresh.
            if (TextUtils.isEmpty(result)) {
                ACMonitorManager.INSTANCE.getMonitor().logEvent("refreshToken", "refreshTokenFailed", "result is empty");

                return false;
            }

            // 解析
            ACLoginRelationResponse response = new ACLoginRelationResponse();
            // The JSON is resolved into a fresh response object; success is reported once
            // postResolve returns without throwing.
            response.postResolve(result);

            ACMonitorManager.INSTANCE.getMonitor().logEvent("refreshToken", "refreshTokenSuccess");

            return true;
        } catch (ACException e) {
            e.printStackTrace();

            ACMonitorManager.INSTANCE.getMonitor().logEvent("refreshToken", "refreshTokenFailed", e.getMessage());
            // Example: code 420064 is recoverable and gives false, while code 50 or -1 makes the
            // RuntimeException escape from call.
            if (!isRecoverable(e)) {
                // 不可恢复的异常
                throw new RuntimeException("refresh token failed");
            }

            return false;
        }
    }

    //判断代码是否可恢复
    private boolean isRecoverable(ACException exception) {
        if (exception == null) {
            return false;
        }

        return exception.getCode() > 100;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
