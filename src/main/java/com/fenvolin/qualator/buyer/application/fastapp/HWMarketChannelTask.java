/*
 * Graph task HWMarketChannel that declares no dependencies beyond the three base tasks the graph
 * adds; its run forwards to its delegate.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class HWMarketChannelTask extends Task {
    public static final String taskName = "HWMarketChannel";
    private final framework.startup.HWMarketChannelTask delegate =
            new framework.startup.HWMarketChannelTask(getName(), TaskGraphConfig.getApplication());

    public HWMarketChannelTask() {
        super(taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
