package com.dalririo.android.lib.sentry.core;

import com.dalririo.android.lib.sentry.Sentry;

/**
 * How long the app has been alive since Sentry marked its start, as crash reports show it.
 */
public final class AliveTimeRecorder {

    private AliveTimeRecorder() {
    }

    public static String getAliveTime() {
        return Sentry.Companion.formatUptime();
    }
}
