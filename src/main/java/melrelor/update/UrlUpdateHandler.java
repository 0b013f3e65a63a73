package melrelor.update;

import com.jalnelix.wdupdate.lib.download.DownloadManager;

/**
 * Downloads a plain url into the download folder; an apk is installed when it arrives.
 */
public class UrlUpdateHandler implements UpdateTaskBuilder.Handler {

    @Override
    public void handle(UpdateTaskBuilder.UpdateTask task) {
        if (task.source == null) {
            return;
        }
        DownloadManager.getInstance().downloadFile(task.source, task.strategy);
    }
}
