package com.fenvolin.qualator.buyer;

import com.fenvolin.qualator.buyer.application.LaunchTimer;

/**
 * The end of a launch as the home feed sees it: the first feed page has arrived. It closes the launch
 * measurement and reports what was recorded.
 */
public final class StartupTracker {

    private static final String STEP_FEED_LOADED = "homeFeedLoaded";

    private StartupTracker() {
    }

    /** Records when the first feed page arrived, relative to the launch start. */
    public static void markEnd() {
        LaunchTimer.getInstance().recordStep(STEP_FEED_LOADED);
    }

    /** Sends the launch record once and stops the launch clock. */
    public static void report() {
        LaunchTimer.getInstance().flushStartUpInfo();
    }
}
