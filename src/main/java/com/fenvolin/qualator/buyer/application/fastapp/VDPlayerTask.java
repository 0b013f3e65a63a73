/*
 * Graph task VDPlayer that waits for appConfig and then forwards run to its framework startup
 * delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class VDPlayerTask extends Task {
    public static final String taskName = "VDPlayer";
    private final framework.startup.VDPlayerTask delegate =
            new framework.startup.VDPlayerTask(getName(), TaskGraphConfig.getApplication());

    public VDPlayerTask() {
        super(taskName);
        addDependency(AppConfigTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
