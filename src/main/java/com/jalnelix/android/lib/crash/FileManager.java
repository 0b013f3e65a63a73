package com.jalnelix.android.lib.crash;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Owns the tombstone directory: creates it, and keeps only the newest tombstones.
 */
final class FileManager {
    private static final FileManager INSTANCE = new FileManager();

    private String logDir;
    private int keepCount = 10;

    private FileManager() {
    }

    static FileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets up the directory; the counts beyond keepCount and the sizes are the native side's.
     */
    void initialize(String logDir, int keepCount, int nativeLogFileCount, int anrLogFileCount,
                    int logFileCount, int logFileSize, int logIntervalMs) {
        this.logDir = logDir;
        this.keepCount = keepCount > 0 ? keepCount : this.keepCount;
        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Deletes the oldest tombstones past the kept count.
     */
    void deleteOldTombstones() {
        File[] tombstones = TombstoneManager.listTombstones(logDir);
        if (tombstones.length <= keepCount) {
            return;
        }
        Arrays.sort(tombstones, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (int i = keepCount; i < tombstones.length; i++) {
            tombstones[i].delete();
        }
    }
}
