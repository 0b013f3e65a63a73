package channel;

import android.util.Log;

import channel.api.ILogCallback;

/**
 * Channel log lines go to the session's log callback, or to logcat while none is set.
 */
public class ChannelLogger {

    private static final String TAG = "channel";

    public static void i(String message) {
        log(Log.INFO, message);
    }

    public static void e(String message) {
        log(Log.ERROR, message);
    }

    private static void log(int priority, String message) {
        ILogCallback callback = ChannelHelper.getInstance().getConfig().getLogCallback();
        if (callback != null) {
            callback.log(priority, TAG, message);
        } else {
            Log.println(priority, TAG, message);
        }
    }
}
