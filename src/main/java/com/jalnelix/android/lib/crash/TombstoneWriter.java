package com.jalnelix.android.lib.crash;

import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes a tombstone in the form TombstoneParser reads back.
 */
final class TombstoneWriter {
    private TombstoneWriter() {
    }

    /**
     * @return the new file's path, or null when it could not be written
     */
    static String write(String logDir, String crashType, String suffix, long crashTime, String appId,
                        String appVersion, int pid, int tid, String threadName, String processName,
                        String sectionName, String sectionContent) {
        File dir = new File(logDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, TombstoneManager.PREFIX + String.format("%020d", crashTime * 1000)
                + "_" + appVersion + "__" + processName + suffix);
        StringBuilder builder = new StringBuilder();
        builder.append("*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n")
                .append("Tombstone maker: 'WDCrash'\n")
                .append("Crash type: '").append(crashType).append("'\n")
                .append("Start time: '").append(Util.formatTime(WDCrash.getInitTime())).append("'\n")
                .append("Crash time: '").append(Util.formatTime(crashTime)).append("'\n")
                .append("App ID: '").append(appId).append("'\n")
                .append("App version: '").append(appVersion).append("'\n")
                .append("API level: '").append(Build.VERSION.SDK_INT).append("'\n")
                .append("OS version: '").append(Build.VERSION.RELEASE).append("'\n")
                .append("Manufacturer: '").append(Build.MANUFACTURER).append("'\n")
                .append("Brand: '").append(Build.BRAND).append("'\n")
                .append("Model: '").append(Build.MODEL).append("'\n")
                .append("Build fingerprint: '").append(Build.FINGERPRINT).append("'\n")
                .append("pid: ").append(pid).append(", tid: ").append(tid)
                .append(", name: ").append(threadName).append("  >>> ").append(processName).append(" <<<\n\n")
                .append(sectionName).append(":\n").append(sectionContent);
        if (!sectionContent.endsWith("\n")) {
            builder.append('\n');
        }
        builder.append('\n');
        try (Writer writer = new FileWriter(file)) {
            writer.write(builder.toString());
            return file.getAbsolutePath();
        } catch (IOException e) {
            WDCrash.getLogger().e("WDCrash", "write tombstone failed", e);
            return null;
        }
    }
}
