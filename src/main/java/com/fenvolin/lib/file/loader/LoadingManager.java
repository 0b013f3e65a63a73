package com.fenvolin.lib.file.loader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the loads of a {@link FileLoader}: answers from the disk cache when it can, otherwise
 * starts one download per URL and fans its events out to every request for that URL.
 */
class LoadingManager {

    private final Configuration configuration;
    private final Map<String, LoadingTaskGroup> groups = new HashMap<String, LoadingTaskGroup>();
    private volatile boolean released;

    LoadingManager(Configuration configuration) {
        this.configuration = configuration;
    }

    LoadingTask load(String url, LoadingListener listener, OnLoadingFoundListener foundListener,
                     LoadingProgressListener progressListener) {
        LoadingTask task = new LoadingTask(url, listener, foundListener, progressListener);
        if (released) {
            task.performFailed(new LoadingErrorReason(url, new IllegalStateException("loader released")));
            return task;
        }
        File cached = configuration.diskCache.get(url);
        if (cached != null) {
            LoadingFile file = new LoadingFile(url, cached);
            task.performLoadingStart();
            task.performLoadingFound(file);
            task.performCompleted(file);
            return task;
        }
        LoadingTaskGroup group;
        boolean start = false;
        LoadingFile found;
        synchronized (this) {
            group = groups.get(url);
            if (group == null) {
                group = new LoadingTaskGroup(url);
                groups.put(url, group);
                start = true;
            }
            task.loadingManager = this;
            group.addTask(task);
            found = group.getFoundFile();
        }
        task.performLoadingStart();
        if (found != null) {
            task.performLoadingFound(found);
        }
        if (start) {
            configuration.downloadExecutor.execute(
                    new DownloadRunnable(group, configuration.downloader, configuration.diskCache, this));
        }
        return task;
    }

    /** A request was canceled: it leaves its group and hears onLoadingCanceled. */
    void cancelTask(LoadingTask task) {
        synchronized (this) {
            LoadingTaskGroup group = groups.get(task.getUrl());
            if (group != null) {
                group.removeTask(task);
            }
        }
        task.performLoadingCanceled();
    }

    /** The download started and its content can be read. */
    void loadFound(LoadingFile file) {
        LoadingTaskGroup group;
        synchronized (this) {
            group = groups.get(file.getUrl());
        }
        if (group == null) {
            return;
        }
        group.setFoundFile(file);
        for (LoadingTask task : group.getTasks()) {
            task.performLoadingFound(file);
        }
    }

    void loadCompleted(LoadingFile file) {
        for (LoadingTask task : finish(file.getUrl())) {
            task.performCompleted(file);
        }
    }

    void loadFailed(LoadingErrorReason reason) {
        for (LoadingTask task : finish(reason.getUrl())) {
            task.performFailed(reason);
        }
    }

    /** The download was not needed any more (every request was canceled before it began). */
    void loadCheck(String url) {
        synchronized (this) {
            LoadingTaskGroup group = groups.get(url);
            if (group != null && !group.hasTask()) {
                groups.remove(url);
            }
        }
    }

    private List<LoadingTask> finish(String url) {
        LoadingTaskGroup group;
        synchronized (this) {
            group = groups.remove(url);
        }
        return group == null ? java.util.Collections.<LoadingTask>emptyList() : group.getTasks();
    }

    /** Cancels every waiting request; later loads fail. */
    void release() {
        released = true;
        List<LoadingTask> all = new java.util.ArrayList<LoadingTask>();
        synchronized (this) {
            for (LoadingTaskGroup group : groups.values()) {
                all.addAll(group.getTasks());
            }
        }
        for (LoadingTask task : all) {
            task.cancel();
        }
    }
}
