/*
 * Graph task addBuglyExtraInfo whose run only forwards to its framework startup delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class AddBuglyExtraInfoTask extends Task {
    public static final String taskName = "addBuglyExtraInfo";
    private final framework.startup.BuglyInfoTask delegate =
            new framework.startup.BuglyInfoTask(getName(), TaskGraphConfig.getApplication());

    public AddBuglyExtraInfoTask() {
        super(taskName);
        // Waits for ut and Flutter in addition to the WdbCrash, bugly and Tinker tasks that
        // FastAppTaskGraph adds to it.
        addDependency(UtTask.taskName);
        addDependency(FlutterTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
