package framework.report;

import framework.store.LogCache;

/**
 * Report data held between upload attempts; cleared when a full queue is flushed.
 */
public final class ReportCache {

    private ReportCache() {
    }

    public static void clear() {
        LogCache.getInstance().clear();
    }
}
