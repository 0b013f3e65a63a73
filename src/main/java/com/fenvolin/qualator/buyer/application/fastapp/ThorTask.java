/*
 * Graph task thor at priority 97 with no dependencies of its own. Its run executes the delegate
 * and then initialises ConfigCenter with the application.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import android.content.Context;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;
import com.qualator.configcenter.ConfigCenter;

class ThorTask extends Task {
    public static final String taskName = "thor";
    private final framework.startup.ThorTask delegate =
            new framework.startup.ThorTask(getName(), TaskGraphConfig.getApplication());

    public ThorTask() {
        super(taskName);
        setPriority(97);
    }

    @Override
    public void run() {
        delegate.onReady();
        Context app = TaskGraphConfig.getApplication();

        // ConfigCenter.init runs only after the delegate returns, so it is done before any task
        // that depends on thor starts.
        ConfigCenter configCenter = ConfigCenter.getInstance();
        configCenter.init(app);
    }
}
