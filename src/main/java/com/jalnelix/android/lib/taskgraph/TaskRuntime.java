package com.jalnelix.android.lib.taskgraph;

import android.app.Application;

/**
 * The running graph's application, as the startup tasks read it from TaskGraphEnv.
 */
public final class TaskRuntime {
    private TaskRuntime() {
    }

    public static Application getApplication() {
        return TaskGraphEnv.getApplication();
    }
}
