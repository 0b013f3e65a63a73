/*
 * Base task that passes the stored applicationLike to BeforeApplicationInitHelper and runs the
 * Tinker delegate. Both can run directly through startWithApplicationLike and again through the
 * graph. Once Tinker reports it is installed, every later run does nothing.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.fenvolin.qualator.buyer.application.BeforeApplicationInitHelper;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class TinkerTask extends Task {
    public static final String taskName = "Tinker";
    private final framework.startup.TinkerTask delegate =
            new framework.startup.TinkerTask(getName(), TaskGraphConfig.getApplication());
    private Object applicationLike;
    /**
     * Static, so it is shared by every TinkerTask instance, and it is read and written only under
     * the class lock.
     */
    private static boolean installed = false;

    public TinkerTask() {
        super(taskName);
    }

    public void setApplicationLike(Object applicationLike) {
        this.applicationLike = applicationLike;
    }

    @Override
    public void run() {
        synchronized (TinkerTask.class) {
            if (installed) {
                return;
            }
            // If setApplicationLike was never called, null reaches the helper; casting null does
            // not throw.
            BeforeApplicationInitHelper.getInstance(TaskGraphConfig.getApplication())
                    .setApplicationLike((ApplicationLike) applicationLike);
            delegate.onReady();
            // If Tinker is not reported as installed, the flag stays false and the next run
            // repeats both steps.
            if (Tinker.isTinkerInstalled()) {
                installed = true;
            }
        }
    }
}
