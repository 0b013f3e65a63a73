/*
 * Graph task EmergencyTipCore that forwards run to a framework EmergencyTipTask delegate. It
 * starts only after both appConfig and thor, as well as the base tasks the graph adds.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class EmergencyTipCoreTask extends Task {
    public static final String taskName = "EmergencyTipCore";
    private final framework.startup.EmergencyTipTask delegate =
            new framework.startup.EmergencyTipTask(getName(), TaskGraphConfig.getApplication());

    public EmergencyTipCoreTask() {
        super(taskName);
        addDependency(AppConfigTask.taskName);
        addDependency(ThorTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
