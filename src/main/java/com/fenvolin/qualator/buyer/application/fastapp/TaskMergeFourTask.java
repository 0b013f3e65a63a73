/*
 * Graph task TaskMergeFour that waits for ut and then forwards run to a framework MergedInitTask
 * delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class TaskMergeFourTask extends Task {
    public static final String taskName = "TaskMergeFour";
    private final framework.startup.MergedInitTask delegate =
            new framework.startup.MergedInitTask(getName(), TaskGraphConfig.getApplication());

    public TaskMergeFourTask() {
        super(taskName);
        addDependency(UtTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
