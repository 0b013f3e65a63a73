/*
 * Holds shared constants for tracking and upload: protocol and SDK version strings, the origin
 * header key and name put into upload reports, batch thresholds, timeouts and payload limits.
 * sessionTimeoutMs is the only value that is not final, so code can change it at run time.
 */
package framework.tracking;

public class TrackConfig {

    /** 协议版本 */
    public static final String PROTOCOL_VERSION = "1.0.0";

    /** 接口署名 */
    public static final String NATIVE_APP_NAME = "shop_native";

    /** 请求来源 */
    public static final String ORIGIN_HEADER_KEY = "x-origin";

    /** SDK版本号 */
    public static final String SDK_VERSION_CODE = "0.0.4";

    /** 请求来源标识 */
    public static final String TRACK_NAME = "WindTrack";

    public static final int MAX_RETRY_COUNT = 7;

    /** 单次UPLOAD数据最小 */
    public static final int MIN_BATCH_SIZE = 10;

    /** 小批量的锁值 */
    public static final int DEFAULT_BATCH_SMALL = 10;

    /** 大批量的锁值 */
    public static final int DEFAULT_BATCH_LARGE = 20;

    /** upload超时 */
    public static final int UPLOAD_TIMEOUT_MS = 5000;

    /** 日志前缀 */
    public static final String PAGE_UT_NAME = "Page_UT";

    /** 表示开启 */
    public static final int FLAG_ENABLED = 1;

    /** 批量log单包最大字节大小 */
    public static final int MAX_PAYLOAD_BYTES = 10000;

    /** 批量log触发阀值 */
    public static final int BATCH_SIZE_SMALL = 20;

    /** 刷新时间间隔-容器 */
    public static final int FLUSH_INTERVAL_MS = 1000;

    /** 刷新时间间隔-session  */
    public static int sessionTimeoutMs = 3000;


    /**
     * @return int 用于按大小动态设置日志发送数量，多次发送的临界值，单位：条
     */
    public static int selectBatchSize(boolean isWifi) {
        // Example: on Wi-Fi this returns BATCH_SIZE_SMALL, 20 entries; otherwise it returns
        // DEFAULT_BATCH_SMALL, 10 entries.
        return isWifi ? BATCH_SIZE_SMALL : DEFAULT_BATCH_SMALL;
    }

}
