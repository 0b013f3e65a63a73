package framework.track;

import java.util.HashMap;
import java.util.Map;

import melrelor.bitmap2.EditTracker;

/**
 * Creative events on a named page, sent with the editing session's base arguments (see
 * {@link EditTracker#trackEvent}).
 */
public final class StatsReporter {

    private StatsReporter() {
    }

    public static void report(String page, String event, Map<String, Object> params) {
        EditTracker.trackEvent(event, page, params == null ? new HashMap<String, Object>() : params);
    }
}
