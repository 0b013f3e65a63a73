/*
 * Graph task appConfig with no dependencies of its own. Its run sets up the config store and
 * AppUtil with the application, then runs its delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import android.app.Application;

import com.fenvolin.qualator.buyer.application.AppUtil;
import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;
import com.qualator.configcenter.ConfigCenter;

class AppConfigTask extends Task {
    public static final String taskName = "appConfig";
    /**
     * Field initializers run after super(taskName), and the application is read here when the task
     * is constructed, separately from the read in run.
     */
    private final framework.startup.AppConfigTask delegate =
            new framework.startup.AppConfigTask(getName(), TaskGraphConfig.getApplication());

    public AppConfigTask() {
        super(taskName);
    }

    @Override
    public void run() {
        Application app = TaskGraphConfig.getApplication();
        ConfigCenter.getInstance().initStore(app);
        AppUtil.init(app);
        delegate.onReady();
    }
}
