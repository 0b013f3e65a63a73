package wdb.android.jalnelix.com.basewx.monitor;

import java.util.HashMap;
import java.util.Map;

import wdb.android.vdian.com.basewx.monitor.WeexWT;

/**
 * Weex page reports, sent through WeexWT: render errors (3210), script errors (3211) and page
 * events or states with their own id (3202 render success, 3212 downgrade...).
 */
public class MonitorReporter {

    public static void reportError(String pageName, String bundleUrl, String errCode, Map<String, ?> message) {
        WeexWT.commitRenderException(pageName, bundleUrl, errCode, copy(message));
    }

    public static void reportJSError(String pageName, String bundleUrl, String errCode, Map<String, ?> message) {
        WeexWT.commitJSException(pageName, bundleUrl, errCode, copy(message));
    }

    public static void reportJSException(String pageName, String bundleUrl, String errCode, Map<String, ?> message) {
        reportJSError(pageName, bundleUrl, errCode, message);
    }

    public static void reportEvent(String pageName, int eventId, String event, String bundleUrl, String action, Map<String, ?> message) {
        WeexWT.commit(pageName, eventId, event, bundleUrl, action, copy(message));
    }

    public static void reportStatus(String pageName, int eventId, String status, String bundleUrl, String action, Map<String, ?> message) {
        reportEvent(pageName, eventId, status, bundleUrl, action, message);
    }

    public static void report(String pageName, int eventId, String event, String bundleUrl, String action, Map<String, ?> message) {
        reportEvent(pageName, eventId, event, bundleUrl, action, message);
    }

    private static HashMap<String, Object> copy(Map<String, ?> map) {
        HashMap<String, Object> copy = new HashMap<>();
        if (map != null) {
            copy.putAll(map);
        }
        return copy;
    }
}
