package melrelor.strategy;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalnelix.wdupdate.lib.WdUpdate;
import com.jalnelix.wdupdate.lib.download.DownloadInfo;
import com.jalnelix.wdupdate.lib.util.UpdateUtil;

import java.util.Observable;
import java.util.Observer;

/**
 * Follows a download the user asked for: its progress in the notification bar, the installer when
 * it is done, a toast when it fails.
 */
public class AutoUpdateStrategy implements Observer {
    private static final String CHANNEL_ID = "wdupdate_download";
    private static final int NOTIFICATION_ID = 0x5744;
    private int lastPercent = -1;

    @Override
    public void update(Observable o, Object arg) {
        if (!(arg instanceof DownloadInfo)) {
            return;
        }
        DownloadInfo info = (DownloadInfo) arg;
        Context context = WdUpdate.getInstance().getContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        switch (info.statusType) {
            case DownloadInfo.STATUS_START:
                notifyProgress(context, nm, info, 0);
                break;
            case DownloadInfo.STATUS_DOWNLOADING:
                int percent = info.total > 0 ? (int) (info.progress * 100 / info.total) : 0;
                if (percent != lastPercent) {
                    notifyProgress(context, nm, info, percent);
                }
                break;
            case DownloadInfo.STATUS_SUCCESS:
                if (nm != null) {
                    nm.cancel(NOTIFICATION_ID);
                }
                if (info.filePath != null) {
                    UpdateUtil.installApp(info.filePath);
                }
                break;
            case DownloadInfo.STATUS_ERROR:
                if (nm != null) {
                    nm.cancel(NOTIFICATION_ID);
                }
                UpdateUtil.showToast("下载失败，请稍后重试");
                break;
            default:
                break;
        }
    }

    private void notifyProgress(Context context, NotificationManager nm, DownloadInfo info, int percent) {
        lastPercent = percent;
        if (nm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "update",
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(info.notifyTitle)
                .setContentText(percent + "%")
                .setProgress(100, percent, false)
                .setOnlyAlertOnce(true)
                .setOngoing(true);
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
