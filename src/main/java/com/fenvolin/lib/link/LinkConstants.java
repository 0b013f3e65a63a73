/*
 * Collects constants for the link module: server endpoints and ports for the three environments,
 * time spans in milliseconds, SharedPreferences and extra keys, and the IPCCommand codes.
 * IPCCommand maps each command to a fixed int through getValue and maps an int back through
 * fromValue. Nothing here holds state, and the private constructor blocks instances.
 */
package com.fenvolin.lib.link;

import android.content.Context;

public class LinkConstants {

    /**
     * Each URL is paired with a separate port constant: the pre and daily entries use 8080, and
     * the online entry uses 443.
     */
    public static final String PRE_SERVER_URL = "wss://link.pre.vendor.example/gms_ws?source=android";
    public static final int PRE_SERVER_PORT = 8080;
    public static final String DAILY_SERVER_URL = "wss://link.daily.vendor.example/gms_ws?source=android";
    public static final int DAILY_SERVER_PORT = 8080;

    public static final String ONLINE_SERVER_URL = "wss://link.vendor.example/gms_ws?source=android";
    public static final int ONLINE_SERVER_PORT = 443;

    public static final String MODULE_NAME = "wdlink";

    /**
     * 时间常量（毫秒）
     */
    public static final long SECOND_MILLIS = 1000;
    /**
     * 60 × 1000 = 60,000 ms.
     */
    public static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    /**
     * Written with a long literal: 60 × 60 × 1000 = 3,600,000 ms.
     */
    public static final long HOUR_MILLIS = 60 * 60 * 1000L;

    /**
     * The (int) cast is needed because SECOND_MILLIS is a long and this field is an int: 2 × 1000
     * = 2,000 ms. The two fields below give 10,000 ms.
     */
    public static final int SHORT_TIMEOUT_MS = 2 * (int) SECOND_MILLIS;
    public static final int TIMEOUT_MS = 10 * (int) SECOND_MILLIS;
    /**
     * 5 × 60,000 = 300,000 ms, kept as a long.
     */
    public static final long FIVE_MINUTES_MILLIS = 5 * MINUTE_MILLIS;
    /**
     * 4 × 1000 = 4,000 ms.
     */
    public static final int RETRY_DELAY_MS = 4 * (int) SECOND_MILLIS;


    /**
     * shared preference label
     */
    public static final String SHARED_PREFS_NAME = "link_shared_wd_gms3";

    // 连接环境
    public static final String KEY_CONN_ENV = "link_key_conn_env";
    // 连接类型
    public static final String KEY_CONN_TYPE = "link_key_conn_type";

    // IPC 参数
    public static final String KEY_IPC_COMMAND = "key_ipc_command";
    public static final String KEY_IPC_MSG = "key_ipc_msg";

    public static final String KEY_BLOCKER_HEARTBEAT = "key_blocker_heartbeat";

    /**
     * 数据广播参数
     */
    public static final String KEY_BROADCAST_CONTENT = "data_broadcast_content_key";
    public static final String KEY_BROADCAST_BNAME = "data_broadcast_bname_key";
    public static final String DATA_ACTION_SUFFIX = ".link.data.action";

    // 连接的用户 ID 与用户类型、环境、服务器配置、上次服务器探测时间
    public static final String KEY_USER_ID = "link_key_user_id";
    public static final String KEY_TYPE = "link_key_type";
    public static final String KEY_DEBUG = "link_key_debug";
    public static final String KEY_ADDRESS = "link_key_address";
    public static final String KEY_PORT = "link_key_port";
    public static final String KEY_SERVER_CONFIG = "link_server_config";
    public static final String KEY_LAST_CHECK_SERVER_TIME = "link_last_check_server_time";

    public static String getReportAction(Context context) {
        // Appending the package name gives each host app its own action, for example
        // "com.fenvolin.lib.link.report." followed by that app's package.
        return "com.fenvolin.lib.link.report." + context.getPackageName();
    }

    /**
     * The codes are sparse: 0 to 2, then 100, then 200 to 203. New constants need a matching case
     * in fromValue, or they decode as DEFAULT.
     */
    public static enum IPCCommand {
        DEFAULT(0),
        PROCESS_BIND_SUCCESS(1),
        SEND_COMMON_DATA(2),
        START_CONNECT(100),
        CONNECT_SUCCESS(200),
        CONNECT_CLOSED(201),
        CONNECT_ERROR_WITH_RECONNECT(202),
        CONNECT_FAIL(203);
        private int mValue;
        private IPCCommand(int value) {
            this.mValue=value;
        }

        public int getValue(){
            return mValue;
        }

        /**
         * Any value without a case, 0 included, returns DEFAULT. This makes
         * fromValue(c.getValue()) give c back for every constant, and it never throws on unknown
         * input.
         */
        public static IPCCommand fromValue(int value) {
            switch(value) {
            case 1:
                return IPCCommand.PROCESS_BIND_SUCCESS;
            case 2:
                return IPCCommand.SEND_COMMON_DATA;
            case 100:
                return IPCCommand.START_CONNECT;
            case 200:
                return IPCCommand.CONNECT_SUCCESS;
            case 201:
                return IPCCommand.CONNECT_CLOSED;
            case 202:
                return IPCCommand.CONNECT_ERROR_WITH_RECONNECT;
            case 203:
                return IPCCommand.CONNECT_FAIL;
            default:
                return IPCCommand.DEFAULT;
            }
        }
    }

    /**
     * The private constructor keeps this a holder of static fields only.
     */
    private LinkConstants() {}

}
