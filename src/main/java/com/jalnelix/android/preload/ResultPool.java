package com.jalnelix.android.preload;

import java.util.ArrayDeque;

/**
 * Reuses result holders; keeps at most 8.
 */
final class ResultPool {

    private static final int MAX = 8;
    private static final ResultPool INSTANCE = new ResultPool();

    private final ArrayDeque<PreloadResult> pool = new ArrayDeque<PreloadResult>();

    static ResultPool getInstance() {
        return INSTANCE;
    }

    synchronized PreloadResult obtain() {
        PreloadResult result = pool.poll();
        return result != null ? result : new PreloadResult();
    }

    synchronized void release(PreloadResult result) {
        if (result == null) {
            return;
        }
        result.clear();
        if (pool.size() < MAX) {
            pool.push(result);
        }
    }
}
