/*
 * Graph task WdRefresh that waits for ut and then forwards run to its framework startup delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class WdRefreshTask extends Task {
    public static final String taskName = "WdRefresh";
    private final framework.startup.WdRefreshTask delegate =
            new framework.startup.WdRefreshTask(getName(), TaskGraphConfig.getApplication());

    public WdRefreshTask() {
        super(taskName);
        addDependency(UtTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
