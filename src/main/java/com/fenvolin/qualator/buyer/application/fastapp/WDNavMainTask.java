/*
 * Public graph task WDNavMain with no dependencies of its own; its run forwards to a
 * NavMainStartupTask delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

public class WDNavMainTask extends Task {
    public static final String taskName = "WDNavMain";
    private final framework.startup.NavMainStartupTask delegate =
            new framework.startup.NavMainStartupTask(getName(), TaskGraphConfig.getApplication());

    public WDNavMainTask() {
        super(taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
