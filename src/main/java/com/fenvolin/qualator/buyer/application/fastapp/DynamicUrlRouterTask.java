/*
 * Graph task DynamicUrlRouter that waits for appConfig and then forwards run to its delegate. Its
 * run method also satisfies the Runnable interface that the class declares.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class DynamicUrlRouterTask extends Task implements Runnable {
    public static final String taskName = "DynamicUrlRouter";
    private final framework.startup.DynamicUrlRouterTask delegate =
            new framework.startup.DynamicUrlRouterTask(getName(), TaskGraphConfig.getApplication());

    public DynamicUrlRouterTask() {
        super(taskName);
        addDependency(AppConfigTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
