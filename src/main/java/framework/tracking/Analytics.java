package framework.tracking;

import java.util.HashMap;
import java.util.Map;

import melrelor.bitmap2.EditTracker;

/**
 * Events of the photo capture page. They go out on the capture page with the editing session's
 * base arguments (see {@link EditTracker#trackCapture}).
 */
public final class Analytics {

    private Analytics() {
    }

    public static void track(String event) {
        track(event, new HashMap<String, Object>());
    }

    public static void track(String event, Map<String, Object> params) {
        EditTracker.trackCapture(event, params);
    }
}
