/*
 * Graph task ImageCore that waits for appConfig and ut. It runs its delegate at priority 95, below
 * VDynamic's 96 and above WebView's 93.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class ImageCoreTask extends Task {
    public static final String taskName = "ImageCore";
    private final framework.startup.ImageCoreTask delegate =
            new framework.startup.ImageCoreTask(getName(), TaskGraphConfig.getApplication());

    public ImageCoreTask() {
        super(taskName);
        addDependency(AppConfigTask.taskName);
        addDependency(UtTask.taskName);
        setPriority(95);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
