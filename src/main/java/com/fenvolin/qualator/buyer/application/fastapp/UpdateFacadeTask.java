/*
 * Graph task UpdateFacade that waits for thor and then forwards run to its framework startup
 * delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class UpdateFacadeTask extends Task {
    public static final String taskName = "UpdateFacade";
    private final framework.startup.UpdateFacadeTask delegate =
            new framework.startup.UpdateFacadeTask(getName(), TaskGraphConfig.getApplication());

    public UpdateFacadeTask() {
        super(taskName);
        addDependency(ThorTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
