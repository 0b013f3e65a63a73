package melrelor.weibologin;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends Weibo login analytics through WDUT: one button-click event and one event with id 3111 that
 * carries page, three custom strings and, when present, error details.
 */
public class WeiboLoginTracker {
    /**
     * 登录按钮点击事件
     *
     * @param loginType 为空时记为账号密码登录（pwd）
     * @param isSecond  true 记为 1，false 记为 0
     */
    public static void trackLoginClick(String loginType, boolean isSecond) {
        Map<String, Object> params = new HashMap<>(2);
        // Sends a null or empty loginType as "pwd"; isSecond becomes 1 or 0, so true gives
        // isSecond=1.
        params.put("loginType", TextUtils.isEmpty(loginType) ? "pwd" : loginType);
        params.put("isSecond", isSecond ? 1 : 0);
        WDUT.trackClickEvent("loginClick", params);
    }

    /**
     * 登录事件
     */
    public static void trackLoginEvent(String page, String custom1, String custom2, String custom3, ACException exception) {
        // The three custom arguments are never null in the sent event: a null value is replaced by
        // an empty string.
        UTEventInfo.Builder builder = UTEventInfo.newBuilder()
                .setEventId(3111)
                .setPage(page)
                .setArg1(custom1 == null ? "" : custom1)
                .setArg2(custom2 == null ? "" : custom2)
                .setArg3(custom3 == null ? "" : custom3);

        // Without an exception no args map is set; with one, the map holds its code, subCode,
        // description and message, with the two text fields defaulting to empty strings.
        if (exception != null) {
            HashMap<String, Object> map = new HashMap<>(3);
            map.put("code", exception.getCode());
            map.put("subCode", exception.getSubCode());
            map.put("description", exception.getDescription() != null ? exception.getDescription() : "");
            map.put("message", exception.getMessage() != null ? exception.getMessage() : "");
            builder.setArgs(map);
        }

        WDUT.trackEvent(builder.build());
    }
}
