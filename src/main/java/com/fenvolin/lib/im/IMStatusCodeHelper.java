/*
 * Turns numeric status codes into user-facing messages, using fixed texts for client-side codes
 * and a JSON table of server codes cached in preferences. updateStatusCode downloads that table
 * over HTTP at most once per day and stores the response text together with the fetch time. Each
 * lookup reads and parses the cached table again.
 */
package com.fenvolin.lib.im;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.handler.IMDefaultStringHandler;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.NetworkUtil;

import org.json.JSONObject;

/**
 * IMStatusCode 的帮助类
 */
public class IMStatusCodeHelper {
    private static final String ERROR_CODE_CONFIG = "error_code_config";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    /**
     * 24*60*60*1000 = 86,400,000 ms, one day; this fits in int arithmetic before widening to long.
     */
    private static final long MIN_INTERVAL_CHECK = 24 * 60 * 60 * 1000;

    public static final int SUCCESS = 200000;

    /**
     * 返回给 ui 层的错误码
     */
    public static class IMErrorCode {
        /**无网络*/
        public static final int ERROR_CODE_NO_CONNECTION = 0;
        /**退出登录*/
        public static final int ERROR_CODE_LOGOUT = 1;
        /**发送无响应*/
        public static final int ERROR_CODE_NO_RESPONSE = 2;
        /**无法识别*/
        public static final int ERROR_CODE_UNKNOWN = -1;
        /**图片语音上传*/
        public static final int ERROR_CODE_ATT_UPLOAD = 10;
        public static final int ERROR_CODE_VIDEO_CHECKOUT= 11;

        /**客户端传参错误*/
        public static final int ERROR_CODE_PARAMS = 400000;
        /**服务器内部错误*/
        public static final int ERROR_CODE_SERVER = 500000;

        /**群组已经被禁言*/
        public static final int ERROR_CODE_GROUP_BEEN_SILENCED = 404020;
    }

    /**
     * 返回错误码对应的提示信息
     */
    public static String getErrorMsg(int serverStatusCode) {
        // The network check runs first, so while offline every code, including server codes, gets
        // the same network message.
        if (!NetworkUtil.isNetworkAvailable(IMHelper.getInstance().getAppContext())) {
            return "网络似乎存在问题，请检查后重试";
        } else {
            if (serverStatusCode == IMErrorCode.ERROR_CODE_NO_CONNECTION) {
                return "连接服务器失败，请稍后重试";
            } else if (serverStatusCode == IMErrorCode.ERROR_CODE_LOGOUT) {
                return "账户已退出，无法操作";
            } else if (serverStatusCode == IMErrorCode.ERROR_CODE_NO_RESPONSE) {
                return "请求超时，请稍后再试";
            } else if (serverStatusCode == IMErrorCode.ERROR_CODE_ATT_UPLOAD) {
                return "图片、语音上传失败";
            } else {
                // Only codes without a fixed text get here; if the session is logged out that
                // message wins over the cached table, otherwise control falls through to the
                // lookup below.
                if (IMSessionManager.getInstance().isLogout()) {//用户未登录
                    return "用户未登录，当前操作不可用";
                }
            }

            // For example, 404020 is looked up as the key "404020" in the cached JSON; if that
            // yields an empty string, the result is "服务器请求错误：404020".
            String errorMsg = getErrorMsg(IMHelper.getInstance().getAppContext(),
                    Integer.toString(serverStatusCode));
            if (!TextUtils.isEmpty(errorMsg)) {
                return errorMsg;
            } else {
                return "服务器请求错误：" + serverStatusCode;
            }
        }
    }

    public static void updateStatusCode(Context context) {
        ImLog.debug("begin to update status code and check time");

        long lastUpdateTime = IMUtils.getPreferenceEntry()
                .getLong(KEY_LAST_UPDATE_TIME);
        // Math.abs also skips the fetch when the stored time lies up to one day in the future,
        // such as after the device clock moves back.
        if (Math.abs(System.currentTimeMillis() - lastUpdateTime) < MIN_INTERVAL_CHECK) {
            return;
        }

        ImLog.debug("begin to real update status code");
        RequestManager.sendHttp(
                HttpRequestFactory.getErrorCodeRequest(),
                new IMDefaultStringHandler() {

                    @Override
                    public void onSuccess(String responseContent) {
                        // The time is stored only here on success, so a failed request leaves the
                        // old time and the next call tries again.
                        saveErrorCodeConfig(context, responseContent);
                        ImLog.debug("obtain error code success:"
                                + responseContent);
                    }

                    @Override
                    public void onError(int responseCode, String message) {
                        ImLog.error("obtain error code error(" + responseCode
                                + ")" + message);
                    }
                });
    }

    private static void saveErrorCodeConfig(Context context, String configText) {
        IMUtils.getPreferenceEntry().putString(ERROR_CODE_CONFIG, configText);
        // Writing the time after the config restarts the one-day window from this successful
        // fetch.
        IMUtils.getPreferenceEntry().putLong(KEY_LAST_UPDATE_TIME,
                System.currentTimeMillis());
    }

    private static String getErrorMsg(Context context, String serverStatusCode) {
        String errorConfig = IMUtils.getPreferenceEntry().getString(ERROR_CODE_CONFIG);
        if (!TextUtils.isEmpty(errorConfig)) {
            try {
                // Invalid JSON, or a code missing from the table, makes these calls throw; the
                // catch logs a warning and the method returns "".
                JSONObject jsonObject = new JSONObject(errorConfig);
                String errorMsg = jsonObject
                        .getString(serverStatusCode);
                return errorMsg;
            } catch (Exception e) {
                ImLog.warn("getErrorMsg fail:" + e.getMessage());
            }
        }
        // An empty string tells the public getErrorMsg to build its generic fallback text.
        return "";
    }
}
