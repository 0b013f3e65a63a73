/*
 * Graph task SplashConfig that waits for thor, which sets up ConfigCenter, and then forwards run
 * to its delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class SplashConfigTask extends Task {
    public static final String taskName = "SplashConfig";
    private final framework.startup.SplashConfigTask delegate =
            new framework.startup.SplashConfigTask(getName(), TaskGraphConfig.getApplication());

    public SplashConfigTask() {
        super(taskName);
        addDependency(ThorTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
