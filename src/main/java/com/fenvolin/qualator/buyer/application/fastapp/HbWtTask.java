/*
 * Graph task HbWt that waits for thor and ut, then forwards run to its delegate. Like
 * DynamicUrlRouterTask, it also declares Runnable.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class HbWtTask extends Task implements Runnable {
    public static final String taskName = "HbWt";
    private final framework.startup.HbWtTask delegate =
            new framework.startup.HbWtTask(getName(), TaskGraphConfig.getApplication());

    public HbWtTask() {
        super(taskName);
        addDependency(ThorTask.taskName);
        addDependency(UtTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
