/*
 * Task im, which is not added to FastAppTaskGraph; AppLoginTask creates it and runs it on the
 * computation executor. Its priority of 100 is the highest set in these files.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class ImTask extends Task {
    public static final String taskName = "im";
    private final framework.startup.ImTask delegate =
            new framework.startup.ImTask(getName(), TaskGraphConfig.getApplication());

    public ImTask() {
        super(taskName);
        setPriority(100);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
