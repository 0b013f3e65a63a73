/*
 * Public graph task ShareSdk with no dependencies of its own; its run forwards to its delegate
 * after the base tasks.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

public class ShareSdkTask extends Task {
    public static final String taskName = "ShareSdk";
    private final framework.startup.ShareSdkTask delegate =
            new framework.startup.ShareSdkTask(getName(), TaskGraphConfig.getApplication());

    public ShareSdkTask() {
        super(taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
