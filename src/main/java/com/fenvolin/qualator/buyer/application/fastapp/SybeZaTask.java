package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;
import com.jalnelix.android.lib.sybeza.SybeZa;

class SybeZaTask extends Task {
    public static final String taskName = "SybeZa";
    private final framework.startup.SybeZaWorker delegate =
            new framework.startup.SybeZaWorker(getName(), TaskGraphConfig.getApplication());

    public SybeZaTask() {
        super(taskName);
        addDependency(UtTask.taskName);
        addDependency(ThorTask.taskName);
    }

    /**
     * SybeZa's own delegate is notified only after the startup delegate's onReady returns, so
     * keep this order.
     */
    @Override
    public void run() {
        delegate.onReady();
        SybeZa.INSTANCE.getDelegate().onAdded(SybeZa.INSTANCE);
    }
}
