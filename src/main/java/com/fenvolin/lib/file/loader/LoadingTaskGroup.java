package com.fenvolin.lib.file.loader;

import com.fenvolin.lib.file.loader.util.IoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests waiting for one URL, which share a single download. Download progress is passed
 * to each request's progress listener.
 */
class LoadingTaskGroup implements IoUtils.CopyListener {

    private final String url;
    private final List<LoadingTask> tasks = new ArrayList<LoadingTask>();
    /** The readable file once the download has started, for requests joining later. */
    private LoadingFile foundFile;

    LoadingTaskGroup(String url) {
        this.url = url;
    }

    String getUrl() {
        return url;
    }

    synchronized void addTask(LoadingTask task) {
        tasks.add(task);
    }

    synchronized boolean removeTask(LoadingTask task) {
        return tasks.remove(task);
    }

    synchronized boolean hasTask() {
        return !tasks.isEmpty();
    }

    synchronized List<LoadingTask> getTasks() {
        return new ArrayList<LoadingTask>(tasks);
    }

    synchronized LoadingFile getFoundFile() {
        return foundFile;
    }

    synchronized void setFoundFile(LoadingFile file) {
        foundFile = file;
    }

    /**
     * Always goes on: a download whose requests were all canceled still finishes, so the file
     * lands in the cache for the next request.
     */
    @Override
    public boolean onBytesCopied(int current, int total) {
        for (LoadingTask task : getTasks()) {
            LoadingProgressListener listener = task.getProgressListener();
            if (listener != null && !task.isCanceled()) {
                listener.onProgressUpdate(url, current, total);
            }
        }
        return true;
    }
}
