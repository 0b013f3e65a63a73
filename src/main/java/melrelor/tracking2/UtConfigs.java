/*
 * Reads tracking settings from a UTConfig and substitutes a fixed default whenever the config is
 * null or a value is missing or not positive. Each method is a standalone static lookup, and no
 * state is kept between calls. The batch size also depends on whether Wi-Fi is connected when the
 * method is called. The memory type falls back to the library's own WDUT setting.
 */
package melrelor.tracking2;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.config.UTConfig;
import com.jalnelix.android.lib.ut.core.MemoryType;
import com.jalnelix.android.lib.ut.util.NetworkUtil;

import java.util.HashMap;

import melrelor.config3.TrackConfig;

public class UtConfigs {
    /**
     * A null config counts as enabled. isReportEnabled follows the same rule.
     */
    public static boolean isUtEnabled(UTConfig config) {
        if (config != null) {
            return config.utEnabled;
        }
        return true;
    }

    public static boolean isReportEnabled(UTConfig config) {
        if (config != null) {
            return config.utReportEnabled;
        }
        return true;
    }

    public static int getEventPriority(String message, UTConfig config) {
        if (config != null && config.utEventPriorityMap != null && !config.utEventPriorityMap.isEmpty()) {
            // Keys carry an "event_" prefix, so the message "click" looks up "event_click". A
            // missing key, an empty map or a null map gives 100.
            Integer num = config.utEventPriorityMap.get("event_" + message);
            if (num != null) {
                return num;
            }
        }
        return 100;
    }

    public static int getSessionRefreshMillis(UTConfig config) {
        if (config == null || config.utSessionRefreshDuration <= 0) {
            return 30000;
        }
        // The configured value is in seconds: 45 becomes 45000 ms. A null config, or a value of
        // zero or less, gives 30000.
        return 1000 * config.utSessionRefreshDuration;
    }

    public static int getBatchReportCount(UTConfig config) {
        boolean isWifi = NetworkUtil.isWifiConnected(WDUT.getApplication());
        if (config == null) {
            return TrackConfig.pickBatchSize(isWifi);
        }
        if (config.utBatchReportCountMap != null && !config.utBatchReportCountMap.isEmpty()) {
            HashMap<String, Integer> hashMap = config.utBatchReportCountMap;
            if (isWifi && hashMap.containsKey("wifi")) {
                return hashMap.get("wifi");
            }
            // This line is reached on Wi-Fi when there is no "wifi" key, or off Wi-Fi when there
            // is no "mobile" key. Both cases use TrackConfig.pickBatchSize.
            if (isWifi || !hashMap.containsKey("mobile")) {
                return TrackConfig.pickBatchSize(isWifi);
            }
            return hashMap.get("mobile");
        }
        return TrackConfig.pickBatchSize(isWifi);
    }

    public static int getReportInterval(UTConfig config) {
        if (config == null || config.utReportInterval <= 0) {
            return 10;
        }
        return config.utReportInterval;
    }

    public static int getPauseDurationOfFailed(UTConfig config) {
        if (config == null || config.utPauseDurationOfFailed <= 0) {
            // An unset or non-positive value yields -1, not a positive default.
            return -1;
        }
        return config.utPauseDurationOfFailed;
    }

    public static int getContinueReportFailedCount(UTConfig config) {
        if (config == null || config.utContinueReportFailedCount <= 0) {
            return 20;
        }
        return config.utContinueReportFailedCount;
    }

    public static MemoryType getMemoryType(UTConfig config) {
        if (config == null) {
            return WDUT.getMemoryType();
        }
        if (TextUtils.isEmpty(config.utMemoryType)) {
            return WDUT.getMemoryType();
        }
        // Only the exact strings "mmap" and "db" are mapped. Any other string falls back to
        // WDUT.getMemoryType().
        if (TextUtils.equals("mmap", config.utMemoryType)) {
            return MemoryType.MMAP;
        }
        if (TextUtils.equals("db", config.utMemoryType)) {
            return MemoryType.DATABASE;
        }
        return WDUT.getMemoryType();
    }
}
