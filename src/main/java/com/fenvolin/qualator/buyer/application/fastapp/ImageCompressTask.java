/*
 * Graph task ImageCompress with no dependencies of its own; its run forwards to its delegate once
 * the three base tasks finish.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class ImageCompressTask extends Task {
    public static final String taskName = "ImageCompress";
    private final framework.startup.ImageCompressTask delegate =
            new framework.startup.ImageCompressTask(getName(), TaskGraphConfig.getApplication());

    public ImageCompressTask() {
        super(taskName);
    }

    @Override
    public void run() {
        delegate.onReady();
    }
}
