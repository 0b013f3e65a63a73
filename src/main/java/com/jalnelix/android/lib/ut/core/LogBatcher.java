/*
 * Splits a drained list of log entries into upload batches whose size comes from the tracking
 * config. ReportUploader calls it before handing each batch to the report pool.
 */
package com.jalnelix.android.lib.ut.core;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.core.manager.UTConfigManager;

import java.util.ArrayList;
import java.util.List;

import melrelor.tracking2.UtConfigs;

/**
 * 日志批量处理器
 * 负责将单条日志按配置的批量大小分组
 */
public class LogBatcher {
    /**
     * 获取当前批量大小
     */
    public static synchronized int getBatchSize() {
        // The size is read from the config on every call, including once per entry inside
        // splitIntoBatches, so a config change can take effect partway through a split.
        return UtConfigs.getBatchReportCount(UTConfigManager.getInstance().getConfig().config);
    }

    /**
     * 将日志列表拆分为批量批次
     * 按照配置的批次大小进行分组
     */
    public static synchronized List<List<LogEntry>> splitIntoBatches(List<LogEntry> logList) {
        // Null or empty input gives null rather than an empty list, so callers must check for
        // both.
        if (logList == null || logList.isEmpty()) {
            return null;
        }

        List<List<LogEntry>> batches = new ArrayList<>();
        List<LogEntry> currentBatch = new ArrayList<>();

        int size = logList.size();

        for (int i = 0; i < size; i++) {
            LogEntry logEntry = logList.get(i);
            // Null entries and entries with an empty log are skipped and do not count toward a
            // batch.
            if (logEntry == null || TextUtils.isEmpty(logEntry.log)) {
                continue;
            }

            currentBatch.add(logEntry);

            // 达到配置的批量大小立即打成一包
            if (currentBatch.size() >= getBatchSize()) {
                // With a batch size of 3 and 7 valid entries, the batches are 3, 3 and 1, and the
                // last one is closed at i == 6.
                batches.add(currentBatch);
                currentBatch = new ArrayList<>();
            } else if (i == size - 1) {
                // 不足配置的批量大小的日志也打成一包
                batches.add(currentBatch);
                currentBatch = new ArrayList<>();
            }
        }

        // Keeps a partial batch that was never closed because the final entries of the list were
        // skipped.
        if (!currentBatch.isEmpty()) {
            batches.add(currentBatch);
        }

        return batches;
    }
}
