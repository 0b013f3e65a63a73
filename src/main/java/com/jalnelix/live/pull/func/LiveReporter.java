package com.jalnelix.live.pull.func;

import com.jalnelix.android.lib.ut.WDUT;

/**
 * Reports to the app's statistics that a viewer plays a live or its playback.
 */
public final class LiveReporter {

    private static final LiveReporter INSTANCE = new LiveReporter();

    private LiveReporter() {
    }

    public static LiveReporter getInstance() {
        return INSTANCE;
    }

    public void report() {
        WDUT.commitClickEvent("live_play");
    }
}
