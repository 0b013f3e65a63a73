/*
 * Public graph task TaskMergeThree that waits for ut and thor, declared in one addDependencies
 * call, then forwards run to a MergeThreeTask delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

public class TaskMergeThreeTask extends Task {
    public static final String taskName = "TaskMergeThree";
    private final framework.startup.MergeThreeTask delegate =
            new framework.startup.MergeThreeTask(getName(), TaskGraphConfig.getApplication());

    public TaskMergeThreeTask() {
        super(taskName);
        addDependencies(UtTask.taskName, ThorTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
