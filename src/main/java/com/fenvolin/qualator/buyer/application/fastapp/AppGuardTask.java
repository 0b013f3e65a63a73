/*
 * Graph task AppGuard that waits for appConfig and then forwards run to its framework startup
 * delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

public class AppGuardTask extends Task {
    public static final String taskName = "AppGuard";
    private final framework.startup.AppGuardTask delegate =
            new framework.startup.AppGuardTask(getName(), TaskGraphConfig.getApplication());

    public AppGuardTask() {
        super(taskName);
        // As with the other tasks here, the dependency is named through the other class's taskName
        // constant, not a string literal.
        addDependency(AppConfigTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
