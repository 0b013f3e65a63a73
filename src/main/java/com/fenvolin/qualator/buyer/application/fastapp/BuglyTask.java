/*
 * One of the three base tasks that FastAppTaskGraph makes every listed task depend on; its run
 * forwards to its delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class BuglyTask extends Task {
    public static final String taskName = "bugly";
    private final framework.startup.BuglyStartUpTask delegate =
            new framework.startup.BuglyStartUpTask(getName(), TaskGraphConfig.getApplication());

    public BuglyTask() {
        super(taskName);
        // Of the tasks in these files, this is the only one that calls setRunOnMainThread.
        setRunOnMainThread(false);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
