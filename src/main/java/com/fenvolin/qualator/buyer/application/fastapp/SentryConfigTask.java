/*
 * Graph task SentryConfig that waits for appConfig, ut and thor before forwarding run to its
 * delegate. Three is the most dependencies any task here declares itself.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class SentryConfigTask extends Task {
    public static final String taskName = "SentryConfig";
    private final framework.startup.SentryConfigTask delegate =
            new framework.startup.SentryConfigTask(getName(), TaskGraphConfig.getApplication());

    public SentryConfigTask() {
        super(taskName);
        addDependency(AppConfigTask.taskName);
        addDependency(UtTask.taskName);
        addDependency(ThorTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
