/*
 * Holds the request fields sent for a widget call, the auth code and the flow action to run. It
 * also picks the auth code from the environment value reported by ThorManager.
 */
package com.jalnelix.android.lib.raisewidget.thor;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

import java.io.Serializable;

public class DollWidgetRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String FLOW_ACTION_GET_WIDGET_INFO = "getWidgetInfo";

    private static final String AUTH_CODE_PRE = "AUTH_CODE_PRE_PLACEHOLDER";
    private static final String AUTH_CODE_ONLINE = "AUTH_CODE_ONLINE_PLACEHOLDER";
    private static final String AUTH_CODE_DAILY = "AUTH_CODE_DAILY_PLACEHOLDER";

    /**
     * authCode，为安全验证信息
     */
    public String auth;

    /**
     * flowAction，要执行的流程接口（方法）
     */
    public String flowAction;

    /**
     * Maps env 1 to the daily code and env 2 to the pre code. Any other value, or any Throwable
     * thrown while reading the environment, falls back to the online code, so the method never
     * throws or returns null.
     */
    public static String getAuthCode() {
        String authCode;
        try {
            int env = ThorManager.getInstance().getEnv();
            if (env == 1) {
                authCode = AUTH_CODE_DAILY;
            } else if (env == 2)  {
                authCode = AUTH_CODE_PRE;
            } else {
                authCode = AUTH_CODE_ONLINE;
            }
        } catch (Throwable e) {
            authCode = AUTH_CODE_ONLINE;
        }
        return authCode;
    }
}
