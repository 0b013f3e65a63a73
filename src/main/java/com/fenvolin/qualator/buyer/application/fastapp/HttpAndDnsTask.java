/*
 * Graph task HttpAndDNS that waits for appConfig and runs its delegate at priority 92, one above
 * EmoticonManager's 91.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class HttpAndDnsTask extends Task {
    public static final String taskName = "HttpAndDNS";
    private final framework.startup.HttpAndDnsTask delegate =
            new framework.startup.HttpAndDnsTask(getName(), TaskGraphConfig.getApplication());

    public HttpAndDnsTask() {
        super(taskName);
        addDependency(AppConfigTask.taskName);
        setPriority(92);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
