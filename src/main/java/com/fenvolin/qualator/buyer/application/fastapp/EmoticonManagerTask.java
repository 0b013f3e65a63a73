/*
 * Graph task EmoticonManager that waits for appConfig and then forwards run to its delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class EmoticonManagerTask extends Task {
    public static final String taskName = "EmoticonManager";
    private final framework.startup.EmoticonManagerTask delegate =
            new framework.startup.EmoticonManagerTask(getName(), TaskGraphConfig.getApplication());

    public EmoticonManagerTask() {
        super(taskName);
        addDependency(AppConfigTask.taskName);
        // 91 is the lowest priority value set among these tasks; ut has 99 and im has 100.
        setPriority(91);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
