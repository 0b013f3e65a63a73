/*
 * Shared constants for the push module. They cover the log tag, two gateway base addresses, intent
 * action names, event names, the database name and version, numeric push type ids and channel
 * names, and extra keys for a channel and its data. PushType ties each channel to its numeric id,
 * its name and whether it delivers notifications or payloads. PushColumns names the table and the
 * columns of the local push store.
 */
package com.fenvolin.lib.push;

import android.provider.BaseColumns;

public class PushConstants {

    public final static String TAG = "kdpush";

    public final static String PUSH_ID = "PushId";
    public final static String PREFIX_RELEASE_URL = "https://gw.api.example/app";
    public final static String PREFIX_DEBUG_URL = "https://gw.test.example/app";
    public final static String ACTION_PUSH_CLICK = "com.fenvolin.weishop.action.PUSH_NOTIFICATION_ONCLICK";
    /**
     * Ends with a dot, unlike the full action above, so it is a prefix rather than a complete
     * action name.
     */
    public final static String ACTION = "com.fenvolin.pushsdk.action.";

    public final static String EVENT_PUSH_RECEIVE = "push_receive";
    public final static String EVENT_PUSH_SHOW = "push_show";
    public final static String EVENT_PUSH_TOKEN = "push_token";
    public final static String EVENT_PUSH_ERROR = "push_error";

    public final static String DATABASE_NAME = "kdpush.db";
    public final static int DATABASE_VERSION = 1;

    public static final String KEY_DATA = "data";

    /**
     * Numeric ids passed to PushType; each enum constant returns its own id from getPushType.
     */
    public static final int PUSHTYPE_GETUI = 1;
    public static final int PUSHTYPE_XIAOMI = 4;
    public static final int PUSHTYPE_HW = 8;
    public static final int PUSHTYPE_XINGE = 2;
    public static final int PUSHTYPE_MZ = 16;

    public static final String CHANNEL_GETUI = "GETUI";
    public static final String CHANNEL_GETUI_PLUS = "GETUI_PLUS";
    public static final String CHANNEL_XIAOMI = "XIAOMI";
    public static final String CHANNEL_HW = "HW";
    public static final String CHANNEL_XINGE = "XINGE";
    public static final String CHANNEL_MZ = "MZ";

    public static final String KEY_EXTRA_PUSH_CHANEL = "pushChannel";
    public static final String KEY_EXTRA_PUSH_DATA = "pushData";


    public static enum PushType {
        GETUI(PushConstants.PUSHTYPE_GETUI, CHANNEL_GETUI, IPushChannel.NotifyType.TYPE_PAYLOAD),
        GETUI_PLUS(28, CHANNEL_GETUI_PLUS, IPushChannel.NotifyType.TYPE_NOTIFICATION),
        XIAOMI(PushConstants.PUSHTYPE_XIAOMI, CHANNEL_XIAOMI, IPushChannel.NotifyType.TYPE_NOTIFICATION),
        HW(PushConstants.PUSHTYPE_HW, CHANNEL_HW, IPushChannel.NotifyType.TYPE_PAYLOAD),

        XINGE(PushConstants.PUSHTYPE_XINGE, CHANNEL_XINGE, IPushChannel.NotifyType.TYPE_PAYLOAD),
        MZ(PushConstants.PUSHTYPE_MZ, CHANNEL_MZ, IPushChannel.NotifyType.TYPE_NOTIFICATION);


        private int mPushType;
        private String mPushChannelName;
        private IPushChannel.NotifyType mNotifyType;


        /**
         * Each constant stores its id, channel name and notify type; none of them changes after
         * construction.
         */
        PushType(int id, String pushChannelName, IPushChannel.NotifyType notifyType) {
            this.mPushType = id;
            this.mPushChannelName = pushChannelName;
            this.mNotifyType = notifyType;
        }

        public int getPushType() {
            return mPushType;
        }

        public String getPushName() {
            return mPushChannelName;
        }

        /**
         * True for constants built with TYPE_NOTIFICATION and false for those built with
         * TYPE_PAYLOAD.
         */
        public boolean isNotifyChannel() {
            return mNotifyType == IPushChannel.NotifyType.TYPE_NOTIFICATION;
        }


        /**
         * Returns the channel name instead of the constant name; for every constant here the two
         * are the same text, so the output matches the default.
         */
        @Override
        public String toString() {
            return getPushName();
        }
    }


    /**
     * Implementing BaseColumns adds the inherited _ID and _COUNT column names to the columns
     * below.
     */
    public static final class PushColumns implements BaseColumns {

        public static final String TABLE_NAME = "push";

        /**
         * MD5
         */
        public static final String COLUMN_MD5 = "md5";

        public static final String COLUMN_PUSH_ID = "push_id";

        public static final String COLUMN_CONTENT = "content";

        public static final String COLUMN_DATE = "date";

    }
}
