/*
 * Graph task WebView that waits for thor and ut and runs its delegate at priority 93, between
 * ImageCore's 95 and HttpAndDNS's 92.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class WebViewTask extends Task {
    public static final String taskName = "WebView";
    private final framework.startup.WebViewTask delegate =
            new framework.startup.WebViewTask(getName(), TaskGraphConfig.getApplication());

    public WebViewTask() {
        super(taskName);
        addDependency(ThorTask.taskName);
        addDependency(UtTask.taskName);
        setPriority(93);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
