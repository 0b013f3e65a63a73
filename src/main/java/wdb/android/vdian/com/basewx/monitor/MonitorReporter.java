package wdb.android.vdian.com.basewx.monitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Weex page reports, sent through WeexWT: render errors (3210), script errors (3211), network
 * failures (3213) and other page events with their own id.
 */
public class MonitorReporter {
    static final int NETWORK_EVENT_ID = 3213;

    public static void reportError(String pageName, String bundleUrl, String errCode, Map<String, String> message) {
        WeexWT.commitRenderException(pageName, bundleUrl, errCode, toHashMap(message));
    }

    public static void reportJSError(String pageName, String bundleUrl, String errCode, Map<String, String> message) {
        WeexWT.commitJSException(pageName, bundleUrl, errCode, toHashMap(message));
    }

    public static void reportEvent(String pageName, int eventId, String event, String bundleUrl, String action, Map<String, String> message) {
        WeexWT.commit(pageName, eventId, event, bundleUrl, action, toHashMap(message));
    }

    /**
     * A failed network call of a Weex page: level and message describe it, params name the API.
     */
    public static void report(String pageName, String errorLevel, String errorMessage, Map<String, String> params) {
        HashMap<String, String> error = toHashMap(params);
        error.put("message", errorMessage == null ? "" : errorMessage);
        WeexWT.commit(pageName, NETWORK_EVENT_ID, "WXNetworkException", errorLevel, null, error);
    }

    private static HashMap<String, String> toHashMap(Map<String, String> map) {
        HashMap<String, String> copy = new HashMap<>();
        if (map != null) {
            copy.putAll(map);
        }
        return copy;
    }
}
