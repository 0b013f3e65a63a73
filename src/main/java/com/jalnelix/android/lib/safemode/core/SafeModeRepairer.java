/*
 * Deletes files that a crash may be tied to, working only through static methods.
 * verifyDynamicRepair merges the configured and dynamic black-list paths and hands them to
 * SafeModeRepairService. repairDirectories and repairFiles delete listed paths, and cleanUpData
 * empties the app's data directories. All of these and both delete helpers are synchronized on the
 * class, so repair runs never overlap. Because the lock is reentrant, the helpers can still be
 * called from inside the public methods.
 */
package com.jalnelix.android.lib.safemode.core;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.jalnelix.android.lib.safemode.WDSafeMode;

import java.io.File;
import java.util.ArrayList;

import framework.safemode.SafeModeLogger;

public final class SafeModeRepairer {

    /**
     * The constructor always throws, so the class is used only through its static methods.
     */
    private SafeModeRepairer() {
        throw new RuntimeException("Stub!");
    }

    /**
     * 目录路径：/data/data/packageName
     */
    public static File getDataDir() {
        // The path is built from the package name rather than asked from the system. For package
        // com.example.app this gives /data/data/com.example.app.
        File file = new File(
                File.separator +
                        "data" +
                        File.separator +
                        "data" +
                        File.separator +
                        WDSafeMode.getInstance().getApplication().getPackageName()
        );
        return file;
    }

    /**
     * Returns the parent of the external cache directory, so a cache directory <dir>/cache gives
     * <dir>. It returns null when storage is not mounted, when no cache directory is available, or
     * when the lookup throws.
     */
    public static File getExternalDataDir() {
        File externalCacheDir = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                externalCacheDir = WDSafeMode.getInstance().getApplication().getExternalCacheDir();
            }
        } catch (Throwable e) {
            // ignore
        }
        File file = null;
        if (externalCacheDir != null) {
            file = externalCacheDir.getParentFile();
        }
        return file;
    }

    /**
     * 删除文件
     */
    public synchronized static void repairFiles(ArrayList<String> paths, RepairGate gate) {
        // Null or empty input returns before the gate is consulted, so the dynamic repair paths
        // and conditions are left as they were.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // A null gate allows repair. A refusing gate still clears the dynamic repair state, so
        // those paths and conditions are discarded whether or not any deletion runs.
        if (gate != null && !gate.allowRepair()) {
            RepairRules.clearDynamicRepairPaths();
            RepairRules.clearDynamicRepairConditions();
            return;
        }

        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            // Missing paths are skipped silently. A directory is emptied of files but not removed
            // itself, because deleteDirectory never deletes a directory.
            if (file.exists()) {
                SafeModeLogger.log("files has been dynamic repaired : " + file.getAbsolutePath());
                if (file.isDirectory()) {
                    deleteDirectory(file, null);
                } else if (file.isFile()) {
                    file.delete();
                }
            }
        }
        RepairRules.clearDynamicRepairPaths();
        RepairRules.clearDynamicRepairConditions();
    }

    /**
     * 修复的时候是否有动态修复 如果有 需要将配置的文件路径修复
     */
    public static void verifyDynamicRepair() {
        // The dynamic paths are added to the store's own black list rather than to a copy, so they
        // remain in it after this call.
        ArrayList<String> blackList = SafeModeConfigStore.getInstance().getBlackListPaths();
        ArrayList<String> dynamicRepairs = RepairRules.getDynamicRepairPaths();
        if (dynamicRepairs != null && !dynamicRepairs.isEmpty()) {
            blackList.addAll(dynamicRepairs);
        }
        // The service starts only when the merged list has at least one path, and the store's
        // enabled flag is passed along with it.
        if (!blackList.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("black_list", blackList);
            SafeModeRepairService.start(
                    WDSafeMode.getInstance().getApplication(),
                    300,
                    bundle,
                    SafeModeConfigStore.getInstance().isEnabled()
            );
        }
    }

    /**
     * 删除黑名单中的文件，白名单中的路径除外
     */
    public synchronized static void repairDirectories(ArrayList<String> blackList, ArrayList<String> whiteList) {
        if (blackList == null || blackList.isEmpty()) {
            return;
        }
        // The white list becomes the filter: any black-list file that it matches is kept.
        PathFilter pathFilter = new PathFilter(whiteList);
        for (int i = 0; i < blackList.size(); i++) {
            String path = blackList.get(i);
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            // Paths inside the data directory's lib folder are never deleted; for example,
            // /data/data/com.example.app/lib/x.so is skipped.
            if (path.contains(getDataDir().getAbsolutePath() + "/lib/")) {
                continue;
            }
            File file = new File(path);
            // deleteFile removes only plain files, so a black-list entry naming a directory is
            // left untouched here.
            deleteFile(file, pathFilter);
        }
    }

    /**
     * 清除数据目录
     */
    public synchronized static void cleanUpData() {
        // Everything under the data directory is deleted except the safe_mode_analyze.xml
        // preference file and anything under lib. The external directory is then emptied with no
        // exceptions. If getExternalDataDir returns null, deleteDirectory does nothing.
        SafeModeRepairer.deleteDirectory(getDataDir(), new FileMatcher() {
            @Override
            public boolean matches(File file) {
                return file.getAbsolutePath().contains("/shared_prefs/safe_mode_analyze.xml")
                        || file.getAbsolutePath().contains(SafeModeRepairer.getDataDir().getAbsolutePath() + "/lib/");
            }
        });
        deleteDirectory(getExternalDataDir(), null);
    }

    /**
     * 删除单个文件
     */
    private synchronized static boolean deleteFile(File file, FileMatcher filter) {
        // Returns false for null, missing or non-file input and for files the filter matches.
        // Otherwise it returns the result of File.delete.
        boolean result = false;
        if (file != null && file.exists() && file.isFile()) {
            if (filter != null) {
                if (filter.matches(file)) {
                    return false;
                }
            }
            result = file.delete();
            SafeModeLogger.log(file.getName() + (result ? " delete success!" : " delete failed!"));
        }
        return result;
    }

    /**
     * 删除目录
     */
    private synchronized static boolean deleteDirectory(File dir, FileMatcher filter) {
        // Recurses depth-first and deletes files only, so directories, including dir itself, stay
        // in place even when they end up empty. Returns false when dir is not an existing
        // directory or cannot be listed. Otherwise it returns true, even if some deletions failed.
        if (dir != null && dir.isDirectory() && dir.exists()) {
            File[] children = dir.listFiles();

            if (children == null) {
                return false;
            }

            for (int i = 0; i < children.length; i++) {
                File file = children[i];
                if (file == null) {
                    continue;
                }
                if (!file.exists()) {
                    continue;
                }

                // A matching entry is skipped whole, so a matching directory keeps everything
                // inside it.
                if (filter != null) {
                    if (filter.matches(file)) {
                        SafeModeLogger.log("match white list file path: " + file.getAbsolutePath());
                        continue;
                    }
                }
                if (file.isFile()) {
                    boolean success = file.delete();
                    SafeModeLogger.log(file.getName() + (success ? " delete success!" : " delete failed!"));
                } else if (file.isDirectory()) {
                    deleteDirectory(file, filter);
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
