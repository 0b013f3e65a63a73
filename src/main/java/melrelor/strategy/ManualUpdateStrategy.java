package melrelor.strategy;

import com.jalnelix.wdupdate.lib.download.DownloadInfo;
import com.jalnelix.wdupdate.lib.util.UpdateLog;

import java.util.Observable;
import java.util.Observer;

/**
 * Follows a silent download: nothing is shown; the finished apk stays saved so the update window
 * offers to install it next time.
 */
public class ManualUpdateStrategy implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        if (!(arg instanceof DownloadInfo)) {
            return;
        }
        DownloadInfo info = (DownloadInfo) arg;
        if (info.statusType == DownloadInfo.STATUS_SUCCESS) {
            UpdateLog.info("silent download saved " + info.apkVersion);
        } else if (info.statusType == DownloadInfo.STATUS_ERROR) {
            UpdateLog.error("silent download failed: " + info.msg);
        }
    }
}
