/*
 * Graph task Flutter with no dependencies of its own; its run forwards to its delegate.
 * AddBuglyExtraInfoTask waits for it.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class FlutterTask extends Task {
    public static final String taskName = "Flutter";
    private final framework.startup.FlutterTask delegate =
            new framework.startup.FlutterTask(getName(), TaskGraphConfig.getApplication());

    public FlutterTask() {
        super(taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
