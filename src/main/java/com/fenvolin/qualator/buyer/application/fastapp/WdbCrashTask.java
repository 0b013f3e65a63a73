/*
 * One of the three base tasks: every other listed task in FastAppTaskGraph depends on it, and it
 * declares no dependencies itself.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class WdbCrashTask extends Task {
    public static final String taskName = "WdbCrash";
    private final framework.startup.WdbCrashTask delegate =
            new framework.startup.WdbCrashTask(getName(), TaskGraphConfig.getApplication());

    public WdbCrashTask() {
        super(taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
