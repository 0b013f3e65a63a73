/*
 * Graph task talk that waits for appConfig and ut before forwarding run to its framework TalkTask
 * delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class TalkTask extends Task {
    public static final String taskName = "talk";
    private final framework.startup.TalkTask delegate =
            new framework.startup.TalkTask(getName(), TaskGraphConfig.getApplication());

    public TalkTask() {
        super(taskName);
        addDependency(AppConfigTask.taskName);
        addDependency(UtTask.taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
