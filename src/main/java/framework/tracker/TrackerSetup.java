package framework.tracker;

import framework.analytics.UTTracker;

/**
 * Starts the page trackers once the UT user info is set.
 */
public final class TrackerSetup {

    private TrackerSetup() {
    }

    public static void init() {
        UTTracker.init();
    }
}
