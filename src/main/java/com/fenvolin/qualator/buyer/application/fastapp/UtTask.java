package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class UtTask extends Task {
    public static final String taskName = "ut";
    private final framework.startup.UtTask delegate =
            new framework.startup.UtTask(getName(), TaskGraphConfig.getApplication());

    /**
     * Depends on appConfig, and many tasks (Sentry, SybeZa, WebView, ImageCore and others) in
     * turn wait for ut.
     */
    public UtTask() {
        super(taskName);
        addDependency(AppConfigTask.taskName);
        setPriority(99);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
