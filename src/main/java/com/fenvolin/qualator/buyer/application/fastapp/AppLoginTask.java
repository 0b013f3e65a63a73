/*
 * Graph task app_login at priority 98, between ut's 99 and thor's 97. Its run executes the login
 * delegate, then starts ImTask on the computation executor.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class AppLoginTask extends Task {
    public static final String taskName = "app_login";
    private final framework.startup.AppLoginTask delegate =
            new framework.startup.AppLoginTask(getName(), TaskGraphConfig.getApplication());

    public AppLoginTask() {
        super(taskName);
        setPriority(98);
    }

    @Override
    public void run() {
        delegate.onReady();
        // ImTask is not registered in FastAppTaskGraph, so it runs here, asynchronously, only
        // after the login delegate has returned.
        VExecutorManager.INSTANCE.computation().execute(new Runnable() {
            @Override
            public void run() {
                new com.fenvolin.qualator.buyer.application.fastapp.ImTask().run();
            }
        });
    }
}
