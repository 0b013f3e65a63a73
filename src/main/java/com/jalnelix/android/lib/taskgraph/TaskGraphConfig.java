package com.jalnelix.android.lib.taskgraph;

import android.app.Application;

/**
 * The graph's configuration as the startup tasks read it: the application set by TaskGraphEnv.
 */
public final class TaskGraphConfig {
    private TaskGraphConfig() {
    }

    public static Application getApplication() {
        return TaskGraphEnv.getApplication();
    }
}
