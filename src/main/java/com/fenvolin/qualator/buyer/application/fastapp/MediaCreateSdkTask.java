/*
 * Graph task that waits for appConfig, then forwards run to its delegate. Other tasks must name it
 * by the string MediaCreateSDK, which is exposed as taskName.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class MediaCreateSdkTask extends Task {
    public static final String taskName = "MediaCreateSDK";
    private final framework.startup.MediaCreateSdkTask delegate =
            new framework.startup.MediaCreateSdkTask(getName(), TaskGraphConfig.getApplication());

    public MediaCreateSdkTask() {
        super(taskName);
        addDependency(AppConfigTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
