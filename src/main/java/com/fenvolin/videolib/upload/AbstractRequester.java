package com.fenvolin.videolib.upload;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a file's upload tasks one after another on its own worker; cancel() stops the worker and each task's call.
 */
public abstract class AbstractRequester implements IRequester {

    protected final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<IUploadTask> tasks = new ArrayList<>();

    protected synchronized void submit(IUploadTask task) {
        tasks.add(task);
        executor.execute(task);
    }

    @Override
    public synchronized void cancel() {
        executor.shutdownNow();
        for (IUploadTask task : tasks) {
            task.cancel();
        }
    }
}
