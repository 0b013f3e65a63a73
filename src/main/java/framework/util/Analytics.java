package framework.util;

import com.jalnelix.android.lib.media.util.TrackingUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Events of the media picker, sent with the media session's common parameters.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void report(String event, Map<String, Object> params) {
        TrackingUtil.trackEventWithParams(event, params == null ? new HashMap<String, Object>() : params);
    }

    public static void reportPage(String event, String page, Map<String, Object> params) {
        Map<String, Object> args = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        args.put("page", page);
        report(event, args);
    }

    public static void reportError(String event, String message, Map<String, Object> params) {
        Map<String, Object> args = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        args.put("errorMsg", message);
        report(event, args);
    }
}
