package com.jalnelix.wdupdate.lib.download.task;

import com.jalnelix.wdupdate.lib.download.DownloadInfo;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;
import com.jalnelix.wdupdate.lib.util.ThreadUtil;

import java.util.Observer;

/**
 * Builds a download of an update that a screen follows: the listener observes the DownloadInfo,
 * the task does the download on the update pool.
 */
public class DownloadTaskBuilder {
    private final UpdateResponse response;
    private Observer listener;
    private FileSaveTask task;

    private DownloadTaskBuilder(UpdateResponse response) {
        this.response = response;
    }

    public static DownloadTaskBuilder from(UpdateResponse response) {
        return new DownloadTaskBuilder(response);
    }

    public DownloadTaskBuilder listener(Observer listener) {
        this.listener = listener;
        return this;
    }

    public DownloadTaskBuilder task(FileSaveTask task) {
        this.task = task;
        return this;
    }

    public DownloadTask build() {
        return new DownloadTask(response, listener, task == null ? new FileSaveTask() : task);
    }

    public static class DownloadTask {
        private final UpdateResponse response;
        private final Observer listener;
        private final FileSaveTask task;

        DownloadTask(UpdateResponse response, Observer listener, FileSaveTask task) {
            this.response = response;
            this.listener = listener;
            this.task = task;
        }

        public void start() {
            final DownloadInfo info = DownloadInfo.of(response, false);
            if (listener != null) {
                info.addObserver(listener);
            }
            info.setStatusStart();
            ThreadUtil.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    task.save(info);
                }
            });
        }
    }
}
