/*
 * Graph task VDynamic that waits for thor and ut and runs its delegate at priority 96, just below
 * thor's 97.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class VDynamicTask extends Task {
    public static final String taskName = "VDynamic";
    private final framework.startup.VDynamicTask delegate =
            new framework.startup.VDynamicTask(getName(), TaskGraphConfig.getApplication());

    public VDynamicTask() {
        super(taskName);
        addDependency(ThorTask.taskName);
        addDependency(UtTask.taskName);
        setPriority(96);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
