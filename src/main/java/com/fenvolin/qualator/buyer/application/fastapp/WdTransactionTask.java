/*
 * Graph task WdTransaction that waits for thor and then forwards run to its framework startup
 * delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class WdTransactionTask extends Task {
    public static final String taskName = "WdTransaction";
    private final framework.startup.WdTransactionTask delegate =
            new framework.startup.WdTransactionTask(getName(), TaskGraphConfig.getApplication());

    public WdTransactionTask() {
        super(taskName);
        addDependency(ThorTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
