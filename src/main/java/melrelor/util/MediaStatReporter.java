package melrelor.util;

import java.util.HashMap;
import java.util.Map;

import framework.util.Analytics;

/**
 * Statistics of the media picker (thumbnail failures, selections). Events go out with the media
 * session's common parameters, like {@link Analytics}.
 */
public final class MediaStatReporter {

    private MediaStatReporter() {
    }

    public static void report(String event, Map<String, Object> data) {
        Analytics.report(event, data == null ? new HashMap<String, Object>() : data);
    }

    /**
     * Same as {@link #report} with the message added under "errorMsg".
     */
    public static void reportError(String event, String errorMsg, Map<String, Object> data) {
        Analytics.reportError(event, errorMsg, data);
    }
}
