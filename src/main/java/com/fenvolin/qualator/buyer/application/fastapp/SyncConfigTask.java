/*
 * Task SyncConfig that declares dependencies on ut and thor, both by their taskName constants, and
 * forwards run to its framework startup delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class SyncConfigTask extends Task {
    public static final String taskName = "SyncConfig";
    private final framework.startup.SyncConfigTask delegate =
            new framework.startup.SyncConfigTask(getName(), TaskGraphConfig.getApplication());

    public SyncConfigTask() {
        super(taskName);
        addDependency(UtTask.taskName);
        addDependency(ThorTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
