/*
 * Sends login analytics through WDUT. One method sends a click event with the login type and a
 * flag. The other sends a result event with id 3111, carrying the page and three args, plus
 * exception details on failure.
 */
package framework.login;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    public static void trackLoginClick(String loginType, boolean insecure) {
        Map<String, Object> params = new HashMap<String, Object>(2);
        // A null or empty login type is recorded as "pwd".
        params.put("loginType", TextUtils.isEmpty(loginType) ? "pwd" : loginType);
        params.put("isSecond", insecure ? 1 : 0);
        WDUT.trackClickEvent("loginClick", params);
    }

    /**
     * Weibo third login result track.
     *  @param arg1      arg1
     * @param arg2      arg2
     * @param arg3      arg3
     * @param exception exception
     */
    public static void trackLoginResult(String referPage, String arg1, String arg2, String arg3, ACException exception) {
        // Null args are sent as empty strings, so the event always has all three set.
        UTEventInfo.Builder builder = UTEventInfo.newBuilder()
                .setEventId(3111)
                .setPage(referPage)
                .setArg1(arg1 != null ? arg1 : "")
                .setArg2(arg2 != null ? arg2 : "")
                .setArg3(arg3 != null ? arg3 : "");

        // Exception fields are attached only on failure; a null description or message becomes an
        // empty string.
        if (exception != null) {
            Map<String, Object> params = new HashMap<String, Object>(3);
            params.put("code", exception.getCode());
            params.put("subCode", exception.getSubCode());
            params.put("description", exception.getDescription() != null ? exception.getDescription() : "");
            params.put("message", exception.getMessage() != null ? exception.getMessage() : "");
            builder.setArgs(params);
        }

        WDUT.trackEvent(builder.build());
    }

}
