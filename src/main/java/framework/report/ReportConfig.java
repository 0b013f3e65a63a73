package framework.report;

import com.jalnelix.android.lib.ut.bean.config.UTConfig;

import melrelor.tracking2.UtConfigs;

/**
 * The UT report settings the upload loop reads, taken from the server's UT config with its
 * defaults (see UtConfigs).
 */
public final class ReportConfig {

    private ReportConfig() {
    }

    public static int getBatchSize(UTConfig config) {
        return UtConfigs.getBatchReportCount(config);
    }

    public static int getReportInterval(UTConfig config) {
        return UtConfigs.getReportInterval(config);
    }

    public static int getMaxFailureCount(UTConfig config) {
        return UtConfigs.getContinueReportFailedCount(config);
    }

    /**
     * Pause after a failed upload; -1 when none is configured.
     */
    public static int getRetryInterval(UTConfig config) {
        return UtConfigs.getPauseDurationOfFailed(config);
    }
}
