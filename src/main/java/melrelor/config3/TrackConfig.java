/*
 * Holds tracking settings as static fields: SDK, app and page labels, batch, queue, polling,
 * retention, flush and retry limits, and header and track names. pickBatchSize chooses between the
 * two batch sizes.
 */
package melrelor.config3;

/**
 * 追踪发送配置参数
 */
public class TrackConfig {

    public static final String SDK_VERSION = "0.0.4";
    public static final String APP_SOURCE = "jalnelix_native";
    public static final String APP_VERSION = "1.0.0";
    public static final String PAGE_NAME = "Page_UT";

    /**
     * This field is not final, so any code can change the timeout at runtime; it starts at 3000.
     */
    public static int timeoutMillis = 3000;

    public static final int BATCH_LIMIT = 20;
    public static final int MAX_QUEUE_SIZE = 10000;
    public static final int POLL_INTERVAL_MS = 1000;

    public static final int RETENTION_DAYS = 7;
    public static final int FLUSH_INTERVAL_MS = 5000;

    public static final int BATCH_SIZE_SMALL = 10;
    public static final int BATCH_SIZE_LARGE = 20;

    public static final int RETRY_COUNT = 1;
    public static final int MAX_RETRIES = 10;

    public static final String HEADER_ORIGIN = "x-origin";
    public static final String TRACK_NAME = "WindTrack";

    /**
     * 获取批量大小
     */
    public static int pickBatchSize(boolean networkAvailable) {
        // For example, true returns BATCH_SIZE_LARGE (20) and false returns BATCH_SIZE_SMALL (10).
        return networkAvailable ? BATCH_SIZE_LARGE : BATCH_SIZE_SMALL;
    }
}
