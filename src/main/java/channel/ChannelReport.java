package channel;

import channel.api.IReportCallback;

import java.util.HashMap;

/**
 * Channel events handed to the session's report callback.
 */
public class ChannelReport {

    public static void reportSendMessage(String data) {
        IReportCallback callback = ChannelHelper.getInstance().getConfig().getReportCallback();
        if (callback != null) {
            callback.onReport("send_message", data, new HashMap<String, String>());
        }
    }
}
