package com.jalnelix.android.lib.crash;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The tombstone files in the log directory: listing, deleting, and adding a section to one.
 */
public final class TombstoneManager {
    static final String PREFIX = "tombstone_";
    static final String SUFFIX_JAVA = ".java.xcrash";
    static final String SUFFIX_NATIVE = ".native.xcrash";
    static final String SUFFIX_ANR = ".anr.xcrash";

    private TombstoneManager() {
    }

    /**
     * All tombstones, oldest first; empty before init.
     */
    public static File[] getAllTombstones() {
        File[] files = listTombstones(WDCrash.getLogDir());
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return files;
    }

    public static boolean deleteTombstone(File file) {
        return file != null && file.exists() && file.delete();
    }

    /**
     * Appends "key:" and the content as a section at the end of the tombstone.
     *
     * @return false when the file can't be written
     */
    public static boolean appendSection(String logPath, String key, String content) {
        if (TextUtils.isEmpty(logPath) || TextUtils.isEmpty(key) || content == null) {
            return false;
        }
        File file = new File(logPath);
        if (!file.exists()) {
            return false;
        }
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(key + ":\n" + content + (content.endsWith("\n") ? "" : "\n") + "\n");
            return true;
        } catch (IOException e) {
            WDCrash.getLogger().w("WDCrash", "appendSection failed", e);
            return false;
        }
    }

    static File[] listTombstones(String logDir) {
        if (TextUtils.isEmpty(logDir)) {
            return new File[0];
        }
        File[] files = new File(logDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(PREFIX) && (name.endsWith(SUFFIX_JAVA)
                        || name.endsWith(SUFFIX_NATIVE) || name.endsWith(SUFFIX_ANR));
            }
        });
        return files == null ? new File[0] : files;
    }
}
