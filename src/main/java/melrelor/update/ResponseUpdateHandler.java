package melrelor.update;

import com.jalnelix.wdupdate.lib.download.DownloadManager;

/**
 * Downloads the update a response names. A manual task (the silent download on Wi-Fi) fetches the
 * full apk; otherwise the patch is tried first.
 */
public class ResponseUpdateHandler implements UpdateTaskBuilder.Handler {

    @Override
    public void handle(UpdateTaskBuilder.UpdateTask task) {
        if (task.response == null) {
            return;
        }
        DownloadManager.getInstance().startDownload(task.response, task.strategy, task.manual);
    }
}
