/*
 * Builds analytics events for the login flow and passes them to WDUT. The two click reporters fill
 * a property map with loginType and isSecond and send it as a "loginClick" click event. The second
 * of them also adds the phone number and any caller-supplied pairs. The failure reporter fills a
 * UTEventInfo builder with a fixed event id, the page and three string args, and attaches the
 * ACException's details when one is given.
 */
package com.jalnelix.android.lib.wdaccount.community.util;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;

import java.util.HashMap;
import java.util.Map;

public class LoginTracker {

    /**
     * 登录点击事件，应该在点击触发时打点
     *
     * @param loginType loginType，为空时记为 pwd
     * @param isSecond  是否是二次登录
     */
    public static void trackLoginClick(String loginType, boolean isSecond) {
        Map<String, Object> properties = new HashMap<>(2);
        // An empty or null loginType is reported as "pwd", and isSecond is sent as 1 or 0; e.g.
        // trackLoginClick(null, true) sends {loginType=pwd, isSecond=1}.
        properties.put("loginType", TextUtils.isEmpty(loginType) ? "pwd" : loginType);
        properties.put("isSecond", isSecond ? 1 : 0);
        WDUT.trackClickEvent("loginClick", properties);
    }

    /**
     * 登录点击事件，应该在点击触发时打点
     *
     * @param loginType loginType，为空时记为 pwd
     * @param isSecond  是否是二次登录
     * @param phone     手机号
     * @param args      附加参数
     */
    public static void trackLoginClickWithPhone(String loginType, boolean isSecond, String phone
            , Map<String, String> args) {
        Map<String, Object> properties = new HashMap<>(2);
        properties.put("loginType", TextUtils.isEmpty(loginType) ? "pwd" : loginType);
        properties.put("isSecond", isSecond ? 1 : 0);
        // phone is stored as given, with no empty or null default.
        properties.put("phone", phone);
        if (args != null) {
            // Caller args are merged last, so a key named loginType, isSecond or phone in args
            // replaces the value set above.
            properties.putAll(args);
        }
        WDUT.trackClickEvent("loginClick", properties);
    }

    /**
     * 登录失败打点
     *
     * @param page        页面
     * @param arg1        arg1
     * @param arg2        arg2
     * @param arg3        arg3
     * @param aCException ACException
     */
    public static void trackLoginFailure(String page, String arg1, String arg2, String arg3
            , ACException aCException) {
        // Null arg1, arg2 or arg3 becomes an empty string, while page is passed through unchanged.
        UTEventInfo.Builder builder = UTEventInfo.newBuilder().setEventId(3111)
                .setPage(page)
                .setArg1(arg1 == null ? "" : arg1)
                .setArg2(arg2 == null ? "" : arg2)
                .setArg3(arg3 == null ? "" : arg3);

        // Without an exception the event carries no args map at all.
        if (aCException != null) {
            Map<String, Object> args = new HashMap<>(3);

            args.put("code", aCException.getCode());
            args.put("subCode", aCException.getSubCode());
            // code and subCode are stored as returned, but a null description or message is
            // recorded as an empty string.
            args.put("description", aCException.getDescription() != null ? aCException.getDescription() : "");
            args.put("message", aCException.getMessage() != null ? aCException.getMessage() : "");

            builder.setArgs(args);
        }

        WDUT.trackEvent(builder.build());
    }


}
