/*
 * Graph task DyncDeploy that waits for thor before forwarding run to its delegate. This comes on
 * top of the three base tasks that every listed task waits for.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class DyncDeployTask extends Task {
    public static final String taskName = "DyncDeploy";
    private final framework.startup.DyncDeployTask delegate =
            new framework.startup.DyncDeployTask(getName(), TaskGraphConfig.getApplication());

    public DyncDeployTask() {
        super(taskName);
        addDependency(ThorTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
